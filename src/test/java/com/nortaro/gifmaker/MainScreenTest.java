/*
 * Exercises FullscreenActivity, the main screen, under Robolectric: its grid of recent GIFs read
 * from the gallery, sharing and deleting the GIF shown, the start-up dialogs and splash ad driven
 * by a launch counter in default SharedPreferences, and purchases that remove the banner. Each
 * test gets MediaStoreProvider under the media authority, granted storage permissions and a paused
 * AsyncTask executor. Gallery reads therefore finish only when settle runs the executor and then
 * the main looper. GIFs are inserted straight through the content resolver, using bytes made once
 * by ffmpeg. setPrefs fixes the counter, the premium flag and the last ad time before a launch.
 */
package com.nortaro.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.leanback.widget.HorizontalGridView;

import com.android.billingclient.api.Purchase;
import com.nortaro.gifmaker.search.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import host.MediaStoreProvider;

/** The main screen: start, recent GIFs, share, delete, start-up rules, ads and premium. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * Static, so ffmpeg runs once for the class rather than once per test, and every inserted GIF
     * reuses these bytes.
     */
    private static byte[] gif;
    /**
     * Queued AsyncTask work waits here until settle runs it.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(executor);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Needs ffmpeg on the PATH, and a nonzero exit code fails setUp. The lavfi testsrc input
        // makes a 64x48 clip at 10 frames per second for one second, which is 10 frames.
        if (gif == null) {
            File file = File.createTempFile("recent", ".gif");
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "testsrc=size=64x48:rate=10:duration=1", file.getPath()).inheritIO().start();
            assertEquals(0, ffmpeg.waitFor());
            gif = Files.readAllBytes(file.toPath());
        }
    }

    /** A GIF saved in the device's gallery, modified at the given time (seconds). */
    private Uri addGif(String name, long modified) throws Exception {
        // Creates the row under DCIM/GifCreator, writes the bytes through the returned URI, and
        // sets DATE_MODIFIED last with a separate update.
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/GifCreator/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(gif);
        }
        ContentValues date = new ContentValues();
        date.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        resolver.update(uri, date, null, null);
        return uri;
    }

    private void settle() {
        // Runs the background work once, then the callbacks it posted to the main thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FullscreenActivity launch() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * commit writes before it returns, so the activity built next reads these values.
     */
    private void setPrefs(int downloads, boolean premium, long blockTime) {
        prefs.edit().putInt("downloads", downloads).putBoolean("premium", premium).putLong("blockTime", blockTime).commit();
    }

    /**
     * The state is placed in the JSON without quotes, so it is read as a number.
     */
    private static Purchase purchase(String state, boolean acknowledged) throws Exception {
        return new Purchase("{\"purchaseToken\":\"token\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    @Test
    public void startListsRecentGifsNewestFirstAndShowsTheTappedOne() throws Exception {
        // The times are epoch seconds. The later time must come first in gifUris.
        Uri older = addGif("older.gif", 1_600_000_000L);
        Uri newer = addGif("newer.gif", 1_700_000_000L);
        FullscreenActivity activity = launch();
        assertEquals(List.of(newer, older), activity.gifUris);
        // One launch raises the counter from 0 to 1.
        assertEquals(1, prefs.getInt("downloads", 0));
        HorizontalGridView grid = activity.findViewById(R.id.gridView);
        // Measures and lays out the grid at 480 by 110 so that its item views exist; child 1 holds
        // the older GIF.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 110);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        // The tap makes the older GIF current and shows the movie and delete buttons.
        assertEquals(older, activity.currentUri);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonMovie).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());

        // The Recent GIFs button collapses the grid, and a second press expands it again.
        View container = activity.findViewById(R.id.gridContainer);
        int fullHeight = container.getLayoutParams().height;
        activity.findViewById(R.id.recentText).performClick();
        // 400 ms of looper time lets the collapse finish before the height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, container.getLayoutParams().height);
        activity.findViewById(R.id.recentText).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(fullHeight, container.getLayoutParams().height);
    }

    @Test
    public void noGifsCollapsesTheGrid() {
        FullscreenActivity activity = launch();
        // With an empty gallery, the grid has collapsed after 400 ms, the toggle shows the expand
        // label, and share stays hidden because no GIF is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, activity.findViewById(R.id.gridContainer).getLayoutParams().height);
        assertEquals(app.getString(R.string.exp_recent_gifs), ((Button) activity.findViewById(R.id.recentText)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonShare).getVisibility());
    }

    @Test
    public void recentGifsAreReloadedAfterTheSearchScreen() throws Exception {
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        settle();
        controller.get().findViewById(R.id.buttonSearch).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        Uri saved = addGif("saved.gif", 1_700_000_000L);
        // Pausing and resuming after the search screen makes the activity read the gallery again.
        controller.pause().resume();
        // The gallery is read off the main thread; the grid's list changes only back on it.
        executor.runAll();
        // After only the executor has run, the adapter is still empty.
        assertEquals(0, controller.get().gifAdapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(saved), controller.get().gifUris);
    }

    @Test
    public void shareSendsTheCurrentGifWithTheStoreLink() throws Exception {
        Uri uri = addGif("share.gif", 1_700_000_000L);
        FullscreenActivity activity = launch();
        // showGif makes the GIF current without a tap on the grid.
        activity.showGif(uri);
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Besides the GIF stream, the text extra carries the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details"));
    }

    @Test
    public void deleteRemovesTheGifOnlyWhenConfirmed() throws Exception {
        addGif("keep.gif", 1_600_000_000L);
        Uri gone = addGif("gone.gif", 1_700_000_000L);
        FullscreenActivity activity = launch();
        activity.showGif(gone);

        activity.findViewById(R.id.buttonDelete).performClick();
        // Cancelling keeps both GIFs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.gifUris.size());

        confirmDelete(activity);
        // After confirmation, one GIF remains, the delete button hides, and the gallery holds one
        // row.
        assertEquals(1, activity.gifUris.size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    /** Another app's store, which refuses to delete its GIFs. */
    public static class RefusingStore extends MediaStoreProvider {
        /**
         * Every delete throws SecurityException, and the test expects the screen to keep the GIF
         * when this happens.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new SecurityException("Read only");
        }
    }

    /**
     * Presses delete and then the positive button, and idles so that the removal reaches the list.
     */
    private static void confirmDelete(FullscreenActivity activity) {
        activity.findViewById(R.id.buttonDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingASharedGifRemovesOnlyItsOwnEntry() throws Exception {
        Uri newer = addGif("newer.gif", 1_700_000_000L);
        Uri shared = addGif("shared.gif", 1_600_000_000L);
        // Launching with ACTION_SEND makes the shared URI the current GIF, so the confirmed delete
        // removes only that entry and leaves newer.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/gif").putExtra(Intent.EXTRA_STREAM, shared);
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, send).setup();
        settle();
        FullscreenActivity activity = controller.get();
        confirmDelete(activity);
        assertEquals(List.of(newer), activity.gifUris);

        // A GIF whose provider refuses the delete stays, and so do its buttons.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "other.gif");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Download/");
        // A second provider under the authority other. The id of the inserted row is appended to
        // its table URI to address that row.
        Uri table = Uri.parse("content://other/external/images/media");
        Uri other = ContentUris.withAppendedId(table, ContentUris.parseId(
                Robolectric.setupContentProvider(RefusingStore.class, "other").insert(table, values)));
        // newIntent hands the other provider's URI to the running activity, which makes it the
        // current GIF.
        controller.newIntent(new Intent(send).putExtra(Intent.EXTRA_STREAM, other));
        confirmDelete(activity);
        assertEquals(List.of(newer), activity.gifUris);
        // The refused delete leaves the list unchanged and the delete button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
    }

    @Test
    public void startupDialogsFollowTheUsageCount() {
        // A stored count of 4 becomes 5 at launch, and the rate dialog appears.
        setPrefs(4, false, 0);
        launch();
        assertEquals(app.getString(R.string.rate_gif_maker), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(5, prefs.getInt("downloads", 0));

        // The premium offer at 11: "no thanks" is remembered, and then the offer is not shown again.
        ShadowAlertDialog.reset();
        // A count of 11 brings the premium offer.
        setPrefs(11, false, 0);
        launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tired), shadowOf(offer).getTitle());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button stores inviteshown, and the next launch with the same count shows no
        // dialog.
        assertTrue(prefs.getBoolean("inviteshown", false));
        ShadowAlertDialog.reset();
        setPrefs(11, false, 0);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "Maybe later" and Ok set the count back to 5; Ok finds no store here, so nothing is bought.
        prefs.edit().putBoolean("inviteshown", false).commit();
        setPrefs(11, false, 0);
        launch();
        // The neutral button sets the count back to 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, prefs.getInt("downloads", 0));
        setPrefs(11, false, 0);
        launch();
        // The positive button also sets it to 5. No billing service is reachable here, so an error
        // toast appears and premium stays false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, prefs.getInt("downloads", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertFalse(prefs.getBoolean("premium", false));

        // No offer for premium users; their count is capped at 500.
        ShadowAlertDialog.reset();
        setPrefs(11, true, 0);
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A premium user's count of 700 is cut to 500 at launch.
        setPrefs(700, true, 0);
        launch();
        assertEquals(500, prefs.getInt("downloads", 0));
    }

    @Test
    public void splashAdShowsOnlyPastTwoLaunchesAndOutsideTheCooldown() {
        // A count of 2 becomes 3 at launch, which shows the splash ad here; showing it stores the
        // current time in blockTime.
        setPrefs(2, false, 0);
        long before = System.currentTimeMillis();
        FullscreenActivity activity = launch();
        assertTrue(prefs.getLong("blockTime", 0) >= before);
        // The launch sets the static App.interstitialAd, and the banner container gets one child.
        assertNotNull(App.interstitialAd);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildCount());

        long now = System.currentTimeMillis();
        // The cooldown, as these asserts trace it: with usageCount 5, three minutes is too soon
        // and five minutes is over; with 9, three minutes is over and one minute is not.
        activity.usageCount = 5;
        prefs.edit().putLong("blockTime", now - 3 * 60 * 1000).commit();
        assertFalse(activity.isAdCooldownOver());
        prefs.edit().putLong("blockTime", now - 5 * 60 * 1000).commit();
        assertTrue(activity.isAdCooldownOver());
        activity.usageCount = 9;
        prefs.edit().putLong("blockTime", now - 3 * 60 * 1000).commit();
        assertTrue(activity.isAdCooldownOver());
        prefs.edit().putLong("blockTime", now - 60 * 1000).commit();
        assertFalse(activity.isAdCooldownOver());

        // Launches 1 and 4 show no splash ad, and neither does a launch inside the cooldown.
        for (int count : new int[]{1, 4}) {
            // Counts 1 and 4 become 2 and 5 at launch, neither of which shows the ad, so blockTime
            // stays 0.
            setPrefs(count, false, 0);
            launch();
            assertEquals(0, prefs.getLong("blockTime", 0));
        }
        // A count of 6 with a block time one minute old falls inside the cooldown, so blockTime
        // keeps its value.
        setPrefs(6, false, now - 60 * 1000);
        launch();
        assertEquals(now - 60 * 1000, prefs.getLong("blockTime", 0));
    }

    @Test
    public void purchaseStatesDecidePremiumAndTheBanner() throws Exception {
        FullscreenActivity activity = launch();
        ViewGroup ads = activity.findViewById(R.id.adViewContainer);
        assertEquals(1, ads.getChildCount());

        // A purchase state of 4 gives the pending toast and no premium.
        activity.handlePurchase(purchase("4", false));
        assertEquals("purchase_pending", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("premium", false));

        // State 0 sets premium, and after idling the banner container is empty.
        activity.handlePurchase(purchase("0", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("premium", false));
        assertEquals(0, ads.getChildCount());

        // An empty purchase whose state reads as 0 gives the unknown-status toast and clears the
        // premium flag set just before.
        activity.handlePurchase(new Purchase("{}", "signature") {
            @Override
            public int getPurchaseState() {
                return 0;
            }
        });
        assertEquals("Purchase Status Unknown", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("premium", false));
    }

    @Test
    public void bannerIsRemovedOnResumeOncePremium() {
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        settle();
        ViewGroup ads = controller.get().findViewById(R.id.adViewContainer);
        assertEquals(1, ads.getChildCount());
        // Premium is set while the screen is running. Resuming removes the banner, and a new
        // launch adds none.
        prefs.edit().putBoolean("premium", true).commit();
        controller.pause().resume();
        assertEquals(0, ads.getChildCount());
        assertEquals(0, ((ViewGroup) launch().findViewById(R.id.adViewContainer)).getChildCount());
    }
}
