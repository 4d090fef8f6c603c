/*
 * Text view that delegates its shimmer to a ShimmerHelper built from the view's paint and XML
 * attributes. The helper's shader is refreshed before every draw, and its animation starts on each
 * size change. Its base colour follows every text-colour change. The remaining getters and setters
 * forward straight to the helper.
 */
package com.misabex.lockscreen.photo.pattern.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.misabex.lockscreen.photo.pattern.ShimmerHelper;
import com.misabex.lockscreen.photo.pattern.Shimmerable;

/**
 * {@link androidx.appcompat.widget.AppCompatTextView} extension to
 * provide a shimmering highlight across the displayed text.
 */
public class ShimmerTextView
        extends AppCompatTextView
        implements Shimmerable {

    /**
     * Assigned only after the superclass constructor returns, so overrides reached during
     * construction see null; that is why onDraw, onSizeChanged and setTextColor check it.
     */
    private ShimmerHelper shimmer;

    public ShimmerTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        shimmer = new ShimmerHelper(this, this.getPaint(), attrs);
        // The base colour starts as the text colour resolved from XML.
        shimmer.setBaseColor(this.getCurrentTextColor());
    }

    @Override
    public boolean isShimmering() {
        return shimmer.isShimmering();
    }

    public float getGradientX() {
        return shimmer.getShimmerOffset();
    }

    public int getPrimaryColor() {
        return shimmer.getBaseColor();
    }

    public int getReflectionColor() {
        return shimmer.getHighlightColor();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (shimmer != null) {
            // The shader is updated before super.onDraw so this frame's text is painted with the
            // current offset.
            shimmer.updateShader();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shimmer != null) {
            // This restarts on every size change, including the first one from layout.
            shimmer.startAnimation();
        }
    }

    @Override
    public void setAnimationSetupCallback(
            final ShimmerHelper.AnimationCallback callback) {
        shimmer.setAnimationCallback(callback);
    }

    public void setGradientX(final float value) {
        shimmer.setShimmerOffset(value);
    }

    public void setPrimaryColor(final int primaryColor) {
        shimmer.setBaseColor(primaryColor);
    }

    public void setReflectionColor(final int reflectionColor) {
        shimmer.setHighlightColor(reflectionColor);
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        shimmer.setShimmering(isShimmering);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        if (shimmer != null) {
            // getCurrentTextColor is read instead of the argument, so both overloads store the
            // colour resolved for the view's current state.
            shimmer.setBaseColor(this.getCurrentTextColor());
        }
    }

    @Override
    public void setTextColor(ColorStateList colorStateList) {
        super.setTextColor(colorStateList);

        if (shimmer != null) {
            shimmer.setBaseColor(this.getCurrentTextColor());
        }
    }


}
