package request;

/**
 * A request for an ad: the placement id and the ad unit id it maps to.
 */
public class AdRequest {

    /**
     * Both ids are fixed at construction and stored as given, null included.
     */
    private final String placementId;
    private final String adUnitId;

    public AdRequest(String placementId, String adUnitId) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
