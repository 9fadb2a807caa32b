/*
 * Lets the user pick a stretch of a video, in milliseconds, with a start bar and an end bar
 * stacked under the video and a line of text. setVideoURI reads the duration, sizes both bars to
 * it and selects from zero up to the maximum length, so setMaxDuration has to run first. Every bar
 * move goes through select, which clamps the range and writes the public position fields. Once the
 * video is prepared it plays from the start position and the listener, if any, is told.
 */
package com.nortaro.gifmaker;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import videotrimmer.OnK4LVideoListener;

/**
 * Vista para elegir el intervalo del video (inicio y fin en milisegundos) con dos barras
 */
public class VideoTrimmer extends LinearLayout {
    public VideoView videoView;
    public int startPosition;
    public int endPosition;
    public int selectedDuration;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private final TextView information;
    /**
     * Longest allowed selection in milliseconds. It stays 0 until setMaxDuration runs, and while
     * it is 0 every selection is empty.
     */
    private int maxDuration;
    private OnK4LVideoListener listener;
    private String destinationPath;

    public VideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        // Height 0 with weight 1 gives the video whatever height the text and the two bars leave.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        information = new TextView(context);
        addView(information);
        startBar = new SeekBar(context);
        addView(startBar);
        endBar = new SeekBar(context);
        addView(endBar);
        startBar.setOnSeekBarChangeListener(new BarListener(true));
        endBar.setOnSeekBarChangeListener(new BarListener(false));
        videoView.setOnPreparedListener(mp -> {
            // Seeking before start makes playback begin at the chosen start rather than at zero.
            videoView.seekTo(startPosition);
            videoView.start();
            if (listener != null) listener.onVideoReady();
        });
    }

    /**
     * @param seconds duración máxima del intervalo
     */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds * 1000;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        this.listener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    /**
     * Carga el video y selecciona desde el inicio hasta la duración máxima
     */
    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(getContext(), uri);
        int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Both bars count in milliseconds, so a bar's progress is directly a position in the
        // video.
        startBar.setMax(duration);
        endBar.setMax(duration);
        // For a 10000 ms video and a 3 s maximum this selects 0 to 3000.
        select(0, Math.min(duration, maxDuration), true);
        videoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Detiene la reproducción
     */
    public void cancel() {
        videoView.stopPlayback();
    }

    /**
     * Fija el intervalo; si excede el máximo o se invierte, se ajusta el extremo que no se movió
     */
    private void select(int start, int end, boolean startMoved) {
        // The end that moved wins. Example with a 3000 ms maximum: dragging start to 5000 with end
        // at 3000 gives end = max(3000, 5000) = 5000, a 0 ms range. Dragging end to 9000 then
        // gives 9000 - 5000 = 4000, which is too long, so start becomes 6000.
        if (startMoved) {
            end = Math.max(end, start);
            if (end - start > maxDuration) end = start + maxDuration;
        } else {
            start = Math.min(start, end);
            if (end - start > maxDuration) start = end - maxDuration;
        }
        // The fields are written before setProgress because setProgress can call onProgressChanged
        // back, and that nested select must see the new end points.
        startPosition = start;
        endPosition = end;
        selectedDuration = end - start;
        startBar.setProgress(start);
        endBar.setProgress(end);
        information.setText(String.format("%.1f s - %.1f s (%.1f s)", start / 1000f, end / 1000f, selectedDuration / 1000f));
    }

    private class BarListener implements SeekBar.OnSeekBarChangeListener {
        final boolean isStart;

        BarListener(boolean isStart) {
            this.isStart = isStart;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isStart) {
                select(progress, endPosition, true);
                // Only the start bar moves the video, so the picture previews where the clip
                // begins.
                videoView.seekTo(progress);
            } else {
                select(startPosition, progress, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
