/*
 * Takes a pattern drawn on a MyLockView, saves it to the app-private file "pattern" when Next is
 * pressed, and then opens MainLockActivity in a new task. The pattern listener stores only the
 * most recently detected pattern string in a field. The button handler reads that field, refuses
 * anything shorter than two characters, and leaves the screen only after writePattern reports
 * success.
 */
package com.Welvano.applockbest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import b.a.k.h;

import java.io.FileOutputStream;
import java.util.List;

public class SetPatternLockActivity extends h {
    public MyLockView patternView;
    public String pattern = "";

    public Button nextButton;

    public SharedPreferences prefs;
    public String prefsName = "mypreferences";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpatternlock);
        this.nextButton = findViewById(R.id.next);
        this.patternView = findViewById(R.id.pattern);
        this.patternView.setOnPatternListener(new MyLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MyLockView.Cell> list, String pattern) {
                // Each new detection overwrites the previous value, so Next always uses the last
                // pattern drawn.
                SetPatternLockActivity.this.pattern = pattern;
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both checks show the same message: "" fails the first test, a one-character
                // string fails the second, and a two-character string passes.
                if (SetPatternLockActivity.this.pattern.equalsIgnoreCase("")) {
                    Toast.makeText(SetPatternLockActivity.this, "Please set a Pattern", Toast.LENGTH_LONG).show();
                } else if (SetPatternLockActivity.this.pattern.length() < 2) {
                    Toast.makeText(SetPatternLockActivity.this, "Please set a Pattern", Toast.LENGTH_LONG).show();
                } else {
                    SetPatternLockActivity.this.prefs = SetPatternLockActivity.this.getSharedPreferences(SetPatternLockActivity.this.prefsName, MODE_PRIVATE);
                    // On a failed write the user stays here and can press Next again.
                    if (!SetPatternLockActivity.this.writePattern(SetPatternLockActivity.this.pattern)) {
                        Toast.makeText(SetPatternLockActivity.this, "Could not save the Pattern", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent next = new Intent(SetPatternLockActivity.this.getApplicationContext(), MainLockActivity.class);
                    // The back stack is cleared, so Back cannot return to this
                    // screen.
                    next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SetPatternLockActivity.this.startActivity(next);
                }
            }
        });
    }

    /**
     * Returns true only after both the write and the flush complete. Any exception, including one
     * from opening the file, returns false. The try-with-resources block closes the stream on both
     * paths, and getBytes() uses the platform default charset.
     */
    boolean writePattern(String patternset) {
        // MODE_PRIVATE replaces any earlier content of "pattern" instead of
        // appending to it.
        try (FileOutputStream fos = getApplicationContext().openFileOutput("pattern", MODE_PRIVATE)) {
            fos.write(patternset.getBytes());
            fos.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
