/*
 * Runs when the user confirms the GIF-to-video dialog. It closes that dialog, opens a progress
 * dialog with a preview, picks an MP4 destination under DCIM/GifCreator and starts
 * MediaConverter.gifToVideo. The progress views and buttons it keeps in fields are later written
 * by VideoConversionCallback and OnVideoCreatedRunnable, so onClick must have run before either of
 * them uses this object. An ad may be shown first, under the same premium and cooldown checks used
 * by the activity.
 */
package com.nortaro.gifmaker;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.bumptech.glide.Glide;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import converter.MediaConverter;

class CreateVideoClickListener implements View.OnClickListener {
    /**
     * These view fields are filled by onClick from the progress dialog's layout and stay null
     * until then.
     */
    ProgressBar progressBar;
    TextView progressText;
    TextView text100;
    TextView textComplete;
    Button cancelButton;
    Button openButton;
    final GifToVideoClickListener listener;
    final SeekBar loopsBar;
    final AlertDialog dialog;

    CreateVideoClickListener(GifToVideoClickListener listener, SeekBar loopsBar, AlertDialog dialog) {
        this.listener = listener;
        this.loopsBar = loopsBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The total length is one play plus one more play per loop, e.g. a 2000 ms GIF with the
        // bar at 3 gives 2000 + 3 * 2000 = 8000 ms.
        long durationfull = listener.host.gifDuration + (loopsBar.getProgress() * listener.host.gifDuration);
        dialog.dismiss();
        View dialogView = listener.host.getLayoutInflater().inflate(R.layout.creatingvideo_layout, null);
        // Because setCancelable(false) is set, back presses and outside taps do not close the
        // dialog, so it closes only through its buttons.
        final AlertDialog creatingDialog = new AlertDialog.Builder(listener.host.appContext)
                .setTitle(R.string.creatingvideo)
                .setView(dialogView)
                .setCancelable(false)
                .show();
        ImageView previewImage = dialogView.findViewById(R.id.gifview);
        progressBar = dialogView.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressText = dialogView.findViewById(R.id.text_progess);
        text100 = dialogView.findViewById(R.id.text_100);
        textComplete = dialogView.findViewById(R.id.text_complete);
        Glide.with(listener.host.appContext).load(listener.host.currentUri).into(previewImage);
        cancelButton = dialogView.findViewById(R.id.dialogCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatingDialog.dismiss();
            }
        });
        // Open gets its click listener only in OnVideoCreatedRunnable, after a successful
        // conversion.
        openButton = dialogView.findViewById(R.id.dialogOpen);
        boolean premium = listener.host.premium;
        if (UnityAds.isReady("video") && !premium && listener.host.isAdCooldownOver()) {
            Log.e("GIF MAKER", "anuncio unity ready");
            UnityAds.show(listener.host, "video");
        }
        try {
            // FFmpegKit reads the source through a SAF parameter built from the content Uri, so no
            // file path is needed for the input.
            String source = FFmpegKitConfig.getSafParameterForRead(listener.host.appContext, listener.host.currentUri);
            Uri resultUri;
            String destination;
            Log.e("GM", "safe path: " + source);

            // Locale.US keeps the timestamp in the file name in ASCII digits whatever the device
            // locale is.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
            Date now = new Date();
            String filename = "MP4_" + formatter.format(now) + ".mp4";

            // On API 30 and later a MediaStore video entry is created under DCIM/GifCreator, and
            // FFmpeg writes to it through a SAF write parameter. Older versions write straight to
            // a file path in the same folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + "GifCreator/");

                resultUri = listener.host.appContext.getContentResolver().insert(MediaStore.Video.Media.getContentUri("external"), contentValues);
                OutputStream outputStream = listener.host.appContext.getContentResolver().openOutputStream(resultUri);
                byte[] strToByte = "This is menu category data.".getBytes();
                outputStream.write(strToByte);
                outputStream.close();
                Log.e("GM", "GIF to video destination path: " + resultUri.getPath());
                destination = FFmpegKitConfig.getSafParameterForWrite(listener.host.appContext, resultUri);
            } else {
                String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/GifCreator/";
                File file = new File(rootDir + filename);
                // mkdirs creates DCIM/GifCreator when it is missing; its result is not checked.
                file.getParentFile().mkdirs();
                destination = file.getPath();
                resultUri = Uri.fromFile(file);
            }
            // The loop count and total duration go to the converter. The destination and resultUri
            // are kept in the callback so that the result can be scanned and opened later.
            MediaConverter.gifToVideo(source, destination, loopsBar.getProgress(), durationfull, new VideoConversionCallback(this, creatingDialog, destination, resultUri), listener.host.activity);
        } catch (Throwable th) {
            // Any failure while setting up the conversion is handed to the thread's default
            // uncaught-exception handler instead of being swallowed.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
