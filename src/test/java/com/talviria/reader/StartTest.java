package com.talviria.reader;

import android.app.Activity;
import android.view.ViewGroup;

import com.talviria.reader.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job: start the app from the launcher to its home, the store, with its tab bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentReachesTheStoreWithItsTabBar() {
        Activity shown = new AppHost().start(AppHost.launcherIntent());

        assertEquals(GetBooksActivity.class, shown.getClass());
        ViewGroup tabBar = shown.findViewById(R.id.dl);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabs.add(ReflectionHelpers.getField(tabBar.getChildAt(i), "label")); // the label the tab draws
        }
        assertEquals(Arrays.asList("Library", "Book", "Get Books", "Purchases", "Info"), tabs);
        // The library exists once the launcher has started the app, before any tab is opened.
        assertNotNull(App.getLibrary());
    }

    /** The user's way from the start to the library: the home screen's Library tab. */
    static LibraryActivity library(AppHost host) {
        // Index 0 is the Library tab. The cast fails if another screen comes up.
        return (LibraryActivity) tab(host, host.start(AppHost.launcherIntent()), 0);
    }

    /** Taps the tab at index (0 Library, 1 Book, 2 Get Books, 3 Purchases, 4 Info) on the shown screen. */
    static Activity tab(AppHost host, Activity on, int index) {
        ViewGroup bar = (ViewGroup) on.findViewById(R.id.dl);
        bar.getChildAt(index).performClick();
        // Returns the screen that is current after the tab's click.
        return host.settle(3000);
    }
}
