/*
 * Robolectric tests that drive the reader app through AppHost with clicks, menu calls and dialog
 * buttons, then read the resulting screens. The shared library() step writes an EPUB and a PDF
 * into the import folder, starts the app from the launcher and switches the library to its list.
 * openInfo or generalInfo then move on to a book's Info screen or the general Info tab. After each
 * action, host.settle lets the next screen come up and returns it. Dialogs are found by fragment
 * tag: "edit_meta_dialog" for metadata edits and "alert_dialog" for messages.
 */
package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.talviria.reader.detail.InfoActivity;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.host.ShadowMountedEnvironment;
import com.talviria.reader.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: book info, metadata and loan return; General Info tab and its Facebook section; error screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own AppHost and no host
     * state carries over between tests.
     */
    private final AppHost host = new AppHost();

    @Test
    public void infoShowsTheBooksOwnMetadataAndAnEditedTitleReachesTheLibrary() throws Exception {
        // The title and author checked here are the ones library() wrote into moon.epub.
        Activity info = openInfo(library(), "Moon Tides");
        assertEquals("Moon Tides", text(info, R.id.info_title));
        assertEquals("Zora Quill", text(info, R.id.info_author));
        assertEquals("Test Press", text(info, R.id.info_publisher));
        assertEquals("EPUB", text(info, R.id.info_format));

        // Field bS holds the title, as the check after the save shows; reset false means the text
        // is typed rather than reset.
        edit(info, R.id.bS, "Tides of the Moon", false);
        assertEquals("Tides of the Moon", text(info, R.id.info_title));
        // A second edit, of the publisher alone, keeps the edited title.
        edit(info, R.id.bR, "Moon Press", false);
        assertEquals("Moon Press", text(info, R.id.info_publisher));
        assertEquals("Tides of the Moon", text(info, R.id.info_title));
        // Closing Info and settling returns the library; rowTitles joins the row titles with '|',
        // so contains matches any one title.
        info.findViewById(R.id.info_close).performClick();
        assertTrue(rowTitles(host.settle(3000)).contains("Tides of the Moon"));
    }

    @Test
    public void resetAndAnEmptyTitleBringBackTheBooksOwnTitle() throws Exception {
        Activity info = openInfo(library(), "Moon Tides");
        edit(info, R.id.bS, "Tides of the Moon", false);
        // Reset clears the override and refills the field with the book's own title.
        assertEquals("Moon Tides", edit(info, R.id.bS, null, true));
        assertEquals("Moon Tides", text(info, R.id.info_title));

        // An empty title is stored as an empty override, which counts as none: the book's own title shows.
        edit(info, R.id.bS, "", false);
        assertEquals("Moon Tides", text(info, R.id.info_title));
        info.findViewById(R.id.info_close).performClick();
        String titles = rowTitles(host.settle(3000));
        // The joined titles are the failure message, so a failing run shows every row.
        assertTrue(titles, titles.contains("Moon Tides") && !titles.contains("Tides of the Moon"));
    }

    @Test
    public void loanReturnFromTheReaderShowsTheRefusalOnce() throws Exception {
        Activity library = library();
        ListView list = (ListView) library.findViewById(android.R.id.list);
        // rowOf throws an AssertionError listing the rows when the title is missing; clicking the
        // row itself, not its bX button, opens the reader.
        int row = rowOf(list, "Moon Tides");
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Activity reader = host.settle(5000);
        assertEquals(BookActivity.class, reader.getClass());

        // Tab bar of the reader's control panel, whose fourth child leads to Info.
        ViewGroup tabs = (ViewGroup) reader.findViewById(R.id.cs);
        tabs.getChildAt(3).performClick(); // the control panel's info tab (ControlPanel.TAB_NOTES)
        Activity info = host.settle(3000);
        assertEquals(InfoActivity.class, info.getClass());
        View returnButton = info.findViewById(R.id.info_return);
        assertEquals(View.VISIBLE, returnButton.getVisibility());

        returnButton.performClick();
        // The engine stand-in refuses; the refusal must end the retries (no request left pending).
        for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // At most 50 tasks are run, so a return that keeps rescheduling itself ends the loop
            // and fails the idle check below instead of looping forever.
            ShadowLooper.runMainLooperOneTask();
        }
        assertTrue("a refused return keeps retrying", shadowOf(Looper.getMainLooper()).isIdle());
        // alertMessage asserts the alert fragment exists before reading its message.
        assertEquals(info.getString(R.string.info_return_failed), alertMessage(host.settle(2000)));
    }

    @Test
    public void generalInfoTabShowsTheVersionAndOpensHelpAndEula() throws Exception {
        Activity general = generalInfo(library());
        // The field's actual text is the failure message.
        assertTrue(text(general, R.id.ae), text(general, R.id.ae).contains("version 1.0"));

        general.findViewById(R.id.cO).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(general.getString(R.string.help_url), help.getDataString());
        host.settle(2000);

        general.findViewById(R.id.cL).performClick();
        host.settle(2000);
        // The EULA web view fB is looked up inside container ck.
        WebView eula = (WebView) general.findViewById(R.id.ck).findViewById(R.id.fB);
        assertEquals(general.getString(R.string.ch), shadowOf(eula).getLastLoadedUrl());

        // The "About us" link opens its page, which the server answers.
        TextView aboutUs = (TextView) general.findViewById(R.id.af);
        ((Spanned) aboutUs.getText()).getSpans(0, aboutUs.length(), URLSpan.class)[0].onClick(aboutUs);
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The server starts only after the link's intent has been captured, and finally stops it
        // even when the assertion fails, so its port is not left held.
        StandInServer.start();
        try {
            assertEquals(200, ((HttpURLConnection) new URL(about.getDataString()).openConnection()).getResponseCode());
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void facebookDeactivateClearsTheSession() throws Exception {
        // The SDK keeps the first Application it saw in a static; each test has a new one.
        ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
        // A user who connected Facebook before: the SDK's token cache holds a valid token.
        Bundle token = new Bundle();
        // The cache entry needs a token, an expiry one hour ahead (3600000 ms) so it counts as
        // valid, a refresh date and a source.
        TokenCachingStrategy.putToken(token, "fb-token");
        TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000L));
        TokenCachingStrategy.putLastRefreshDate(token, new Date());
        TokenCachingStrategy.putSource(token, AccessTokenSource.WEB_VIEW);
        // Saved through the SDK's SharedPreferences cache, where the app looks for an earlier
        // connection.
        new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);

        Activity general = generalInfo(library());
        View section = general.findViewById(R.id.bZ);
        assertEquals(View.VISIBLE, section.getVisibility());
        // Deactivate must hide the section, close the active session and empty the token cache;
        // the three checks below cover each of these.
        general.findViewById(R.id.ca).performClick();
        assertEquals(View.GONE, section.getVisibility());
        assertNull(Session.getActiveSession());
        assertFalse(TokenCachingStrategy.hasTokenInformation(
                new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).load()));
    }

    @Test
    public void withoutStorageTheErrorScreenShowsItsMessage() {
        // The storage state is set before the launch, so tab 0 lands on the error screen instead
        // of the library.
        ShadowMountedEnvironment.setState(Environment.MEDIA_REMOVED);
        Activity shown = StartTest.tab(host, host.start(AppHost.launcherIntent()), 0);
        assertEquals(ErrorActivity.class, shown.getClass());
        assertEquals(shown.getString(R.string.er), alertMessage(shown));
    }

    // ---- the user's steps

    /** Two books copied to the import folder; the app started from the launcher, its library opened and shown as a list. */
    private Activity library() throws Exception {
        // Books live under the folder named by string bp on external storage; files in its
        // imports/ folder enter the library when the app starts.
        File root = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
        Books.epub(new File(root, "imports/moon.epub"), "Moon Tides", "Zora Quill", false, "One|Waves rise.");
        Books.pdf(new File(root, "imports/maps.pdf"), "Maps of Home", 2);
        Activity library = StartTest.library(host);
        ((LibraryActivity) library).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.dF)));
        host.settle(2000);
        return library;
    }

    private Activity openInfo(Activity library, String title) {
        ListView list = (ListView) library.findViewById(android.R.id.list);
        // Button bX inside the row opens Info; a click on the row itself opens the reader instead.
        list.getChildAt(rowOf(list, title)).findViewById(R.id.bX).performClick();
        Activity info = host.settle(3000);
        assertEquals(InfoActivity.class, info.getClass());
        return info;
    }

    private Activity generalInfo(Activity library) {
        // Tab 4 is the general Info tab; the assertion catches a changed tab order.
        Activity general = StartTest.tab(host, library, 4);
        assertEquals(GeneralInfoActivity.class, general.getClass());
        return general;
    }

    /** Edit, type the text into the field (or press Reset), Save; returns the field as it was when saved. */
    private String edit(Activity info, int fieldId, String text, boolean reset) {
        // Each call opens a new edit dialog, so successive edits start from the stored values.
        info.findViewById(R.id.info_edit).performClick();
        host.settle(1500);
        DialogFragment edit = (DialogFragment) ((FragmentActivity) info).getSupportFragmentManager()
                .findFragmentByTag("edit_meta_dialog");
        AlertDialog dialog = (AlertDialog) edit.getDialog();
        TextView field = (TextView) dialog.findViewById(fieldId);
        if (reset) {
            // Reset (aG) refills the field itself, so the test does not type anything.
            dialog.findViewById(R.id.aG).performClick();
        } else {
            field.setText(text);
        }
        // Read before Save, because the dialog may be gone once the positive button is clicked.
        String saved = field.getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the saved metadata reach the Info screen before the caller reads it.
        host.settle(1500);
        return saved;
    }

    // ---- reading the screen

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rowOf(ListView list, String title) {
        // Only the rows that currently have views are scanned, so a row scrolled off the list is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.fi)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title + " in " + rowTitles(list));
    }

    private static String rowTitles(Activity library) {
        return rowTitles((ListView) library.findViewById(android.R.id.list));
    }

    private static String rowTitles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title is followed by '|', trailing one included, e.g. "Maps of Home|Moon
            // Tides|".
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.fi)).getText()).append('|');
        }
        return titles.toString();
    }

    private static String alertMessage(Activity activity) {
        DialogFragment alert = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("alert_dialog");
        assertNotNull("no alert shown", alert);
        // The message is read from the dialog's standard android.R.id.message view.
        return ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
