/*
 * Lists border wallpapers in a two-column grid and opens the chosen one in
 * CustomWallpaperViewActivity. The adapter calls onBorderWallpaperSelected with the tapped
 * position, which is passed on as the CustomWallpaper extra. One interstitial ad is requested in
 * onCreate and shown after each selection, but only once it has finished loading. A banner ad
 * loads on the same screen.
 */
package nfs.borderlight.wallpaper.borderlightlivewallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import nfs.borderlight.wallpaper.borderlightlivewallpaper.adapter.BorderWallpaperAdapter;

public class WallpaperListActivity extends AppCompatActivity implements BorderWallpaperAdapter.BorderWallpaperAdapterListener {

    private RecyclerView recyclerViewWall;
    private BorderWallpaperAdapter adapter;
    private ImageButton btnBack;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_list);

        loadAdMobInter();

        AdView mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        btnBack = findViewById(R.id.btnBack);
        recyclerViewWall = findViewById(R.id.recyclerViewWall);
        recyclerViewWall.setLayoutManager(new GridLayoutManager(this, 2));

        // The activity is passed both as the context and as the selection listener.
        adapter = new BorderWallpaperAdapter(this, this);
        recyclerViewWall.setAdapter(adapter);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBorderWallpaperSelected(int position) {
        Intent intent = new Intent(this, CustomWallpaperViewActivity.class);
        // The position travels under the key CustomWallpaper, so whatever reads it must use the
        // same key.
        intent.putExtra("CustomWallpaper", position);
        startActivity(intent);
        // This runs after the detail screen is started. If no ad has loaded yet, it does nothing
        // and the selection goes ahead without an ad.
        showInterstitial();
    }

    /**
     * Loads one interstitial per activity instance. The field is cleared only when loading or
     * showing fails, not when the ad is dismissed.
     */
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
                        interstitialAd = null;

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves the field null, so showInterstitial skips the ad for every
                // selection.
                interstitialAd = null;
            }
        });
    }

    private void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }
}
