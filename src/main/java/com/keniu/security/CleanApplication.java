package com.keniu.security;

import android.app.Application;

import com.alterel.screensave.command.CommandHost;

public class CleanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setContext(this);
        // Registers the app's commands (the FAQ command among them).
        new CommandHost(this);
    }
}
