/*
 * Holds a single interstitial ad for the whole process. Startup initializes the ad SDK, and its
 * completion starts the first load. Each later preloadInterstitialAd call replaces the held ad on
 * success or sets it to null on failure. Screens read it through getInterstitialAd, which returns
 * null until a load succeeds.
 */
package com.dravitro.predictionsfootballtips;

import android.app.Application;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MyApp extends Application {
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                preloadInterstitialAd();
            }
        });
    }

    /**
     * Loading is asynchronous, so the previous ad, possibly already shown, stays held until a
     * callback fires.
     */
    public void preloadInterstitialAd() {
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; // ID de l'interstitiel
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    public InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }
}
