/*
 * Drives the reader through bookmarks with notes, highlights, the selection hover and in-book
 * search, checking the results on the screen and in the library's stored data. Each test builds
 * the same two-chapter book with openSkyBook, and opens it from the library grid unless the app
 * starts straight in the reader. longPress must come before selectedWord or any hover button,
 * because it leaves the selection that they read. One test ends the app and starts it again in the
 * same JVM, so static caches are cleared through newProcess before, after and during that test.
 */
package com.talviria.reader;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talviria.reader.data.Bookmark;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.detail.BookmarksActivity;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.host.RealTabShadows;
import com.talviria.reader.settings.EPUBSettingsActivity;
import com.talviria.reader.utils.DisplayUtils;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocationRange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: bookmarks, notes and highlights, text selection, search in a book. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {
    /**
     * Not final, because the restart in the first test replaces it with a fresh AppHost.
     */
    private AppHost host = new AppHost();

    @Before
    @After
    public void newProcess() throws Exception {
        // Clears the static singletons and Android's shared-preferences cache. Values written in
        // one test, or before a restart, must then be read back from storage instead of from
        // memory.
        ReflectionHelpers.setStaticField(BookSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(Prefs.class, "sharedPrefs", null);
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    /** 420 star words, "comet", 79 dust words: pages 1-3; then a chapter with "comet" on page 4. */
    private BookActivity openSkyBook() throws Exception {
        // The book goes into the imports folder under external storage, named by the R.string.bp
        // resource, where the library picks it up on start.
        File imports = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp) + "/imports");
        Books.epub(new File(imports, "sky.epub"), "Sky Notes", "Ada Vell", false,
                "Dawn|" + words("star", 420) + " comet " + words("dust", 79), "Night|" + words("moon", 50) + " comet");
        // StartTest.library returns whatever activity the app first shows, which open turns into
        // the reader.
        return open(StartTest.library(host));
    }

    /**
     * Only the grid's visible children are searched, so the book must be in a cell that is laid
     * out. A missing title fails the test with an AssertionError.
     */
    private BookActivity open(Activity shown) {
        if (shown instanceof BookActivity) {
            return (BookActivity) shown;
        }
        GridView grid = ((LibraryActivity) shown).getGrid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A cell is matched by the exact text of its title view, "Sky Notes".
            if (((TextView) cell.findViewById(R.id.fi)).getText().toString().equals("Sky Notes")) {
                grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                return (BookActivity) host.settle(3000);
            }
        }
        throw new AssertionError("the book is not in the library");
    }

    /**
     * Numbers words from 1, with single spaces and no leading space. For example, words("star", 3)
     * gives "star1 star2 star3", so every word in the book is distinct.
     */
    private static String words(String prefix, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            s.append(i == 1 ? "" : " ").append(prefix).append(i);
        }
        return s.toString();
    }

    /**
     * The reader's page label, read by the tests as text such as "Page 3 of 4".
     */
    private static String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.ed)).getText().toString();
    }

    /** A long press on the page at its middle, as a finger does: down, held, up. */
    private View longPress(BookActivity reader) {
        View page = reader.findViewById(R.id.reader_page_switcher);
        // The point is the page's horizontal middle, one third of the way down. selectedWord
        // checks the selection against the same point.
        float x = page.getWidth() / 2f, y = page.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second between down and up gives the view time to treat the press as a
        // long press. The up event reuses the down time t, so both events belong to one gesture.
        host.settle(1000);
        page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.settle(500);
        // The hover must be visible, otherwise the press selected nothing. Callers use the
        // returned hover to reach its buttons.
        View hover = reader.findViewById(R.id.reader_selection_hover);
        assertEquals(View.VISIBLE, hover.getVisibility());
        return hover;
    }

    /** The selection after a long press: a single word, whose box on the page holds the pressed point. */
    private static String selectedWord(BookActivity reader) {
        // Asks the document engine for the boxes and text of the current selection range.
        RMDocumentHost engine = App.getLibrary().getDocument().getHost();
        RMLocationRange range = new RMLocationRange(reader.getSelectionStart(), reader.getSelectionEnd(), engine);
        Rect[] boxes = engine.getRangeRects(range);
        View page = reader.findViewById(R.id.reader_page_switcher);
        // The engine's boxes are offset from the view by the full-screen margin, so the pressed
        // point is shifted back by it. With a 480 x 800 page and an inset of 20, the point checked
        // is (220, 246).
        int inset = DisplayUtils.getFullScreenMargin();
        assertEquals(1, boxes.length);
        assertTrue(boxes[0].contains((int) (page.getWidth() / 2f) - inset, (int) (page.getHeight() / 3f) - inset));
        String word = engine.getTextInRange(range).trim();
        // The assertion message is the word itself, so a failure shows what was selected.
        assertFalse(word, word.contains(" "));
        return word;
    }

    /** Types the note into the bookmark dialog and presses its OK button. */
    private void confirmNote(BookActivity reader, String note) {
        // Lets the dialog appear before it is looked up by its fragment tag.
        host.settle(500);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) reader).getSupportFragmentManager()
                .findFragmentByTag("bookmark_dialog");
        assertNotNull(dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.dZ)).setText(note);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Gives the bookmark time to be stored and the page time to be redrawn before the caller
        // checks for a highlight.
        host.settle(1000);
    }

    private ListView bookmarksList(BookActivity reader) {
        // The menu key is sent only when the control panel is hidden, so the click below always
        // finds the panel's tabs shown.
        if (!reader.mControlPanel.isShowing()) {
            reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        ((ViewGroup) reader.findViewById(R.id.cs)).getChildAt(2).performClick();
        // The third tab must open BookmarksActivity, otherwise the test fails here.
        Activity list = host.settle(3000);
        assertEquals(BookmarksActivity.class, list.getClass());
        return (ListView) list.findViewById(R.id.bookmarks_list);
    }

    /** A word long-pressed on page 3 is bookmarked with a note and highlighted; after the app is
     *  started again the bookmarks tab lists it with its note, and tapping it goes back to page 3. */
    @Test
    public void bookmarkWithNoteOnPage3IsHighlightedKeptAndJumpsBack() throws Exception {
        // Opening the book shows page 1, so two clicks must land on page 3, as the next assertion
        // checks.
        BookActivity reader = openSkyBook();
        reader.findViewById(R.id.ee).performClick();
        reader.findViewById(R.id.ee).performClick();
        assertEquals("Page 3 of 4", label(reader));
        longPress(reader).findViewById(R.id.dY).performClick();
        confirmNote(reader, "see the comet");
        assertTrue(showsHighlight(reader));

        // The app ends and starts again; the book reopens, the reader goes back to page 1.
        while (host.current() != null) {
            host.current().finish();
            host.settle(100);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onTerminate();
        newProcess();
        app.onCreate();
        // The old host still refers to the finished activities, so a new one is made.
        host = new AppHost();
        reader = open(StartTest.library(host));
        reader.findViewById(R.id.ec).performClick();
        reader.findViewById(R.id.ec).performClick();
        // The reopened book is expected to start on page 1, so the jump below is what brings it
        // back to page 3.
        assertEquals("Page 1 of 4", label(reader));

        ListView list = bookmarksList(reader);
        // Exactly one bookmark survives the restart, and its note ends the text shown in its row.
        assertEquals(1, list.getAdapter().getCount());
        Bookmark bookmark = (Bookmark) list.getAdapter().getItem(0);
        assertEquals("see the comet", bookmark.notes);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.bookmark_item_details)).getText().toString()
                .endsWith("see the comet"));
        // The tap returns to the same reader instance and shows page 3 with the highlight drawn.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(reader, host.settle(3000));
        assertEquals("Page 3 of 4", label(reader));
        assertTrue(showsHighlight(reader));
    }

    /** The Highlight button marks the pressed word, and stores it, without asking; the Bookmark button with the note
     *  left empty stores a bookmark without a note, listed with its date only; a long tap in the list deletes one. */
    @Test
    public void highlightButtonAndEmptyNoteStoreBookmarksThatCanBeDeleted() throws Exception {
        BookActivity reader = openSkyBook();
        // Makes sure no highlight is there before the button is pressed, so the later check proves
        // the button drew it.
        assertFalse(showsHighlight(reader));
        View hover = longPress(reader);
        String word = selectedWord(reader);
        hover.findViewById(R.id.cn).performClick();
        host.settle(500);
        assertTrue(showsHighlight(reader));
        // The stored excerpt, trimmed, must equal the word under the press.
        assertEquals(word, App.getLibrary().getBookmarks(App.getLibrary().getCurrentBook().getId()).get(0).excerpt.trim());
        longPress(reader).findViewById(R.id.dY).performClick();
        confirmNote(reader, "");

        ListView list = bookmarksList(reader);
        assertEquals(2, list.getAdapter().getCount());
        // Both bookmarks have empty notes, and neither row shows the em dash, which appears only
        // when a note is present.
        for (int i = 0; i < 2; i++) {
            assertEquals("", ((Bookmark) list.getAdapter().getItem(i)).notes);
            String details = ((TextView) list.getChildAt(i).findViewById(R.id.bookmark_item_details)).getText().toString();
            assertFalse(details, details.contains("\u2014"));
        }
        // The long tap on the first row asks for confirmation, and the dialog's positive button
        // confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(500);
        assertEquals(1, list.getAdapter().getCount());
        // The delete must drop the entry from both the list's adapter and the library's stored
        // bookmarks.
        assertEquals(1, App.getLibrary().getBookmarks(App.getLibrary().getCurrentBook().getId()).size());
    }

    /** With night mode set in the reading settings the hover also offers define and "more"; "more" then
     *  Copy is refused as the book's licence (none) grants no copying; define asks for a web search of the word. */
    @Test
    @Config(shadows = {RealTabShadows.Activity.class, RealTabShadows.Host.class, RealTabShadows.Spec.class,
            RealTabShadows.Children.class})
    public void nightModeHoverRefusesCopyWithoutLicenceAndLooksUpTheSelectedWord() throws Exception {
        BookActivity reader = openSkyBook();
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ViewGroup tabs = (ViewGroup) reader.findViewById(R.id.cs);
        // The last tab of the control panel opens the settings, a tabbed activity whose inner
        // activities come from the local activity manager. The tab shadows in this test's @Config
        // are applied for that screen.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        Activity settings = host.settle(4000);
        Activity general = ((EPUBSettingsActivity) settings).getLocalActivityManager().getCurrentActivity();
        general.findViewById(R.id.dU).performClick();
        general.findViewById(R.id.ev).performClick();
        // Leaving the settings must return to the same reader instance.
        assertEquals(reader, host.settle(4000));

        View hover = longPress(reader);
        String word = selectedWord(reader);
        // The pressed point on page 1 lies within the star words.
        assertTrue(word, word.startsWith("star"));
        hover.findViewById(R.id.dT).performClick();
        host.settle(500);
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        more.getListView().performItemClick(null, 0, 0);
        host.settle(500);
        // The engine finds no licence for this book, so none grants copying.
        assertEquals(reader.getString(R.string.reader_copy_denied), message(reader));
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        // A new long press gives a fresh hover, whose button must start a web search for the same
        // word as the query.
        longPress(reader).findViewById(R.id.by).performClick();
        Intent lookUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, lookUp.getAction());
        assertEquals(word, lookUp.getStringExtra(SearchManager.QUERY));
    }

    private static String message(Activity activity) {
        DialogFragment alert = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("alert_dialog");
        // Reads the message text of the dialog shown under the "alert_dialog" tag. The dialog must
        // already be there, or this throws.
        return ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the page shown has a word painted in the highlight colour. */
    private static boolean showsHighlight(BookActivity reader) {
        // Pixels from getPixel are opaque ARGB, so full alpha is added to the stored colour. A
        // colour of 0x00FFFF00 is compared as 0xFFFFFF00.
        int colour = 0xFF000000 | BookSettings.getInstance().highlightColor;
        Bitmap page = reader.mPageSwitcher.getCurrentBitmap();
        // Checks every second pixel in both directions, a quarter of the page, which still meets a
        // word-sized patch. Only an exact colour match counts.
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (page.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A word of the book lists its two hits, and opening the first shows its page; a word not in the
     *  book lists none and says so. */
    @Test
    public void searchListsHitsOpensTheHitPageAndFindsNothingForAnAbsentWord() throws Exception {
        BookActivity reader = openSkyBook();
        // The system's search key (or search gesture) asks the activity shown to search.
        reader.onSearchRequested();
        Activity search = host.settle(3000);
        assertEquals(SearchBookActivity.class, search.getClass());

        ListView hits = search(search, "comet");
        // "comet" appears once at the end of the first chapter and once in the second, so there
        // are two hits, and the first one leads to page 3.
        assertEquals(2, hits.getAdapter().getCount());
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        assertEquals(reader, host.settle(3000));
        assertEquals("Page 3 of 4", label(reader));

        reader.onSearchRequested();
        search = host.settle(3000);
        hits = search(search, "nebula");
        // A word that is not in the book gives no rows, and the empty view shows the R.string.iu
        // text.
        assertEquals(0, hits.getAdapter().getCount());
        TextView empty = (TextView) search.findViewById(R.id.dS);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(search.getString(R.string.iu), empty.getText().toString());
    }

    private ListView search(Activity search, String word) {
        ((EditText) search.findViewById(R.id.search_query)).setText(word);
        search.findViewById(R.id.search_go).performClick();
        SearchBookActivity screen = (SearchBookActivity) search;
        // Polls up to 40 times at 200 ms, about 8 seconds. The query check keeps a finished
        // earlier search from ending the wait before the new one is done. On timeout it returns
        // the list anyway, and the caller's count check then fails.
        for (int i = 0; i < 40; i++) {
            host.settle(200);
            if (screen.mAdapter != null && !screen.mAdapter.isSearchRunning() && word.equals(screen.mCurrentQuery)) {
                break;
            }
        }
        return (ListView) search.findViewById(R.id.search_results);
    }
}
