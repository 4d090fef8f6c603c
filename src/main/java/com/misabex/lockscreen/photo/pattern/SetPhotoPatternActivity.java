/*
 * Lets the user set a new unlock pattern by drawing it twice. The view's callback checks each
 * drawing. A first drawing of at least 4 cells is held in firstPattern and enables the button. The
 * first button press switches to re-entry, and a matching redraw relabels the button as confirm. A
 * press on the confirm label stores the pattern and a flag in default shared preferences and
 * returns to MainActivity, so isFirstEntry and the button label together carry the user's step.
 */
package com.misabex.lockscreen.photo.pattern;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.misabex.lockscreen.photo.pattern.util.FButton;

public class SetPhotoPatternActivity extends AppCompatActivity {
    private PhotoPatternLockView patternLockView;
    private TextView passwordText;
    private FButton setPatternButton;
    private boolean isFirstEntry = true;
    private SharedPreferences.Editor prefsEditor;
    private String adPlacement = "Interstitial";
    private String firstPattern = "";
    private Boolean adReady = Boolean.FALSE;

    /**
     * Clears any drawn cells and installs the checker. Each finished drawing returns 1 when
     * accepted and 2 when rejected, after setting the prompt, the button state and the view's
     * finish timeout.
     */
    private void setupPatternCallback() {
        patternLockView.clearPattern();
        patternLockView.setCallBack(
                new PhotoPatternLockView.PatternCallback() {
                    @Override
                    public int onPatternResult(PhotoPatternLockView.PatternResult result) {
                        if (isFirstEntry) {
                            // Fewer than 4 cells is rejected. For example, a 3-cell drawing
                            // disables the button and shows the minimum-length prompt, and
                            // firstPattern keeps its earlier value.
                            if (result.cells.size() >= 4) {
                                passwordText.setText(R.string.press_continue);
                                setPatternButton.setEnabled(true);
                                firstPattern = result.pattern;
                                // Accepted drawings get a finish timeout far longer than the 2000
                                // used on rejection.
                                patternLockView.setFinishTimeout(5000000L);
                                return 1;
                            } else {
                                setPatternButton.setEnabled(false);
                                passwordText.setText(R.string.enter_patter_atleast_4);
                                patternLockView.setFinishTimeout(2000);
                                return 2;
                            }
                        } else {
                            // Compares pattern strings, not cell lists. On a mismatch firstPattern
                            // is kept, so the user can simply draw again.
                            if (firstPattern.equals(result.pattern)) {
                                passwordText.setText(R.string.click_confirm);
                                // The click handler detects the confirm step by this label text,
                                // so the two must stay in step.
                                setPatternButton.setText(getString(R.string.confirm));
                                setPatternButton.setEnabled(true);
                                patternLockView.setFinishTimeout(5000000L);
                                return 1;
                            }
                            passwordText.setText(R.string.pattern_not_match);
                            setPatternButton.setEnabled(false);
                            patternLockView.setFinishTimeout(2000);
                            return 2;
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_photo_pattern);
        getSupportActionBar()
                .setDisplayShowCustomEnabled(true);
        getSupportActionBar()
                .setDisplayShowTitleEnabled(false);
        View customView =
                LayoutInflater.from(this)
                        .inflate(R.layout.texttittle, null);
        TextView title = customView.findViewById(R.id.tl);
        title.setText(getString(R.string.enablepatten));
        getSupportActionBar()
                .setCustomView(customView);

        // The editor is kept in a field because the button handler writes through it later.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        patternLockView = findViewById(R.id.lock_view_circle);
        passwordText = findViewById(R.id.password_text);
        Typeface customFont = ResourcesCompat.getFont(this, R.font.a);
        FButton cancelButton = findViewById(R.id.button1);
        cancelButton.setTypeface(customFont);
        setPatternButton = findViewById(R.id.button2);
        setPatternButton.setTypeface(customFont);
        passwordText.setText(R.string.enter_new_pattern);

        // Display and vibration follow settings stored under the keys visbility and vib, both
        // defaulting to true.
        patternLockView.setPatternVisible(prefs.getBoolean("visbility", true));
        patternLockView.setVibrationEnabled(prefs.getBoolean("vib", true));
        setupPatternCallback();

        // The button stays disabled until a first drawing of at least 4 cells is accepted.
        setPatternButton.setEnabled(false);
        isFirstEntry = true;
        // Cancel only finishes this screen, unlike the back key and the home item, which also
        // start MainActivity.
        cancelButton.setOnClickListener(this::onBackClick);
        setPatternButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first press only moves to the re-entry step. The label is not yet
                        // the confirm text, so the check below saves nothing, and later presses
                        // before a matching redraw also fall through.
                        if (isFirstEntry) {
                            isFirstEntry = false;
                            passwordText.setText(R.string.re_enter_pattern);
                            patternLockView.clearPattern();
                        }

                        if (setPatternButton.getText().toString().equals(getString(R.string.confirm))) {
                            // Saves the first drawing, which equals the confirmed redraw, under
                            // pattern, then sets pat to true; each commit writes synchronously.
                            prefsEditor.putString("pattern", firstPattern);
                            prefsEditor.commit();
                            prefsEditor.putBoolean("pat", true);
                            prefsEditor.commit();
                            Intent mHomeIntent = new Intent(SetPhotoPatternActivity.this, MainActivity.class);
                            startActivity(mHomeIntent);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Only the home item navigates; every item, handled or not, reports true.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        return true;
    }

    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
