/*
 * Reports the progress and result of the video-to-GIF conversion that FullscreenActivity starts
 * for request 102, writing the percentage into the progress dialog it was given. On success it
 * posts a PostConversionRunnable to the main looper, which adds the new GIF to the grid and shows
 * it. It then may show a Unity video ad, unless the user is premium or the ad cooldown is still
 * running. On failure it shows a toast.
 */
package com.nortaro.gifmaker;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.ads.UnityAds;

import converter.MediaConverter;

class ConversionCallback implements MediaConverter.Callback {
    final FullscreenActivity host;
    final ProgressDialog progressDialog;
    /**
     * Where the new GIF is stored: a MediaStore entry on API 30 and later, a file Uri before that.
     * PostConversionRunnable puts it at the head of the grid.
     */
    final Uri resultUri;

    ConversionCallback(FullscreenActivity host, ProgressDialog progressDialog, Uri uri) {
        this.host = host;
        this.progressDialog = progressDialog;
        this.resultUri = uri;
    }

    @Override
    public void onProgress(int percentage) {
        // The percentage is appended to the wait message, e.g. at 42 the dialog reads that message
        // followed by " 42%".
        progressDialog.setMessage(host.getString(R.string.wait_a_few_seconds) + " " + percentage + "%");
    }

    @Override
    public void onComplete(int rc) {
        // The dialog is closed whatever the result; a failed conversion (rc not 0) is reported.
        progressDialog.cancel();
        if (rc == 0) {
            Log.e("GM", "FFMPEG: " + rc + " CASO EXITO " + resultUri);
            // Grid and image view changes are posted to the main looper, so they run on the UI
            // thread whatever thread calls onComplete.
            new Handler(Looper.getMainLooper()).post(new PostConversionRunnable(this));
            //UNITY ADS
            //AGREGO UN ANUNCIO PARA QUE SE VEA DSPS DE CREAR EL GIF
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.appContext);
            // Premium is read from preferences rather than host.premium, so a purchase that
            // markPremium saved after the activity was created is seen here.
            boolean premium = prefs.getBoolean("premium", false);
            if (UnityAds.isReady("video") && !premium && host.isAdCooldownOver()) {
                Log.e("GIF MAKER", "anuncio unity ready");
                UnityAds.show(host, "video");
            }
        } else {
            Toast.makeText(host, R.string.conversion_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
