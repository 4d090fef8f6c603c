package com.misabex.lockscreen.photo.pattern.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fonts.TypefaceUtils;

/**
 * A text view that applies the typeface named by the attribute
 * <code>customtypeface</code> in the xml.
 */
public class TextView extends AppCompatTextView {
        /**
         * Class constructor
         *
         * @param context context
         * @param attrs attributes XML
         */
        public
        TextView(final Context context, final AttributeSet attrs) {
            super(context, attrs);

            // attrs is used without a null check, so this constructor needs a non-null
            // AttributeSet, as XML inflation supplies.
            for(int i = 0; i<attrs.getAttributeCount(); ++i)
            {
                String attr = attrs.getAttributeName(i);
                // Matched by bare attribute name in any namespace. Only the first match applies.
                if (attr.equals("customtypeface"))
                {
                    // Get the name of the font specified
                    String fontName = attrs.getAttributeValue(i);
                    // Font loading is skipped in the layout editor preview.
                    if (!isInEditMode()) {
                        try {
                            final Typeface typeface = TypefaceUtils.load(context, fontName);
                            // Load the font and set it
                            this.setTypeface(typeface);
                        }
                        catch (final RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
}
