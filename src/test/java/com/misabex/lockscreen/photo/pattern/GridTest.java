/*
 * Checks that the shape and wallpaper pickers show grids of the expected size. A tap must store
 * the tapped position 1-based in preferences and move the highlight frame from the first cell to
 * the tapped one.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GridTest extends AppTest {

    /**
     * The highlight starts on cell 1; a tap on cell 3 stores 3 under key and moves it there.
     */
    private void tapMovesTheHighlight(Activity screen, int gridId, int frameId, String key, int count) {
        GridView grid = screen.findViewById(gridId);
        assertEquals(count, grid.getAdapter().getCount());
        assertEquals(R.drawable.rect, highlightedResource(grid, frameId, 0));

        // Child 2 is the third cell, which is stored as 3.
        grid.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default 1 makes this fail unless the tap wrote 3.
        assertEquals(3, prefs.getInt(key, 1));
        assertEquals(R.drawable.transparent, highlightedResource(grid, frameId, 0));
        assertEquals(R.drawable.rect, highlightedResource(grid, frameId, 2));
    }

    private int highlightedResource(GridView grid, int frameId, int position) {
        // Robolectric's shadow gives the resource id the frame's background drawable was created
        // from.
        return shadowOf(grid.getChildAt(position).findViewById(frameId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void shapeTapStoresTheShape() {
        tapMovesTheHighlight(Robolectric.buildActivity(SetShape.class).setup().get(),
                R.id.contentLayout, R.id.shape1, "shape", 30);
    }

    @Test
    public void wallpaperTapStoresTheBackground() {
        tapMovesTheHighlight(Robolectric.buildActivity(WallpapeActivity.class).setup().get(),
                R.id.grid_view, R.id.fm, "bg", 20);
    }
}
