/*
 * The call state that the screens share: the pending incoming call and whether it was answered.
 */
package com.lanberen.nimavchatlibrary.manager;

import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseAVManager {

    public static AVChatData avChatData;

    public static AtomicBoolean isCallEstablish = new AtomicBoolean(false);
}
