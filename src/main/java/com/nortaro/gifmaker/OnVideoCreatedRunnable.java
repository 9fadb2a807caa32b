/*
 * Runs on the main thread after a successful GIF-to-video conversion and puts the progress dialog
 * into its finished state. It hides the progress views, shows the completion text and title,
 * relabels Cancel as Close and enables Open. It then asks the media scanner to index the output
 * and wires Open to OpenVideoClickListener.
 */
package com.nortaro.gifmaker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class OnVideoCreatedRunnable implements Runnable {
    final VideoConversionCallback callback;

    OnVideoCreatedRunnable(VideoConversionCallback videoConversionCallback) {
        this.callback = videoConversionCallback;
    }

    @Override
    public void run() {
        callback.owner.progressBar.setVisibility(View.INVISIBLE);
        callback.owner.progressText.setVisibility(View.INVISIBLE);
        callback.owner.text100.setVisibility(View.INVISIBLE);
        callback.owner.textComplete.setVisibility(View.VISIBLE);
        callback.dialog.setTitle(callback.owner.listener.host.getString(R.string.videocreated));
        callback.owner.cancelButton.setText(R.string.close);
        callback.owner.openButton.setEnabled(true);
        File file = new File(callback.outputPath);
        // The scan uses a file Uri built from outputPath.
        callback.owner.listener.host.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        callback.owner.openButton.setOnClickListener(new OpenVideoClickListener(this));
    }
}
