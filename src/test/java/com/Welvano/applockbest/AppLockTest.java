/*
 * Drives the activities, lockservice, receiver and pattern view under Robolectric through the same
 * "mypreferences" prefs and "pattern" file the app uses. Helpers register fake launchable apps
 * with the shadow package manager and add foreground events to the shadow usage stats manager.
 * Other helpers drag a finger across dot centres and advance the main looper, which runs the
 * once-a-second check. Started activities are popped one at a time from the shadow application, so
 * each check consumes what the step before it launched.
 */
package com.Welvano.applockbest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("mypreferences", 0);
    /** Usage event times: in the last minute of the wall clock that the checker reads, one apart. */
    long eventTime = System.currentTimeMillis() - 30000;

    void savePattern(String pattern) throws Exception {
        // Mode 0 is private; no newline is written, so readLine returns the whole pattern.
        FileOutputStream fos = app.openFileOutput("pattern", 0);
        fos.write(pattern.getBytes());
        fos.close();
    }

    void addApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // The label equals the package name, so list rows can be compared with package names.
        info.nonLocalizedLabel = packageName;
        // Each call adds one launcher entry; the main screen lists it unless its package is
        // already present.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** Starts the launcher activity that the manifest names, as a phone's launcher does. */
    Activity launch() throws Exception {
        // Resolves the launcher entry the manifest declares; the tests cast the result to
        // MainLockActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so onCreate's checks and list building have
        // happened on return.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Drags a finger over the dots numbered row * 3 + column, in order, and lifts it. */
    static void draw(MyLockView view, int... dots) {
        // Kept after the loop so the lift happens on the last dot.
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Mirrors the view's centre formula. Dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, the
            // middle of the right column, well inside its hit radius.
            x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
            y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            // Only the first point is ACTION_DOWN, so each call starts a fresh pattern in the
            // view.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    void inFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The post-increment gives every event a later time, so the newest call wins when the
        // checker keeps the last foreground event.
        shadowOf(usage).addEvent(packageName, eventTime++, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    void idle(long millis) {
        // Moves the main looper's clock forward and runs everything posted for that span, such as
        // the checker's 1000 ms repost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app that the lock screen started since the last call covers, or null. */
    String lockScreenFor() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Null means nothing was started since the last pop.
        if (started == null) {
            return null;
        }
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The flags must be exactly NEW_TASK, the only flag the checker sets.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        return started.getStringExtra("package");
    }

    @Test
    public void startAsksForAPatternFirstThenStartsTheServiceAndListsApps() throws Exception {
        addApp("com.example.mail");
        // With no pattern file, the first launch finishes right away.
        assertTrue(launch().isFinishing());
        assertEquals(SetPatternLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // "012" is the top row drawn left to right.
        savePattern("012");
        MainLockActivity main = (MainLockActivity) launch();
        assertEquals(lockservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only the added mail app is listed.
        assertEquals(1, main.appList.getCount());
        // getItemAtPosition returns the label, which equals the package name here.
        assertEquals("com.example.mail", main.appList.getItemAtPosition(0));
    }

    @Test
    public void aDrawnPatternIsSavedByNext() throws Exception {
        SetPatternLockActivity activity = Robolectric.buildActivity(SetPatternLockActivity.class).setup().get();
        draw(activity.patternView, 0, 1, 2);
        activity.nextButton.performClick();
        assertEquals("012", new BufferedReader(new InputStreamReader(app.openFileInput("pattern"))).readLine());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainLockActivity.class.getName(), next.getComponent().getClassName());
        // The setter is expected to open the main screen as a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void nextWithNoPatternOrOneDotSavesNothing() {
        SetPatternLockActivity activity = Robolectric.buildActivity(SetPatternLockActivity.class).setup().get();
        activity.nextButton.performClick();
        assertEquals("Please set a Pattern", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Dot 4 is the centre; a single dot is expected to be refused.
        draw(activity.patternView, 4);
        activity.nextButton.performClick();
        assertEquals("Please set a Pattern", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getFilesDir(), "pattern").exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDotCountsOnceAndANewTouchStartsANewPattern() {
        SetPatternLockActivity activity = Robolectric.buildActivity(SetPatternLockActivity.class).setup().get();
        // The second 0 is already in the pattern and is skipped, giving "0148".
        draw(activity.patternView, 0, 1, 0, 4, 8);
        assertEquals("0148", activity.pattern);
        // The new ACTION_DOWN clears the old pattern, so only "63" remains.
        draw(activity.patternView, 6, 3);
        assertEquals("63", activity.pattern);
    }

    @Test
    public void tickingAnAppLocksItAndTheTickSurvivesReopening() throws Exception {
        addApp("com.example.mail");
        addApp("com.example.maps");
        savePattern("012");
        MainLockActivity main = (MainLockActivity) launch();
        // The row is looked up by name because the test does not fix the package manager's order.
        int maps = main.packages.indexOf("com.example.maps");
        main.appList.performItemClick(null, maps, maps);
        assertTrue(prefs.getBoolean("com.example.maps", false));
        // Mail was never clicked, so no key exists for it.
        assertFalse(prefs.contains("com.example.mail"));
        MainLockActivity reopened = (MainLockActivity) launch();
        assertTrue(reopened.appList.isItemChecked(maps));
        // With two rows, 1 - maps is the other row's index.
        assertFalse(reopened.appList.isItemChecked(1 - maps));
        reopened.appList.performItemClick(null, maps, maps);
        // The default true makes this pass only if false was stored explicitly.
        assertFalse(prefs.getBoolean("com.example.maps", true));
    }

    @Test
    public void serviceShowsItsNotificationAndChecksAfterOneSecond() {
        prefs.edit().putBoolean("com.example.mail", true).apply();
        inFront("com.example.mail");
        lockservice service = Robolectric.buildService(lockservice.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("App Lock", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Click for Settings", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainLockActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Importance above zero means the channel is not blocked.
        assertTrue(service.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getImportance() > 0);
        idle(999);
        // At 999 ms the first check has not run yet.
        assertNull(lockScreenFor());
        idle(1);
        assertEquals("com.example.mail", lockScreenFor());
    }

    @Test
    public void lockedAppIsCoveredEverySecondUntilUnlockedAndLeft() {
        prefs.edit().putBoolean("com.example.mail", true).apply();
        Robolectric.buildService(lockservice.class).create().startCommand(0, 1);
        inFront("com.example.mail");
        idle(1000);
        assertEquals("com.example.mail", lockScreenFor());
        idle(1000);
        assertEquals("com.example.mail", lockScreenFor());
        prefs.edit().putString("unlocked", "com.example.mail").apply();
        // Its own package in front neither locks nor clears "unlocked", so the stored unlock
        // survives the lock screen being on top.
        inFront(app.getPackageName());
        idle(1000);
        inFront("com.example.mail");
        idle(1000);
        // Mail matches "unlocked" and is left uncovered.
        assertNull(lockScreenFor());
        assertEquals("com.example.mail", prefs.getString("unlocked", null));
        // A different app in front clears the unlock, so mail is covered again on the next tick.
        inFront("com.example.maps");
        idle(1000);
        assertFalse(prefs.contains("unlocked"));
        inFront("com.example.mail");
        idle(1000);
        assertEquals("com.example.mail", lockScreenFor());
    }

    @Test
    public void destroyedServiceStopsChecking() {
        prefs.edit().putBoolean("com.example.mail", true).apply();
        inFront("com.example.mail");
        // The test expects the check already pending at destroy to start nothing.
        Robolectric.buildService(lockservice.class).create().startCommand(0, 1).destroy();
        idle(1000);
        assertNull(lockScreenFor());
    }

    @Test
    public void theSavedPatternUnlocksAndAnotherIsRefused() throws Exception {
        savePattern("012");
        Intent intent = new Intent(app, LockScreenActivity.class).putExtra("package", "com.example.mail");
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        // The last dot differs from the saved "012", so this should be refused.
        draw(activity.patternView, 0, 1, 5);
        assertEquals("Wrong Pattern", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        draw(activity.patternView, 0, 1, 2);
        assertEquals("com.example.mail", prefs.getString("unlocked", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheLockScreenGoesHome() {
        // Built without a "package" extra, since going home does not use it.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        activity.onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffLocksTheUnlockedAppAgain() {
        prefs.edit().putString("unlocked", "com.example.mail").apply();
        Robolectric.buildService(lockservice.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) lets the queued broadcast reach its receiver without moving the clock.
        idle(0);
        assertFalse(prefs.contains("unlocked"));
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // Boot is expected to start lockservice.
        assertEquals(lockservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
