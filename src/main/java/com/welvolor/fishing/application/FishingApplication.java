/*
 * Keeps the application context in a static field once the app starts, so helpers with no context
 * of their own can reach it through getContext.
 */
package com.welvolor.fishing.application;

import android.app.Application;
import android.content.Context;

public class FishingApplication extends Application {
    /**
     * Null until onCreate has run.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * The application context, for helpers that have no context of their own.
     */
    public static Context getContext() {
        return context;
    }
}
