/*
 * Shows a splash screen for three seconds while it starts the mobile ads SDK and loads one
 * interstitial ad. It then opens MainActivity, shows the ad if it has loaded by then, and closes
 * itself. The load callback fills interstitialAd asynchronously and the delayed runnable only
 * reads it, so a load that takes longer than 3000 ms means no ad is shown.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The completion callback is empty, and loading starts right after this call without
        // waiting for it.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        loadAdMobInter();

        // Handler() posts to the looper of the thread that creates it, here the main thread, so
        // the runnable runs on the UI thread after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // MainActivity is started before the ad is shown, and finish() keeps the splash
                // out of the back stack.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                showInterstitial();
                finish();
            }
        }, 3000);
    }

    public void loadAdMobInter() {
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd mInterstitialAd) {
                interstitialAd = mInterstitialAd;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // After a failed show the field is cleared, so any later showInterstitial
                        // call does nothing.
                        interstitialAd = null;

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves the field null, and the delayed runnable then skips the ad.
                interstitialAd = null;
            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }
}
