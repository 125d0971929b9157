/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * It always refuses: the integrity check stays in force and the service never authenticates.
 */
package com.ixvivia.appiron.android.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvivia.appiron.android.AppIron;

/**
 * Tracks whether AppIron is bound to its service. IronService refuses every bind, so this
 * connection is never told it is connected.
 */
public class IronConnection implements ServiceConnection {
    private final AppIron appIron;

    public IronConnection(AppIron appIron) {
        this.appIron = appIron;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        appIron.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        appIron.bound = false;
    }
}
