package app.frames;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * View holder caching a background cell's image and its selection frame.
 */
class BackgroundHolder {
    ImageView image;
    FrameLayout frame;
}
