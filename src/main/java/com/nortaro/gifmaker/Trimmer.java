/*
 * Lets the user pick a segment of a video and returns its bounds to the calling activity. The
 * "uri" extra of the incoming intent feeds the trimmer view, which gets the video's folder as its
 * destination and a maximum duration of 40. Cancel returns RESULT_CANCELED with the received
 * intent. Save pauses playback and reads the full video length. It then widens a selection shorter
 * than 1000 toward that length where there is room, and returns start, end and the uri with
 * RESULT_OK.
 */
package com.nortaro.gifmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import videotrimmer.OnK4LVideoListener;

public class Trimmer extends AppCompatActivity implements OnK4LVideoListener {
    /**
     * The full path of the source video, assigned only when the trimmer view is found.
     */
    String videoPath;
    Context context;

    private void hideActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }


    private VideoTrimmer videoTrimmer;


    @Override
    public void onVideoReady() {
        // nothing is done on the UI thread for this event
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }});
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimmer);
        context = this;
        Button cancel = findViewById(R.id.btCancel);
        Button save = findViewById(R.id.btSave);

        //quitar el status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Intent receivedIntent = getIntent();
        final Uri selectedUri  = receivedIntent.getParcelableExtra("uri");
        // This local shadows the field: it is cut down to the folder below, while the field keeps
        // the full path.
        String videoPath = selectedUri.getPath();

        videoTrimmer = findViewById(R.id.timeLine);
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(40);
            videoTrimmer.setOnK4LVideoListener(this);
            this.videoPath = videoPath;
            // Keeping everything up to and including the last slash gives the folder; for example,
            // /a/b/clip.mp4 becomes /a/b/.
            int lastindex = videoPath.lastIndexOf("/");
            //aseguramos que el path destino sea un subtring del path original.
            videoPath = videoPath.substring(0, lastindex + 1);
            Log.e("GIF Creator", "path: "+videoPath);
            videoTrimmer.setDestinationPath(videoPath);
            videoTrimmer.setVideoURI(selectedUri);
            videoTrimmer.setVideoInformationVisibility(true);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoTrimmer.cancel();
                setResult(RESULT_CANCELED, receivedIntent);
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("QG", "intervalo: "+videoTrimmer.startPosition+" - "+videoTrimmer.endPosition);

                videoTrimmer.videoView.pause();

                // The full length is read here so the widening below knows how much of the video
                // lies after the selection.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(context, selectedUri);
                String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                long duration = Long.parseLong(dur);

                // A selection of 1000 or more is left as it is. A shorter one is widened by its
                // shortfall at the end if more than that much remains after it, or else at the
                // start if more than that much lies before it; if neither fits, it is returned
                // unchanged. For example, with duration 5000, start 2000, end 2600 and selection
                // 600, the shortfall is 400, and 5000 minus 2600 is 2400, which is more than 400,
                // so end becomes 3000.
                if(videoTrimmer.selectedDuration >= 1000){
                    //pues ya sera mayor al valor de interferencia
                }
                else if(duration - videoTrimmer.endPosition > 1000 - videoTrimmer.selectedDuration)//si todavia hay espacio despues de mi intervalo escogido, agrandamos por un lado aunque sea
                    videoTrimmer.endPosition += 1000 - videoTrimmer.selectedDuration;
                else if(videoTrimmer.startPosition > 1000- videoTrimmer.selectedDuration)//si no hay espacio por delante entonces pues por detrás si es posible
                    videoTrimmer.startPosition -= 1000- videoTrimmer.selectedDuration;

                Log.e("QG", "intervalo: "+videoTrimmer.startPosition+" - "+videoTrimmer.endPosition);
                // A fresh intent carries the result and reuses the "uri" key this activity was
                // started with.
                Intent data = new Intent();
                data.putExtra("start", videoTrimmer.startPosition);
                data.putExtra("end", videoTrimmer.endPosition);
                data.putExtra("uri", selectedUri);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Hides the action bar once creation has finished, in addition to the fullscreen flag set in
     * onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        hideActionBar();
    }
}
