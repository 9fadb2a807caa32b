/*
 * Drives the GIF search screens under Robolectric: the home list of trending tags, the result list
 * with its row of suggestions, and the dialog that a tapped result opens with save, open and share
 * buttons. Background work goes to a paused executor, so nothing runs until settle drains it and
 * then the main looper. This lets a test press buttons in the middle of a download. Gallery rows
 * go to MediaStoreProvider under the media authority. Saved files land in external storage, and
 * the tests list that folder directly.
 */
package app.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortaro.gifmaker.R;
import com.nortaro.gifmaker.search.activity.MainActivity;
import com.nortaro.gifmaker.search.activity.SearchActivity;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.network.ApiClient;
import com.tenor.android.core.widget.adapter.ListRVAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaStoreProvider;
import model.Suggestion;

/** Web GIF search: trending tags, results, suggestions, and the result dialog's save and shares. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Holds queued AsyncTask work until runAll is called; setUp installs it as the AsyncTask
     * executor.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Registers MediaStoreProvider under the media authority, so the app's gallery inserts and
        // the save test's query both reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A device keeps its public folders (DCIM) inside external storage, where FileProvider looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Runs the queued server calls and downloads, then what they hand to the main thread. */
    private void settle() {
        // Repeats the drain because callbacks on the main thread can queue more background work,
        // such as a search result that starts a download, and a single pass would leave that work
        // waiting.
        for (int i = 0; i < 3; i++) {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts SearchActivity with the query in the KEY_QUERY extra, as a tapped trending tag does,
     * then waits for the results.
     */
    private SearchActivity open(String query) {
        Intent intent = new Intent().putExtra("KEY_QUERY", query);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.gs_rv_list);
    }

    /**
     * Reads ids from the adapter's data rather than from the views, so rows that are not laid out
     * still count; the cast expects every entry to be a Result.
     */
    private static List<String> resultIds(SearchActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Object result : ((ListRVAdapter<?, ?, ?>) list(activity).getAdapter()).getList()) {
            ids.add(((Result) result).getId());
        }
        return ids;
    }

    /**
     * The suggestion row is the list's child 0, and its own RecyclerView holds Suggestion items,
     * read here in adapter order.
     */
    private static List<String> suggestions(SearchActivity activity) {
        RecyclerView row = list(activity).getChildAt(0).findViewById(R.id.gspv_rv_pivotlist);
        List<String> texts = new ArrayList<>();
        for (Object suggestion : ((ListRVAdapter<?, ?, ?>) row.getAdapter()).getList()) {
            texts.add(((Suggestion) suggestion).getText());
        }
        return texts;
    }

    /**
     * Sets the text, then fires the search action, as the keyboard's search key would.
     */
    private static void submit(Activity activity, String query) {
        EditText box = activity.findViewById(R.id.gs_et_search);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFromTrendingTagAndSuggestion() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The trending tags arrive only after the background call settles; the test expects 14 of
        // them, with colorful first.
        settle();
        RecyclerView tags = list(home);
        assertEquals(14, tags.getAdapter().getItemCount());
        TextView name = tags.getChildAt(0).findViewById(R.id.it_tv_name);
        assertEquals("colorful", name.getText().toString());

        // A blank query opens nothing.
        submit(home, "  ");
        assertNull(shadowOf(home).getNextStartedActivity());
        tags.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("colorful", intent.getStringExtra("KEY_QUERY"));

        // Robolectric only records the started intent, so the test builds SearchActivity from that
        // intent itself.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        assertEquals(Arrays.asList("fractal", "testsrc", "bars"), resultIds(search));
        // Three results give four children, because child 0 is the suggestion row.
        assertEquals(4, list(search).getChildCount());
        assertEquals("test", suggestions(search).get(0));

        RecyclerView row = list(search).getChildAt(0).findViewById(R.id.gspv_rv_pivotlist);
        // Tapping the first suggestion copies its text into the search box and runs a new search,
        // which narrows the results to two.
        row.getChildAt(0).performClick();
        settle();
        assertEquals("test", ((TextView) search.findViewById(R.id.gs_et_search)).getText().toString());
        assertEquals(Arrays.asList("testsrc", "bars"), resultIds(search));

        // A query that matches nothing leaves one child: the no_results view.
        submit(search, "zebra");
        settle();
        assertEquals(1, list(search).getChildCount());
        assertEquals(R.id.no_results, list(search).getChildAt(0).getId());
    }

    @Test
    public void resultDialogSavesOpensAndShares() throws Exception {
        // Child 1 is the first result. Opening its dialog is expected to raise the share count for
        // sunset by one.
        SearchActivity search = open("sunset");
        list(search).getChildAt(1).performClick();
        assertEquals(1, ApiClient.getShareCount("sunset"));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Saving downloads the GIF into DCIM/GifCreator. Its bytes must equal the file named
        // sunset.gif in the folder given by the gifmaker.catalogue system property.
        dialog.findViewById(R.id.botonGuardar).performClick();
        settle();
        assertEquals("GIF saved", ((TextView) dialog.findViewById(R.id.confirmTxt)).getText().toString());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "GifCreator").listFiles();
        assertEquals(1, saved.length);
        File source = new File(System.getProperty("gifmaker.catalogue"), "sunset.gif");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved[0].toPath()));
        // Saving starts no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
        // The saved GIF is in the gallery that the main screen lists.
        try (Cursor gallery = search.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{saved[0].getAbsolutePath()}, null)) {
            // Exactly one gallery row has the saved file's path in its DATA column.
            assertEquals(1, gallery.getCount());
        }

        // Once the file is saved, the same button opens it: a VIEW intent with a content URI whose
        // path ends with the file name.
        dialog.findViewById(R.id.botonGuardar).performClick();
        Intent view = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith(saved[0].getName()));

        // Buttons and expected packages are paired by index. The last pair has null, which is the
        // general share with no package set.
        int[] buttons = {R.id.botonWhatsapp, R.id.botonFacebook, R.id.botonTwitter, R.id.botonMessenger, R.id.botonMas};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.twitter.android", "com.facebook.orca", null};
        for (int i = 0; i < buttons.length; i++) {
            // No settle happens between these presses, so each chooser must start at once from the
            // file already saved.
            dialog.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(search).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // A new dialog downloads again on its first share, then shares.
        list(search).getChildAt(1).performClick();
        assertEquals(2, ApiClient.getShareCount("sunset"));
        ShadowDialog.getLatestDialog().findViewById(R.id.botonWhatsapp).performClick();
        // The first share on the new dialog waits for its download, so its chooser appears only
        // after settle.
        settle();
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void resultDialogReportsAFailedDownloadAndIgnoresTapsWhileDownloading() throws Exception {
        SearchActivity search = open("sunset");
        // A plain file where the GifCreator folder should be: the download cannot be written.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GifCreator");
        folder.getParentFile().mkdirs();
        // createNewFile must succeed, which proves the path was free; the folder cannot be made
        // there now.
        assertTrue(folder.createNewFile());
        list(search).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.botonWhatsapp).performClick();
        settle();
        // The failure is shown in the dialog, and no chooser is started.
        assertEquals("Download failed", ((TextView) dialog.findViewById(R.id.confirmTxt)).getText().toString());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A second button pressed while the download runs starts nothing more.
        assertTrue(folder.delete());
        list(search).getChildAt(1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Save and a share are pressed back to back before any settle. Only the save runs, which
        // gives one file and no chooser.
        dialog.findViewById(R.id.botonGuardar).performClick();
        dialog.findViewById(R.id.botonWhatsapp).performClick();
        settle();
        assertEquals("GIF saved", ((TextView) dialog.findViewById(R.id.confirmTxt)).getText().toString());
        assertEquals(1, folder.listFiles().length);
        assertNull(shadowOf(search).getNextStartedActivity());

        // A result that came without media is listed, and a tap on it opens nothing.
        @SuppressWarnings("unchecked")
        ListRVAdapter<?, Result, ?> results = (ListRVAdapter<?, Result, ?>) list(search).getAdapter();
        // After the looper idles, the test expects this result with no media at child 1.
        results.insert(Arrays.asList(new Result("bare", new ArrayList<>(), false, "#000000")), false);
        shadowOf(Looper.getMainLooper()).idle();
        list(search).getChildAt(1).performClick();
        // The tap neither counts a share for bare nor opens a new dialog, so the latest dialog is
        // still the earlier one.
        assertEquals(0, ApiClient.getShareCount("bare"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void queryWordsRankResultsAndSuggestRelatedTags() {
        // Any word matching a tag (case aside) finds a GIF; more matching words rank it higher.
        SearchActivity search = open("TV pattern Test");
        assertEquals(Arrays.asList("testsrc", "bars", "life"), resultIds(search));
        // Tags of the found GIFs, most shared first, without the query's words.
        assertEquals(Arrays.asList("colorful", "counter", "bars", "life", "cells", "green"), suggestions(search));

        // Submitting an empty query from the search screen leaves the same three results.
        submit(search, "");
        settle();
        assertEquals(Arrays.asList("testsrc", "bars", "life"), resultIds(search));
        // A new screen for calm finds only sunset.
        assertEquals(Arrays.asList("sunset"), resultIds(open("calm")));
    }
}
