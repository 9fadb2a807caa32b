// Stand-in for FFmpegKit's statistics callback, as MediaConverter calls it.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    /** Called on the command's thread with the output time ffmpeg has reached, in milliseconds. */
    void apply(long timeMs);
}
