/*
 * Holds the app id given at construction and returns it unchanged.
 */
package base;

/**
 * Settings the ads carry.
 */
public class AdConfig {

    private final String appId;

    public AdConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
