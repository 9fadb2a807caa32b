/*
 * Opens the created video in an external viewer and then closes the progress dialog.
 */
package com.nortaro.gifmaker;

import android.content.Intent;
import android.os.StrictMode;
import android.view.View;

class OpenVideoClickListener implements View.OnClickListener {
    final OnVideoCreatedRunnable runnable;

    OpenVideoClickListener(OnVideoCreatedRunnable onVideoCreatedRunnable) {
        this.runnable = onVideoCreatedRunnable;
    }

    @Override
    public void onClick(View view) {
        try {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(runnable.callback.outputUri, "video/*");
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        runnable.callback.owner.listener.host.appContext.startActivity(intent);
        runnable.callback.dialog.dismiss();
    }
}
