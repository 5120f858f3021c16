package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.talviria.reader.data.Book;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.server.BookStoreHandler;
import com.talviria.reader.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: the Get Books (store) and Entitlement pages, incoming links, download by URL, ACSM fulfilment and
 * OPDS links. The web view does not load pages under Robolectric: a page is fetched from the stand-in server and
 * its links are handed to the app's own WebViewClient, as the web view does when the user taps one.
 */
@RunWith(RobolectricTestRunner.class)
public class GetBooksTest {
    private static final String SCHEME = "talviriareader://";
    private final AppHost host = new AppHost();

    @Before
    public void shelf() throws Exception {
        StandInServer.start();
        Books.epub(new File(BookStoreHandler.shelf(), "alice.epub"), "Alice", "Carroll", false, "One|Down the hole");
        Books.pdf(new File(BookStoreHandler.shelf(), "bob.pdf"), "Bob", 3);
    }

    /** The store, the app's home, loads its page; its download link puts the book in the library and "Read now" opens it. */
    @Test
    public void storePageDownloadLinkAddsTheBookAndReadNowOpensIt() throws Exception {
        Activity store = host.start(AppHost.launcherIntent());
        WebView web = store.findViewById(R.id.fA);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(store.getString(R.string.fk), page);

        assertTrue(tap(web, link(page, SCHEME + "download/", "alice.epub")));
        until(() -> message() != null);
        assertEquals(store.getString(R.string.dp), message());
        assertTrue(titles().contains("Alice"));
        // the download's progress dialog can't be dismissed by the user
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        assertFalse(shadowOf(progress).isCancelable());

        readNowOpens("Alice");
    }

    /** The Entitlement tab's page; its ACSM link on a device without activation asks to authorize. */
    @Test
    public void entitlementPageAcsmLinkWithoutActivationAsksForAuthorization() throws Exception {
        Activity library = host.start(AppHost.launcherIntent());
        int before = App.getLibrary().getBooks().size();
        Activity shown = StartTest.tab(host, library, 3); // Purchases (EntitlementActivity)
        assertTrue(shown instanceof EntitlementActivity);
        WebView web = shown.findViewById(R.id.fA);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(library.getString(R.string.eo), page);

        assertTrue(tap(web, link(page, SCHEME + "fulfill/", "alice.acsm")));
        until(() -> message() != null);
        assertEquals(library.getString(R.string.hs), message());
        assertEquals(before, App.getLibrary().getBooks().size());
    }

    /** The store page's OPDS link acquires its book; its plain file link goes to the web view's download. */
    @Test
    public void storePageOpdsAndFileLinksAcquireTheirBooks() throws Exception {
        Activity library = host.start(AppHost.launcherIntent());
        NextActivitySelector.openGetBooksForced(library, library);
        WebView web = host.settle(3000).findViewById(R.id.fA);
        String page = shadowOf(web).getLastLoadedUrl();

        assertTrue(tap(web, link(page, SCHEME + "opds/callback/", "bob.pdf")));
        until(() -> message() != null);
        assertEquals(library.getString(R.string.dp), message());
        assertTrue(titles().contains("Bob"));

        String file = link(page, StandInServer.BASE + "books/", "alice.epub");
        assertFalse(tap(web, file)); // the web view loads it, finds a download and tells its listener
        URLConnection c = new URL(file).openConnection();
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", null, c.getContentType(), c.getContentLengthLong());
        until(() -> titles().contains("Alice"));
        assertTrue(titles().contains("Alice"));
    }

    /** A store page that fails to load shows the error panel; offline, Retry shows the offline panel; online, it reloads. */
    @Test
    public void storeLoadErrorShowsThePanelAndRetryReloadsWhenOnline() throws Exception {
        Activity store = host.start(AppHost.launcherIntent());
        WebView web = store.findViewById(R.id.fA);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED",
                shadowOf(web).getLastLoadedUrl());
        assertTrue(store.findViewById(R.id.dV).isShown());
        assertTrue(store.findViewById(R.id.dW).isShown());
        assertEquals(store.getString(R.string.hw), ((TextView) store.findViewById(R.id.dW)).getText().toString());
        assertEquals("net::ERR_CONNECTION_REFUSED", ((TextView) store.findViewById(R.id.dV)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        store.findViewById(R.id.aF).performClick(); // Retry
        assertEquals(store.getString(R.string.hy), ((TextView) store.findViewById(R.id.dW)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        int reloads = shadowOf(web).getReloadInvocations();
        store.findViewById(R.id.aF).performClick();
        assertFalse(store.findViewById(R.id.dV).isShown());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    /** A download deep link (a book address without extension) from another app, then a search link opens the book. */
    @Test
    public void downloadDeepLinkThenSearchLinkOpensTheBook() throws Exception {
        host.start(AppHost.launcherIntent());
        host.start(view(SCHEME + "download/" + StandInServer.BASE + "books/alice"));
        until(() -> message() != null);
        assertTrue(host.current() instanceof DownloadActivity);
        assertEquals(host.current().getString(R.string.dq), message());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Done"
        until(() -> host.current() instanceof LibraryActivity);
        assertTrue(titles().contains("Alice"));

        host.start(view(SCHEME + "search?title=Alice"));
        assertTrue(host.current() instanceof BookActivity);
        assertEquals("Alice", App.getLibrary().getCurrentBook().getTitle());
    }

    /** The "default" link (from another app) reopens the screen last open, here Get Books. */
    @Test
    public void defaultLinkReopensTheLastScreen() throws Exception {
        Activity library = host.start(AppHost.launcherIntent());
        NextActivitySelector.openGetBooksForced(library, library);
        Activity store = host.settle(3000);
        Activity shown = host.start(view(SCHEME + "open/default"));
        assertTrue(shown instanceof GetBooksActivity && shown != store);
    }

    /** A VIEW of a book's http URL downloads it; "Read now" opens it. */
    @Test
    public void viewOfHttpBookUrlDownloadsAndReadNowOpensIt() throws Exception {
        host.start(AppHost.launcherIntent());
        host.start(view(StandInServer.BASE + "books/alice.epub"));
        until(() -> message() != null);
        assertTrue(titles().contains("Alice"));
        readNowOpens("Alice");
    }

    /** Error paths: an unreachable book URL, a book the server does not have and an OPDS entry that cannot be read show the app's errors. */
    @Test
    public void unreachableBookAndMissingOpdsEntryShowErrors() throws Exception {
        host.start(AppHost.launcherIntent());
        int before = App.getLibrary().getBooks().size();
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        host.start(view("http://127.0.0.1:" + closedPort + "/gone.epub"));
        until(() -> message() != null);
        assertEquals(host.current().getString(R.string.dw) + " ", message());

        // The server has no such book: its "not found" page is not taken for the book.
        host.start(view(StandInServer.BASE + "books/gone.epub"));
        until(() -> message() != null);
        assertEquals(host.current().getString(R.string.dw) + " ", message());

        host.start(view(SCHEME + "opds/callback/" + StandInServer.BASE + "opds/missing.epub"));
        until(() -> message() != null);
        assertEquals(host.current().getString(R.string.hM), message());
        assertEquals(before, App.getLibrary().getBooks().size());
    }

    /** An .acsm link asks an unauthorized device to sign in; once signed in, the refused fulfilment shows. */
    @Test
    public void acsmLinkSignsInThenShowsTheFulfilmentRefusal() throws Exception {
        host.start(AppHost.launcherIntent());
        host.start(view(StandInServer.BASE + "books/alice.acsm"));
        until(() -> fragment("single_signin_dialog") != null);
        View form = fragment("single_signin_dialog").getView();
        ((EditText) form.findViewById(R.id.ab)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.aa)).setText("secret");
        form.findViewById(R.id.aA).performClick();
        until(() -> message() != null);
        assertTrue(host.current() instanceof DownloadActivity);
        assertEquals(host.current().getString(R.string.dw) + " ", message());
        assertFalse(titles().contains("Alice"));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Hands a link to the page's WebViewClient as the web view does on a tap; true = the app took it. */
    private static boolean tap(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The link of the page (fetched from its server) that starts with prefix and ends with end. */
    private static String link(String page, String prefix, String end) throws Exception {
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        while (m.find()) {
            if (m.group(1).startsWith(prefix) && m.group(1).endsWith(end)) {
                return m.group(1);
            }
        }
        throw new AssertionError("no link " + prefix + "…" + end + " on " + page);
    }

    /** Lets the app run (its clock going on) until done or 10 s. */
    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            host.settle(100);
        }
    }

    private Fragment fragment(String tag) {
        Activity a = host.current();
        return a == null ? null : ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Takes the download message's "Read now": the reader opens with the downloaded book. */
    private void readNowOpens(String title) throws Exception {
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> host.current() instanceof BookActivity);
        assertTrue(host.current() instanceof BookActivity);
        assertEquals(title, App.getLibrary().getCurrentBook().getTitle());
    }

    private AlertDialog alert() {
        DialogFragment f = (DialogFragment) fragment("alert_dialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private String message() {
        AlertDialog d = alert();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static List<String> titles() {
        List<String> t = new ArrayList<>();
        for (Book b : App.getLibrary().getBooks()) {
            t.add(b.getTitle());
        }
        return t;
    }
}
