/*
 * Receives MediaConverter progress and completion for a GIF-to-video conversion and writes them
 * into the views held by the CreateVideoClickListener that started it. On success it posts
 * OnVideoCreatedRunnable to the main looper. It also carries the dialog, output path and output
 * Uri that the runnable and OpenVideoClickListener read.
 */
package com.nortaro.gifmaker;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import converter.MediaConverter;

class VideoConversionCallback implements MediaConverter.Callback {
    final CreateVideoClickListener owner;
    final String outputPath;
    final AlertDialog dialog;
    final Uri outputUri;

    VideoConversionCallback(CreateVideoClickListener owner, AlertDialog dialog, String outputPath, Uri outputUri) {
        this.owner = owner;
        this.dialog = dialog;
        this.outputPath = outputPath;
        this.outputUri = outputUri;
    }

    @Override
    public void onProgress(int percentage) {
        // The same value drives the bar and the text, e.g. 37 sets the bar to 37 and the text to
        // "37%".
        owner.progressBar.setProgress(percentage);
        owner.progressText.setText(percentage + "%");
    }

    @Override
    public void onComplete(int rc) {
        // On failure the dialog says so, and its cancel button closes it; Open stays disabled.
        if (rc == 0) {
            // The finishing UI work is posted to the main looper, so it runs on the UI thread
            // whatever thread reports completion.
            new Handler(Looper.getMainLooper()).post(new OnVideoCreatedRunnable(this));
        } else {
            dialog.setTitle(R.string.conversion_failed);
            owner.cancelButton.setText(R.string.close);
        }
    }
}
