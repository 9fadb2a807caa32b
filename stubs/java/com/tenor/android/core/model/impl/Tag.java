// Stand-in for the Tenor SDK's Tag: a trending search term with a picture.
package com.tenor.android.core.model.impl;

public class Tag {
    private final String name;
    private final String searchTerm;
    private final String image;

    public Tag(String name, String searchTerm, String image) {
        this.name = name;
        this.searchTerm = searchTerm;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    /** Url of a GIF that carries this tag. */
    public String getImage() {
        return image;
    }
}
