/*
 * Splash screen that animates the logo and app name, initializes Unity Ads, and reveals a continue
 * button after 3500 ms. Initialization completion loads the interstitial placement, and the load
 * listener records in adReady whether an ad is available. Continue shows that ad when it is ready
 * and otherwise opens MainActivity at once. After a shown ad, either completion or show failure
 * opens MainActivity.
 */
package com.misabex.lockscreen.photo.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.misabex.lockscreen.photo.pattern.util.FButton;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class Splash extends AppCompatActivity implements IUnityAdsInitializationListener {

    private final String adPlacement = "Interstitial";
    /**
     * Written from the ad load callbacks and read when continue is pressed.
     */
    private Boolean adReady = false;


    /**
     * An exception from the ad call still leads to MainActivity, with the same transition as the
     * normal path.
     */
    private void onContinueClick(View view) {
        try {
            showAdOrMain();
        } catch (Exception e) {
            startActivity( new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            e.printStackTrace();
        }
    }

    void showAdOrMain() {
        // When an ad is shown, this screen stays open until a show listener callback moves on.
        if (adReady) {
            UnityAds.show(this, adPlacement, new UnityAdsShowOptions(), showListener);
        } else {

            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);

        setContentView(R.layout.splash);
        ImageView img = findViewById(R.id.textView1);

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        Typewriter typewriter = findViewById(R.id.textView);
        typewriter.setCharacterDelay(100);
        typewriter.animateText(getString(R.string.app_name));
        img.startAnimation(anim);
        FButton continueButton = findViewById(R.id.contnue);
        continueButton.setOnClickListener(this::onContinueClick);
        // The handler posts to the creating thread's looper, here the main thread, so the button
        // is revealed on the UI thread.
        new Handler().postDelayed(() -> showButton(continueButton), 3500);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        adReady = true;
    }

    @Override
    public void onInitializationComplete() {



        // Loading starts only after initialization succeeds. adReady flips when the load callback
        // arrives, which may be after continue has already been pressed.
        UnityAds.load(adPlacement, loadListener);
    }

    /**
     * With a failed initialization nothing is loaded, adReady stays false, and continue goes
     * straight to MainActivity.
     */
    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {


    }


    private final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            adReady = true;

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

            // A failed load leaves continue on the direct path to MainActivity.
            adReady = false;

        }
    };

    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

            // A show failure takes the same exit as a completed ad.
            Intent next = new Intent(Splash.this, MainActivity.class);
            startActivity(next);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }

        @Override
        public void onUnityAdsShowStart(String placementId) {

        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

            // Moves on whatever the completion state is.
            Intent next = new Intent(Splash.this, MainActivity.class);
            startActivity(next);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    };

    private static void showButton(FButton continueButton) {
        continueButton.setVisibility(View.VISIBLE);
    }


}
