/*
 * Shows nine picture slots and lets the user choose a gallery image for one of them, then hands
 * that choice to CropActivity. When it starts, a background task reads Base64 strings stored under
 * the keys "1" to "9" in the default preferences, decodes each one and clips it to the shape
 * chosen in the "shape" preference. Empty or unreadable slots show a masked copy of a bundled
 * drawable. Tapping slot N stores N in selectedIndex and opens the picker. A successful pick sends
 * N and the image Uri to CropActivity and closes this screen.
 */
package com.misabex.lockscreen.photo.pattern;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.misabex.lockscreen.photo.pattern.crop.CropActivity;

import java.util.ArrayList;
import java.util.List;

public class SetImage extends AppCompatActivity {
    /**
     * Set to the application context in onCreate, so it stays null until this activity has been
     * created once.
     */
    public static Context appContext;
    private SharedPreferences prefs;
    /**
     * Slot number from 1 to 9 of the last tapped slot, and 0 before any tap. It is read in
     * onActivityResult, so the tap must come before the picker result.
     */
    private int selectedIndex = 0;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private ImageView thumb5;
    private ImageView thumb6;
    private ImageView thumb7;
    private ImageView thumb8;
    private ImageView thumb9;
    private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout9;

    /**
     * A function to request the storage permission.
     */
    private void requestStoragePermissions() {
        // Both permissions are checked because which one the platform enforces depends on the
        // Android release. A name the device does not know is simply reported as not granted.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        // Only missing permissions are requested, with request code 1. The call does not wait for
        // an answer, so onCreate goes on to load thumbnails right away.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), 1);
        }
    }

    private static Bitmap applyShapeMask(Context context, Bitmap image) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "shape" key falls back to 1. Values 1 to 30 pick the mask and frame drawables
        // with the same two-digit number: for example, 5 selects mask_05 and frame_05.
        int shape = prefs.getInt("shape", 1);
        int maskResId = 0;
        int frameResId = 0;

        if (shape == 1) {
            maskResId = R.drawable.mask_01;
            frameResId = R.drawable.frame_01;
        } else if (shape == 2) {
            maskResId = R.drawable.mask_02;
            frameResId = R.drawable.frame_02;
        } else if (shape == 3) {
            maskResId = R.drawable.mask_03;
            frameResId = R.drawable.frame_03;
        } else if (shape == 4) {
            maskResId = R.drawable.mask_04;
            frameResId = R.drawable.frame_04;
        } else if (shape == 5) {
            maskResId = R.drawable.mask_05;
            frameResId = R.drawable.frame_05;
        } else if (shape == 6) {
            maskResId = R.drawable.mask_06;
            frameResId = R.drawable.frame_06;
        } else if (shape == 7) {
            maskResId = R.drawable.mask_07;
            frameResId = R.drawable.frame_07;
        } else if (shape == 8) {
            maskResId = R.drawable.mask_08;
            frameResId = R.drawable.frame_08;
        } else if (shape == 9) {
            maskResId = R.drawable.mask_09;
            frameResId = R.drawable.frame_09;
        } else if (shape == 10) {
            maskResId = R.drawable.mask_10;
            frameResId = R.drawable.frame_10;
        } else if (shape == 11) {
            maskResId = R.drawable.mask_11;
            frameResId = R.drawable.frame_11;
        }else if (shape == 12) {
            maskResId = R.drawable.mask_12;
            frameResId = R.drawable.frame_12;
        } else if (shape == 13) {
            maskResId = R.drawable.mask_13;
            frameResId = R.drawable.frame_13;
        } else if (shape == 14) {
            maskResId = R.drawable.mask_14;
            frameResId = R.drawable.frame_14;
        } else if (shape == 15) {
            maskResId = R.drawable.mask_15;
            frameResId = R.drawable.frame_15;
        }else if (shape == 16) {
            maskResId = R.drawable.mask_16;
            frameResId = R.drawable.frame_16;
        } else if (shape == 17) {
            maskResId = R.drawable.mask_17;
            frameResId = R.drawable.frame_17;
        } else if (shape == 18) {
            maskResId = R.drawable.mask_18;
            frameResId = R.drawable.frame_18;
        } else if (shape == 19) {
            maskResId = R.drawable.mask_19;
            frameResId = R.drawable.frame_19;
        }else if (shape == 20) {
            maskResId = R.drawable.mask_20;
            frameResId = R.drawable.frame_20;
        } else if (shape == 21) {
            maskResId = R.drawable.mask_21;
            frameResId = R.drawable.frame_21;
        } else if (shape == 22) {
            maskResId = R.drawable.mask_22;
            frameResId = R.drawable.frame_22;
        } else if (shape == 23) {
            maskResId = R.drawable.mask_23;
            frameResId = R.drawable.frame_23;
        }else if (shape == 24) {
            maskResId = R.drawable.mask_24;
            frameResId = R.drawable.frame_24;
        } else if (shape == 25) {
            maskResId = R.drawable.mask_25;
            frameResId = R.drawable.frame_25;
        } else if (shape == 26) {
            maskResId = R.drawable.mask_26;
            frameResId = R.drawable.frame_26;
        } else if (shape == 27) {
            maskResId = R.drawable.mask_27;
            frameResId = R.drawable.frame_27;
        }else if (shape == 28) {
            maskResId = R.drawable.mask_28;
            frameResId = R.drawable.frame_28;
        } else if (shape == 29) {
            maskResId = R.drawable.mask_29;
            frameResId = R.drawable.frame_29;
        } else if (shape == 30) {
            maskResId = R.drawable.mask_30;
            frameResId = R.drawable.frame_30;
        }

        // Mask, image and frame are each stretched to exactly 200 by 200 with filtering off, so
        // the aspect ratio is not kept. A 400 by 300 photo is squeezed more horizontally than
        // vertically.
        int width = 200; // Desired thumbnail width
        int height = 200;

        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskResId);
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, width, height, false);

        Bitmap scaledImage = Bitmap.createScaledBitmap(image, width, height, false);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap finalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalImage);

        // The mask is drawn first with the default transfer mode so that its alpha is the
        // destination for the next step.
        canvas.drawBitmap(scaledMask, 0f, 0f, paint);
        // With SRC_IN, the image's pixels survive only where the mask already drew opaque pixels.
        // Outside the shape the result stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(scaledImage, 0f, 0f, paint);
        Bitmap frameBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), frameResId), width, height, false);
        // The frame is drawn with a null paint, so it uses normal over-blending instead of SRC_IN.
        // It can therefore cover pixels outside the mask, such as a border around the shape.
        canvas.drawBitmap(frameBitmap, 0f, 0f, null);

        return finalImage;
    }

    /**
     * Always returns nine bitmaps, where index 0 belongs to key "1" and index 8 to key "9". Called
     * from the worker thread in LoadThumbnailsTask.
     */
    static ArrayList<Bitmap> loadThumbnails(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Bitmap> thumbnails = new ArrayList<>();
        Bitmap defaultThumbnail = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.babby);
        // The fallback is decoded and masked once, and that same Bitmap object is added for every
        // slot that falls back.
        defaultThumbnail = applyShapeMask(context, defaultThumbnail);
        for (int i = 1; i < 10; i++) {
            String encodedBitmap = null;
            // getString throws ClassCastException if the key holds a value of another type. Then
            // encodedBitmap stays null, and the decode below fails and is caught.
            try {
                encodedBitmap = prefs.getString(String.valueOf(i), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A key that exists but holds bad data still ends in the fallback. Base64.decode
            // rejects malformed text, and a byte array that is not an image decodes to null, which
            // makes the scaling in applyShapeMask throw.
            if (prefs.contains(String.valueOf(i))) {
                try {
                    Bitmap bmp = decodeBase64Bitmap(encodedBitmap);
                    bmp = applyShapeMask(context, bmp);
                    thumbnails.add(bmp);
                } catch (Exception e) {
                    thumbnails.add(defaultThumbnail);
                    e.printStackTrace();
                }
            } else {
                thumbnails.add(defaultThumbnail);
            }
        }
        return thumbnails;
    }

    /**
     * A function to decode a Base64 encoded image to a bitmap.
     *
     * @param base64Image The Base64 encoded image.
     * @return The decoded bitmap.
     */

    public static Bitmap decodeBase64Bitmap(String base64Image) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        // BitmapFactory.decodeByteArray returns null when the bytes are not a supported image
        // format.
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private void openImagePicker() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK).setType("image/*");
        try {
            startActivityForResult(pickIntent, 1001);
        } catch (ActivityNotFoundException err) {
            // no gallery app available; nothing to pick from
        }
        // The slide transition is applied even if no picker app was found.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Must run after setContentView and before the listeners and the thumbnail task use these
     * fields. The ivN1 IDs are the image views that get thumbnails, and the ivN IDs are the
     * clickable containers around them.
     */
    public void bindViews() {
        thumb1 = findViewById(R.id.iv11);
        thumb2 = findViewById(R.id.iv21);
        thumb3 = findViewById(R.id.iv31);
        thumb4 = findViewById(R.id.iv41);
        thumb5 = findViewById(R.id.iv51);
        thumb6 = findViewById(R.id.iv61);
        thumb7 = findViewById(R.id.iv71);
        thumb8 = findViewById(R.id.iv81);
        thumb9 = findViewById(R.id.iv91);
        layout1 = findViewById(R.id.iv1);
        layout2 = findViewById(R.id.iv2);
        layout3 = findViewById(R.id.iv3);
        layout4 = findViewById(R.id.iv4);
        layout5 = findViewById(R.id.iv5);
        layout6 = findViewById(R.id.iv6);
        layout7 = findViewById(R.id.iv7);
        layout8 = findViewById(R.id.iv8);
        layout9 = findViewById(R.id.iv9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri;
        // Only the result code is checked. A cancelled pick leaves this screen open and unchanged.
        if (resultCode == RESULT_OK) {
            imageUri = data.getData();
            Intent i = new Intent(getApplicationContext(), CropActivity.class);
            // The extra "click" carries the tapped slot number from 1 to 9. The Uri is passed as a
            // string.
            i.putExtra("click", this.selectedIndex);
            i.putExtra("imageUri", imageUri.toString());
            startActivity(i);
            // This screen finishes after starting the crop screen, so it is not resumed later. A
            // later launch runs onCreate again and reloads the thumbnails from preferences.
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is set right after finish so that this exit uses the reverse slide
        // animations instead of the platform default.
        overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__image);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The action bar title is replaced with an inflated custom view. The custom-view flag is
        // turned on and the built-in title is hidden, so only the custom text shows.
        View customView = LayoutInflater.from(this).inflate(R.layout.texttittle, null);
        TextView title = customView.findViewById(R.id.tl);
        title.setText(getString(R.string.setphot));
        getSupportActionBar().setCustomView(customView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        bindViews();

        requestStoragePermissions();
        appContext = getApplicationContext();

        // Thumbnails are decoded and masked off the main thread. The ImageView argument is not
        // read, since results are written to the nine thumb fields.
        new LoadThumbnailsTask().execute(thumb1);

        // Each container listener records its slot number before opening the picker, so the result
        // handler knows which slot was chosen.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 1;
                SetImage.this.openImagePicker();
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 2;
                SetImage.this.openImagePicker();
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 3;
                SetImage.this.openImagePicker();
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 4;
                SetImage.this.openImagePicker();
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 5;
                SetImage.this.openImagePicker();
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 6;
                SetImage.this.openImagePicker();
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 7;
                SetImage.this.openImagePicker();
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 8;
                SetImage.this.openImagePicker();
            }
        });
        layout9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetImage.this.selectedIndex = 9;
                SetImage.this.openImagePicker();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the Up button closes the screen. The method returns true for every item, marking
        // all of them as handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        }
        return true;
    }

    /**
     * Runs loadThumbnails on a worker thread, then fills the image views back on the main thread,
     * because views may only be changed there.
     */
    public class LoadThumbnailsTask extends AsyncTask<ImageView, Integer, ArrayList<Bitmap>> {
        @Override
        protected ArrayList<Bitmap> doInBackground(ImageView... images) {
            return loadThumbnails(SetImage.this);
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> thumbnails) {
            showThumbnails(thumbnails);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * List index i goes to thumb(i+1). The exception catch keeps a short list or missing view
         * from crashing the screen, and leaves the remaining slots unchanged.
         */
        protected void showThumbnails(ArrayList<Bitmap> thumbnails) {
            try {
                thumb1.setImageBitmap(thumbnails.get(0));
                thumb2.setImageBitmap(thumbnails.get(1));
                thumb3.setImageBitmap(thumbnails.get(2));
                thumb4.setImageBitmap(thumbnails.get(3));
                thumb5.setImageBitmap(thumbnails.get(4));
                thumb6.setImageBitmap(thumbnails.get(5));
                thumb7.setImageBitmap(thumbnails.get(6));
                thumb8.setImageBitmap(thumbnails.get(7));
                thumb9.setImageBitmap(thumbnails.get(8));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
