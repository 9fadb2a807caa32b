package image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide options shared by the search screens' cells.
 */
public class ImageOptions {

    /**
     * Images fill their cell, cropped at the centre.
     */
    public static RequestOptions create() {
        // Builds a new options object on each call, so callers can add to it.
        return new RequestOptions().centerCrop();
    }
}
