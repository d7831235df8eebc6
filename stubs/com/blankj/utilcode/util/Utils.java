/* Stand-in for blankj utilcode's Utils (no served version has the BarUtils member called). */
package com.blankj.utilcode.util;

import android.app.Application;

public class Utils {

    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        return app;
    }
}
