/*
 * Incoming calls. The host calls registInComingObserver() once: an incoming call is stored in
 * avChatData and opens TelActivity; its timing out posts PEER_NO_RESPONSE and the caller hanging up
 * posts PEER_HANG_UP on RxBusWithAV, both clearing the shared call state.
 */
package com.lanberen.nimavchatlibrary.manager;

import com.lanberen.nimavchatlibrary.params.AVChatTypeEnum;
import com.lanberen.nimavchatlibrary.ui.TelActivity;
import com.lanberen.nimavchatlibrary.util.RxBusWithAV;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

public class InComingAVManager extends BaseAVManager {

    public static InComingAVManager inComingAVManager = new InComingAVManager();

    private final Observer<Long> timeoutObserver = chatId -> endCall(AVChatTypeEnum.PEER_NO_RESPONSE);

    private final Observer<Long> hangUpObserver = chatId -> endCall(AVChatTypeEnum.PEER_HANG_UP);

    private final Observer<AVChatData> inComingObserver = data -> {
        avChatData = data;
        AVChatManager.getInstance().observeTimeoutNotification(timeoutObserver, true);
        TelActivity.gotoTelActivity();
    };

    public void registInComingObserver() {
        AVChatManager.getInstance().observeIncomingCall(inComingObserver, true);
        AVChatManager.getInstance().observeHangUpNotification(hangUpObserver, true);
    }

    public void unregistTimeoutNotification() {
        AVChatManager.getInstance().observeTimeoutNotification(timeoutObserver, false);
    }

    public void hangUp(int code) {
        AVChatManager.getInstance().hangUp(avChatData.getChatId(), code);
        clearCall();
    }

    private void endCall(AVChatTypeEnum type) {
        clearCall();
        RxBusWithAV.getDefault().post(type);
    }

    private void clearCall() {
        avChatData = null;
        isCallEstablish.set(false);
    }
}
