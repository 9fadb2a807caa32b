package base;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import request.AdRequest;
import util.AdRequestFactory;

/**
 * Base of the ad loaders: holds the config, the request factory and the loaded ads by placement id.
 */
public abstract class BaseAdLoader {

    protected AdConfig config;
    /**
     * Subclasses set this. createRequest uses it without a null check.
     */
    protected AdRequestFactory requestFactory;
    /** Loaded ads by placement id; filled from the executor thread. */
    protected Map<String, Object> loadedAds = new ConcurrentHashMap<>();

    public BaseAdLoader(AdConfig config) {
        this.config = config;
    }

    public abstract void loadFullScreenAd(Context context, AdRequest request, FullScreenAdListener listener);

    public abstract void loadNativeAd(Context context, AdRequest request, NativeAdListener listener);

    /** Returns a request for the given placement id. */
    public AdRequest createRequest(String placementId) {
        return requestFactory.create(placementId);
    }

    /** Returns the ad last loaded for the given placement id, or null. */
    public Object getLoadedAd(String placementId) {
        // loadedAds is a ConcurrentHashMap, so a null placement id throws NullPointerException
        // instead of returning null.
        return loadedAds.get(placementId);
    }
}
