/*
 * Holds a shape cell's preview and container, kept as the cell's tag.
 */
package app.frames;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class ShapeHolder {
    ImageView preview;
    RelativeLayout container;
}
