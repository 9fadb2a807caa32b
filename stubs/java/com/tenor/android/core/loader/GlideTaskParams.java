// Stand-in for the Tenor SDK's GlideTaskParams: load parameters for a Glide image load.
package com.tenor.android.core.loader;

import android.widget.ImageView;

public class GlideTaskParams<V extends ImageView> extends DrawableLoaderTaskParams<V> {

    public GlideTaskParams(V view, String path) {
        super(view, path);
    }
}
