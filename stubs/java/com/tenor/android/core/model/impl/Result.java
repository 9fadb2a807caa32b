// Stand-in for the Tenor SDK's Result: one GIF found by a search.
package com.tenor.android.core.model.impl;

import java.util.List;
import java.util.Map;

public class Result {
    private final String id;
    private final List<Map<String, Media>> medias;
    private final boolean hasAudio;
    private final String placeholderColorHex;

    public Result(String id, List<Map<String, Media>> medias, boolean hasAudio, String placeholderColorHex) {
        this.id = id;
        this.medias = medias;
        this.hasAudio = hasAudio;
        this.placeholderColorHex = placeholderColorHex;
    }

    public String getId() {
        return id;
    }

    /** Each entry maps a rendition name ("GIF", "GIF_TINY") to its media. */
    public List<Map<String, Media>> getMedias() {
        return medias;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    /** Colour shown while the GIF loads, as "#RRGGBB". */
    public String getPlaceholderColorHex() {
        return placeholderColorHex;
    }
}
