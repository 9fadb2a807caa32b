// Stand-in for the Tenor SDK's DrawableLoaderTaskParams: what to load into which image view.
package com.tenor.android.core.loader;

import android.widget.ImageView;

public abstract class DrawableLoaderTaskParams<V extends ImageView> {
    private final V view;
    private final String path;
    private String placeholder;
    private WeakRefContentLoaderTaskListener<?, V> listener;

    protected DrawableLoaderTaskParams(V view, String path) {
        this.view = view;
        this.path = path;
    }

    /** Colour ("#RRGGBB") shown until the image arrives. */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setListener(WeakRefContentLoaderTaskListener<?, V> listener) {
        this.listener = listener;
    }
}
