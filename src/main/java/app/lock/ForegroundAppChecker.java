package app.lock;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.Welvano.applockbest.LockScreenActivity;
import com.Welvano.applockbest.lockservice;

/**
 * Runs every second while lockservice lives: a locked app in front gets the lock screen, unless
 * it is the app unlocked last; any other app in front forgets that unlock.
 */
public class ForegroundAppChecker implements Runnable {
    public lockservice service;
    public Handler handler;

    public ForegroundAppChecker(lockservice service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    public void run() {
        if (this.service.destroyed) {
            return;
        }
        String front = foregroundPackage();
        SharedPreferences prefs = this.service.getSharedPreferences(this.service.prefsName, Context.MODE_PRIVATE);
        // This app's own package is skipped, so the lock screen being in front does not clear
        // "unlocked". Without that check the else branch would drop the unlock the lock screen
        // just stored. A null front, meaning no event in the last minute, changes nothing.
        if (front != null && !front.equals(this.service.getPackageName()) && !front.equals(prefs.getString("unlocked", null))) {
            if (prefs.getBoolean(front, false)) {
                Intent lock = new Intent(this.service, LockScreenActivity.class);
                lock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lock.putExtra("package", front);
                this.service.startActivity(lock);
            } else {
                prefs.edit().remove("unlocked").apply();
            }
        }
        // Posted on every run that gets this far, so a locked app stays covered and is checked
        // again every second.
        this.handler.postDelayed(this, 1000);
    }

    /** The package of the newest move-to-foreground event of the last minute, or null. */
    String foregroundPackage() {
        UsageStatsManager usage = (UsageStatsManager) this.service.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usage.queryEvents(now - 60000, now);
        // One Event object is reused for every event read.
        UsageEvents.Event event = new UsageEvents.Event();
        String front = null;
        // The last foreground event read wins, so a later switch replaces an earlier one.
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.getPackageName();
            }
        }
        return front;
    }
}
