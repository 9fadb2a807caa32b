package base;

import ad.FullScreenAd;

/**
 * Told when a full-screen ad has loaded.
 */
public interface FullScreenAdListener {
    /**
     * Receives the full-screen ad that finished loading.
     */
    void onAdLoaded(FullScreenAd ad);
}
