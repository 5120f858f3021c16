package com.talviria.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.talviria.reader.data.Book;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.social.FBShareActivity;
import com.talviria.reader.transfer.FileShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: Wi-Fi transfer from a browser; sharing a zoomed image to Facebook. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private final AppHost host = new AppHost();
    /** The browser's cookies, in the order the server set them. */
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    /**
     * Set from the screen's address and ending in "/". browse appends paths to it.
     */
    private String base;

    /** What the browser got back. */
    private static final class Page {
        int code;
        String location, type;
        byte[] body;

        /** The body as a browser reads it: in the charset the page declares, UTF-8 where it declares none. */
        String text() {
            // The body is first decoded as ISO-8859-1, one char per byte, so the charset
            // declaration can be found before the real charset is known.
            Matcher charset = Pattern.compile("charset=\"?([\\w-]+)").matcher(new String(body, StandardCharsets.ISO_8859_1));
            // Charset.forName throws for a name the JVM does not know.
            return new String(body, charset.find() ? java.nio.charset.Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
        }
    }

    private static File root() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
    }

    private static Book byTitle(String title) {
        // Null when no book has that title. On duplicate titles the first match wins.
        return App.getLibrary().getBooks().stream().filter(b -> title.equals(b.getTitle())).findFirst().orElse(null);
    }

    /**
     * Starts the app with two books on a device whose Wi-Fi address is 127.0.0.1, and opens the
     * transfer screen from the library's menu; returns the password the screen shows.
     */
    private String openTransferScreen() throws Exception {
        // The space in this file name is needed by the percent-encoded download below.
        Books.epub(new File(root(), "imports/moon tides.epub"), "Moon Tides", "Ada Quill", false, "One|Waves rise.");
        // The non-ASCII title checks that pages are decoded in their declared charset.
        Books.epub(new File(root(), "imports/garden.epub"), "A Year in Härmä", "Milo Brandt", false, "One|Seeds grow.");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The shown address is this machine's loopback, so the test's HTTP client reaches the
        // server the screen starts.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        LibraryActivity library = StartTest.library(host);

        // Built into a fresh MenuBuilder so the items can be searched by title.
        MenuBuilder menu = new MenuBuilder(library);
        library.onCreateOptionsMenu(menu);
        MenuItem transfer = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Wi-Fi transfer".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                transfer = menu.getItem(i);
            }
        }
        library.onOptionsItemSelected(transfer);
        Activity shown = host.settle(2000);
        assertEquals(FileShareActivity.class, shown.getClass());
        String screen = ((TextView) ((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1)).getText().toString();
        // Group 1 is the base URL with its trailing slash. Group 2 is the password of exactly four
        // word characters after "Password: ".
        Matcher m = Pattern.compile("(http://127\\.0\\.0\\.1:8080/)\\s+Password: (\\w{4})").matcher(screen);
        assertTrue(screen, m.find());
        base = m.group(1);
        return m.group(2);
    }

    /** Sends a request as a browser would, while the device's main thread keeps running. */
    private Page browse(String path, String contentType, byte[] form) throws Exception {
        FutureTask<Page> task = new FutureTask<Page>(() -> {
            // base ends in "/" and paths start with one, so the path's first char is dropped:
            // "/login" becomes base + "login".
            HttpURLConnection c = (HttpURLConnection) new URL(base + path.substring(1)).openConnection();
            // Redirects are not followed, so a 302 and its Location header reach the test.
            c.setInstanceFollowRedirects(false);
            c.setReadTimeout(20000);
            if (!cookies.isEmpty()) {
                // Cookies go back in the order they were set, joined as "a=1; b=2".
                c.setRequestProperty("Cookie", cookies.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("; ")));
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form);
                }
            }
            Page page = new Page();
            page.code = c.getResponseCode();
            page.location = c.getHeaderField("Location");
            page.type = c.getContentType();
            List<String> set = c.getHeaderFields().get("Set-Cookie");
            for (String s : set == null ? List.<String>of() : set) {
                // The name runs up to the first '=' and the value up to the first ';', so "sort=2;
                // Path=/" stores sort as "2". Each Set-Cookie header must contain '='.
                cookies.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1).split(";")[0]);
            }
            // For error codes the body is on the error stream, not the input stream.
            try (InputStream in = page.code < 400 ? c.getInputStream() : c.getErrorStream()) {
                page.body = in.readAllBytes();
            }
            return page;
        });
        // The request runs on its own thread while this loop idles the main looper. The main
        // looper runs only when the test idles it, so anything the app posts to its main thread
        // while answering still runs.
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // An exception thrown by the request arrives wrapped in ExecutionException.
        return task.get();
    }

    private Page logIn(String password) throws Exception {
        // The password is sent without URL-encoding, which four word characters do not need.
        return browse("/login", "application/x-www-form-urlencoded",
                ("password=" + password).getBytes(StandardCharsets.US_ASCII));
    }

    @After
    public void closeTransferScreen() {
        Activity shown = host.current();
        if (shown instanceof FileShareActivity) {
            shown.finish();
            host.settle(100);
        }
    }

    /** The screen shows address and password; only that password opens the list, sorted and downloadable. */
    @Test
    public void browserLogsInWithTheShownPasswordThenListsSortsAndDownloadsBooks() throws Exception {
        String password = openTransferScreen();

        // Without the session a browser only gets the sign-in form, and a wrong password is refused.
        Page page = browse("/", null, null);
        assertTrue(page.text().contains("action=\"/login\""));
        assertFalse(page.text().contains("Moon Tides"));
        // Any four-character password other than the shown one.
        page = logIn(password.equals("AAAA") ? "BBBB" : "AAAA");
        assertEquals(401, page.code);
        // A refused login sets no cookie at all.
        assertTrue(cookies.isEmpty());

        // The password is taken in any case, as typed from the screen.
        page = logIn(password.toLowerCase());
        // The lowercase form is accepted, and the browser is sent to "/" with an "id" session
        // cookie.
        assertEquals(302, page.code);
        assertEquals("/", page.location);
        assertTrue(cookies.containsKey("id"));

        // Sorted by title at first; by author ("Ada Quill" before "Milo Brandt") once chosen, kept in a cookie.
        String list = browse("/", null, null).text();
        // The check for > 0 also excludes -1, which means the title is missing.
        assertTrue(list.indexOf("A Year in Härmä") > 0 && list.indexOf("A Year in Härmä") < list.indexOf("Moon Tides"));
        browse("/sortByAuthor", null, null);
        // The chosen order is kept in the "sort" cookie, which goes with every later request.
        assertEquals("2", cookies.get("sort"));
        list = browse("/", null, null).text();
        assertTrue(list.indexOf("Moon Tides") > 0 && list.indexOf("Moon Tides") < list.indexOf("A Year in Härmä"));

        File moon = new File(byTitle("Moon Tides").getPath2());
        assertTrue(list.contains("href=\"/file/" + moon.getName() + "\""));
        // A name with a space comes percent-encoded, as a browser sends the link.
        page = browse("/file/" + moon.getName().replace(" ", "%20"), null, null);
        assertEquals(200, page.code);
        assertEquals("application/epub+zip", page.type);
        assertArrayEquals(Files.readAllBytes(moon.toPath()), page.body);

        // Nothing outside the library folder is served.
        Files.write(new File(root(), "private.txt").toPath(), "mine".getBytes(StandardCharsets.US_ASCII));
        // A ".." path to a file beside the library folder must give 404.
        assertEquals(404, browse("/file/../private.txt", null, null).code);
        // Books without a cover of their own link to the default cover.
        page = browse("/img/DefaultCover.png", null, null);
        assertEquals("image/png", page.type);
        // The body must decode as an image.
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(page.body, 0, page.body.length));
    }

    /** From the browser one book is deleted and an uploaded EPUB joins the library; the screen stops the server. */
    @Test
    public void browserDeletesABookAndUploadsAnEpubThatJoinsTheLibrary() throws Exception {
        String password = openTransferScreen();
        logIn(password);
        Book moon = byTitle("Moon Tides");
        File moonFile = new File(moon.getPath2());

        // A GET with the book's id deletes the book and returns the list page.
        Page page = browse("/delete/" + moon.getId(), null, null);
        assertFalse(page.text().contains("Moon Tides"));
        assertNull(byTitle("Moon Tides"));
        // The file's removal is checked only after the main thread has run again.
        host.settle(200);
        assertFalse(moonFile.exists());

        // The form of upload.html, as a browser sends it.
        File owls = Books.epub(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Owls.EPUB"),
                "Owls at Dusk", "Bea Lind", false, "One|Hoo.");
        // Each part opens with "--" and the boundary, and its headers end with an empty line. The
        // closing boundary adds a trailing "--".
        String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Owls.EPUB\"\r\n"
                + "Content-Type: application/epub+zip\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        // The EPUB lies in the cache dir, outside the library, and its name has an upper-case
        // extension.
        form.write(Files.readAllBytes(owls.toPath()));
        form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        // Posted to "/", the same address as the list.
        page = browse("/", "multipart/form-data; boundary=" + boundary, form.toByteArray());
        assertEquals(200, page.code);
        assertTrue(page.text().contains("Owls at Dusk"));
        Book uploaded = byTitle("Owls at Dusk");
        assertEquals("Bea Lind", uploaded.getAuthor());
        // The stored file must hold the uploaded bytes unchanged.
        assertArrayEquals(Files.readAllBytes(owls.toPath()), Files.readAllBytes(new File(uploaded.getPath2()).toPath()));
        assertTrue(uploaded.getPath2().startsWith(new File(root(), "library").getPath()));

        // Back to the library: the server is gone and the library shows the upload.
        ((ViewGroup) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)
                .performClick();
        LibraryActivity library = (LibraryActivity) host.settle(2000);
        // The grid must show every book the library holds, the upload included.
        assertEquals(App.getLibrary().getBooks().size(), library.getGrid().getAdapter().getCount());
        // After leaving the screen no server listens, so the connection is refused.
        assertTrue(assertThrows(ExecutionException.class, () -> browse("/", null, null)).getCause()
                instanceof ConnectException);
    }

    /** Sharing a zoomed image from the reader offers the Facebook share screen, which gets that image. */
    @Test
    public void sharingAZoomedImageReachesTheFacebookShareScreenWithThatImage() throws Exception {
        Books.epub(new File(root(), "imports/moon.epub"), "Moon Tides", "Ada Quill", false, "One|Waves rise.");
        // Another app on the device takes shared images.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Share");
        // An ACTION_SEND for images must resolve to some activity on the device.
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/*");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, images);
        LibraryActivity library = StartTest.library(host);
        // The first cell holds the only book imported.
        library.getGrid().performItemClick(library.getGrid().getChildAt(0), 0, 0);
        BookActivity reader = (BookActivity) host.settle(4000);

        // The zoom layer and its actions, as the reader opens them for an image on the page.
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // Checked later at the centre pixel with a tolerance of 12 on red and green, so small
        // colour changes on the way still pass.
        image.eraseColor(Color.rgb(200, 30, 40));
        ImageZoomActionModeCallback zoomActions = new ImageZoomActionModeCallback(reader, reader.mDocument);
        reader.showImageZoomFragment(true, image, null);
        ActionMode mode = reader.startActionMode(zoomActions);
        host.settle(300);
        // The item is shown only with a licence that allows copying (Document.canCopy); the stand-in
        // engine opens no licensed book, so the item's action is taken directly.
        zoomActions.onActionItemClicked(mode, mode.getMenu().findItem(R.id.dM));

        // Sharing starts a chooser, and its initial intents carry the Facebook share screen.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent facebook = null;
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            // The last intent naming FBShareActivity is kept. If none names it, facebook stays
            // null.
            if (FBShareActivity.class.getName().equals(((Intent) p).getComponent().getClassName())) {
                facebook = (Intent) p;
            }
        }
        // The Facebook intent is started directly, not through the chooser.
        Activity shown = host.start(facebook);
        assertEquals(FBShareActivity.class, shown.getClass());
        Bitmap got = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.fb_share_image)).getDrawable()).getBitmap();
        assertEquals(60, got.getWidth());
        assertEquals(40, got.getHeight());
        // (30, 20) is the centre of the 60×40 bitmap.
        int pixel = got.getPixel(30, 20);
        assertTrue(Math.abs(Color.red(pixel) - 200) < 12 && Math.abs(Color.green(pixel) - 30) < 12);

        // Cancel comes back to the reader.
        shown.findViewById(R.id.fb_share_cancel).performClick();
        assertEquals(BookActivity.class, host.settle(1000).getClass());
    }
}
