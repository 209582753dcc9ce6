/*
 * Shows the pattern grid over a locked app and compares each finished drawing with the first line
 * of the private "pattern" file. On a match it stores the intent's "package" extra under
 * "unlocked" in "mypreferences", which the foreground checker skips, and finishes. On a mismatch
 * it only shows a toast and stays up.
 */
package com.Welvano.applockbest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import b.a.k.h;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Covers a locked app until the saved pattern is drawn; the app is then stored as "unlocked".
 * Back goes to the home screen, so the locked app stays covered.
 */
public class LockScreenActivity extends h {
    public MyLockView patternView;
    public String prefsName = "mypreferences";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the pattern-setting layout; its next button is hidden because a drawing here is
        // only checked, never saved.
        setContentView(R.layout.setpatternlock);
        findViewById(R.id.next).setVisibility(View.GONE);
        this.patternView = findViewById(R.id.pattern);
        this.patternView.setOnPatternListener(new MyLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MyLockView.Cell> list, String pattern) {
                // readPattern gives null when the file is missing or unreadable, and equals(null)
                // is false, so without a saved pattern no drawing unlocks.
                if (pattern.equals(LockScreenActivity.this.readPattern())) {
                    LockScreenActivity.this.getSharedPreferences(LockScreenActivity.this.prefsName, MODE_PRIVATE).edit().putString("unlocked", LockScreenActivity.this.getIntent().getStringExtra("package")).apply();
                    LockScreenActivity.this.finish();
                } else {
                    Toast.makeText(LockScreenActivity.this, "Wrong Pattern", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    String readPattern() {
        try {
            // Only the first line is read, so the saved pattern must have no line break inside it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getApplicationContext().openFileInput("pattern")));
            String saved = reader.readLine();
            reader.close();
            return saved;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opening the home screen and finishing, rather than the default back step, avoids revealing
     * the locked app under this screen.
     */
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }
}
