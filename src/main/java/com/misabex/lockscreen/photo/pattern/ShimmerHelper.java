/*
 * Draws a moving highlight band across a view by placing a three-stop linear gradient on the
 * view's Paint and sliding it sideways. The host view calls startAnimation to build the gradient,
 * feeds positions through setShimmerOffset, and calls updateShader before drawing. The shimmering
 * flag decides whether the shader is applied or removed. Color changes rebuild the gradient only
 * once the animation has started.
 */
package com.misabex.lockscreen.photo.pattern;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ShimmerHelper {
    private View targetView;
    private Paint paint;
    private float shimmerOffset;
    private int baseColor;
    private int highlightColor;
    /**
     * Set by startAnimation and never cleared. It gates both the one-time setup callback and the
     * gradient rebuilds on color changes.
     */
    private boolean animationStarted;

    private LinearGradient gradient;
    private Matrix gradientMatrix;

    private AnimationCallback animationCallback;
    private boolean shimmering;

    public ShimmerHelper(View targetView, Paint paint, AttributeSet attrs) {
        this.targetView = targetView;
        this.paint = paint;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Set the default colors
        highlightColor = Color.WHITE;

        if (attrs != null) {
            // Setup values from XML
            TypedArray a =
                    targetView.getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerTextView, 0, 0);
            if (a != null) {
                try {

                    // The highlight comes from the reflectionColor attribute. On a read error the
                    // error is logged and the default white is kept, and the array is recycled in
                    // every case.
                    highlightColor = a.getColor(R.styleable.ShimmerTextView_reflectionColor, Color.WHITE);
                } catch (Exception e) {
                    Log.e("ShimmerTextView", "Error while creating the view:", e);
                } finally {
                    a.recycle();
                }
            }
        }
        gradientMatrix = new Matrix();
    }

    /**
     * The gradient runs from minus the view width to 0, so at offset 0 it lies wholly left of the
     * view and CLAMP paints the view in baseColor. For example, width 200 puts the highlight at x
     * = -100; offset 100 translates it by 200, to x = 100, the middle.
     */
    private void updateGradient() {
        gradient =
                new LinearGradient(
                        -targetView.getWidth(),
                        0,
                        0,
                        0,
                        new int[]{baseColor, highlightColor, baseColor},
                        new float[]{0, .5f, 1},
                        Shader.TileMode.CLAMP);

        paint.setShader(gradient);
    }

    /**
     * gradient stays null until startAnimation has run, so while shimmering is true this method
     * needs that call first.
     */
    public void updateShader() {
        if (shimmering) {
            if (paint.getShader() == null) {
                paint.setShader(gradient);
            }

            gradientMatrix.setTranslate(2 * shimmerOffset, 0);
            gradient.setLocalMatrix(gradientMatrix);

        } else {
            // With shimmering off the shader is removed, so the next draw uses the paint's plain
            // color.
            paint.setShader(null);
        }
    }

    public void startAnimation() {
        updateGradient();
        // The gradient is rebuilt on every call, picking up the current width, but the callback
        // fires only on the first call.
        if (!animationStarted) {
            animationStarted = true;

            if (animationCallback != null) {
                animationCallback.onAnimationSetup(targetView);
            }
        }
    }

    public void setShimmerOffset(float shimmerOffset) {
        this.shimmerOffset = shimmerOffset;
        // Invalidating schedules a redraw; the offset takes effect at the next updateShader.
        targetView.invalidate();
    }

    public void setBaseColor(int baseColor) {
        this.baseColor = baseColor;

        if (animationStarted) {
            updateGradient();
        }
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;

        if (animationStarted) {
            updateGradient();
        }
    }

    public float getShimmerOffset() {
        return shimmerOffset;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public boolean isAnimationStarted() {
        return animationStarted;
    }

    public void setAnimationCallback(AnimationCallback animationCallback) {
        this.animationCallback = animationCallback;
    }

    public boolean isShimmering() {
        return shimmering;
    }

    /**
     * Only stores the flag; paint changes wait for the next updateShader.
     */
    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    public interface AnimationCallback {
        public void onAnimationSetup(View view);
    }
}
