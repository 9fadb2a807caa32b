// Stand-in for the Tenor SDK's WeakRefContentLoaderTaskListener: told how an image load ended.
package com.tenor.android.core.loader;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public abstract class WeakRefContentLoaderTaskListener<CTX, V> {
    private final WeakReference<CTX> ref;

    public WeakRefContentLoaderTaskListener(WeakReference<CTX> ref) {
        this.ref = ref;
    }

    public abstract void success(CTX context, V view, Drawable drawable);

    public abstract void failure(CTX context, V view, Drawable drawable);
}
