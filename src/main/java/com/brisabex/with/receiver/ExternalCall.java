/*
 * Listens for a broadcast with the external view-main action and, unless NhWithApp.upgradeRequired
 * is set, opens NhWithActivity in a new task, clearing any activities above it.
 */
package com.brisabex.with.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisabex.with.NhWithActivity;
import com.brisabex.with.NhWithApp;

public class ExternalCall extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.brisabex.with.EXTERNAL_VIEW_MAIN".equals(intent.getAction())) {
            if (NhWithApp.upgradeRequired) return;

            Intent i = new Intent(context, NhWithActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }
}
