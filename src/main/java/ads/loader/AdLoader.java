/*
 * Builds full-screen and native ads for a request's placement and hands their loading to
 * AdExecutor, storing each ad that reports loaded in the inherited loadedAds map under its
 * placement id. Both load methods resolve the ad unit id through the same AdUnitHelper that the
 * constructor passes to AdRequestFactory.
 */
package ads.loader;

import ad.FullScreenAd;
import ad.NativeAd;

import android.content.Context;

import util.AdRequestFactory;
import util.AdUnitHelper;

import base.AdConfig;
import base.FullScreenAdListener;
import base.NativeAdListener;
import base.BaseAdLoader;
import base.AdExecutor;

import request.AdLoadedListener;
import request.AdRequest;

public class AdLoader extends BaseAdLoader {

    /**
     * A single helper is shared by the request factory and both load methods, so placement-to-unit
     * lookups go through one instance.
     */
    private AdUnitHelper adUnitHelper = new AdUnitHelper();

    public AdLoader(AdConfig config) {
        super(config);
        requestFactory = new AdRequestFactory(adUnitHelper);
    }

    @Override
    public void loadFullScreenAd(Context context, final AdRequest request, final FullScreenAdListener listener) {
        // The ad is built on the calling thread before the executor is involved; only the load
        // call runs inside the submitted task.
        final FullScreenAd ad = new FullScreenAd(context, adUnitHelper.getAdUnitId(request.getPlacementId()), request, config, listener);
        AdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is stored only once onAdLoaded fires, under the request's
                        // placement id.
                        loadedAds.put(request.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void loadNativeAd(Context context, final AdRequest request, final NativeAdListener listener) {
        final NativeAd ad = new NativeAd(context, adUnitHelper.getAdUnitId(request.getPlacementId()), request, config, listener);
        AdExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // Follows the same flow as the full-screen path, storing the native ad
                        // under its placement id.
                        loadedAds.put(request.getPlacementId(), ad);
                    }
                });
            }
        });
    }


}
