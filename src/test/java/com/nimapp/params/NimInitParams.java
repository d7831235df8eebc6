/* The example host's side of an accepted VR call: TelFragment calls onCallReceive by reflection. */
package com.nimapp.params;

import android.app.Activity;

public class NimInitParams {

    public static String received;

    public static void onCallReceive(Activity activity, String account, String extra, String chatId) {
        received = account + " " + chatId;
        System.out.println("call received from " + account + ", chat " + chatId + ", extra " + extra);
    }
}
