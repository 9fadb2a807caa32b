/*
 * Opens the GIF-to-video dialog for the current GIF, with a preview, the duration and resolution
 * that showGif read, and a seek bar that chooses extra loops. LoopsSeekBarListener keeps the loop
 * and duration texts in step with the bar. Save hands the bar and dialog to
 * CreateVideoClickListener, which starts the conversion, and Cancel only dismisses. The host's
 * gifDuration and gifResolution must already be set, and showGif sets them before it attaches this
 * listener.
 */
package com.nortaro.gifmaker;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

class GifToVideoClickListener implements View.OnClickListener {
    final FullscreenActivity host;

    GifToVideoClickListener(FullscreenActivity fullscreenActivity) {
        this.host = fullscreenActivity;
    }

    @Override
    public void onClick(View view) {
        View dialogView = host.getLayoutInflater().inflate(R.layout.giftovideo_layout, null);
        ImageView previewImage = dialogView.findViewById(R.id.gifview);
        Glide.with(host.appContext).load(host.currentUri).into(previewImage);
        Button cancel = dialogView.findViewById(R.id.dialogCancel);
        Button ok = dialogView.findViewById(R.id.dialogSave);
        SeekBar loopsBar = dialogView.findViewById(R.id.seekBar);
        TextView timesText = dialogView.findViewById(R.id.text_loops);
        TextView durationText = dialogView.findViewById(R.id.text_duration);
        TextView resolutionText = dialogView.findViewById(R.id.text_resolution);
        // The texts start at 0 loops and the length of a single play, until the bar moves.
        timesText.setText(host.getString(R.string.loops) + "0");
        durationText.setText(host.getString(R.string.duracion) + host.formatDuration(host.gifDuration));
        resolutionText.setText(host.getString(R.string.resolucion) + host.gifResolution);
        final AlertDialog dialog = new AlertDialog.Builder(host.appContext)
                .setTitle(R.string.giftovideo)
                .setView(dialogView)
                .show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Both listeners keep this object, so they reach the host and its GIF data through it.
        loopsBar.setOnSeekBarChangeListener(new LoopsSeekBarListener(this, timesText, durationText));
        ok.setOnClickListener(new CreateVideoClickListener(this, loopsBar, dialog));
    }
}
