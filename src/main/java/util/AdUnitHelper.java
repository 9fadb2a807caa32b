package util;

/**
 * Maps placement ids to ad unit ids.
 */
public class AdUnitHelper {

    private static final String AD_UNIT_PREFIX = "ad-unit/";

    /**
     * Prefixes the id: "feed" gives "ad-unit/feed", and null gives "ad-unit/null".
     */
    public String getAdUnitId(String placementId) {
        return AD_UNIT_PREFIX + placementId;
    }
}
