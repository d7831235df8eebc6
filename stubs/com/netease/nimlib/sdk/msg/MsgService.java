/* Stand-in for the NIM SDK's message service: it keeps the chatting account that was set. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgService {

    public static final String MSG_CHATTING_ACCOUNT_NONE = "none";

    public String chattingAccount;
    public SessionTypeEnum chattingType;

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        chattingType = sessionType;
    }
}
