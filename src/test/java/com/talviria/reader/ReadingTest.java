package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviria.reader.data.Book;
import com.talviria.reader.data.Document;
import com.talviria.reader.detail.ContentsActivity;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.ui.PageSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs: open a book from the library, read it, its table of contents, protected books. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private final AppHost host = new AppHost();

    /**
     * Each test writes its books into this folder before it opens the library.
     */
    private static File imports() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp) + "/imports");
    }

    private static String words(String prefix, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // Words are joined by single spaces with none leading: words("wave", 3) gives "wave1
            // wave2 wave3". An n of 0 gives an empty string.
            s.append(i == 1 ? "" : " ").append(prefix).append(i);
        }
        return s.toString();
    }

    /** Taps the book with the title in the library's cover grid, as a user does. */
    private Activity open(Activity library, String title) {
        GridView grid = ((LibraryActivity) library).getGrid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.fi)).getText().toString().equals(title)) {
                // getChildAt counts only the cells on screen, so the adapter position adds the
                // first visible one. A title scrolled out of view is not found and ends in the
                // AssertionError below.
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                // Returns whatever screen is current after the click, so callers check its class.
                return host.settle(3000);
            }
        }
        throw new AssertionError("no " + title + " in the grid");
    }

    /** A finger on the screen at (x0, y), moved to (x1, y) and lifted. */
    private void drag(Activity activity, float x0, float x1, float y) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so they form one gesture. The move and the lift
        // follow at 30 and 60 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x1, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        // Lets the app react to the gesture before the caller reads the label or the panel.
        host.settle(1000);
    }

    private void tap(Activity activity, float x, float y) {
        drag(activity, x, x, y);
    }

    private String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.ed)).getText().toString();
    }

    /** An imported EPUB opens from the library at its first page; taps, buttons, the seek bar and
     *  the contents move through it with the label following; opened again it comes back at the last page. */
    @Test
    public void importedBookOpensTurnsSeeksJumpsByContentsAndKeepsItsPage() throws Exception {
        // 450 + 100 + 250 words at 200 a screen: chapters start on pages 1, 4 and 5 of 6.
        Books.epub(new File(imports(), "moon.epub"), "Moon Tides", "Zora Quill", false,
                "Waves|" + words("wave", 450), "Shore|" + words("sand", 100), "Deep|" + words("deep", 250));
        Activity library = StartTest.library(host);
        Activity reader = open(library, "Moon Tides");
        assertEquals(BookActivity.class, reader.getClass());
        // The book opens with its first page drawn and its controls shown.
        Bitmap shown = ((PageSwitcher) reader.findViewById(R.id.reader_page_switcher)).getCurrentBitmap();
        Bitmap blank = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), shown.getConfig());
        blank.eraseColor(Color.WHITE);
        // The page must differ from an all-white bitmap of the same size and config.
        assertFalse(shown.sameAs(blank));
        View panel = reader.findViewById(R.id.reader_control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Page 1 of 6", label(reader));
        AppHost.screenshot(reader, new File("target/reader.png"));

        reader.findViewById(R.id.ee).performClick();
        reader.findViewById(R.id.ee).performClick();
        assertEquals("Page 3 of 6", label(reader));
        reader.findViewById(R.id.ec).performClick();
        assertEquals("Page 2 of 6", label(reader));

        // Dragging the seek bar to its fifth step jumps to page 5.
        SeekBar seek = (SeekBar) reader.findViewById(R.id.eJ);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        // The track lies between the paddings, and x is 4/5 along it. With 450 px of track, x is
        // 360 px past the track's left end.
        float x = at[0] + seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 4 / 5f;
        // The press starts one pixel inside the track's left end and at half the bar's height, so
        // it lands on the bar and not on its padding.
        drag(reader, at[0] + seek.getPaddingLeft() + 1, x, at[1] + seek.getHeight() / 2f);
        assertEquals("Page 5 of 6", label(reader));
        // The engine's page position is zero-based, so 4 is the label's page 5.
        assertEquals(4, (int) App.getLibrary().getDocument().getHost().getCurrentLocation().getPagePosition());

        // A tap on the page hides the controls, a tap on its left third turns back, the Menu key shows them again.
        View root = reader.getWindow().getDecorView();
        // Half the width at a third of the height is the middle of the page, away from the left
        // third.
        tap(reader, root.getWidth() / 2f, root.getHeight() / 3f);
        assertEquals(View.GONE, panel.getVisibility());
        // A sixth of the width lies inside the left third, so this turns back from page 5 to page
        // 4.
        tap(reader, root.getWidth() / 6f, root.getHeight() / 3f);
        // Both halves of the key press are sent, as a hardware key delivers them.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Page 4 of 6", label(reader));

        // The contents tab lists the chapters; choosing the third goes to its first page.
        ((ViewGroup) reader.findViewById(R.id.cs)).getChildAt(1).performClick();
        Activity contents = host.settle(3000);
        assertEquals(ContentsActivity.class, contents.getClass());
        ListView toc = (ListView) contents.findViewById(R.id.contents_list);
        assertEquals(3, toc.getAdapter().getCount());
        assertEquals("Deep", toc.getAdapter().getItem(2));
        // The child index equals the position only while the list starts at its first row.
        toc.performItemClick(toc.getChildAt(2), 2, toc.getItemIdAtPosition(2));
        // The same reader instance must come back, not a new one.
        assertEquals(reader, host.settle(3000));
        assertEquals("Page 5 of 6", label(reader));

        // Back in the library and opened again, the book is at that page.
        ((ViewGroup) reader.findViewById(R.id.cs)).getChildAt(0).performClick();
        library = host.settle(3000);
        assertEquals(LibraryActivity.class, library.getClass());
        // Opened again through the grid, the label must show page 5 and not page 1.
        reader = open(library, "Moon Tides");
        assertEquals("Page 5 of 6", label(reader));
    }

    /** A protected EPUB never opens: without activation the reader asks to sign in; signed in there, the
     *  engine finds no licence for the device and the reader shows the app's licence error instead of a page. */
    @Test
    public void protectedBookAsksForSignInThenShowsTheLicenceErrorInsteadOfAPage() throws Exception {
        Books.epub(new File(imports(), "locked.epub"), "Locked Tide", "Zora Quill", true, "One|" + words("lock", 50));
        Activity library = StartTest.library(host);
        Activity reader = open(library, "Locked Tide");
        assertEquals(BookActivity.class, reader.getClass());
        // The document is already in the DRM error state on opening, before any sign-in.
        assertEquals(Document.STATE_DRM_ERROR, App.getLibrary().getDocument().getState());

        // Cancelling the sign-in leaves the book for the library; tapped again, it asks again.
        frag(reader, "single_signin_dialog").getView().findViewById(R.id.aB).performClick();
        assertEquals(library, host.settle(3000));
        reader = open(library, "Locked Tide");
        View form = frag(reader, "single_signin_dialog").getView();
        ((EditText) form.findViewById(R.id.ab)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.aa)).setText("secret");
        form.findViewById(R.id.aA).performClick();
        // Polls up to 50 times at 200 ms, 10 s in all, until the alert shows a message. If none
        // appears, the assertion below compares against null.
        for (int i = 0; i < 50 && message(reader) == null; i++) {
            host.settle(200);
        }
        assertEquals(reader.getString(R.string.reader_access_denied), message(reader));
        assertEquals(Document.STATE_ACCESS_DENIED, App.getLibrary().getDocument().getState());
        // No page controls are offered while the licence error shows.
        assertEquals(View.GONE, reader.findViewById(R.id.reader_control_panel).getVisibility());
    }

    /** A password PDF asks for its password; the one typed is kept with the book and, as the engine cannot open
     *  the book with it, asked for again; Cancel leaves the book. */
    @Test
    public void passwordPdfAsksForItsPasswordKeepsTheOneTypedAndCancelLeavesTheBook() throws Exception {
        File pdf = Books.pdf(new File(imports(), "sealed.pdf"), "Sealed Maps", 2);
        // ISO-8859-1 maps each byte to one char and back unchanged, so the binary parts of the PDF
        // survive the edit.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // Adds an encryption dictionary and points the trailer at it, so the file reads as
        // password-protected. This relies on the written PDF containing "trailer <<".
        Files.write(pdf.toPath(), text.replace("trailer <<", "9 0 obj << /Filter /Standard /V 1 /R 2 >> endobj\n"
                + "trailer << /Encrypt 9 0 R").getBytes(StandardCharsets.ISO_8859_1));
        Activity library = StartTest.library(host);
        Activity reader = open(library, "Sealed Maps");
        assertEquals(reader.getString(R.string.reader_password_required), message(reader));

        button(reader, "alert_dialog", DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        DialogFragment entry = (DialogFragment) frag(reader, "simple_text_entry_dialog");
        ((EditText) entry.getDialog().findViewById(R.id.eZ)).setText("hunter2");
        button(reader, "simple_text_entry_dialog", DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);
        Book book = App.getLibrary().getCurrentBook();
        // The typed password is stored in the book's record even though it does not unlock the
        // file.
        assertEquals("hunter2", App.getLibrary().findRecordByUriString(book.getUri().toString()).getMetadata("Rentedex.pdfPassword"));
        assertEquals(Document.STATE_UNLOCK_FAILED, App.getLibrary().getDocument().getState());
        assertEquals(reader.getString(R.string.reader_password_required), message(reader));

        button(reader, "alert_dialog", DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(library, host.settle(3000));
    }

    private static View button(Activity activity, String tag, int which) {
        // Both the fragment with the tag and the button must exist for the caller's click.
        return ((AlertDialog) ((DialogFragment) frag(activity, tag)).getDialog()).getButton(which);
    }

    private static Fragment frag(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String message(Activity activity) {
        DialogFragment alert = (DialogFragment) frag(activity, "alert_dialog");
        // Null until the alert fragment exists and has built its dialog, which lets callers poll
        // on it.
        return alert == null || alert.getDialog() == null ? null
                : ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
