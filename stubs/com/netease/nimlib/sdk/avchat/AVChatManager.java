/*
 * Stand-in for the NIM SDK's call manager. The deliver* methods play the call server, handing an
 * event to the observers registered for it; the public fields keep what the library did.
 */
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChatManager {

    private static final AVChatManager instance = new AVChatManager();

    private final Map<String, List<Observer>> observers = new HashMap<>();
    private AVChatData ringing;
    public Long answeredChatId;
    public Long hungUpChatId;
    public int hangUpCode;
    public boolean rtcDisabled;

    public static AVChatManager getInstance() {
        return instance;
    }

    private void observe(String event, Observer observer, boolean register) {
        List<Observer> list = observers.computeIfAbsent(event, k -> new ArrayList<>());
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String event, Object value) {
        for (Observer observer : new ArrayList<>(observers.getOrDefault(event, new ArrayList<>()))) {
            observer.onEvent(value);
        }
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe("incoming", observer, register);
    }

    /** Its observers get the chat id of the call. */
    public void observeTimeoutNotification(Observer<Long> observer, boolean register) {
        observe("timeout", observer, register);
    }

    /** Its observers get the chat id of the call. */
    public void observeHangUpNotification(Observer<Long> observer, boolean register) {
        observe("hangup", observer, register);
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
        observe("ack", observer, register);
    }

    public void hangUp(long chatId, int code) {
        hungUpChatId = chatId;
        hangUpCode = code;
        ringing = null;
    }

    /** Answers the call; false when it is not the one ringing. */
    public boolean accept(long chatId) {
        if (ringing == null || ringing.getChatId() != chatId) {
            return false;
        }
        answeredChatId = chatId;
        ringing = null;
        return true;
    }

    public void disableRtc() {
        rtcDisabled = true;
    }

    public void deliverIncomingCall(AVChatData data) {
        ringing = data;
        rtcDisabled = false;
        deliver("incoming", data);
    }

    public void deliverTimeout(long chatId) {
        ringing = null;
        deliver("timeout", chatId);
    }

    public void deliverHangUp(long chatId) {
        ringing = null;
        deliver("hangup", chatId);
    }

    /** Another device of the same account responded to the call. */
    public void deliverOnlineAck(long chatId) {
        deliver("ack", new AVChatOnlineAckEvent(chatId));
    }
}
