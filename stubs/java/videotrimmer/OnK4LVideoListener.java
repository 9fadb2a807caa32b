// Stand-in for the K4L video trimmer's listener interface, as Trimmer and VideoTrimmer call it.
package videotrimmer;

public interface OnK4LVideoListener {
    /** Called once the trimmer's video is prepared. */
    void onVideoReady();
}
