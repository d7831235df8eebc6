package com.lanberen.nimavchatlibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.netease.nimlib.sdk.NIMClient;

public class OtherUtils {

    /** The account signed in to NIM. */
    public static String getAccid() {
        return NIMClient.getAccount();
    }

    /** True when any of the permissions is not granted. */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
