package util;

import request.AdRequest2;

/**
 * Builds ad requests, mapping placement ids to ad unit ids with the given AdUnitHelper.
 */
public class AdRequestFactory {

    private final AdUnitHelper adUnitHelper;

    public AdRequestFactory(AdUnitHelper adUnitHelper) {
        this.adUnitHelper = adUnitHelper;
    }

    public AdRequest2 create(String placementId) {
        return new AdRequest2(placementId, adUnitHelper.getAdUnitId(placementId));
    }
}
