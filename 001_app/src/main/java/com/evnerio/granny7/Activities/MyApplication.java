/*
 * Sets app-wide defaults when the process starts: night mode is forced off, and the code cache
 * directory is marked read-only without checking whether that succeeded.
 */
package com.evnerio.granny7.Activities;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // disable night mode
        getCodeCacheDir().setReadOnly();
    }
}
