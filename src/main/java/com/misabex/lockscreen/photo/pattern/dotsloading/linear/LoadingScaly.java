/*
 * Animates a row of child views by shrinking each to zero scale and growing it back, with
 * staggered starts, and loops until the view is detached. XML attributes reach the fields through
 * the setters. Each setter stores its value and re-runs initialize with null attrs, which passes
 * the current fields to the base view's initialize. The first layout starts the animators. When
 * the last dot's animator ends, its listener builds a fresh set. Detaching ends and cancels every
 * started animator after removing its listeners.
 */
package com.misabex.lockscreen.photo.pattern.dotsloading.linear;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.misabex.lockscreen.photo.pattern.R;

import dots.BaseDotsView;
import dots.DefaultSizeConverter;
import dots.DefaultValidator;
import dots.Defaults;
import dots.Size;
import dots.SizeConverter;
import dots.Validator;

public class LoadingScaly extends BaseDotsView {

    /**
     * One animator per dot, indexed like the children, replaced with a new array on every cycle;
     * null until the first layout.
     */
    private ObjectAnimator[] animators;

    private int dotSize = 20;
    private int dotsCount = 3;
    private int duration = 350;
    private int color = Defaults.DEFAULT_COLOR;
    /**
     * Set once and never cleared, so later layout passes do not start extra animator sets on top
     * of the running loop.
     */
    boolean animationStarted=false;

    private SizeConverter sizeConverter;
    private Validator validator;

    public LoadingScaly(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The override below does not read its three default parameters; it passes the current
        // fields to the base instead.
        initialize(context, attrs, dotSize, dotsCount, color);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs, int defaultDotSize, int defaultDotsCount, int defaultColor) {
        // These are created before the attributes are read, because setDotsCount and setDuration,
        // called just below, consult the validator.
        sizeConverter = new DefaultSizeConverter();
        validator = new DefaultValidator();

        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.LoadingScaly);
            setColor(styled.getColor(0, Defaults.DEFAULT_COLOR));
            // Indices 0 to 3 are positions in R.styleable.LoadingScaly and must follow that
            // array's order.
            setDuration(styled.getInt(2, 350));
            // Each setter re-enters initialize with null attrs, which skips this block and calls
            // the base initialize with the fields set so far.
            setDotsCount(styled.getInt(1, 3));
            setSize(styled.getDimensionPixelSize(3
                    , 20));
            styled.recycle();
        }

        // This runs after the setters so the base receives the final size, count and colour.
        super.initialize(context, attrs, dotSize, dotsCount, color);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animators != null) {
            for (int i = 0; i < animators.length; i++) {
                if (animators[i].isStarted()) {
                    // Listeners are removed before end() so that ending the last dot's animator
                    // does not fire the restart listener and start a new cycle on a detached view.
                    animators[i].removeAllListeners();
                    animators[i].end();
                    animators[i].cancel();
                }
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!animationStarted) {
            animationStarted = true;
            startAnimations();
        }
    }


    private void startAnimations() {
        animators = new ObjectAnimator[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0);

            animators[i] = ObjectAnimator.ofPropertyValuesHolder(getChildAt(i), pvhX, pvhY);
            // With one repeat in REVERSE mode, a dot shrinks to 0 over duration and grows back
            // over another duration, so each dot's run lasts 2 × duration.
            animators[i].setRepeatCount(1);
            animators[i].setRepeatMode(ObjectAnimator.REVERSE);
            animators[i].setDuration(duration);
            // Integer division staggers the dots. For example, duration 350 with 3 dots gives
            // 350/3 = 116, so the delays are 0, 116 and 232 ms.
            animators[i].setStartDelay((duration / dotsCount) * i);
            animators[i].start();
        }

        // Only the last dot gets the listener, since it has the largest delay and ends last; its
        // end starts the next cycle.
        animators[dotsCount - 1].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                restartAnimations(LoadingScaly.this);
            }
        });
    }


    public void setColor(int color) {
        this.color = color;
        // The 20, 3 and default-colour arguments are ignored by initialize; the stored field is
        // what takes effect.
        initialize(getContext(), null, 20, 3, Defaults.DEFAULT_COLOR);
    }

    public void setDotsCount(int dotsCount) {
        // A count the validator rejects is dropped silently, keeping the previous count.
        if (validator.isValidCount(dotsCount)) {
            this.dotsCount = dotsCount;
            initialize(getContext(), null, 20, 3, Defaults.DEFAULT_COLOR);
        }
    }

    public void setDuration(int duration) {
        if (validator.isValidDuration(duration)) {
            this.duration = duration;
            initialize(getContext(), null, 20, 3, Defaults.DEFAULT_COLOR);
        }
    }


    public void setSize(int size) {
        dotSize = size;
        initialize(getContext(), null, 20, 3, Defaults.DEFAULT_COLOR);
    }

    private void setSize(Size size) {
        dotSize = sizeConverter.convert(size);
        initialize(getContext(), null, 20, 3, Defaults.DEFAULT_COLOR);
    }

    /**
     * The anonymous listener uses this to start the next cycle on the outer view.
     */
    static void restartAnimations(LoadingScaly loadingScaly) {
        loadingScaly.startAnimations();
    }
}
