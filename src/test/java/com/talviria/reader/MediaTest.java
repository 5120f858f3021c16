package com.talviria.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.polites.android.GestureImageView;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.server.StandInServer;
import com.talviria.reader.server.VideoLookupHandler;
import com.talviria.reader.social.FBShareActivity;
import com.zalbelor.rmservices.RMDisplayElement;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocationRange;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: zoom an image in a book; follow a web link from a book, and play an embedded video. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final AppHost host = new AppHost();

    /** The server would hold its port for tests run in another sandbox (class loader) of the same JVM. */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Imports the book, starts the app and taps the book's cover; then a tap on the page hides the controls. */
    private BookActivity read(String title, String... chapters) throws Exception {
        // The book is always written as imports/book.epub, so each test imports exactly one book
        // of its own.
        Books.epub(new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp) + "/imports/book.epub"), title, "Zora Quill", false, chapters);
        GridView grid = StartTest.library(host).getGrid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.fi)).getText().toString().equals(title)) {
                grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                BookActivity reader = (BookActivity) host.settle(3000);
                View page = reader.findViewById(R.id.reader_page_switcher);
                // A tap at the middle, three quarters down the page, hides the reader's controls
                // before any tap on content.
                tap(reader, page.getWidth() / 2, page.getHeight() * 3 / 4, 1);
                return reader;
            }
        }
        throw new AssertionError("no " + title + " in the grid");
    }

    /** One tap or a double tap at a point of the page (the engine's frame). */
    private void tap(BookActivity reader, int x, int y, int taps) {
        int[] at = new int[2];
        reader.findViewById(R.id.reader_page_switcher).getLocationInWindow(at);
        View root = reader.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Taps are 120 ms apart and each is held 50 ms, so two taps count as a double tap.
        for (int i = 0; i < taps; i++, t += 120) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0));
        }
        host.settle(1000);
    }

    /** A tap on the right edge of the page turns it. */
    private void turnPage(BookActivity reader) {
        View page = reader.findViewById(R.id.reader_page_switcher);
        // A tap 5 px inside the right edge turns the page; the height is kept low so no link is
        // hit.
        tap(reader, page.getWidth() - 5, page.getHeight() * 3 / 4, 1);
    }

    /** Taps the first line of the current page: the link that is alone on it. */
    private Activity tapFirstLine(BookActivity reader) {
        RMDocumentHost engine = reader.mDocument.getHost();
        // This is the box of the first line between the current and end locations. Chapters here
        // put the link alone on that line.
        Rect line = engine.getRangeInfo(new RMLocationRange(engine.getCurrentLocation(), engine.getEndLocation(), engine)).getBoxRect(0);
        tap(reader, line.centerX(), line.centerY(), 1);
        return host.settle(1000);
    }

    /** A double tap on an image opens it fitted in the zoom layer with its action mode; zoom 2x, rotate; save
     *  to the gallery is hidden (the book has no licence, so no copy permission), and run as the menu runs it, it
     *  writes the image as a JPEG to Pictures/<app>/ and has the media scanner told; share likewise; Back closes it. */
    @Test
    public void doubleTappedImageOpensZoomedRotatesAndSavesAJpegToPictures() throws Exception {
        BookActivity reader = read("Tide Atlas", "Maps|Charts of the coast", "Plate|<img src=\"plate.png\" alt=\"plate\"/> The harbour");
        turnPage(reader);
        // Only the page turned to is searched, so exactly one embedded image must be on it.
        RMDisplayElement[] images = reader.mDocument.getHost().getDisplayElementsOfType(RMDisplayElement.RMDisplayElementType.RMDisplayElementEmbed);
        assertEquals(1, images.length);
        tap(reader, images[0].getBounds().centerX(), images[0].getBounds().centerY(), 2);

        Fragment zoom = reader.getSupportFragmentManager().findFragmentByTag("image_zoom_fragment");
        GestureImageView image = (GestureImageView) zoom.getView().findViewById(R.id.cu);
        assertEquals(60, image.getDrawable().getIntrinsicWidth());
        // The image is fitted to the view. For example, a 600×300 view gives min(600/60, 300/40) =
        // min(10, 7.5) = 7.5.
        float fit = Math.min(image.getWidth() / 60f, image.getHeight() / 40f);
        assertEquals(fit, scale(image.getImageMatrix()), 0.01f);
        Menu menu = reader.mImageZoomMode.getMenu();
        assertTrue(menu.findItem(R.id.dJ).isVisible());
        assertFalse(menu.findItem(R.id.dB).isVisible());
        assertFalse(menu.findItem(R.id.dM).isVisible());

        // Menu items are run directly, even hidden ones, as the menu would run them.
        menu.performIdentifierAction(R.id.dR, 0);
        assertEquals(2 * fit, scale(image.getImageMatrix()), 0.01f);
        menu.performIdentifierAction(R.id.dJ, 0);
        assertEquals(90f, image.getRotation(), 0f);
        menu.performIdentifierAction(R.id.dB, 0);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                reader.getString(R.string.eZ)).listFiles();
        assertEquals(1, saved.length);
        // Fourteen digits followed by .jpg, with nothing else in the name.
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // Every JPEG file starts with the bytes FF D8, the start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap copy = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(60, copy.getWidth());
        // The sampled pixel must stay strongly red with little blue, so the saved file holds the
        // image and not blank pixels.
        assertTrue(((copy.getPixel(5, 20) >> 16) & 0xFF) > 200 && (copy.getPixel(5, 20) & 0xFF) < 50);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast carries the saved file's URI, so the media scanner hears about the
        // new picture.
        assertEquals(Uri.fromFile(saved[0]), sent.get(sent.size() - 1).getData());

        // Share (run as the menu runs it) offers the apps taking a JPEG but Facebook's, and the app's own Facebook screen.
        IntentFilter jpegs = new IntentFilter(Intent.ACTION_SEND);
        jpegs.addDataType("image/*");
        for (String app : new String[] {"com.facebook.katana", "org.example.gallery"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            shadowOf(reader.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(reader.getPackageManager()).addIntentFilterForActivity(share, jpegs);
        }
        menu.performIdentifierAction(R.id.dM, 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.gallery", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, more.length);
        assertEquals(FBShareActivity.class.getName(), ((Intent) more[0]).getComponent().getClassName());
        // The shared image is written to the app's temporary folder before the chooser starts.
        assertTrue(new File(ExtStorageAccess.getTmpPath(), "shared_image.jpg").length() > 0);

        View root = reader.getWindow().getDecorView();
        // Back is sent as a key down and a key up through the window, so the zoom layer handles it
        // like a real Back press.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(reader, host.settle(1000));
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("image_zoom_fragment"));
    }

    private static float scale(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** A web link in a book opens the in-app browser on its URL; Close goes back to the book. A YouTube link
     *  there has its stream looked up (the MPEG-4 one, format 6, before the 3GP one listed first) and played. */
    @Test
    public void webLinkOpensTheBrowserAndYoutubeLinkPlaysTheStreamTheLookupFinds() throws Exception {
        StandInServer.start();
        for (String name : new String[] {"tide42.3gp", "tide42.mp4"}) {
            // The lookup can choose between the two files only if both exist; their contents are
            // not checked.
            Files.write(new File(VideoLookupHandler.library(), name).toPath(), new byte[] {0, 0, 0, 24});
        }
        String guide = StandInServer.BASE + "help/";
        BookActivity reader = read("Tide Links", "|<a href=\"" + guide + "\">the guide</a>",
                "|<a href=\"http://www.youtube.com/watch?v=tide42\">the film</a>");
        Activity browser = tapFirstLine(reader);
        assertEquals(ExternalLinkActivity.class, browser.getClass());
        assertEquals(guide, browser.getIntent().getDataString());
        assertEquals(guide, shadowOf((WebView) browser.findViewById(R.id.external_web)).getLastLoadedUrl());
        browser.findViewById(R.id.external_close).performClick();
        assertEquals(reader, host.settle(1000));

        turnPage(reader);
        browser = tapFirstLine(reader);
        assertEquals(ExternalLinkActivity.class, browser.getClass());
        VideoView video = (VideoView) browser.findViewById(R.id.fv);
        // The URI appears only after the lookup answers. The loop polls every 100 ms, at most 50
        // times, which is about 5 s.
        for (int i = 0; i < 50 && shadowOf(video).getVideoURIString() == null; i++) {
            host.settle(100);
        }
        assertEquals(StandInServer.BASE + "feeds/mobile/videos/tide42.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.external_video_background).getVisibility());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.external_video_progress).getVisibility());
        // Reporting the player as prepared must hide the progress view while the background stays
        // up.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, browser.findViewById(R.id.external_video_progress).getVisibility());
    }

    /** A YouTube link whose video the lookup does not know: the player closes with the app's message. */
    @Test
    public void youtubeLinkTheLookupDoesNotKnowClosesThePlayerWithAMessage() throws Exception {
        StandInServer.start();
        BookActivity reader = read("Lost Film", "|<a href=\"http://www.youtube.com/watch?v=nosuchfilm\">the film</a>");
        Activity browser = tapFirstLine(reader);
        assertEquals(ExternalLinkActivity.class, browser.getClass());
        // The failure shows up as a toast after the lookup answers, so the loop polls for it.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            host.settle(100);
        }
        assertEquals(browser.getString(R.string.external_video_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, browser.findViewById(R.id.external_video_background).getVisibility());
        // The web view must still be there after the player closes.
        assertNotNull(browser.findViewById(R.id.external_web));
    }
}
