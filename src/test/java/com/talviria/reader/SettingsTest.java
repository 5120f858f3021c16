/*
 * Robolectric tests that drive the reader's settings screens as a user would, through AppHost, and
 * then check the results in three places: the engine's default font size, the user stylesheet read
 * back through RMAssetStream, and the shared preferences XML on disk. Each test goes openBook,
 * then openSettings, then tab or openFormatTab, and calls host.settle after any click that starts
 * or switches an activity. newProcess clears static caches before and after each test. restart
 * finishes every screen and recreates the App, so any value still seen after it must have come
 * from disk.
 */
package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.host.RealTabShadows;
import com.talviria.reader.settings.BaseSettingsActivity;
import com.talviria.reader.settings.EPUBSettingsActivity;
import com.talviria.reader.settings.EPUBSettingsFormatActivity;
import com.talviria.reader.settings.PDFSettingsActivity;
import com.talviria.reader.settings.ThemeSettingsActivity;
import com.zalbelor.rmservices.RMAssetStream;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs: reading settings (EPUB general and format, PDF), themes and fonts, from the reader's settings control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.Activity.class, RealTabShadows.Host.class, RealTabShadows.Spec.class,
        RealTabShadows.Children.class})
public class SettingsTest {
    /** Colours of the third theme, "Beach Street": text #f9f7f0 on #494a4a. */
    private static final String BEACH_STREET = "background-color: #494a4a";

    // Not final, because restart swaps in a fresh AppHost once the old screens are finished.
    private AppHost host = new AppHost();

    /** A test is a new process of the app: no settings kept in statics by an earlier one. */
    @Before
    @After
    public void newProcess() throws Exception {
        // Nulling these statics makes the next access rebuild them. Running after each test as
        // well keeps a test's settings from reaching the next one through a shared singleton.
        ReflectionHelpers.setStaticField(BookSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(BaseSettingsActivity.class, "mBookSettings", null);
        ReflectionHelpers.setStaticField(Prefs.class, "sharedPrefs", null);
        // The framework's cache of loaded preference files: a new process reads them from disk.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    @Test
    public void largerFontFaceAndThemeAreAppliedAndKeptAfterRestart() throws Exception {
        Books.epub(new File(root(), "imports/snow.epub"), "Snow", "Ann Lee", false, "One|" + "snow falls ".repeat(150));
        BookActivity reader = openBook("Snow");
        float before = fontSize(reader);
        EPUBSettingsActivity settings = (EPUBSettingsActivity) openSettings(reader);
        Activity general = tab(settings);
        // The preview renders the bundled TextPreview2.epub, copied to library/ on first use.
        assertTrue(((ImageView) general.findViewById(R.id.em)).getDrawable() instanceof BitmapDrawable);
        // Two clicks of cf, which the assertion below checks as a rise of exactly 4 in the default
        // font size.
        general.findViewById(R.id.cf).performClick();
        general.findViewById(R.id.cf).performClick();
        EPUBSettingsFormatActivity format = openFormatTab(settings);
        format.findViewById(R.id.ce).performClick();
        // ce opened a list dialog; the font is chosen from it by its shown title.
        pick(ShadowAlertDialog.getLatestAlertDialog(), "DejaVuSansMono");
        format.findViewById(R.id.fc).performClick();
        host.settle(1000);
        ((ViewGroup) format.findViewById(R.id.fg)).getChildAt(2).performClick();
        format.findViewById(R.id.am).performClick();
        host.settle(1000);
        // ev closes the settings and keeps the changes. settle then returns the reader again,
        // hence the cast.
        format.findViewById(R.id.ev).performClick();

        reader = (BookActivity) host.settle(4000);
        // The 0.01 delta only absorbs float rounding; the size must be exactly 4 larger.
        assertEquals(before + 4, fontSize(reader), 0.01f);
        assertThemeAndFont(css());

        // After the restart, statics and the prefs cache are empty, so the same values can only
        // come back from saved files.
        restart();
        reader = openBook("Snow");
        assertEquals(before + 4, fontSize(reader), 0.01f);
        assertThemeAndFont(css());
    }

    @Test
    public void cancelRestoresTheValuesFromBeforeTheSettingsOpened() throws Exception {
        Books.epub(new File(root(), "imports/rain.epub"), "Rain", "Bo Park", false, "One|" + "rain falls ".repeat(150));
        BookActivity reader = openBook("Rain");
        float before = fontSize(reader);
        EPUBSettingsActivity settings = (EPUBSettingsActivity) openSettings(reader);
        tab(settings).findViewById(R.id.cf).performClick();
        EPUBSettingsFormatActivity format = openFormatTab(settings);
        format.findViewById(R.id.fc).performClick();
        host.settle(1000);
        // The theme list saves its choice at once; cancel must still undo it.
        ((ViewGroup) format.findViewById(R.id.fg)).getChildAt(2).performClick();
        format.findViewById(R.id.am).performClick();
        host.settle(1000);
        // cV is the cancel control. Unlike ev, it must undo both the font step and the theme that
        // was already saved.
        format.findViewById(R.id.cV).performClick();

        reader = (BookActivity) host.settle(4000);
        assertEquals(before, fontSize(reader), 0.01f);
        assertFalse(css().contains(BEACH_STREET));
        String prefs = prefsFile();
        // A value of 0 for theme and fontSize is what the file must hold after cancel, and no key
        // containing backup may be left behind.
        assertTrue(prefs, prefs.contains("name=\"Rentedex.theme\" value=\"0\""));
        assertTrue(prefs, prefs.contains("name=\"Rentedex.fontSize\" value=\"0\""));
        assertFalse(prefs, prefs.contains("backup"));
    }

    @Test
    public void pdfSettingsSave() throws Exception {
        Books.pdf(new File(root(), "imports/plan.pdf"), "Plan", 3);
        BookActivity reader = openBook("Plan");
        Activity settings = openSettings(reader);
        assertTrue(settings instanceof PDFSettingsActivity);
        // These two clicks are checked only through their effects below: a portrait orientation
        // lock in the reader and nightMode true in the prefs file.
        settings.findViewById(R.id.dU).performClick();
        settings.findViewById(R.id.ew).performClick();
        settings.findViewById(R.id.ev).performClick();

        reader = (BookActivity) host.settle(4000);
        // The orientation lock holds the portrait screen in the reader too.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        assertTrue(prefsFile().contains("name=\"Rentedex.nightMode\" value=\"true\""));
    }

    @Test
    public void themeArrowOpensTheThemeScreenWhichReturnsToTheFormatTab() throws Exception {
        Books.epub(new File(root(), "imports/sun.epub"), "Sun", "Cy Dee", false, "One|" + "sun shines ".repeat(50));
        BookActivity reader = openBook("Sun");
        EPUBSettingsFormatActivity format = openFormatTab((EPUBSettingsActivity) openSettings(reader));
        // bX is the arrow that opens the separate theme screen, not the inline list used by the
        // other tests.
        format.findViewById(R.id.bX).performClick();
        Activity themes = host.settle(3000);
        assertTrue(themes instanceof ThemeSettingsActivity);
        // The theme screen must show one row for each entry of COLOR_SCHEMES.
        assertEquals(BookSettings.COLOR_SCHEMES.length, ((ViewGroup) themes.findViewById(R.id.fg)).getChildCount());

        themes.findViewById(R.id.am).performClick();
        EPUBSettingsActivity settings = (EPUBSettingsActivity) host.settle(3000);
        // am returns to the settings with the Format tab selected, not the General tab it would
        // open on.
        assertEquals(EPUBSettingsActivity.TAB_FORMAT, settings.getTabHost().getCurrentTab());
    }

    /** The theme's colours and the font face are in the stylesheet, and the engine can load the font it names. */
    private static void assertThemeAndFont(String css) throws Exception {
        assertTrue(css, css.contains(BEACH_STREET));
        assertTrue(css, css.contains("color: #f9f7f0"));
        assertTrue(css, css.contains("font-family: DejaVuSansMono"));
        String font = css.substring(css.indexOf("src: url(") + 9, css.indexOf(");", css.indexOf("src: url(")));
        // Only the byte counts are compared: the bundled asset against what the engine's stream
        // delivers for the URL in the stylesheet.
        assertEquals(RuntimeEnvironment.getApplication().getAssets().open("fonts/DejaVuSansMono.ttf.00").readAllBytes().length,
                RMAssetStream.openStream(RuntimeEnvironment.getApplication(), Uri.parse(font)).readAllBytes().length);
    }

    private static File root() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
    }

    /** Starts the app from the launcher, goes to the library (which imports what is in imports/) and opens the book. */
    private BookActivity openBook(String title) {
        host.start(AppHost.launcherIntent());
        return CloudSyncTest.openBook(host, title);
    }

    /** The Menu key shows the reader's control panel; its last tab is the settings control. */
    private Activity openSettings(BookActivity reader) {
        // Only the key-down event is sent; that alone is expected to show the control panel.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ViewGroup tabs = (ViewGroup) reader.findViewById(R.id.cs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        return host.settle(4000);
    }

    private static Activity tab(EPUBSettingsActivity settings) {
        // The settings screen hosts each tab as its own activity. The one the LocalActivityManager
        // reports as current is the tab being shown.
        return settings.getLocalActivityManager().getCurrentActivity();
    }

    /** Switches to the Format tab from the General tab's title bar and turns the own formatting on. */
    private EPUBSettingsFormatActivity openFormatTab(EPUBSettingsActivity settings) {
        ((ViewGroup) tab(settings).findViewById(R.id.eE)).getChildAt(1).performClick();
        // The Format tab's activity only exists once the switch has settled, so it is read after
        // the wait.
        host.settle(1000);
        EPUBSettingsFormatActivity format = (EPUBSettingsFormatActivity) tab(settings);
        format.findViewById(R.id.eq).performClick();
        return format;
    }

    private static void pick(AlertDialog menu, String title) {
        ListView list = menu.getListView();
        // Items are matched by their string form, so the list may hold any type whose toString is
        // the shown title.
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                // The position doubles as the item id. getChildAt(i) returns the row's view only
                // while the list's first row is at position 0.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** The user stylesheet as the engine reads it (res:///userStyle.css). */
    private static String css() throws Exception {
        // The stylesheet is read through the same stream the engine uses, so the test sees what
        // the engine would render.
        return new String(RMAssetStream.openStream(RuntimeEnvironment.getApplication(),
                Uri.parse("res:///userStyle.css")).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String prefsFile() throws Exception {
        // This is the XML file SharedPreferences writes for the book settings under the app's data
        // directory.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getDataDir(),
                "shared_prefs/rentedex_book_settings_prefs.xml").toPath()), StandardCharsets.UTF_8);
    }

    private static float fontSize(BookActivity reader) {
        return reader.mDocument.getHost().getDefaultFontSize();
    }

    /** Ends the app's process (its screens and statics) and starts it again on the same data. */
    private void restart() throws Exception {
        // Each finish must take the current screen off the host, or this loop never ends.
        while (host.current() != null) {
            host.current().finish();
        }
        App app = (App) RuntimeEnvironment.getApplication();
        // The order matters. Terminate first, then clear statics and the prefs cache, then
        // onCreate, so start-up state is rebuilt from what was saved.
        app.onTerminate();
        newProcess();
        app.onCreate();
        // A fresh AppHost holds no references to the screens finished above.
        host = new AppHost();
    }
}
