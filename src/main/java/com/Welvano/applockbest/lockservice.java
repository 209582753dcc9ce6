/*
 * Runs a long-lived service that shows an ongoing notification, keeps itself in the foreground and
 * schedules a ForegroundAppChecker on a main-thread Handler. onCreate registers a screen on/off
 * receiver, builds the notification for the running API level, calls startForeground, and posts
 * the checker after one second. Each onStartCommand swaps in a new MyReceiver for screen, unlock
 * and boot broadcasts, so only the latest one stays registered. The static start method uses
 * startForegroundService on API 26+ and startService below, and both onCreate branches call
 * startForeground to match. onDestroy sets the destroyed flag and unregisters both receivers.
 */
package com.Welvano.applockbest;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import b.e.d.c_2;
import b.e.d.d;

import app.lock.ForegroundAppChecker;

import java.util.ArrayList;
import java.util.Iterator;

public class lockservice extends Service {

    public ActivityManager activityManager;
    public String channelLabel;
    public Object lockHandle;
    public String packageLabel;
    public SharedPreferences prefs;
    public String prefsName = "mypreferences";
    /**
     * Set only in onDestroy. onCreate reads it before posting the checker.
     */
    public boolean destroyed = false;
    public Boolean enabled = true;
    public String pattern = "";
    public boolean screenOff = false;
    /**
     * Registered in onCreate for SCREEN_ON and SCREEN_OFF and unregistered in onDestroy. These two
     * actions reach only receivers registered at runtime, not ones declared in the manifest.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            }
        }
    };
    public boolean unlocked = false;
    /**
     * Null until the first onStartCommand. Each later call replaces it after unregistering the old
     * instance.
     */
    public BroadcastReceiver userReceiver;

    public void onTaskRemoved(Intent rootIntent) {
    }

    /**
     * Runs once per service instance, before the first onStartCommand.
     */
    public void onCreate() {
        super.onCreate();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction("android.intent.action.SCREEN_ON");
        screenStateFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(this.screenReceiver, screenStateFilter);
        if (Build.VERSION.SDK_INT >= 26) {

            if (Build.VERSION.SDK_INT >= 26) {
                // Foreground notification built the way the support library's notification builder does it
                NotificationChannel appLockChannel = new NotificationChannel("com.Welvano.applockbest", "AppLock Service", NotificationManager.IMPORTANCE_LOW);
                // VISIBILITY_PRIVATE hides the content on a secure lock
                // screen.
                appLockChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                ((NotificationManager) getSystemService("notification")).createNotificationChannel(appLockChannel);
                // Tapping the notification opens MainLockActivity. FLAG_UPDATE_CURRENT makes a
                // matching existing PendingIntent take this intent's extras instead of creating a
                // second one.
                PendingIntent mainActivityIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainLockActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                ArrayList<c_2> actions = new ArrayList<>();
                ArrayList<c_2> wearActions = new ArrayList();
                // Holds default field values that the builder chain below reads back. Fields left
                // unset keep zero or null, for example iconLevel 0 and ledARGB 0, and are passed
                // on as they are.
                Notification notification = new Notification();
                notification.when = System.currentTimeMillis();
                notification.audioStreamType = -1;
                ArrayList<String> people = new ArrayList<>();
                // setOngoing below reads FLAG_ONGOING_EVENT back from this
                // field.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.icon = R.drawable.notifyicon;
                CharSequence title = getString(R.string.app_name);
                // Caps the title at 5120 characters: a 6000-character name keeps only its first
                // 5120.
                if (title != null && title.length() > 5120) {
                    title = title.subSequence(0, 5120);
                }
                ArrayList<Bundle> mActionExtrasList = new ArrayList();
                Bundle recoveredBundle = new Bundle();
                Notification.Builder builder;

                if (Build.VERSION.SDK_INT >= 26) {
                    builder = new Notification.Builder(this, "com.Welvano.applockbest");
                } else {
                    builder = new Notification.Builder(this);
                }

                // The flag tests turn bits into booleans. Only FLAG_ONGOING_EVENT was set, so
                // setOngoing gets true and the alert-once, auto-cancel and full-screen checks get
                // false. An ongoing notification cannot be swiped away by the user.
                builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(title).setContentText("Click for Settings").setContentInfo(null).setContentIntent(mainActivityIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null).setNumber(0).setProgress(0, 0, false);
                if (Build.VERSION.SDK_INT < 21) {
                    builder.setSound(notification.sound, notification.audioStreamType);
                }
                // On API 26+ the channel's importance decides how the notification is shown, so
                // this priority has no effect there.
                builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_HIGH);
                Iterator it = actions.iterator();
                while (it.hasNext()) {
                    c_2 action = (c_2) it.next();
                    if (Build.VERSION.SDK_INT >= 20) {
                        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(0, null, null);
                        Bundle wearExtras = new Bundle();
                        boolean allowGeneratedReplies = false;
                        wearExtras.putBoolean("android.support.allowGeneratedReplies", false);
                        if (Build.VERSION.SDK_INT >= 24) {
                            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
                        }
                        wearExtras.putInt("android.support.action.semanticAction", 0);
                        if (Build.VERSION.SDK_INT >= 28) {
                            actionBuilder.setSemanticAction(0);
                        }
                        wearExtras.putBoolean("android.support.action.showsUserInterface", allowGeneratedReplies);
                        actionBuilder.addExtras(wearExtras);
                        builder.addAction(actionBuilder.build());
                    } else {
                        mActionExtrasList.add(d.d(builder, action));
                    }
                }
                // Shows the timestamp taken from notification.when.
                builder.setShowWhen(true);
                if (Build.VERSION.SDK_INT < 21 && !people.isEmpty()) {
                    recoveredBundle.putStringArray("android.people", people.toArray(new String[people.size()]));
                }
                if (Build.VERSION.SDK_INT >= 20) {
                    builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
                }
                Bundle extras = null;
                if (Build.VERSION.SDK_INT >= 21) {
                    // "service" is the value of Notification.CATEGORY_SERVICE. VISIBILITY_PRIVATE
                    // matches the channel setting, and setPublicVersion(null) gives no redacted
                    // version, so the system shows its default lock-screen placeholder.
                    builder.setCategory("service").setColor(Notification.COLOR_DEFAULT).setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(null).setSound(notification.sound, notification.audioAttributes);
                    Iterator it2 = people.iterator();
                    while (it2.hasNext()) {
                        builder.addPerson((String) it2.next());
                    }
                    if (wearActions.size() > 0) {
                        extras = new Bundle();
                        Bundle carExtensions = extras.getBundle("android.car.EXTENSIONS");
                        if (carExtensions == null) {
                            carExtensions = new Bundle();
                        }
                        Bundle actionExtrasMap = new Bundle();
                        for (int i = 0; i < wearActions.size(); i++) {
                            actionExtrasMap.putBundle(Integer.toString(i), d.b(wearActions.get(i)));
                        }
                        carExtensions.putBundle("invisible_actions", actionExtrasMap);
                        extras.putBundle("android.car.EXTENSIONS", carExtensions);
                        recoveredBundle.putBundle("android.car.EXTENSIONS", carExtensions);
                    }
                }

                if (Build.VERSION.SDK_INT >= 24) {
                    // extras stays null unless the block above created it, so in that case no
                    // extras bundle is attached here.
                    builder.setExtras(extras).setRemoteInputHistory((CharSequence[]) null);
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    // Clearing sound, defaults, lights and vibration leaves alert behaviour
                    // entirely to the channel created above.
                    builder.setBadgeIconType(0).setShortcutId(null).setTimeoutAfter(0).setGroupAlertBehavior(0);
                    if (!TextUtils.isEmpty("com.Welvano.applockbest")) {
                        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                    }
                }
                if (Build.VERSION.SDK_INT < 26 && Build.VERSION.SDK_INT < 24) {
                    if (Build.VERSION.SDK_INT >= 21 || Build.VERSION.SDK_INT >= 20) {
                        builder.setExtras(recoveredBundle);
                    } else {
                        SparseArray<Bundle> actionExtras = d.a(mActionExtrasList);
                        if (actionExtras != null) {
                            recoveredBundle.putSparseParcelableArray("android.support.actionExtras", actionExtras);
                        }
                        builder.setExtras(recoveredBundle);
                    }
                }

                Notification myNotification = builder.build();

                // A service started with startForegroundService must call startForeground soon
                // after, or the system stops the app. The id must be non-zero, and both branches
                // pass a non-zero id (2 here, 10000 below).
                startForeground(2, myNotification);


            }
        } else {
            // Below API 26 there are no channels, so a plain builder is used.
            Intent notificationIntent = new Intent(this, MainLockActivity.class);
            PendingIntent pintent2 = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("Click for Settings");
            builder.setSmallIcon(R.drawable.notifyicon);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pintent2);
            builder.setOngoing(true);
            Notification mynot = builder.build();
            // FLAG_NO_CLEAR is set on the built Notification, so a "clear all" does not remove it,
            // in addition to setOngoing(true).
            mynot.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(10000, mynot);
        }

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here because onCreate runs on it. The checker is posted once, 1000 ms from now.
        Handler handler = new Handler();
        ForegroundAppChecker checker = new ForegroundAppChecker(this, handler);
        if (!this.destroyed) {
            handler.postDelayed(checker, 1000);
        }

    }


    /** Starts this service; on API 26+ as a foreground service, which must call startForeground. */
    public static void start(Context context) {
        Intent service = new Intent(context, lockservice.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    /**
     * Returning null means clients cannot bind, so the service runs only through start requests.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Both receivers are unregistered here, so neither keeps receiving broadcasts after the
     * service is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        unregisterReceiver(this.screenReceiver);
        unregisterReceiver(this.userReceiver);
    }

    /**
     * Every start request, including a sticky restart, unregisters the previous MyReceiver before
     * registering a fresh one, so repeated start calls do not stack receivers. The null check
     * skips unregistering on the first call, when no receiver exists yet.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.userReceiver != null) {
            unregisterReceiver(this.userReceiver);
        }
        this.userReceiver = new MyReceiver();
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction("android.intent.action.SCREEN_ON");
        userFilter.addAction("android.intent.action.SCREEN_OFF");
        userFilter.addAction("android.intent.action.USER_PRESENT");
        userFilter.addAction("android.intent.action.BOOT_COMPLETED");
        registerReceiver(this.userReceiver, userFilter);
        // With START_STICKY the system recreates the service after killing it and calls this
        // again with a null intent.
        return START_STICKY;
    }
}
