/*
 * Robolectric tests for picking a gallery picture, cropping it, and finding the result either in a
 * SetImage photo slot or as the lock screen wallpaper. Before each test, one fake picture is
 * served under one content URI, AsyncTasks run inline, and the storage permissions are granted.
 * pickAndCrop answers the screen's pick intent with that URI and builds the crop screen from the
 * intent the screen then starts. The tests then press save and read the stored image from
 * preferences or from the views.
 */
package com.misabex.lockscreen.photo.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.misabex.lockscreen.photo.pattern.crop.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class PhotoTest extends AppTest {
    /**
     * The pick result and the crop intent both carry this URI, under which the shadow content
     * resolver serves the test picture.
     */
    private final Uri picked = Uri.parse("content://media/external/images/media/7");

    /**
     * The gallery holds one 200x100 picture, red on its left half and blue on its right.
     */
    @Before
    public void setUpGallery() {
        // The whole bitmap is painted blue, and the clip then limits the red fill to columns 0 to
        // 99, leaving columns 100 to 199 blue.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A supplier is registered instead of a single stream, so each open of the URI gets a
        // fresh stream over the same PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // Each AsyncTask runs on the calling thread, so work done in them is complete before the
        // next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Answers the screen's gallery pick with the picture, and opens the crop screen it starts.
     */
    private CropActivity pickAndCrop(Activity screen) {
        Intent pick = nextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The URI comes back as the pick result's data, and the screen passes it on as the
        // imageUri string extra of the crop intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStartedActivity();
        assertEquals(picked.toString(), crop.getStringExtra("imageUri"));
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // Idling lets the crop screen finish loading the picture before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        return cropActivity;
    }

    private static Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * A loose test for red (red above 200, blue below 60) that tolerates the colour shifts of
     * scaling and compression.
     */
    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void photoCroppedIntoSlot3ShowsInSlot3() {
        Activity slots = Robolectric.buildActivity(SetImage.class).setup().get();
        // Slot 3 is chosen, so after the crop only its thumbnail, iv31, should change.
        slots.findViewById(R.id.iv3).performClick();
        CropActivity crop = pickAndCrop(slots);
        crop.findViewById(R.id.crop_save).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(SetImage.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A fresh SetImage is built, so its thumbnails come from what was saved.
        slots = Robolectric.buildActivity(SetImage.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] thumbs = {R.id.iv11, R.id.iv21, R.id.iv31, R.id.iv41, R.id.iv51, R.id.iv61, R.id.iv71, R.id.iv81, R.id.iv91};
        for (int id : thumbs) {
            // Every empty slot shows the same bitmap object as slot 1, checked by identity. Slot 3
            // must hold a different bitmap that is red at 60,100.
            if (id == R.id.iv31) {
                assertNotSame(shown(slots, R.id.iv11), shown(slots, id));
                assertTrue(isRed(shown(slots, id).getPixel(60, 100)));
            } else {
                assertSame(shown(slots, R.id.iv11), shown(slots, id));
            }
        }
    }

    @Test
    public void movingTheFrameChangesTheKeptPart() {
        Activity slots = Robolectric.buildActivity(SetImage.class).setup().get();
        slots.findViewById(R.id.iv1).performClick();
        CropActivity crop = pickAndCrop(slots);
        View frame = crop.findViewById(R.id.crop_frame);
        // The frame is dragged 1000 px to the left, from x 500 to x -500, pushing the crop square
        // against the picture's red left edge.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 50, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -500, 50, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -500, 50, 0));
        crop.findViewById(R.id.crop_save).performClick();

        // Unmoved, the square would keep the middle of the picture, blue on its right.
        Bitmap kept = SetImage.decodeBase64Bitmap(prefs.getString("1", null));
        // Slot 1 is stored base64-encoded under the key 1. The pixel three columns in from the
        // right edge, halfway down, must be red.
        assertTrue(isRed(kept.getPixel(kept.getWidth() - 3, kept.getHeight() / 2)));
    }

    @Test
    public void galleryWallpaperIsCutToTheScreenAndShownOnTheLock() {
        WallpapeActivity grid = Robolectric.buildActivity(WallpapeActivity.class).setup().get();
        // The wallpaper screen starts the gallery pick from its options menu item.
        shadowOf(grid).clickMenuItem(R.id.gall);
        CropActivity crop = pickAndCrop(grid);
        crop.findViewById(R.id.crop_save).performClick();
        assertTrue(crop.isFinishing());
        // Saving a wallpaper finishes the crop screen without starting another activity, and
        // stores 0 under bg.
        assertNull(nextStartedActivity());
        assertEquals(0, prefs.getInt("bg", 1));

        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The first child of the lock's content view carries the wallpaper as its background. The
        // wallpaper's aspect ratio must match that view's within 0.05.
        View lockView = ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap wallpaper = ((BitmapDrawable) lockView.getBackground()).getBitmap();
        float screen = (float) lockView.getWidth() / lockView.getHeight();
        assertEquals(screen, (float) wallpaper.getWidth() / wallpaper.getHeight(), 0.05f);
    }
}
