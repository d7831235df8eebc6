/* Stand-in for the NIM SDK's event: another device of this account responded to a call. */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatOnlineAckEvent {

    private final long chatId;

    public AVChatOnlineAckEvent(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }
}
