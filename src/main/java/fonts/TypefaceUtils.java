package fonts;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads a font of res/font by the name that the customtypeface attribute gives.
 */
public class TypefaceUtils {

    /**
     * An unknown name throws Resources.NotFoundException.
     */
    public static Typeface load(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "font", context.getPackageName());
        return ResourcesCompat.getFont(context, id);
    }
}
