package request;

/**
 * Told when an ad has loaded.
 */
public interface AdLoadedListener {
    /**
     * Takes no arguments, so it only signals that loading finished.
     */
    void onAdLoaded();
}
