/*
 * A TextView that applies a typeface named by a customtypeface attribute in its layout, loaded
 * through TypefaceUtils.
 */
package com.misabex.lockscreen.photo.pattern;

import android.content.Context;
import android.util.AttributeSet;

import fonts.TypefaceUtils;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Scans raw attributes by name, so attrs must be non-null and only the first
        // customtypeface counts. Loading is skipped in the layout editor, and a load failure keeps
        // the default typeface.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attr = attrs.getAttributeName(i);
            if (attr.equals("customtypeface")) {
                String face = attrs.getAttributeValue(i);
                if (!isInEditMode()) {
                    try {
                        setTypeface(TypefaceUtils.load(context, face));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
