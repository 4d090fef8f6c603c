package com.misabex.lockscreen.photo.pattern.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.misabex.lockscreen.photo.pattern.R;

/**
 * Flat button drawn from rounded layers with an optional bottom shadow.
 **/
public class FButton extends AppCompatButton implements View.OnTouchListener {

    /**
     * The normal (upstate) drawable used as a button background.
     */
    private Drawable normalDrawable;

    /**
     * The pressed (down state) drawable used as a button background.
     */
    private Drawable pressedDrawable;

    /**
     * The Button color.
     */
    private int buttonColor;

    /**
     * The shadow (bottom area) color.
     */
    private int shadowColor;

    /**
     * Does this button have a shadow?
     */
    private boolean shadowEnabled = true;

    /**
     * The height of the button shadow.
     */
    private int shadowHeight;

    /**
     * The corner radius.
     */
    private int cornerRadius;

    /**
     * The original top padding, before adding the shadow height.
     */
    private int paddingTop;

    /**
     * The original bottom padding, before adding the shadow height.
     */
    private int paddingBottom;

    /**
     * The original left padding.
     */
    private int paddingLeft;

    /**
     * The original right padding.
     */
    private int paddingRight;

    /**
     * Whether the shadow color was set explicitly.
     */
    boolean shadowColorSet = false;

    /**
     * Defaults load before attributes so that XML values override them. The button is its own
     * touch listener.
     */
    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        readAttributes(context, attrs);

        this.setOnTouchListener(this);
    }

    private LayerDrawable createLayerDrawable(int radius, int fillColour, int shadowColour) {
        // Eight values: the x and y radius of each of the four corners.
        float[] outerRadius = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);

        ShapeDrawable topShape = new ShapeDrawable(roundRectShape);
        topShape.getPaint().setColor(fillColour);
        RoundRectShape shadowShape = new RoundRectShape(outerRadius, null, null);
        ShapeDrawable bottomShape = new ShapeDrawable(shadowShape);
        bottomShape.getPaint().setColor(shadowColour);

        // Layer 0 is the shadow and layer 1 the face drawn over it. The face is inset by
        // shadowHeight at the bottom so the shadow shows beneath it.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bottomShape, topShape});
        // The pressed state passes fill 0, so the shadow layer is inset from the top and the
        // button colour appears shifted down by shadowHeight. A fill of exactly 0 counts as no
        // fill.
        if (shadowEnabled && fillColour != 0)
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        else
            layerDrawable.setLayerInset(0, 0, shadowHeight, 0, 0);

        layerDrawable.setLayerInset(1, 0, 0, 0, shadowHeight);

        return layerDrawable;
    }

    private void initDefaults() {
        shadowEnabled = true;
        Resources res = getResources();
        if (res == null)
            return;

        buttonColor = res.getColor(R.color.fbutton_color);
        shadowColor = res.getColor(R.color.fbutton_shadow_color);
        shadowHeight = res.getDimensionPixelSize(R.dimen.fbutton_shadow_height);
        cornerRadius = res.getDimensionPixelSize(R.dimen.fbutton_corner_radius);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FButton);
        if (typedArray != null) {

            // Only attributes present in XML are visited, so absent ones keep the values from
            // initDefaults.
            for (int i = 0; i < typedArray.getIndexCount(); i++) {
                int attr = typedArray.getIndex(i);
                if (attr == R.styleable.FButton_shadowEnabled) {
                    shadowEnabled = typedArray.getBoolean(attr, true);
                } else if (attr == R.styleable.FButton_buttonColor) {
                    buttonColor = typedArray.getColor(attr, getResources().getColor(R.color.fbutton_color));
                } else if (attr == R.styleable.FButton_shadowColor) {
                    shadowColor = typedArray.getColor(attr, getResources().getColor(R.color.fbutton_shadow_color));
                    // Marks the colour as explicit, so refreshAppearance will not replace it with
                    // a darkened button colour.
                    shadowColorSet = true;
                } else if (attr == R.styleable.FButton_shadowHeight) {
                    shadowHeight = typedArray.getDimensionPixelSize(attr, R.dimen.fbutton_shadow_height);
                } else if (attr == R.styleable.FButton_cornerRadius) {
                    cornerRadius = typedArray.getDimensionPixelSize(attr, R.dimen.fbutton_corner_radius);
                }
            }

            typedArray.recycle();

            // The original paddings are stored so that refreshAppearance adds shadowHeight to them
            // each time instead of compounding.
            typedArray = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.paddingLeft, android.R.attr.paddingRight
            });

            if (typedArray != null) {
                paddingLeft = typedArray.getDimensionPixelSize(0, 0);
                paddingRight = typedArray.getDimensionPixelSize(1, 0);

                typedArray.recycle();
                typedArray = context.obtainStyledAttributes(attrs, new int[]{
                        android.R.attr.paddingTop, android.R.attr.paddingBottom
                });

                if (typedArray != null) {
                    paddingTop = typedArray.getDimensionPixelSize(0, 0);
                    paddingBottom = typedArray.getDimensionPixelSize(1, 0);
                    typedArray.recycle();
                }
            }
        }
    }

    private void applyBackground(Drawable drawable) {
        if (drawable == null)
            return;

        setBackground(drawable);
    }

    /**
     * Refreshes the button state / visual appearance.
     */
    public void refreshAppearance() {
        int alpha = Color.alpha(buttonColor);
        float[] hsv = new float[3];
        Color.colorToHSV(buttonColor, hsv);
        // The derived shadow is the button colour at 80% brightness with the same alpha. For
        // example, a value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f; // value component
        if (!shadowColorSet) {
            shadowColor = Color.HSVToColor(alpha, hsv);
        }

        if (isEnabled()) {
            if (shadowEnabled) {
                pressedDrawable = createLayerDrawable(cornerRadius, 0, buttonColor);
                normalDrawable = createLayerDrawable(cornerRadius, buttonColor, shadowColor);
            } else {
                // Without a shadow the height becomes 0 and stays 0 until setShadowHeight sets it
                // again.
                shadowHeight = 0;
                pressedDrawable = createLayerDrawable(cornerRadius, shadowColor, 0);
                normalDrawable = createLayerDrawable(cornerRadius, buttonColor, 0);
            }
        } else {
            int disabledColor;

            // hsv is recomputed so the earlier brightness cut does not carry over. The disabled
            // colour keeps 25% of the saturation and has no shadow layer. An explicit shadow
            // colour is kept for when the button is enabled again.
            Color.colorToHSV(buttonColor, hsv);
            hsv[1] *= 0.25f; // saturation component
            disabledColor = Color.HSVToColor(alpha, hsv);
            if (!shadowColorSet) {
                shadowColor = disabledColor;
            }
            pressedDrawable = createLayerDrawable(cornerRadius, disabledColor, 0);
            normalDrawable = createLayerDrawable(cornerRadius, disabledColor, 0);
        }

        applyBackground(normalDrawable);
        // In the normal state, shadowHeight is added to the bottom padding, so the text is centred
        // on the face above the shadow.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + shadowHeight);
    }

    /**
     * Returns the button color.
     */
    public int getButtonColor() {
        return buttonColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Returns the round rect edge color (shadow color) in effect for this button.
     */
    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Returns the round rect shadow thickness in effect for this button.
     */
    public int getShadowHeight() {
        return shadowHeight;
    }

    /**
     * The first appearance is built after inflation, once all attributes are read.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshAppearance();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the button's own click handling still gets the events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                applyBackground(pressedDrawable);
                // Pressed: the text area extends down by shadowHeight, so centred text moves down
                // with the face.
                setPadding(paddingLeft, paddingTop + shadowHeight, paddingRight, paddingBottom);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                applyBackground(normalDrawable);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + shadowHeight);
                break;
            case MotionEvent.ACTION_MOVE:
                Rect r = new Rect();
                v.getLocalVisibleRect(r);
                // The pressed look holds while the finger stays inside the visible area, with 3 ×
                // shadowHeight of vertical slack and none horizontally. For example, a
                // shadowHeight of 4 px allows 12 px above or below.
                if (r.contains((int) event.getX(), (int) event.getY() + (3 * shadowHeight)) || r.contains((int) event.getX(), (int) event.getY() - (3 * shadowHeight)))
                    break;

                applyBackground(normalDrawable);
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + shadowHeight);
                break;
        }

        return false;
    }

    /**
     * Sets the button color.
     */
    public void setButtonColor(int color) {
        buttonColor = color;
        refreshAppearance();
    }

    /**
     * Sets the round rect corner radius for this button.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        refreshAppearance();
    }

    /**
     * The enabled state changes the colours, so the drawables are rebuilt.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        refreshAppearance();
    }

    /**
     * Sets the round rect edge color (shadow color) for this button.
     */
    public void setShadowColor(int color) {
        shadowColor = color;
        shadowColorSet = true;
        refreshAppearance();
    }

    /**
     * Sets the shadow enabled state in effect for this button.
     */
    public void setShadowEnabled(boolean enabled) {
        // Turning the shadow off resets its height to 0. Turning it on keeps the current height.
        shadowEnabled = enabled;
        if (!enabled)
            setShadowHeight(0);
        refreshAppearance();
    }

    /**
     * Sets the round rect shadow thickness for this button.
     */
    public void setShadowHeight(int height) {
        shadowHeight = height;
        refreshAppearance();
    }
}
