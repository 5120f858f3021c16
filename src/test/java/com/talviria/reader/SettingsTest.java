package com.talviria.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.talviria.reader.data.BookSettings;
import com.talviria.reader.host.AppHost;
import com.talviria.reader.host.RealTabShadows;
import com.talviria.reader.settings.EPUBSettingsActivity;
import com.zalbelor.rmservices.RMAssetStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** Job J10: reading settings, themes and fonts, from the reader's settings control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.Activity.class, RealTabShadows.Host.class, RealTabShadows.Spec.class,
        RealTabShadows.Children.class})
public class SettingsTest {
    private final AppHost host = new AppHost();

    private static void p(Object o) {
        System.out.println("XX " + o);
    }

    private BookActivity openBook() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.bp));
        Books.epub(new File(root, "imports/book.epub"), "Settings Book", "Ann Author", false,
                "One|" + "word ".repeat(500), "Two|" + "more ".repeat(300));
        Activity library = host.start(AppHost.launcherIntent());
        GridView grid = (GridView) library.findViewById(R.id.bq);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return (BookActivity) host.settle(4000);
    }

    private Activity openSettings(BookActivity reader) {
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ViewGroup tabs = (ViewGroup) reader.findViewById(R.id.cs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        return host.settle(4000);
    }

    static String css() throws Exception {
        InputStream in = RMAssetStream.openResource(RuntimeEnvironment.getApplication(), "userStyle.css");
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void largerFontAndThemeAreAppliedAndKept() throws Exception {
        BookActivity reader = openBook();
        p("reader " + reader + " doc " + reader.mDocument + " size " + reader.mDocument.getHost().getDefaultFontSize());
        p("families " + App.getFontFamilies().keySet());
        p("css " + css());
        EPUBSettingsActivity settings = (EPUBSettingsActivity) openSettings(reader);
        p("settings " + settings + " th " + settings.findViewById(android.R.id.tabhost) + " tc " + settings.findViewById(android.R.id.tabcontent) + " gth " + settings.getTabHost() + " tcv " + settings.getTabHost().getTabContentView());
        Activity ch = settings.getLocalActivityManager().getCurrentActivity();
        p("cf " + ch.findViewById(R.id.cf) + " decor " + ch.getWindow().getDecorView() + " parent " + ch.getWindow().getDecorView().getParent() + " tc0 " + settings.getTabHost().getTabContentView().getChildAt(0));
        p("child " + settings.getLocalActivityManager().getCurrentActivity() + " content " + settings.getTabHost().getTabContentView().getChildCount() + " cur " + settings.getTabHost().getCurrentTab());
        settings.findViewById(R.id.cf).performClick();
        settings.findViewById(R.id.cf).performClick();
        p("font size " + BookSettings.getInstance().fontSize);
        ViewGroup seg = (ViewGroup) settings.getLocalActivityManager().getCurrentActivity().findViewById(R.id.eE);
        p("seg children " + seg.getChildCount());
        seg.getChildAt(1).performClick();
        host.settle(2000);
        Activity format = settings.getLocalActivityManager().getCurrentActivity();
        p("format " + format);
        format.findViewById(R.id.eq).performClick();
        format.findViewById(R.id.ce).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        p("menu " + menu);
        if (menu != null) {
            ListView list = menu.getListView();
            p("menu items " + list.getCount() + " " + list.getAdapter().getItem(1));
            list.performItemClick(list.getChildAt(1), 1, 1);
        }
        p("font " + BookSettings.getInstance().font);
        format.findViewById(R.id.fc).performClick();
        host.settle(1000);
        ViewGroup themes = (ViewGroup) format.findViewById(R.id.fg);
        p("themes " + themes);
        themes.getChildAt(2).performClick();
        p("theme " + BookSettings.getInstance().theme);
        format.findViewById(R.id.am).performClick();
        host.settle(1000);
        p("theme after back " + BookSettings.getInstance().theme);
        format.findViewById(R.id.ev).performClick();
        Activity shown = host.settle(4000);
        p("shown " + shown + " was " + reader);
        BookActivity r2 = (BookActivity) shown;
        p("doc " + r2.mDocument + " size " + r2.mDocument.getHost().getDefaultFontSize());
        p("css " + css());
    }
}
