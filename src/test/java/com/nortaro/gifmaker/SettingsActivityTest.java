/*
 * Checks SettingsActivity through default SharedPreferences. The quality row opens a list dialog
 * whose choice is stored as an int and shown in the row text. The start-in-search row toggles a
 * flag that FullscreenActivity reads at its next start. Each link row opens its address with a
 * VIEW intent. Premium comes only from a handled purchase, not from the upgrade button alone.
 */
package com.nortaro.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.nortaro.gifmaker.search.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: quality, start in search, the links, and the premium upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * These are the same default preferences the activities read and write, so values persist from
     * one activity to the next.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void qualityDialogStoresTheChoiceAndShowsIt() {
        SettingsActivity activity = open();
        TextView text = activity.findViewById(R.id.qltytxt);
        // With no stored quality, the row shows Medium. Indexes 0, 1 and 2 appear as Low, Medium
        // and High.
        assertEquals("GIF quality (Medium)", text.getText().toString());
        activity.findViewById(R.id.qualitypref).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes the item's view, position and id, as a tap on the High entry would; the choice is
        // stored and the row text changes at once.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, prefs.getInt("quality", 1));
        assertEquals("GIF quality (High)", text.getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(0, prefs.getInt("quality", 1));
        assertEquals("GIF quality (Low)", text.getText().toString());
    }

    @Test
    public void startInSearchOpensTheSearchHomeAtTheNextStart() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.opensearch).performClick();
        // One click checks the box and stores the flag.
        assertTrue(((CheckBox) activity.findViewById(R.id.searchcheck)).isChecked());
        assertTrue(prefs.getBoolean("startsearch", false));
        // With the permission granted, a new FullscreenActivity starts the search home,
        // MainActivity, immediately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second click turns the flag off again.
        activity.findViewById(R.id.opensearch).performClick();
        assertFalse(prefs.getBoolean("startsearch", true));
    }

    @Test
    public void linksOpenTheirPages() {
        SettingsActivity activity = open();
        int[] rows = {R.id.policypref, R.id.helppref, R.id.ratepref, R.id.treasurewheelpref, R.id.gpspref, R.id.mydownpref};
        // Paired by index with the rows above: web pages for the first two, store pages for the
        // rest.
        String[] urls = {"https://policy.example/privacy", "https://help.example/video", "market://details?id=com.example.gifmaker",
                "market://details?id=com.example.treasurewheel", "market://details?id=com.example.gpsemulator",
                "market://details?id=com.example.mydownloader"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
    }

    @Test
    public void upgradeFindsNoStoreAndOnlyAPurchaseMakesPremium() throws Exception {
        SettingsActivity activity = open();
        activity.findViewById(R.id.upgradepref).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No store is reachable here, so upgrading shows an error toast and premium stays false.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error"));
        assertFalse(prefs.getBoolean("premium", false));

        // A purchased and acknowledged purchase sets premium and hides the upgrade row, including
        // in a newly opened activity.
        activity.handlePurchase(new Purchase("{\"purchaseToken\":\"t\",\"purchaseState\":0,\"acknowledged\":true}", "s"));
        assertTrue(prefs.getBoolean("premium", false));
        assertEquals(View.GONE, activity.findViewById(R.id.upgradepref).getVisibility());
        assertEquals(View.GONE, open().findViewById(R.id.upgradepref).getVisibility());
    }
}
