// Stand-in for the Tenor SDK's Media: one rendition of a GIF (its url and aspect ratio).
package com.tenor.android.core.model.impl;

public class Media {
    private final String url;
    private final float aspectRatio;

    public Media(String url, float aspectRatio) {
        this.url = url;
        this.aspectRatio = aspectRatio;
    }

    public String getUrl() {
        return url;
    }

    /** Width divided by height. */
    public float getAspectRatio() {
        return aspectRatio;
    }
}
