package base;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import request.AdRequest2;
import util.AdRequestFactory;

/**
 * Base of the ad loaders: holds the config, the request factory and the loaded ads by placement id.
 */
public abstract class BaseAdLoader {

    protected AdConfig config;
    protected AdRequestFactory requestFactory;
    /** Loaded ads by placement id; filled from the executor thread. */
    protected Map<String, Object> loadedAds = new ConcurrentHashMap<>();

    public BaseAdLoader(AdConfig config) {
        this.config = config;
    }

    public abstract void loadFullScreenAd(Context context, AdRequest2 request, FullScreenAdListener listener);

    public abstract void loadNativeAd(Context context, AdRequest2 request, NativeAdListener listener);

    /** Returns a request for the given placement id. */
    public AdRequest2 createRequest(String placementId) {
        return requestFactory.create(placementId);
    }

    /** Returns the ad last loaded for the given placement id, or null. */
    public Object getLoadedAd(String placementId) {
        return loadedAds.get(placementId);
    }
}
