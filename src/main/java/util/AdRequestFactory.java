package util;

import request.AdRequest;

/**
 * Builds ad requests, mapping placement ids to ad unit ids with the given AdUnitHelper.
 */
public class AdRequestFactory {

    private final AdUnitHelper adUnitHelper;

    public AdRequestFactory(AdUnitHelper adUnitHelper) {
        this.adUnitHelper = adUnitHelper;
    }

    /**
     * The request keeps the placement id as given, next to the ad unit id derived from it.
     */
    public AdRequest create(String placementId) {
        return new AdRequest(placementId, adUnitHelper.getAdUnitId(placementId));
    }
}
