/*
 * Entry screen. Without a "pattern" file it forwards to the setter and finishes. Otherwise it
 * starts lockservice and lists each launchable package except its own. Each row's tick is mirrored
 * into a boolean in "mypreferences" keyed by package name, and the foreground checker reads that
 * boolean to decide what to cover.
 */
package com.Welvano.applockbest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import b.a.k.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: sends the user to SetPatternLockActivity until a pattern is saved, then starts
 * lockservice and lists the launchable apps, ticked for the locked ones.
 */
public class MainLockActivity extends h {
    public ListView appList;
    /**
     * Filled in the same loop as the adapter's labels, so row position i always names
     * packages.get(i).
     */
    public List<String> packages = new ArrayList<>();

    public SharedPreferences prefs;
    public String prefsName = "mypreferences";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFileStreamPath resolves in the app's files directory, where openFileOutput("pattern")
        // writes.
        if (!getFileStreamPath("pattern").exists()) {
            startActivity(new Intent(this, SetPatternLockActivity.class));
            finish();
            // Returning here keeps the service from starting and the list from being built before
            // a pattern exists.
            return;
        }
        lockservice.start(this);

        this.prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // The contains check keeps one row per package even when it has several launcher
            // activities; two entries for com.example.mail give one row, so labels and packages
            // stay the same length and aligned.
            if (!packageName.equals(getPackageName()) && !this.packages.contains(packageName)) {
                this.packages.add(packageName);
                labels.add(info.loadLabel(pm).toString());
            }
        }
        this.appList = new ListView(this);
        this.appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < this.packages.size(); i++) {
            // A package with no stored key shows unticked.
            this.appList.setItemChecked(i, this.prefs.getBoolean(this.packages.get(i), false));
        }
        this.appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs the list has already toggled the row, so the stored value
                // is the new tick; unticking stores false instead of removing the key.
                MainLockActivity.this.prefs.edit().putBoolean(MainLockActivity.this.packages.get(position), MainLockActivity.this.appList.isItemChecked(position)).apply();
            }
        });
        setContentView(this.appList);
    }
}
