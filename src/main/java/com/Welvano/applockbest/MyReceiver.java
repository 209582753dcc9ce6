package com.Welvano.applockbest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relocks on screen off by forgetting the unlocked app, and starts lockservice after boot.
 */
public class MyReceiver extends BroadcastReceiver {
    public String prefsName = "mypreferences";

    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().remove("unlocked").apply();
        } else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            lockservice.start(context);
        }
    }
}
