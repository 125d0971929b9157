/*
 * Stand-in for the unavailable AppIron SDK (its native library and its service cannot be had).
 * It always refuses: the integrity check stays in force and the service never authenticates.
 */
package com.ixvivia.appiron.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The integrity service AppIron binds to. The stand-in refuses every bind (no binder), so no
 * caller is ever authenticated.
 */
public class IronService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
