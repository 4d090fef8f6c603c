/*
 * Reveals a text one character at a time. A runnable posts itself on the view's queue, and each
 * step shows one more leading character after characterDelay.
 */
package com.misabex.lockscreen.photo.pattern;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that types its text out one character per delay.
 */
public class Typewriter extends AppCompatTextView {
    private CharSequence fullText = "";
    private int shown;
    private long characterDelay = 150;

    private final Runnable addCharacter = new Runnable() {
        @Override
        public void run() {
            // shown is incremented before the cut, so the first step shows one character.
            setText(fullText.subSequence(0, ++shown));
            if (shown < fullText.length()) {
                postDelayed(this, characterDelay);
            }
        }
    };

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        fullText = text;
        shown = 0;
        setText("");
        // Removing a run still in progress stops two chains from interleaving on the new text.
        removeCallbacks(addCharacter);
        postDelayed(addCharacter, characterDelay);
    }

    public void setCharacterDelay(long millis) {
        characterDelay = millis;
    }
}
