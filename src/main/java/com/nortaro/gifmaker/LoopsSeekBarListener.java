/*
 * Keeps the loop count and the resulting total duration in the GIF-to-video dialog in step with
 * the seek bar. E.g. a 1500 ms GIF at progress 2 plays 3 times for 4500 ms, shown as "00:04".
 */
package com.nortaro.gifmaker;

import android.widget.SeekBar;
import android.widget.TextView;

class LoopsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GifToVideoClickListener listener;
    final TextView loopsText;
    final TextView durationText;

    LoopsSeekBarListener(GifToVideoClickListener listener, TextView loopsText, TextView durationText) {
        this.listener = listener;
        this.loopsText = loopsText;
        this.durationText = durationText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        loopsText.setText(listener.host.getString(R.string.loops) + progress);
        // The duration uses the same formula as CreateVideoClickListener: one play plus one more
        // play per loop.
        durationText.setText(listener.host.getString(R.string.duracion) + listener.host.formatDuration(listener.host.gifDuration + (progress * listener.host.gifDuration)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
