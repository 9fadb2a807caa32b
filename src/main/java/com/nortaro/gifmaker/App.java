/*
 * Sets up process-wide services when the application starts. It configures the Tenor API client
 * with a key and initializes the Mobile Ads SDK, then starts loading an interstitial ad unless the
 * stored "premium" preference is true. A loaded ad is kept in the static interstitialAd field for
 * other code to show. Once that ad is shown, the field is cleared and the next ad is requested.
 */
package com.nortaro.gifmaker;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.tenor.android.core.network.ApiClient;
import com.tenor.android.core.network.ApiService;
import com.tenor.android.core.network.IApiClient;

public class App extends Application {
    /**
     * Null until a load succeeds, and null again after the held ad is shown or a load fails, so
     * readers must check for null before showing it.
     */
    public static InterstitialAd interstitialAd;
    SharedPreferences prefs;

    /**
     * Returns before any ad exists, because the load is asynchronous and only the callback below
     * fills the static field.
     */
    private void loadInterstitialAd(){
        InterstitialAd.load(this,"YOUR_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");}

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // The reference is cleared so the same ad is not shown a second time.
                        interstitialAd = null;
                        //preparamos el siguiente anuncio
                        loadInterstitialAd();
                        Log.e("TAG", "The ad was shown.");
                    }

                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No retry is scheduled on failure.
                interstitialAd = null;
            }
        });
    }

    private boolean shouldShowAd(){
        // Always returns true, so the ad gate in onCreate depends only on the premium preference.
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        ApiService.IBuilder builder = new ApiService.Builder<>(this, IApiClient.class);
        builder.apiKey("YOUR_TENOR_API_KEY");
        ApiClient.init(this, builder);

        // The completion listener is empty, so nothing waits for the SDK to finish initializing
        // before the ad load below is requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}});
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Log.e("gifmaker", " premium: "+prefs.getBoolean("premium", false) + " now? "+shouldShowAd());
        // The flag defaults to false, so a fresh install with no saved value requests an ad.
        // SettingsActivity writes this flag from billing results.
        if(!prefs.getBoolean("premium", false) && shouldShowAd()){
            Log.e("gifmaker", "pediremos interstitial");
            loadInterstitialAd();
        }
    }
}
