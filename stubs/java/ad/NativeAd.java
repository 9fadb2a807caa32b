// Stand-in for the ad network's native ad, which is not rebuilt: load fills at once.
package ad;

import android.content.Context;

import base.AdConfig;
import base.NativeAdListener;
import request.AdLoadedListener;
import request.AdRequest;

public class NativeAd {

    private final NativeAdListener listener;

    public NativeAd(Context context, String adUnitId, AdRequest request, AdConfig config, NativeAdListener listener) {
        this.listener = listener;
    }

    /** Fills at once, then tells the given listener and the one given to the constructor. */
    public void load(AdLoadedListener loadedListener) {
        loadedListener.onAdLoaded();
        listener.onAdLoaded(this);
    }
}
