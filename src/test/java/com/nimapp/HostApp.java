/* The example host's Application: it sets up utilcode and Fresco, then starts the library. */
package com.nimapp;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.lanberen.nimavchatlibrary.manager.InComingAVManager;

public class HostApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        SoLoader.setInTestMode();
        Fresco.initialize(this);
        InComingAVManager.inComingAVManager.registInComingObserver();
    }
}
