package com.talviria.reader;

import android.app.Activity;
import android.view.View;

import com.talviria.reader.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: start the app from the launcher to the library screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentReachesTheLibraryWithItsTabBar() {
        Activity shown = new AppHost().start(AppHost.launcherIntent());

        assertEquals(LibraryActivity.class, shown.getClass());
        View tabBar = shown.findViewById(R.id.dl);
        assertTrue(tabBar instanceof com.talviria.reader.ui.MainTabBar);
        assertEquals(View.VISIBLE, tabBar.getVisibility());
        assertNotNull(App.getLibrary());
    }
}
