// Stand-in for FFmpegKit's session-complete callback, as MediaConverter calls it.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    /** Called on the command's thread when ffmpeg ends, with its exit code (0 = success). */
    void apply(int returnCode);
}
