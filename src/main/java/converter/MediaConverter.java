package converter;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.arthenica.ffmpegkit.FFmpegKit;

/**
 * Conversiones con FFmpeg: video a GIF y GIF a video (MP4)
 */
public class MediaConverter {

    /**
     * Avance y resultado de una conversión, entregados en el hilo de la UI
     */
    public interface Callback {
        void onProgress(int percentage);

        void onComplete(int rc);
    }

    /**
     * Corta startMs..endMs del video y lo guarda como GIF animado, con la calidad de las preferencias
     * ("quality": 0 baja 240p 10fps, 1 media 360p 15fps, 2 alta 480p 20fps)
     */
    public static void videoToGif(String source, String destination, int startMs, int endMs, Callback callback, Activity activity) {
        // "quality" must be 0, 1 or 2. Any other stored value throws
        // ArrayIndexOutOfBoundsException.
        int quality = PreferenceManager.getDefaultSharedPreferences(activity).getInt("quality", 1);
        int height = new int[]{240, 360, 480}[quality];
        int fps = new int[]{10, 15, 20}[quality];
        // -2 keeps the aspect ratio with an even width. The split builds a palette from this clip
        // and then applies it.
        String filter = "fps=" + fps + ",scale=-2:" + height
                + ",split[a][b];[a]palettegen[p];[b][p]paletteuse";
        // -ss placed before -i seeks the input. -loop 0 makes the GIF repeat forever.
        run(new String[]{"-y", "-loglevel", "error", "-ss", seconds(startMs), "-t", seconds(endMs - startMs),
                "-i", source, "-filter_complex", filter, "-loop", "0", "-f", "gif", destination}, endMs - startMs, callback, activity);
    }

    /**
     * Guarda el GIF como video MP4 (H.264) que lo reproduce loops + 1 veces, durationMs en total
     */
    public static void gifToVideo(String source, String destination, int loops, long durationMs, Callback callback, Activity activity) {
        // -stream_loop repeats the input that many extra times. The scale rounds both sides down
        // to even numbers, which yuv420p H.264 requires.
        run(new String[]{"-y", "-loglevel", "error", "-stream_loop", String.valueOf(loops), "-i", source,
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-movflags", "+faststart", "-f", "mp4", destination}, durationMs, callback, activity);
    }

    /**
     * Ejecuta ffmpeg y pasa el porcentaje de durationMs alcanzado y el código de salida a la UI
     */
    private static void run(String[] arguments, long durationMs, Callback callback, Activity activity) {
        FFmpegKit.executeWithArgumentsAsync(arguments,
                rc -> activity.runOnUiThread(() -> callback.onComplete(rc)),
                timeMs -> {
                    // The percentage of durationMs reached, capped at 100. For example, 3000 ms of
                    // 6000 ms gives 50, and a zero duration reports 0.
                    int percentage = durationMs > 0 ? (int) Math.min(100, timeMs * 100 / durationMs) : 0;
                    activity.runOnUiThread(() -> callback.onProgress(percentage));
                });
    }

    private static String seconds(long ms) {
        // Seconds with a fractional part, for example 1500 gives "1.5".
        return String.valueOf(ms / 1000.0);
    }
}
