package base;

import ad.NativeAd;

/**
 * Told when a native ad has loaded.
 */
public interface NativeAdListener {
    /**
     * Receives the native ad that finished loading.
     */
    void onAdLoaded(NativeAd ad);
}
