/*
 * Starts SafeDK from Application.onCreate, after the framework's own setup in super.onCreate() and
 * before any activity is created.
 */
package com.safedk.android;

import android.app.Application;

/**
 * The application class the manifest names: starts SafeDK when the app starts.
 */
public class SafeDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SafeDK.start(this);
    }
}
