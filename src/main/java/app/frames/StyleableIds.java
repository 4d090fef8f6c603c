package app.frames;

import com.misabex.lockscreen.photo.pattern.R;

/**
 * Declare-styleable arrays of res/values/attrs.xml, read by index in ShimmerHelper.
 */
public class StyleableIds {
    /**
     * reflectionColor at index 0.
     */
    public static final int[] shimmerTextView = R.styleable.ShimmerTextView;
}
