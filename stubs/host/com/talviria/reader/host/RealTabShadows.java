/*
 * Stand-in for the Android host under Robolectric: Robolectric's own shadows of TabActivity, TabHost
 * and TabSpec only record tab specs (TabActivity hands out a detached TabHost), so a TabActivity's
 * tabs never start their activities, and Robolectric cannot launch embedded activities. These shadows
 * take their place: the framework's own TabActivity/TabHost code runs, and the LocalActivityManager
 * starts each tab's activity as a child of the tab activity (one instance per tab, paused when another
 * tab is shown, resumed when it is shown again), as on a device. Give them to a test with
 * @Config(shadows = {RealTabShadows.Activity.class, RealTabShadows.Host.class, RealTabShadows.Spec.class,
 * RealTabShadows.Children.class}). Not part of the app.
 */
package com.talviria.reader.host;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

public final class RealTabShadows {
    private RealTabShadows() {
    }

    @Implements(TabActivity.class)
    public static class Activity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Children {
        @RealObject
        LocalActivityManager real;
        private final Map<String, ActivityController<? extends android.app.Activity>> children = new HashMap<>();
        private ActivityController<? extends android.app.Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends android.app.Activity> child = children.get(id);
            if (current != null && current != child) {
                current.pause();
            }
            if (child == null) {
                child = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent);
                child.create();
                ReflectionHelpers.setField(child.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                child.start().postCreate(null).resume().postResume();
                children.put(id, child);
            } else if (current != child) {
                child.resume();
            }
            current = child;
            return child.get().getWindow();
        }

        @Implementation
        protected android.app.Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }
    }
}
