package com.misabex.lockscreen.photo.pattern.crop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.misabex.lockscreen.photo.pattern.R;
import com.misabex.lockscreen.photo.pattern.SetImage;

import java.io.ByteArrayOutputStream;

import app.frames.BitmapUtils;

/**
 * Shows the image picked under "imageUri" with a frame the user moves over it, and keeps the part
 * inside the frame on save. For a photo slot ("click" 1..9) the frame is square and the cut is
 * stored Base64 under the slot's number; with "b" it has the screen's shape and the cut is stored
 * under "b" as the custom wallpaper, with "bg" 0 so that no bundled background is chosen.
 */
public class CropActivity extends AppCompatActivity {
    private Bitmap image;
    private ImageView imageView;
    private View frame;
    private Rect imageRect;
    private int slot;
    private boolean wallpaper;
    private float lastX;
    private float lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop);
        slot = getIntent().getIntExtra("click", 0);
        wallpaper = getIntent().getBooleanExtra("b", false);

        Uri uri = Uri.parse(getIntent().getStringExtra("imageUri"));
        DisplayMetrics screen = getResources().getDisplayMetrics();
        Bitmap sampled = BitmapUtils.decodeSampledBitmap(this, uri, screen.widthPixels, screen.heightPixels).bitmap;
        image = BitmapUtils.correctOrientation(this, sampled, uri).bitmap;

        imageView = findViewById(R.id.crop_image);
        imageView.setImageBitmap(image);
        frame = findViewById(R.id.crop_frame);
        frame.setOnTouchListener(this::moveFrame);
        imageView.post(this::placeFrame);
        findViewById(R.id.crop_save).setOnClickListener(v -> save());
        findViewById(R.id.crop_cancel).setOnClickListener(v -> close());
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * The largest frame of the crop's shape that the image as shown holds, centred on it.
     */
    private void placeFrame() {
        imageRect = BitmapUtils.computeViewRect(image, imageView, ImageView.ScaleType.FIT_CENTER);
        DisplayMetrics screen = getResources().getDisplayMetrics();
        float aspect = wallpaper ? (float) screen.widthPixels / screen.heightPixels : 1f;
        int width = Math.min(imageRect.width(), Math.round(imageRect.height() * aspect));
        int height = Math.min(imageRect.height(), Math.round(width / aspect));
        frame.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        frame.setX(imageRect.centerX() - width / 2f);
        frame.setY(imageRect.centerY() - height / 2f);
    }

    /**
     * Drags the frame with the finger, kept inside the image.
     */
    private boolean moveFrame(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            ViewGroup.LayoutParams size = frame.getLayoutParams();
            float x = frame.getX() + event.getRawX() - lastX;
            float y = frame.getY() + event.getRawY() - lastY;
            frame.setX(Math.max(imageRect.left, Math.min(x, imageRect.right - size.width)));
            frame.setY(Math.max(imageRect.top, Math.min(y, imageRect.bottom - size.height)));
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    private void save() {
        ViewGroup.LayoutParams size = frame.getLayoutParams();
        float scale = (float) image.getWidth() / imageRect.width();
        int x = Math.round((frame.getX() - imageRect.left) * scale);
        int y = Math.round((frame.getY() - imageRect.top) * scale);
        int width = Math.min(Math.round(size.width * scale), image.getWidth() - x);
        int height = Math.min(Math.round(size.height * scale), image.getHeight() - y);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(image, x, y, width, height).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String encoded = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (wallpaper) {
            editor.putString("b", encoded).putInt("bg", 0);
        } else {
            editor.putString(String.valueOf(slot), encoded);
        }
        editor.commit();
        close();
    }

    /**
     * A slot goes back to SetImage, which finished itself; a wallpaper to the grid below.
     */
    private void close() {
        if (!wallpaper) {
            startActivity(new Intent(this, SetImage.class));
        }
        finish();
    }
}
