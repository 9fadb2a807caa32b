// Stand-in for the ad network's full-screen ad, which is not rebuilt: load fills at once.
package ad;

import android.content.Context;

import base.AdConfig;
import base.FullScreenAdListener;
import request.AdLoadedListener;
import request.AdRequest;

public class FullScreenAd {

    private final FullScreenAdListener listener;

    public FullScreenAd(Context context, String adUnitId, AdRequest request, AdConfig config, FullScreenAdListener listener) {
        this.listener = listener;
    }

    /** Fills at once, then tells the given listener and the one given to the constructor. */
    public void load(AdLoadedListener loadedListener) {
        loadedListener.onAdLoaded();
        listener.onAdLoaded(this);
    }
}
