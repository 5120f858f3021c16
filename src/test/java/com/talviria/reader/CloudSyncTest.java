package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.server.CloudHandler;
import com.talviria.reader.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs J26 (cloud sign-in with the device's activation) and J27 (reading-position sync). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private AppHost host = new AppHost();

    @Before
    public void server() throws Exception {
        StandInServer.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    static File root() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
    }

    /** Signs in on the first-start screen (which offers sync) with an id and password. */
    static Activity signIn(AppHost host, String id, String password) {
        FragmentActivity shown = (FragmentActivity) host.current();
        View form = shown.getSupportFragmentManager().findFragmentByTag("single_signin_dialog").getView();
        ((EditText) form.findViewById(R.id.ab)).setText(id);
        ((EditText) form.findViewById(R.id.aa)).setText(password);
        form.findViewById(R.id.aA).performClick();
        return host.settle(4000);
    }

    /** Lets the app run (as the user waits) until the condition holds, at most 15 s. */
    static boolean waitFor(AppHost host, java.util.function.BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); host.settle(200)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    /** Opens the first book of the library grid. */
    static BookActivity openBook(AppHost host) {
        GridView grid = (GridView) host.current().findViewById(R.id.bq);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return (BookActivity) host.settle(4000);
    }

    /** Opens a book from the library grid by its title. */
    static BookActivity openBook(AppHost host, String title) {
        LibraryActivity library = (LibraryActivity) host.current();
        GridView grid = (GridView) library.findViewById(R.id.bq);
        for (int i = 0; i < grid.getCount(); i++) {
            if (title.equals(library.mData.get(i).getTitle())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        return (BookActivity) host.settle(4000);
    }

    /** Turns pages with the control panel's next button. */
    static void turnPages(AppHost host, BookActivity reader, int pages) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        for (int i = 0; i < pages; i++) {
            reader.findViewById(R.id.ee).performClick();
            host.settle(300);
            System.out.println("XX page " + reader.mDocument.getHost().getCurrentLocation().getPagePosition() + " of " + reader.mDocument.getHost().getPageCount() + " access " + reader.canAccessDocument() + " shown " + host.current() + " doc " + reader.mDocument);
        }
        host.settle(2000);
    }

    @Test
    public void positionReadOnOneInstallIsOfferedAfterClearingDataAndSigningInAgain() throws Exception {
        String book = "word ".repeat(1900);
        byte[] bytes = java.nio.file.Files.readAllBytes(
                Books.epub(new File(root(), "imports/sync.epub"), "Sync Book", "Ann Author", false, "One|" + book).toPath());
        host.start(AppHost.launcherIntent());
        com.talviria.reader.helper.Log.setEnabled(true);
        Activity a = signIn(host, "sync-reader@example.com", "secret");
        System.out.println("XX after signin " + a + " count " + com.talviria.reader.helper.RMUtils.getActivationCount());
        for (File f : new File(root(), ".adept").listFiles()) System.out.println("XX adept " + f);
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));

        BookActivity reader = openBook(host, "Sync Book");
        turnPages(host, reader, 4);
        assertEquals(4, (int) reader.mDocument.getHost().getCurrentLocation().getPagePosition());
        reader.onBackPressed();
        waitFor(host, () -> !CloudHandler.positionsOf("sync-reader@example.com").isEmpty());
        Map<String, Map<String, String>> held = CloudHandler.positionsOf("sync-reader@example.com");
        System.out.println("XX held " + held);
        assertEquals(1, held.size());
        assertEquals(4.0, Double.parseDouble(held.values().iterator().next().get("serverLocation")), 0.5);

        clearDataAndRestart();
        java.nio.file.Files.write(new File(root(), "imports/sync.epub").toPath(), bytes);
        host.start(AppHost.launcherIntent());
        signIn(host, "sync-reader@example.com", "secret");
        assertTrue(waitFor(host, RentedexCloudTools::hasCloudLogin));
        reader = openBook(host, "Sync Book");
        assertEquals(0, (int) reader.mDocument.getHost().getCurrentLocation().getPagePosition());
        assertTrue(waitFor(host, () -> reader0(host) != null));
        AlertDialog offer = (AlertDialog) reader0(host).getDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        assertEquals(4, (int) reader.mDocument.getHost().getCurrentLocation().getPagePosition());
    }

    private static DialogFragment reader0(AppHost host) {
        return (DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("alert_dialog");
    }

    /** Clear data, as in the system's app settings: the process ends, the app's files go, the app starts anew. */
    private void clearDataAndRestart() throws Exception {
        while (host.current() != null) {
            host.current().finish();
        }
        App app = (App) RuntimeEnvironment.getApplication();
        app.onTerminate();
        File prefs = new File(app.getDataDir(), "shared_prefs");
        for (String name : prefs.list() == null ? new String[0] : prefs.list()) {
            app.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        delete(app.getDataDir());
        delete(root());
        app.onCreate();
        host = new AppHost();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }
}
