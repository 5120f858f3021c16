package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.talviria.reader.data.Book;
import com.talviria.reader.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: the library screen — tabs, grid/list and sorting, delete, import. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Each test gets a new host. Tests that restart the app build further hosts over the same
     * storage.
     */
    private final AppHost host = new AppHost();

    /**
     * This is the app's folder under external storage; imports/ and library/ sit inside it.
     */
    private static File root() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
    }

    /** Drops two EPUBs and a PDF into imports/, starts the app from the launcher and opens the library. */
    private LibraryActivity startWithThreeBooks() throws Exception {
        File imports = new File(root(), "imports");
        Books.epub(new File(imports, "moon.epub"), "Moon Tides", "Zora Quill", false, "One|Waves rise.");
        Books.epub(new File(imports, "garden.epub"), "A Garden Year", "Milo Brandt", false, "One|Seeds grow.");
        Books.pdf(new File(imports, "maps.pdf"), "Maps of Home", "Ida Pell", 3);
        return StartTest.library(host);
    }

    /**
     * Only the child views currently attached are read, so a book scrolled out of view is missing
     * from the array.
     */
    private static String[] titlesShown(AbsListView view) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < view.getChildCount(); i++) {
            titles.add(((TextView) view.getChildAt(i).findViewById(R.id.fi)).getText().toString());
        }
        return titles.toArray(new String[0]);
    }

    /** The due/expired badge of a grid cell, null when hidden. */
    private static String badge(LibraryActivity library, int cell) {
        // Cell indices follow the current sort, so callers must settle the chosen order before
        // reading a badge.
        TextView badge = (TextView) library.getGrid().getChildAt(cell).findViewById(R.id.de);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /**
     * Returns the first book with that exact title, or null when none exists. Tests use the null
     * result to prove a deletion.
     */
    private static Book byTitle(String title) {
        for (Book b : App.getLibrary().getBooks()) {
            if (b.getTitle().equals(title)) {
                return b;
            }
        }
        return null;
    }

    /** Files dropped in imports/ and the bundled book and manual enter the library, each once. */
    @Test
    public void droppedFilesAndBundledBooksAreImportedWithTheirOwnTitlesAndCovers() throws Exception {
        LibraryActivity library = startWithThreeBooks();

        TreeMap<String, String> shelf = new TreeMap<String, String>();
        for (Book b : App.getLibrary().getBooks()) {
            shelf.put(b.getTitle(), b.getAuthor());
            // Imported files are moved into library/. The empty imports/ folder checked below
            // confirms nothing was left behind.
            assertTrue(b.getPath2(), b.getPath2().startsWith(new File(root(), "library").getPath()));
            // A cover or thumbnail that cannot be decoded returns null here, so both images must
            // exist and be valid bitmaps.
            assertNotNull(b.getTitle(), BitmapFactory.decodeFile(b.getCoverUrl()));
            assertNotNull(BitmapFactory.decodeFile(b.getThumbnailUrl()));
        }
        // A TreeMap sorts by title, so this comparison does not depend on the library's own order.
        assertEquals("{A Garden Year=Milo Brandt, First Snow=Talviria Reader, Maps of Home=Ida Pell, "
                + "Moon Tides=Zora Quill, User Manual=Talviria Reader}", shelf.toString());
        assertEquals(0, new File(root(), "imports").list().length);
        assertEquals("User Manual", App.getLibrary().getManualRecord().getMetadata("DC.title"));
        assertEquals(5, library.getGrid().getAdapter().getCount());

        // Another file dropped later, its extension in capitals, comes in through the menu's Import; the bundled
        // book is not copied again.
        Books.epub(new File(root(), "imports/OWLS.EPUB"), "Owls at Dusk", "Bea Lind", false, "One|Hoo.");
        shadowOf(library).clickMenuItem(R.id.dC);
        host.settle(3000);
        // 5 + 1 = 6: only the new file is added, and the bundled book is not copied again.
        assertEquals(6, App.getLibrary().getBooks().size());
        assertEquals("Bea Lind", byTitle("Owls at Dusk").getAuthor());
        assertEquals(6, library.getGrid().getAdapter().getCount());

        // ... and a later one through the Import button of the Info screen, which returns to the library.
        Books.epub(new File(root(), "imports/wren.epub"), "Wren Song", "Cai Moss", false, "One|Trill.");
        StartTest.tab(host, library, 4).findViewById(R.id.cv).performClick();
        assertEquals(library, host.settle(3000));
        assertEquals("Cai Moss", byTitle("Wren Song").getAuthor());
        // 6 + 1 = 7, and the Info screen's Import must return to this same library instance.
        assertEquals(7, library.getGrid().getAdapter().getCount());
    }

    /** After an update of the app the bundled manual is replaced, once; the other books stay. */
    @Test
    public void anUpdatedAppReplacesTheManualOnce() throws Exception {
        StartTest.library(host);
        File oldFile = new File(byTitle("User Manual").getPath2());

        // An earlier completed-update version makes the next start count as an update. The app is
        // started twice to prove the manual is replaced only once.
        new com.talviria.reader.data.Settings().setCompletedUpdateVersion("0.9");
        StartTest.library(new AppHost());
        StartTest.library(new AppHost());

        List<String> titles = new ArrayList<String>();
        for (Book b : App.getLibrary().getBooks()) {
            titles.add(b.getTitle());
        }
        // No files were dropped in this test, so only the two bundled books remain, in the
        // library's own order.
        assertEquals(Arrays.asList("First Snow", "User Manual"), titles);
        assertFalse(oldFile.exists());
        assertTrue(new File(byTitle("User Manual").getPath2()).exists());
        // The manual record must point at the id of the new manual book, not the removed one.
        assertEquals(byTitle("User Manual").getId(),
                Long.parseLong(App.getLibrary().getManualRecord().getMetadata("Rentedex.id")));
    }

    /** The covers grid and the list show the books, the one just read first under Recent, sorted by title or
     *  author, with the menu's check mark on the chosen sort; view and sort are kept, through an import too. */
    @Test
    public void gridAndListShowTheBooksSortedByTitleOrAuthorAndTheChoiceIsKept() throws Exception {
        LibraryActivity library = startWithThreeBooks();
        View coverLayout = library.findViewById(R.id.br);
        View listLayout = library.findViewById(R.id.dc);
        assertEquals(View.VISIBLE, coverLayout.getVisibility());

        shadowOf(library).clickMenuItem(R.id.dP);
        host.settle(500);
        String[] recent = titlesShown(library.getGrid());
        int last = recent.length - 1;
        // The last cell is opened, so a correct Recent order must move that book from last to
        // first.
        library.getGrid().performItemClick(library.getGrid().getChildAt(last), last, last);
        host.settle(4000).onBackPressed();
        assertEquals(library, host.settle(3000));
        assertEquals(recent[last], titlesShown(library.getGrid())[0]);

        shadowOf(library).clickMenuItem(R.id.dQ);
        host.settle(500);
        // Title order: A, F, Maps, Moon, U.
        assertArrayEquals(new String[] {"A Garden Year", "First Snow", "Maps of Home", "Moon Tides", "User Manual"},
                titlesShown(library.getGrid()));
        MenuBuilder menu = new MenuBuilder(library);
        library.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.dQ).isChecked());
        assertFalse(menu.findItem(R.id.dO).isChecked());

        // A loan (its state comes from the book's DRM licence, as Library.onAcquire records it) shows a badge.
        byTitle("Moon Tides").setLoanDate(new Date(System.currentTimeMillis() + 3 * 86400000L + 60000));
        byTitle("Maps of Home").setLoanExpired(true);
        shadowOf(library).clickMenuItem(R.id.dQ);
        host.settle(500);
        // In title order, cell 3 is Moon Tides, cell 2 is Maps of Home and cell 0 is A Garden
        // Year.
        assertEquals("3 days left", badge(library, 3));
        assertEquals("Expired", badge(library, 2));
        assertNull(badge(library, 0));

        shadowOf(library).clickMenuItem(R.id.dF);
        shadowOf(library).clickMenuItem(R.id.dN);
        host.settle(500);
        assertEquals(View.GONE, coverLayout.getVisibility());
        assertEquals(View.VISIBLE, listLayout.getVisibility());
        // Author order goes by the surname: Brandt, Pell, Quill, Reader. The two bundled books
        // share an author and then fall back to title order.
        String[] byAuthor = {"A Garden Year", "Maps of Home", "Moon Tides", "First Snow", "User Manual"};
        assertArrayEquals(byAuthor, titlesShown((AbsListView) library.findViewById(android.R.id.list)));

        // Started again, the library comes back as a list sorted by author.
        StartTest.tab(host, library, 4);
        AppHost second = new AppHost();
        // A new host over the same storage stands for a fresh start, so any kept view and sort
        // must have been stored.
        LibraryActivity again = StartTest.library(second);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dc).getVisibility());
        assertArrayEquals(byAuthor, titlesShown((AbsListView) again.findViewById(android.R.id.list)));
        // An import keeps that order: the new book, by Berg, comes first.
        Books.epub(new File(root(), "imports/birch.epub"), "Birch Notes", "Ola Berg", false, "One|Bark.");
        shadowOf(again).clickMenuItem(R.id.dC);
        second.settle(3000);
        String[] shown = titlesShown((AbsListView) again.findViewById(android.R.id.list));
        // "Berg" sorts before "Brandt", so the new book must come before A Garden Year if the
        // author sort survives the import.
        assertEquals(Arrays.asList("Birch Notes", "A Garden Year"), Arrays.asList(shown).subList(0, 2));
    }

    /** In edit mode a tapped book, once confirmed, leaves the library with its file and covers. */
    @Test
    public void deletingABookRemovesItsRecordFileAndCovers() throws Exception {
        LibraryActivity library = startWithThreeBooks();
        shadowOf(library).clickMenuItem(R.id.dQ);
        host.settle(500);
        // The current book is the one deleted, so the Book tab can be checked afterwards.
        Book gone = App.getLibrary().getCurrentBook();
        List<String> titles = new ArrayList<String>(Arrays.asList(titlesShown(library.getGrid())));
        int cell = titles.indexOf(gone.getTitle());
        File file = new File(gone.getPath2());
        File cover = new File(gone.getCoverUrl());
        File thumb = new File(gone.getThumbnailUrl());
        assertTrue(file.exists() && cover.exists() && thumb.exists());

        shadowOf(library).clickMenuItem(R.id.dz);
        library.getGrid().performItemClick(library.getGrid().getChildAt(cell), cell, cell);
        host.settle(500);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1000);

        assertNull(byTitle(gone.getTitle()));
        assertNull(App.getLibrary().findRecordById(gone.getId()));
        assertFalse(file.exists() || cover.exists() || thumb.exists());
        // The expected grid is the earlier one with just that cell removed; every other book keeps
        // its place.
        titles.remove(cell);
        assertEquals(titles, Arrays.asList(titlesShown(library.getGrid())));

        // The deleted book was the current one: the Book tab now says no book is open.
        StartTest.tab(host, library, 1);
        // With no book open, the Book tab stays on the library and shows a message instead of
        // opening the reader.
        assertEquals(library, host.current());
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(library.getString(R.string.hk), shadowOf(message).getMessage());
    }

    /** The tab bar shows Library, Book, Get Books, Purchases and Info, and each opens its screen. */
    @Test
    public void eachShownTabOpensItsScreen() throws Exception {
        Activity shown = host.start(AppHost.launcherIntent());
        ViewGroup bar = (ViewGroup) shown.findViewById(R.id.dl);
        // Five tabs: 0 Library, 1 Book, 2 Get Books, 3 Purchases, 4 Info.
        assertEquals(5, bar.getChildCount());

        // Each tab is pressed from the screen the previous tab opened, so every screen's own tab
        // bar is exercised.
        assertEquals(EntitlementActivity.class, StartTest.tab(host, shown, 3).getClass());
        shown = host.current();
        assertEquals(GetBooksActivity.class, StartTest.tab(host, shown, 2).getClass());
        shown = host.current();
        assertEquals(GeneralInfoActivity.class, StartTest.tab(host, shown, 4).getClass());
        shown = host.current();
        assertEquals(LibraryActivity.class, StartTest.tab(host, shown, 0).getClass());
        shown = host.current();
        assertEquals(BookActivity.class, StartTest.tab(host, shown, 1).getClass());
    }
}
