/* The in-call screen: on create it answers the pending call and marks it established. */
package com.lanberen.nimavchatlibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lanberen.nimavchatlibrary.manager.BaseAVManager;
import com.lanberen.nimavchatlibrary.params.VRUserInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;

public class InComingAVChatActivity extends AppCompatActivity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_EXTRA = "extra";
    public static final String EXTRA_VR_USER_INFO = "vrUserInfo";

    /**
     * Starts the screen with the caller's account, the call's raw extra string and the VRUserInfo
     * under the three keys above. onCreate here does not read them back.
     */
    public static void incomingCall(Context context, String account, String extra, VRUserInfo vrUserInfo) {
        Intent intent = new Intent(context, InComingAVChatActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_EXTRA, extra);
        intent.putExtra(EXTRA_VR_USER_INFO, vrUserInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps getChatId off a call that was already cleared. isCallEstablish is
        // set only when accept returns true, so a stale or mismatched chat id leaves it false, and
        // the screen stays open either way.
        if (BaseAVManager.avChatData != null && AVChatManager.getInstance().accept(BaseAVManager.avChatData.getChatId())) {
            BaseAVManager.isCallEstablish.set(true);
        }
    }
}
