/*
 * Drives the lock-screen app's settings screen. It chains the overlay, vendor permission and
 * battery-optimization screens through request codes. It binds switches, buttons and cards to
 * default shared preferences and to other activities. Each switch starts from a preference key and
 * writes it back with a synchronous commit through one shared editor. A preference-change
 * listener, registered in onCreate and removed in onDestroy, keeps the pattern switch in step. The
 * text, size, privacy and exit dialogs are built on demand, and a job controller is reset and then
 * scheduled at start and whenever the lock switch is turned on.
 */
package com.misabex.lockscreen.photo.pattern;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.misabex.lockscreen.photo.pattern.util.FButton;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import control.JobController;

/**
 * Also listens to its own default preferences so the pattern switch follows "pat" when that key is
 * written from anywhere in the app.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code for the overlay settings screen; onActivityResult matches on it to continue the
     * permission chain.
     */
    private final int overlayRequestCode = 221;
    /**
     * Request code for the vendor permission editor; when its result arrives, the
     * battery-optimization request follows.
     */
    private final int miuiRequestCode = 222;
    /**
     * Kept as a field so the single-choice click listener can dismiss the dialog that created it.
     */
    private AlertDialog sizeDialog;
    private Typeface typeface;
    /**
     * One editor obtained once in onCreate and reused by every handler; each put is followed by
     * commit, so no edits stay pending between calls.
     */
    private SharedPreferences.Editor prefsEditor;
    private SwitchCompat patternSwitch;
    private SharedPreferences prefs;
    /**
     * Held so onExitClick can dismiss the dialog before finishing the activity.
     */
    private AlertDialog exitDialog;

    /**
     * Tapping the card does nothing while overlay permission is missing; the lock screen is opened
     * only once the app may draw over other apps.
     */
    private void openLockActivity(View view) {
        if (Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), LockActivity.class);
            startActivity(intent);

        }

    }

    private void openWallpaperActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), WallpapeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Stores the switch state under the key "visbility", spelled as it is read in onCreate; the
     * default when absent is true.
     */
    private void onVisibilityToggled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {


            prefsEditor.putBoolean("visbility", true);
            prefsEditor.commit();

        } else {


            prefsEditor.putBoolean("visbility", false);
            prefsEditor.commit();

        }

    }

    /**
     * Mirrors the switch into "sound"; onCreate shows true when the key has never been written.
     */
    private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {


            prefsEditor.putBoolean("sound", true);
            prefsEditor.commit();

        } else {


            prefsEditor.putBoolean("sound", false);
            prefsEditor.commit();

        }

    }

    /**
     * Mirrors the switch into "vib", with the same default of true in onCreate.
     */
    private void onVibrationToggled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {


            prefsEditor.putBoolean("vib", true);
            prefsEditor.commit();

        } else {


            prefsEditor.putBoolean("vib", false);
            prefsEditor.commit();

        }

    }

    /**
     * Turning on without READ_PHONE_STATE only asks for it with code 122 and leaves "callunlock"
     * unchanged; onRequestPermissionsResult then writes the outcome. Turning off writes false at
     * once.
     */
    private void onCallUnlockToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
            } else {
                prefsEditor.putBoolean("callunlock", true);
                prefsEditor.commit();
            }
        } else {
            prefsEditor.putBoolean("callunlock", false);
            prefsEditor.commit();
        }
    }

    /**
     * The shared text is the string resource, a newline, then the store details address built from
     * this package name; the subject is left empty.
     */
    private void shareApp(View view) {
        String text = getString(R.string.txt) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
    }

    private void openSetImage(View view) {
        Intent intent = new Intent(getApplicationContext(), SetImage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    private void openSetShape(View view) {
        Intent intent = new Intent(getApplicationContext(), SetShape.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Shows a bundled HTML asset in a WebView inside a dialog with JavaScript enabled; the cancel
     * button only closes the dialog.
     */
    private void showPrivacyPolicy(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pp));


        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.pp, null);


        WebView webView = layout.findViewById(R.id.simpleWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/sample.html");

        final DialogInterface.OnClickListener noOpClick = (dialog, which) -> {
            // do nothing
        };


        builder.setNegativeButton(getString(R.string.cancel), noOpClick);
        builder.setView(layout);
        // Any failure while showing the dialog is rethrown unchecked, so it surfaces as a crash
        // instead of being ignored.
        try {
            builder.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The edit box is prefilled with the stored "unlock" label, or the default slide-to-unlock
     * string when none is saved.
     */
    private void showUnlockTextDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText editText = new EditText(this);
        builder.setTitle(getString(R.string.unlock_text));

        String old = prefs.getString("unlock", getString(R.string.slide_to_unlock));

        builder.setView(editText);
        editText.setText(old);

        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String text = editText.getText().toString();

                // An empty entry is ignored, so saving a blank box keeps the previous label
                // instead of storing "".
                if (!text.isEmpty()) {
                    prefsEditor.putString("unlock", text);
                    prefsEditor.commit();
                }


            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        try {
            builder.show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void openSetPhotoPattern(View view) {
        Intent intent = new Intent(getApplicationContext(), SetPhotoPatternActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Turning the switch on only sticks when a "pattern" key already exists. Otherwise the switch
     * is reset to the stored "pat" value and the pattern setup screen opens. Turning it off always
     * writes false.
     */
    private void onPatternToggled(CompoundButton compoundButton, boolean isChecked) {

        if (isChecked) {

            if(!prefs.contains("pattern")) {

                patternSwitch.setChecked(prefs.getBoolean("pat", false));

                Intent intent = new Intent(getApplicationContext(), SetPhotoPatternActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }else {
                prefsEditor.putBoolean("pat", true);
                prefsEditor.commit();

            }


        } else {

            prefsEditor.putBoolean("pat", false);
            prefsEditor.commit();

        }

    }


    /**
     * Offers three sizes whose list positions 0, 1 and 2 are stored as "Size"; with no stored
     * value, item 1 (the middle one) is preselected.
     */
    private void showSizeDialog() {
        final CharSequence[] items = {getString(R.string.small), getString(R.string.medeum), getString(R.string.larg)};
        int checkedItem = prefs.getInt("Size", 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.setsize));

        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The stored value equals the clicked position, so picking the third entry stores
                // 2; positions outside 0 to 2 write nothing.
                switch (item) {
                    case 0:
                        prefsEditor.putInt("Size", 0);
                        prefsEditor.commit();
                        break;
                    case 1:
                        prefsEditor.putInt("Size", 1);
                        prefsEditor.commit();

                        break;
                    case 2:
                        prefsEditor.putInt("Size", 2);
                        prefsEditor.commit();
                        break;
                }

                // The dialog closes on the first choice, so there is no separate confirm button.
                try {
                    sizeDialog.dismiss();

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }


            }
        });
        // Assigned before show so the click listener, which runs later, finds a non-null dialog to
        // dismiss.
        sizeDialog = builder.create();
        try {
            sizeDialog.show();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Whether or not overlay permission was granted, this branch ends in the
        // battery-optimization request, except when the vendor editor is opened first. In that
        // case the request follows when code 222 returns.
        if (requestCode == overlayRequestCode) {
            if (Settings.canDrawOverlays(this)) {
                // Overlay permission OK

                if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                    // Check if the MIUI permission is granted
                    if (!isXiaomiPermissionGranted(this)) {

                        // Permission not granted, open the MIUI permission editor
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivityForResult(intent, miuiRequestCode);
                    } else {
                        // Permission OK, request for ignoring battery optimization
                        requestBatteryOptimizationExemption();
                    }
                } else {
                    // Permission OK, request for ignoring battery optimization
                    requestBatteryOptimizationExemption();
                }
            } else {
                // Permission not granted, request for ignoring battery optimization
                requestBatteryOptimizationExemption();
            }


        }

        // Reached after the vendor permission editor closes, whatever the user chose there.
        if (requestCode == miuiRequestCode) {
            // Request for ignoring battery optimization
            requestBatteryOptimizationExemption();
        }
    }


    /**
     * Opens the system prompt only when the package is not yet exempt; its result code 232 is not
     * inspected in onActivityResult, so nothing follows it.
     */
    private void requestBatteryOptimizationExemption() {
        Intent intent = new Intent();
        String packageName = getPackageName();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, 232);
        }
    }

    /**
     * Looks up checkOpNoThrow by reflection and calls it with the numeric op, this process's uid
     * and the package name. It returns true only for MODE_ALLOWED.
     */
    public static boolean isXiaomiPermissionGranted(Context context) {
        try {
            // Get AppOpsManager instance
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Invoke checkOpNoThrow method
            Class<?> clazz = manager.getClass();
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int result = (int) method.invoke(manager, 10021, android.os.Process.myUid(), context.getPackageName());
            // Check if permission is granted
            if (result == AppOpsManager.MODE_ALLOWED) {

                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            // Exception occurred
            e.printStackTrace();
            // Any reflection or invocation failure counts as granted, so callers skip opening the
            // vendor editor.
            return true;
        }
    }


    /**
     * Does not call super, so back never closes the screen directly; each press builds a new exit
     * dialog and only its exit button finishes the activity.
     */
    @Override
    public void onBackPressed() {


        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        @SuppressLint("InflateParams") View mView = inflater.inflate(R.layout.exit, null);

        exitDialogBuilder.setView(mView);

        RatingBar ratingBar = mView.findViewById(R.id.ratingBar1);
        // The touch listener consumes every event, so the stars never change; releasing a finger
        // on them opens the store page instead.
        ratingBar.setOnTouchListener((view, motionEvent) -> onRatingTouch(view, motionEvent));

        FButton rate = mView.findViewById(R.id.rate);
        rate.setTypeface(typeface);
        rate.setOnClickListener(view -> openMarketForRating(view));


        FButton exit = mView.findViewById(R.id.exit);
        exit.setTypeface(typeface);
        exit.setOnClickListener(v -> onExitClick(v));


        exitDialog = exitDialogBuilder.create();

        Window window = exitDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // Clearing the dim flag leaves the screen behind the centered dialog at full brightness.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


        exitDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        // Check if overlay permission is enabled
        if (!Settings.canDrawOverlays(this)) {

            showOverlayPermissionDialog();
        } else {
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                // Check if the MIUI permission is granted
                if (!isXiaomiPermissionGranted(this)) {
                    // Permission not granted, open the MIUI permission editor
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    startActivityForResult(intent, miuiRequestCode);
                }
            } else {
                requestBatteryOptimizationExemption();
                Log.e("battery", "battery");
            }

        }


        // Throws if the theme provides no action bar; the title and the lock switch live in a
        // custom action bar view.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.texttittle2, null);

        TextView title = v.findViewById(R.id.tl);
        title.setText(getString(R.string.app_name));


        getSupportActionBar().setCustomView(v);
        SwitchCompat lock = v.findViewById(R.id.c);
        // Preferences must be loaded before any switch below reads its starting state or the
        // listener is registered.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        prefs.registerOnSharedPreferenceChangeListener(this);

        // Sets the initial state before attaching the listener, so restoring the stored value does
        // not write it back or reschedule jobs.
        lock.setChecked(prefs.getBoolean("lock", true));
        lock.setOnCheckedChangeListener((buttonView, isChecked) ->
                onLockToggled(buttonView, isChecked));

        typeface = ResourcesCompat.getFont(this, R.font.a);


        // Asks only for the ungranted ones among phone state and external storage; the result is
        // not handled because the request code is 1.
        requestStoragePermissions();

        BannerView bannerView;
        // Unity banner for the "banner" placement at 320 by 50, appended to the root layout and
        // loaded immediately.
        bannerView = new BannerView(this, "banner", new UnityBannerSize(320, 50));
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.addView(bannerView);
        bannerView.load();

        final Button btn2 = findViewById(R.id.btn2);
        final Button btn3 = findViewById(R.id.btn3);
        final Button btn4 = findViewById(R.id.btn4);

        btn2.setTypeface(typeface);
        btn3.setTypeface(typeface);
        btn4.setTypeface(typeface);

        LinearLayout coverPhotoCard = findViewById(R.id.card3);
        coverPhotoCard.setOnClickListener(this::openSetImage);

        LinearLayout shapePickerCard = findViewById(R.id.card4);

        shapePickerCard.setOnClickListener(v1 -> openSetShape(v1));


        Button size = findViewById(R.id.size);
        size.setTypeface(typeface);

        size.setOnClickListener(v1 -> onSizeClick(v1));

        Button pp = findViewById(R.id.pp);
        pp.setTypeface(typeface);

        pp.setOnClickListener(v1 -> showPrivacyPolicy(v1));


        Button unlockText = findViewById(R.id.unlock);
        unlockText.setTypeface(typeface);

        unlockText.setOnClickListener(v2 -> showUnlockTextDialog(v2));

        LinearLayout setPhotoPatternCard = findViewById(R.id.card2);
        setPhotoPatternCard.setOnClickListener(v1 -> openSetPhotoPattern(v1));

        patternSwitch = findViewById(R.id.setpe);
        // As with the other switches, the listener is attached after the stored state is applied.
        patternSwitch.setChecked(prefs.getBoolean("pat", false));
        patternSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onPatternToggled(buttonView, isChecked));

        final Button systemLock = findViewById(R.id.systemlock);
        systemLock.setTypeface(typeface);
        systemLock.setOnClickListener(this::openSystemLockSettings);


        LinearLayout openLockActivityCard = findViewById(R.id.card1);
        openLockActivityCard.setOnClickListener(this::openLockActivity);

        LinearLayout setWallpaperCard = findViewById(R.id.card5);
        setWallpaperCard.setOnClickListener(this::openWallpaperActivity);

        SwitchCompat visibility = findViewById(R.id.visb);

        visibility.setChecked(prefs.getBoolean("visbility", true));
        visibility.setOnCheckedChangeListener((buttonView, isChecked) ->
                onVisibilityToggled(buttonView, isChecked));

        /*
        Sound switch
         */
        SwitchCompat sound = findViewById(R.id.sound);

        sound.setChecked(prefs.getBoolean("sound", true));
        sound.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSoundToggled(buttonView, isChecked));
        /*
        Vibration switch
         */
        SwitchCompat vibration = findViewById(R.id.vib);

        vibration.setChecked(prefs.getBoolean("vib", true));
        vibration.setOnCheckedChangeListener((buttonView, isChecked) ->
                onVibrationToggled(buttonView, isChecked));


        final Button callTxt = findViewById(R.id.btn44);
        callTxt.setTypeface(typeface);


        SwitchCompat callUnlock = findViewById(R.id.callunlock);

        callUnlock.setChecked(prefs.getBoolean("callunlock", false));
        callUnlock.setOnCheckedChangeListener((buttonView, isChecked) ->
                onCallUnlockToggled(buttonView, isChecked));

        Button rate = findViewById(R.id.rate);
        rate.setTypeface(typeface);
        rate.setOnClickListener(this::openMarketListing);


        LinearLayout developerCard = findViewById(R.id.card6);
        developerCard.setOnClickListener(v1 -> openDeveloperPage(v1));

        final Button share = findViewById(R.id.share);
        share.setTypeface(typeface);
        share.setOnClickListener(v1 -> shareApp(v1));

        // Reset is called before schedule, in the same order as onLockToggled, on every creation
        // of this screen.
        JobController.getInstance().with(MyApplication.getInstance()).reset();
        JobController.getInstance().with(MyApplication.getInstance()).schedule();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 122) {
            // Success requires exactly one result that is granted, matching the single permission
            // asked for.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prefsEditor.putBoolean("callunlock", true);
                prefsEditor.commit();
            } else {
                prefsEditor.putBoolean("callunlock", false);
                prefsEditor.commit();
                ((SwitchCompat) findViewById(R.id.callunlock)).setChecked(false);
            }
        }


    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Compares the key against a literal so other keys are ignored; setting the switch to the
        // stored value is a no-op when it already matches.
        if (key.equals("pat")) {

            patternSwitch.setChecked(prefs.getBoolean("pat", false));

        }


    }

    /**
     * Full-layout dialog that cannot be dismissed by tapping outside it; its confirm button opens
     * the overlay settings screen with code 221.
     */
    void showOverlayPermissionDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dailogfullscreen);


        FButton yesBtn = dialog.findViewById(R.id.confirm_button);


        //now that the dialog is set up, it's time to show it
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        yesBtn.setOnClickListener(v -> onOverlayDialogConfirm(dialog, v));

    }

    /**
     * Opens the store details for this package through the market scheme; the same intent is built
     * for the exit dialog's rate button and rating bar.
     */
    private void openMarketListing(View view) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(gotoMarket);
    }

    private void openDeveloperPage(View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Misabex"));
        startActivity(intent);
    }

    private void onSizeClick(View view) {

        showSizeDialog();
    }

    /**
     * The settings screen is launched before the dialog is dismissed, so the result still arrives
     * at onActivityResult with the overlay code.
     */
    private void onOverlayDialogConfirm(Dialog dialog, View v) {
        // intent to ask overlay permission
        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

        // setting request code
        startActivityForResult(overlayIntent, overlayRequestCode);

        // dismiss the start dialog that invited user
        // for overlay permission
        try {
            dialog.dismiss();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private void openMarketForRating(View v) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(gotoMarket);
    }

    /**
     * Returning true for every action means the rating bar never handles touches itself; only
     * ACTION_UP starts the store intent.
     */
    private boolean onRatingTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(gotoMarket);
        }

        return true;
    }

    private void onExitClick(View v) {
        exitDialog.dismiss();
        finish();

    }




    /**
     * Turning the lock on stores true and then resets and schedules the job controller. Turning it
     * off only stores false, without calling the controller.
     */
    private void onLockToggled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {

            prefsEditor.putBoolean("lock", true);
            prefsEditor.commit();
            JobController
                    .getInstance()
                    .with(MyApplication.getInstance())
                    .reset();

            JobController
                    .getInstance()
                    .with(MyApplication.getInstance())
                    .schedule();

        } else {

            prefsEditor.putBoolean("lock", false);
            prefsEditor.commit();

        }

    }

    /**
     * Hands off to the system screen for choosing a new device lock, with the same slide-in
     * animation as the other screens.
     */
    private void openSystemLockSettings(View v) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    /**
     * For example, if phone state is granted but storage is not, the request array holds only the
     * storage permission. If both are granted, no prompt appears.
     */
    private void requestStoragePermissions() {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        List<String> requiredPermissions = new ArrayList<>();
        for (String permission : permissions) {

            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }

        if (!requiredPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[requiredPermissions.size()]), 1);

        }

    }

    /**
     * Unregisters the listener added in onCreate, so preference changes no longer reach this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);

    }
}
