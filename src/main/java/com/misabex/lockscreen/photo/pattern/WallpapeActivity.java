/*
 * Wallpaper screen with a grid backed by BackgroundAdapter and a gallery menu item. Storage
 * permissions are requested on creation and again before each gallery pick. A successful pick
 * starts CropActivity with the image URI as a string and the flag b set to true. The grid is
 * refreshed every time the screen resumes.
 */
package com.misabex.lockscreen.photo.pattern;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.misabex.lockscreen.photo.pattern.crop.CropActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.frames.BackgroundAdapter;

public class WallpapeActivity extends AppCompatActivity {
    /**
     * Created in onCreate and refreshed in onResume, which always runs after onCreate.
     */
    private BackgroundAdapter wallpaperAdapter;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        super.onBackPressed();
    }


    private void requestStoragePermission() {
        // Asks for both the older storage permission and the media-images permission. Only those
        // not yet granted are requested.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        // Nothing is requested when both permissions are already granted; code 1 here is separate
        // from the pick's 1002.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. The request code is not checked, so any
        // successful result is treated as a picked image.
        if (resultCode == RESULT_OK) {
            // The picked image arrives as the intent's data URI and is passed on in its string
            // form under imageUri.
            Uri imageUri = data.getData();
            Intent next = new Intent(getApplicationContext(), CropActivity.class);
            next.putExtra("b", true);
            next.putExtra("imageUri", imageUri.toString());
            // The crop screen is started without a result request, so nothing comes back here from
            // it.
            startActivity(next);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.grid_layout);
        // requireNonNull makes a missing action bar fail here with a NullPointerException. The
        // following calls rely on that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View customView = LayoutInflater.from(this).inflate(R.layout.texttittle, null);
        ((TextView) customView.findViewById(R.id.tl)).setText(getString(R.string.wall));
        getSupportActionBar().setCustomView(customView);
        GridView gridView = findViewById(R.id.grid_view);
        this.wallpaperAdapter = new BackgroundAdapter(getApplicationContext());
        gridView.setAdapter(this.wallpaperAdapter);
        requestStoragePermission();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        } else if (item.getItemId() == R.id.gall) {
            requestStoragePermission();
            Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            try {
                // If no app can handle the pick, the exception is swallowed and the screen stays
                // as it is; the transition below still runs.
                startActivityForResult(intent, 1002);
            } catch (ActivityNotFoundException e) {
            }
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        return true;
    }

    @Override
    protected void onResume() {
        try {
            // Refreshing before super.onResume makes the grid rebind each time the screen returns
            // to the front, for example after the crop screen closes.
            this.wallpaperAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The galmenu menu supplies the gall item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.galmenu, menu);
        return true;
    }


}
