/*
 * Tests the app's GIF-making flows from end to end under Robolectric, with the host's real ffmpeg
 * and ffprobe. Each test writes its source media with ffmpeg into rows of a media store provider,
 * then drives the activities through clicks and recorded activity results. Conversions run as real
 * ffmpeg processes, and the tests wait for them by idling the main looper. The output files are
 * then measured with ffprobe. AsyncTasks wait on a paused executor until launch() runs them. Movie
 * decoding is shadowed so that the GIF's size and length come from ffprobe.
 */
package com.nortaro.gifmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Movie;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.*;
import android.widget.*;

import com.nortaro.gifmaker.filepicker.FilePickerActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.*;
import java.util.function.BooleanSupplier;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoConversionTest.ShadowGifMovie.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoConversionTest {
    /**
     * Holds submitted tasks until runAll() is called; setUp routes AsyncTask work here so launch()
     * decides when background work runs.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * The media store tables that addMedia inserts rows into; each row's file is then written at
     * that row's _data path.
     */
    private static final Uri VIDEOS = Video.Media.EXTERNAL_CONTENT_URI, GIFS = Images.Media.EXTERNAL_CONTENT_URI;
    private Application app;

    /** Host part: Robolectric has no GIF decoder for Movie, so ffprobe reads the GIF's size and length. */
    @Implements(Movie.class)
    public static class ShadowGifMovie {
        /**
         * Set by decodeStream from ffprobe output; duration is in milliseconds.
         */
        int width, height, duration;

        @Implementation
        protected static Movie decodeStream(InputStream is) throws Exception {
            // ffprobe needs a file path, so the stream is copied to a temporary file first.
            File f = File.createTempFile("movie", ".gif");
            Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The csv output has the stream line and then the format line, for example "160,120"
            // and "2.000000". Splitting on whitespace or commas gives [width, height, seconds].
            String[] v = sh("ffprobe", "-v", "error", "-show_entries", "stream=width,height:format=duration",
                    "-of", "csv=p=0", f.getPath()).split("\\s+|,");
            // Movie's constructor takes a native handle; the shadow's getters never read that
            // value.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            // The shadow bound to this new Movie, so the fields set below are what width(),
            // height() and duration() return.
            ShadowGifMovie s = Shadow.extract(movie);
            s.width = Integer.parseInt(v[0]);
            s.height = Integer.parseInt(v[1]);
            // Seconds to rounded milliseconds: 2.0 becomes 2000.
            s.duration = Math.round(Float.parseFloat(v[2]) * 1000);
            return movie;
        }

        @Implementation protected int width() { return width; }
        @Implementation protected int height() { return height; }
        @Implementation protected int duration() { return duration; }
    }

    /**
     * Merges stderr into stdout so a failing command's message becomes the assertion text. All
     * output is read before waitFor, so a full pipe cannot stall the process.
     */
    static String sh(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Before
    public void setUp() {
        // AsyncTasks started from now on queue in tasks instead of running.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so storage permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Inserts a media store row and writes its file with ffmpeg (lavfi test source). */
    private Uri addMedia(Uri table, String name, String mime, String source) throws Exception {
        ContentValues v = new ContentValues();
        v.put(Images.Media.DISPLAY_NAME, name);
        v.put(Images.Media.MIME_TYPE, mime);
        v.put(Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        Uri uri = app.getContentResolver().insert(table, v);
        // GIFs are written with the rgb8 pixel format and videos with yuv420p.
        sh("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-pix_fmt", mime.equals("image/gif") ? "rgb8" : "yuv420p", path(uri));
        if (mime.startsWith("video/")) {
            // Robolectric's MediaMetadataRetriever decodes nothing, so the duration is registered
            // for this uri. The seconds are truncated to milliseconds: 3.0 becomes "3000".
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((int) (probe(path(uri), "format=duration") * 1000)));
        }
        return uri;
    }

    private String path(Uri uri) {
        // Reads the row's file path; the test fails if the row is missing.
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static double probe(String file, String entry) throws Exception {
        String v = sh("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", file);
        // Fraction values such as an r_frame_rate of "15/1" are divided, giving 15.0; plain
        // numbers are parsed as they are.
        return v.contains("/") ? Double.parseDouble(v.split("/")[0]) / Double.parseDouble(v.split("/")[1]) : Double.parseDouble(v);
    }

    private FullscreenActivity launch() {
        // setup() runs create, start and resume; any AsyncTasks queued meanwhile wait in tasks
        // until the next line runs them, and idle() then delivers what they post to the main
        // thread.
        FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Idles the main looper while the real ffmpeg process runs. */
    private static void await(BooleanSupplier done) throws Exception {
        // Polls for at most 1200 × 50 ms = 60 s. Each pass idles the main looper so callbacks
        // posted from the ffmpeg thread run.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("ffmpeg did not finish", done.getAsBoolean());
        // Runs whatever was posted after done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picker -> Trimmer -> Save -> conversion, as the user does it; returns the finished progress dialog. */
    private ProgressDialog newGif(FullscreenActivity a) throws Exception {
        a.findViewById(R.id.newGIFBttn).performClick();
        // Robolectric starts no activity; the request is recorded. The test builds the picker from
        // its intent and feeds the picker's result back through receiveResult.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.videoList);
        // The only video added is clip.mp4, so it is the first item.
        assertEquals("clip.mp4", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        IntentForResult trim = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, trim.requestCode);
        Trimmer trimmer = Robolectric.buildActivity(Trimmer.class, trim.intent).setup().get();
        // Saves the default trim span. Passing that result back makes FullscreenActivity start the
        // conversion and show the progress dialog.
        trimmer.findViewById(R.id.btSave).performClick();
        shadowOf(a).receiveResult(trim.intent, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Waits until the dialog is dismissed, whether the conversion succeeded or failed.
        await(() -> !progress.isShowing());
        return progress;
    }

    @Test
    public void newGifFromVideoAppearsFirstAtChosenQuality() throws Exception {
        addMedia(VIDEOS, "clip.mp4", "video/mp4", "testsrc=duration=3:size=320x240:rate=25");
        FullscreenActivity a = launch();
        ProgressDialog progress = newGif(a);
        // The message ends in a percentage of at least 1, so progress reports reached the dialog.
        assertTrue(shadowOf(progress).getMessage().toString().matches(".* [1-9][0-9]*%"));
        assertEquals(1, a.gifUris.size());
        assertEquals(a.gifUris.get(0), a.currentUri);
        String gif = path(a.gifUris.get(0));
        // With no quality preference saved, the 320x240 source comes out at 480x360 and 15 fps,
        // keeping the 4:3 shape.
        assertEquals(360, probe(gif, "stream=height"), 0);
        assertEquals(480, probe(gif, "stream=width"), 0);
        assertEquals(15, probe(gif, "stream=r_frame_rate"), 0);
        // The whole 3 s clip is kept, within 0.15 s.
        assertEquals(3.0, probe(gif, "format=duration"), 0.15);
    }

    @Test
    public void qualitySettingSetsHeightAndFrameRate() throws Exception {
        addMedia(VIDEOS, "clip.mp4", "video/mp4", "testsrc=duration=1:size=320x240:rate=25");
        // For quality = 0 and 1, the preference value quality * 2 (0 or 2) maps to {height, fps}.
        int[][] expected = {{240, 10}, {480, 20}};
        for (int quality = 0; quality < 2; quality++) {
            // commit() writes synchronously, so the activity launched next reads the new value.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("quality", quality * 2).commit();
            FullscreenActivity a = launch();
            newGif(a);
            // Index 0 is the newest GIF, as the first test shows, so this is the GIF made in this
            // pass.
            String gif = path(a.gifUris.get(0));
            assertEquals(expected[quality][0], probe(gif, "stream=height"), 0);
            assertEquals(expected[quality][1], probe(gif, "stream=r_frame_rate"), 0);
        }
    }

    @Test
    public void failedConversionClosesDialogAndAddsNothing() throws Exception {
        Uri video = addMedia(VIDEOS, "clip.mp4", "video/mp4", "testsrc=duration=1:size=320x240:rate=25");
        // The file is broken after its duration is registered, so the picker and trimmer still
        // accept it while ffmpeg fails to decode it.
        Files.write(Paths.get(path(video)), "not a video".getBytes());
        FullscreenActivity a = launch();
        newGif(a);
        assertEquals(a.getString(R.string.conversion_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.gifUris.size());
        // A failed conversion selects nothing.
        assertNull(a.currentUri);
    }

    @Test
    public void gifToVideoPlaysLoopsPlusOneTimes() throws Exception {
        addMedia(GIFS, "anim.gif", "image/gif", "testsrc=duration=2:size=160x120:rate=10");
        FullscreenActivity a = launch();
        ((ViewGroup) a.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.imageView).performClick();
        a.findViewById(R.id.buttonMovie).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // The resolution comes from ShadowGifMovie, that is, from ffprobe.
        assertEquals(a.getString(R.string.resolucion) + "160x120", text(options, R.id.text_resolution));
        ((SeekBar) options.findViewById(R.id.seekBar)).setProgress(2);
        assertEquals(a.getString(R.string.loops) + "2", text(options, R.id.text_loops));
        // Two loops play the 2 s GIF three times: 00:06 in mm:ss.
        assertEquals(a.getString(R.string.duracion) + "00:06", text(options, R.id.text_duration));
        options.findViewById(R.id.dialogSave).performClick();

        Dialog creating = ShadowDialog.getLatestDialog();
        Button open = creating.findViewById(R.id.dialogOpen);
        // Open stays disabled until ffmpeg reports success.
        assertFalse(open.isEnabled());
        await(() -> open.isEnabled());
        assertEquals(View.VISIBLE, creating.findViewById(R.id.text_complete).getVisibility());
        // The bar shows more than half by the time the conversion ends.
        assertTrue(((ProgressBar) creating.findViewById(R.id.progressBar)).getProgress() > 50);
        open.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        String mp4 = path(view.getData());
        assertEquals("h264", sh("ffprobe", "-v", "error", "-show_entries", "stream=codec_name", "-of", "csv=p=0", mp4));
        // Three plays of 2 s make 6 s, within 0.15 s.
        assertEquals(6.0, probe(mp4, "format=duration"), 0.15);
    }

    @Test
    public void failedVideoConversionLeavesOpenDisabled() throws Exception {
        Uri gif = addMedia(GIFS, "anim.gif", "image/gif", "testsrc=duration=1:size=160x120:rate=10");
        FullscreenActivity a = launch();
        a.showGif(gif);
        // The GIF is broken after it is shown, so the conversion started below reads the broken
        // data.
        Files.write(Paths.get(path(gif)), "broken".getBytes());
        a.findViewById(R.id.buttonMovie).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSave).performClick();
        Dialog creating = ShadowDialog.getLatestDialog();
        // No button becomes enabled on failure, so the test waits until no thread named "ffmpeg"
        // is alive, which is the name the FFmpegKit stub gives its thread.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ffmpeg")));
        assertFalse(creating.findViewById(R.id.dialogOpen).isEnabled());
        // The dialog stays open and turns into a failure notice with a Close button.
        assertTrue(creating.isShowing());
        assertEquals(a.getString(R.string.conversion_failed), text(creating, androidx.appcompat.R.id.alertTitle));
        assertEquals(a.getString(R.string.close), text(creating, R.id.dialogCancel));
    }

    @Test
    public void pickerListsNewestFirstAndBackCancels() throws Exception {
        Uri older = addMedia(VIDEOS, "old.mp4", "video/mp4", "testsrc=duration=1:size=64x48:rate=5");
        addMedia(VIDEOS, "new.mp4", "video/mp4", "testsrc=duration=1:size=64x48:rate=5");
        ContentValues date = new ContentValues();
        // A very early modification time makes old.mp4 sort last in a newest-first list.
        date.put(Images.Media.DATE_MODIFIED, 1000L);
        app.getContentResolver().update(older, date, null, null);
        FullscreenActivity a = launch();
        a.findViewById(R.id.newGIFBttn).performClick();
        Intent config = shadowOf(a).getNextStartedActivityForResult().intent;

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, config).setup().get();
        ListView list = picker.findViewById(R.id.videoList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new.mp4", list.getAdapter().getItem(0));
        // Position 1 is old.mp4; the picker returns its uri in the "uri" extra and finishes.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(older, shadowOf(picker).getResultIntent().getParcelableExtra("uri"));

        // A fresh picker from the same intent; pressing back returns RESULT_CANCELED.
        FilePickerActivity back = Robolectric.buildActivity(FilePickerActivity.class, config).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void trimmerKeepsSpanWithinMaximum() throws Exception {
        // No row exists for this uri; only its 60 000 ms duration is registered.
        Uri video = Uri.parse("content://media/external/video/media/9");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        Trimmer trimmer = Robolectric.buildActivity(Trimmer.class, new Intent().putExtra("uri", video)).setup().get();
        VideoTrimmer view = trimmer.findViewById(R.id.timeLine);
        // [start, end, selected] in ms. The initial span is capped at 40 000 of the 60 000 ms.
        assertArrayEquals(new int[]{0, 40000, 40000}, span(view));
        SeekBar start = (SeekBar) view.getChildAt(2), end = (SeekBar) view.getChildAt(3);
        end.setProgress(60000);
        // Moving end to 60 000 drags start up to 20 000, keeping the 40 000 maximum.
        assertArrayEquals(new int[]{20000, 60000, 40000}, span(view));
        start.setProgress(50000);
        // Moving start to 50 000 shrinks the span to 10 000 and leaves end unchanged.
        assertArrayEquals(new int[]{50000, 60000, 10000}, span(view));
        end.setProgress(30000);
        // Setting end below start pulls start down to 30 000, giving an empty span.
        assertArrayEquals(new int[]{30000, 30000, 0}, span(view));
        start.setProgress(5000);
        // Moving start back to 5000 gives a span of 25 000, which is within the maximum.
        assertArrayEquals(new int[]{5000, 30000, 25000}, span(view));
        trimmer.findViewById(R.id.btCancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(trimmer).getResultCode());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int[] span(VideoTrimmer t) {
        // Reads the trimmer's fields directly rather than its seek bars.
        return new int[]{t.startPosition, t.endPosition, t.selectedDuration};
    }
}
