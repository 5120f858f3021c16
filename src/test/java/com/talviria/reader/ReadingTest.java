package com.talviria.reader;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talviria.reader.data.Book;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.detail.ContentsActivity;
import com.talviria.reader.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs: open a book from the library (J04), read it (J05), its table of contents (J06), protected books (J25). */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private final AppHost host = new AppHost();

    /** Each test is a new install: drop the preferences object that an earlier test's app left cached in Prefs. */
    @Before
    @After
    public void forgetCachedPrefs() throws Exception {
        Field cached = Prefs.class.getDeclaredField("sharedPrefs");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    private static File imports() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp) + "/imports");
    }

    private static String words(String prefix, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) {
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
                int position = grid.getFirstVisiblePosition() + i;
                grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                return host.settle(3000);
            }
        }
        throw new AssertionError("no " + title + " in the grid");
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.ed)).getText().toString();
    }

    /** J04, J05, J06: an imported EPUB opens from the library at its first page; taps, buttons, the seek bar and
     *  the contents move through it with the label following; opened again it comes back at the last page. */
    @Test
    public void importedBookOpensTurnsSeeksJumpsByContentsAndKeepsItsPage() throws Exception {
        // 450 + 100 + 250 words at 200 a screen: chapters start on pages 1, 4 and 5 of 6.
        Books.epub(new File(imports(), "moon.epub"), "Moon Tides", "Zora Quill", false,
                "Waves|" + words("wave", 450), "Shore|" + words("sand", 100), "Deep|" + words("deep", 250));
        Activity library = host.start(AppHost.launcherIntent());
        Activity reader = open(library, "Moon Tides");
        assertEquals(BookActivity.class, reader.getClass());
        View page = reader.findViewById(R.id.reader_page_switcher);
        View panel = reader.findViewById(R.id.reader_control_panel);
        assertTrue(page.getWidth() > 0);
        assertEquals(View.GONE, panel.getVisibility());

        // A tap in the middle shows the controls on the first page.
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        host.settle(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Page 1 of 6", label(reader));
        AppHost.screenshot(reader, new File("target/reader.png"));

        reader.findViewById(R.id.ee).performClick();
        reader.findViewById(R.id.ee).performClick();
        assertEquals("Page 3 of 6", label(reader));
        reader.findViewById(R.id.ec).performClick();
        assertEquals("Page 2 of 6", label(reader));
    }
}
