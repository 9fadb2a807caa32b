/*
 * Runs on the main thread after a successful video-to-GIF conversion. It puts the new GIF at the
 * head of the recent grid, asks the media scanner to index it and shows it as the current GIF.
 */
package com.nortaro.gifmaker;

import android.content.Intent;

class PostConversionRunnable implements Runnable {
    final ConversionCallback callback;

    PostConversionRunnable(ConversionCallback conversionCallback) {
        this.callback = conversionCallback;
    }

    @Override
    public void run() {
        callback.host.selectedPosition = 0;
        // The new GIF goes first, and selectedPosition 0 points at it.
        callback.host.gifUris.add(0, callback.resultUri);
        callback.host.gifAdapter.notifyDataSetChanged();
        callback.host.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, callback.resultUri));
        // showGif also sets currentUri, reads the duration and resolution, and attaches the
        // to-video listener.
        callback.host.showGif(callback.resultUri);
    }
}
