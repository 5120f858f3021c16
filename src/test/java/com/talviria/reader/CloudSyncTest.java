/*
 * Robolectric tests of cloud sign-in and reading-position sync, driven through the app's screens
 * with AppHost. Before each test the local server is started and external storage is reported as
 * mounted; each test then launches the app, signs in on the first-start dialog and polls with
 * waitFor until a cloud login exists. The package-private static helpers take the host as an
 * argument. Because clearDataAndRestart replaces the host field, they must be handed the new host
 * after a restart. What the app sent is read back from CloudHandler's per-account positions and
 * events.
 */
package com.talviria.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.host.ShadowMountedEnvironment;
import com.talviria.reader.server.CloudHandler;
import com.talviria.reader.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: sign in to the cloud with the device's activation, refresh, and sync the reading position. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * This field is not final because clearDataAndRestart replaces it with a fresh host that has
     * no activities.
     */
    private AppHost host = new AppHost();

    @Before
    public void newProcess() throws Exception {
        StandInServer.start();
        // A test runs on a device with its storage.
        ShadowMountedEnvironment.setState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The books folder lives on external storage, in a subfolder named by the string resource
     * R.string.bp; imported books go under its "imports" folder.
     */
    static File root() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
    }

    /** Lets the app run (as the user waits) until the condition holds, at most 15 s. */
    static boolean waitFor(AppHost host, BooleanSupplier condition) {
        // The condition is checked before any settling, so one that already holds returns at once.
        // Otherwise the app runs 200 ms per round until the condition holds or the wall-clock
        // deadline 15 000 ms ahead has passed.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); host.settle(200)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    /** Signs in on the first-start screen, which offers sync, with an id and password. */
    static void signIn(AppHost host, String id, String password) {
        // The current activity must be a FragmentActivity that shows the fragment tagged
        // single_signin_dialog; without that fragment, getView is called on null.
        FragmentActivity shown = (FragmentActivity) host.current();
        View form = shown.getSupportFragmentManager().findFragmentByTag("single_signin_dialog").getView();
        ((EditText) form.findViewById(R.id.ab)).setText(id);
        ((EditText) form.findViewById(R.id.aa)).setText(password);
        form.findViewById(R.id.aA).performClick();
        // Settling here only gives the sign-in time to start; callers still wait for
        // hasCloudLogin, because the login can finish later.
        host.settle(2000);
    }

    /** Opens a book from the library grid by its title, going to the library by its tab. */
    static BookActivity openBook(AppHost host, String title) {
        LibraryActivity library = (LibraryActivity) StartTest.tab(host, host.current(), 0);
        GridView grid = (GridView) library.findViewById(R.id.bq);
        for (int i = 0; i < grid.getCount(); i++) {
            // Titles are matched by position in the activity's mData list, and each entry that
            // matches is clicked.
            if (title.equals(library.mData.get(i).getTitle())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // settle returns the activity on top after 4 s; the cast fails if no book was opened.
        return (BookActivity) host.settle(4000);
    }

    /** Turns pages forward with the control panel's next button. */
    static void turnPages(AppHost host, BookActivity reader, int pages) {
        // A MENU key-down brings up the control panel; its next button is clicked once per page.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        for (int i = 0; i < pages; i++) {
            reader.findViewById(R.id.ee).performClick();
            host.settle(300);
        }
    }

    /** From the library: the General Info tab, then its "sync now" button. */
    static void syncNow(AppHost host) {
        // Tab index 4 has to be GeneralInfoActivity, so a wrong screen fails here before any
        // click.
        assertEquals(GeneralInfoActivity.class, StartTest.tab(host, host.current(), 4).getClass());
        host.current().findViewById(R.id.eV).performClick();
        host.settle(1000);
    }

    private static int page(BookActivity reader) {
        // The page position is truncated to an int, so 4.0 compares as 4.
        return (int) reader.mDocument.getHost().getCurrentLocation().getPagePosition();
    }

    private DialogFragment alert() {
        // Returns null while no fragment tagged alert_dialog is shown; callers poll on that.
        return (DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("alert_dialog");
    }

    @Test
    public void positionReadOnOneInstallIsOfferedAfterClearingDataAndSigningInAgain() throws Exception {
        // A single chapter of 1900 words spans enough pages for four page turns.
        File epub = Books.epub(new File(root(), "imports/pohjoisen tuulet.epub"), "Sync Book", "Ann Author", false,
                "One|" + "word ".repeat(1900));
        // The bytes are kept because clearDataAndRestart deletes the books folder; the same file
        // is written back after the restart.
        byte[] book = Files.readAllBytes(epub.toPath());
        host.start(AppHost.launcherIntent());
        signIn(host, "sync-reader@example.com", "secret");
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));

        BookActivity reader = openBook(host, "Sync Book");
        turnPages(host, reader, 4);
        assertEquals(4, page(reader));
        // Leaving the reader is what triggers the upload of the position, which the next line
        // waits for on the server.
        reader.onBackPressed();
        assertTrue(waitFor(host, () -> !CloudHandler.positionsOf("sync-reader@example.com").isEmpty()));
        Map<String, String> held = CloudHandler.positionsOf("sync-reader@example.com").values().iterator().next();
        // The server keeps the position as a string under "serverLocation"; it is parsed and
        // compared exactly with 4.0.
        assertEquals(4.0, Double.parseDouble(held.get("serverLocation")), 0.0);

        clearDataAndRestart();
        Files.write(new File(root(), "imports/pohjoisen tuulet.epub").toPath(), book);
        host.start(AppHost.launcherIntent());
        signIn(host, "sync-reader@example.com", "secret");
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));
        reader = openBook(host, "Sync Book");
        // After the data is cleared, the book opens at page 0 until the offered position is
        // accepted in the alert.
        assertEquals(0, page(reader));
        assertTrue(waitFor(host, () -> alert() != null));
        ((AlertDialog) alert().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(500);
        assertEquals(4, page(reader));
    }

    @Test
    public void anEmptyPasswordShowsTheAppsErrorAndSignsNothingIn() {
        host.start(AppHost.launcherIntent());
        signIn(host, "no-password@example.com", "");
        // This assumes the error alert is already showing after signIn's 2 s settle; a null here
        // fails the test with an exception.
        TextView message = (TextView) alert().getDialog().findViewById(android.R.id.message);
        assertEquals(host.current().getString(R.string.G), message.getText().toString());
        assertEquals(0, RMUtils.getActivationCount());
        assertFalse(RentedexCloudTools.hasCloudLogin());
    }

    @Test
    public void anExpiredLoginIsRenewedBeforeAnUploadAndSyncCanBeSignedOutAndEnabledAgain() throws Exception {
        host.start(AppHost.launcherIntent());
        signIn(host, "refresh-reader@example.com", "secret");
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));
        // Two hours later: the token (an hour's) has run out.
        File token = new File(RentedexCloudTools.findLoginTokenFile());
        // The token file is named by a millisecond time plus ".tkn". Renaming it to now minus 7
        // 200 000 ms, for example 1 000 007 200 000.tkn becoming 1 000 000 000 000.tkn, makes the
        // stored token count as two hours old.
        assertTrue(token.renameTo(new File(token.getParentFile(), (System.currentTimeMillis() - 7200000L) + ".tkn")));
        String expired = RentedexCloudTools.readLoginToken().getAccessToken();

        syncNow(host);
        // The server records an event only after the upload, so waiting for one also waits for the
        // renewal that comes before it.
        assertTrue(waitFor(host, () -> !CloudHandler.eventsOf("refresh-reader@example.com").isEmpty()));
        String renewed = RentedexCloudTools.readLoginToken().getAccessToken();
        assertNotEquals(expired, renewed);
        assertFalse(RentedexCloudTools.readLoginToken().isExpired());

        // General Info: "sign out of sync" drops the login, "enable" signs in again with the activation.
        host.current().findViewById(R.id.cz).performClick();
        // Sign-out is checked right after the click, with no settling, so it has to take effect
        // synchronously.
        assertFalse(RentedexCloudTools.hasCloudLogin());
        host.current().findViewById(R.id.cD).performClick();
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));
        // Enabling sync again signs in afresh, so the access token differs from the renewed one.
        assertNotEquals(renewed, RentedexCloudTools.readLoginToken().getAccessToken());
    }

    /** Clear data, as in the system's app settings: the process ends, the app's files go, the app starts anew. */
    private void clearDataAndRestart() {
        // Finishing the top activity repeatedly empties the host's stack; the loop relies on
        // finish removing the activity from host.current().
        while (host.current() != null) {
            host.current().finish();
        }
        App app = (App) RuntimeEnvironment.getApplication();
        app.onTerminate();
        // Each preferences file is cleared through its editor as well as deleted, because
        // SharedPreferences objects the process already loaded keep their values in memory; commit
        // writes synchronously.
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        // list() returns null when shared_prefs does not exist, which is treated as no files.
        for (String name : prefs == null ? new String[0] : prefs) {
            app.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        delete(app.getDataDir());
        delete(root());
        // Prefs holds its preferences in a static field, which would survive the restart. It is
        // reset by name, so renaming that field breaks this reflection.
        ReflectionHelpers.setStaticField(Prefs.class, "sharedPrefs", null);
        // Calling onCreate on the same Application object again plays the part of a new process
        // start.
        app.onCreate();
        host = new AppHost();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children are deleted first, because File.delete fails on a directory that is not empty;
        // listFiles returns null for a plain file or a missing path.
        for (File c : children == null ? new File[0] : children) delete(c);
        f.delete();
    }
}
