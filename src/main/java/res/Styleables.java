package res;

import com.misabex.lockscreen.photo.pattern.R;

/**
 * Declare-styleable arrays of res/values/attrs.xml, read by index in util.FButton.
 */
public class Styleables {
    /**
     * buttonColor, cornerRadius, shadowColor, shadowEnabled, shadowHeight at indices 0 to 4.
     */
    public static final int[] FBUTTON = R.styleable.FButton;
}
