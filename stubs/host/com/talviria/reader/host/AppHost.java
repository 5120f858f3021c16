/*
 * Stand-in for the Android host (the device's launcher and activity manager) under Robolectric.
 * It fires an intent as the launcher or another app would, starts the activity that the manifest
 * resolves it to, and then follows every startActivity of the app while the main looper runs,
 * so that the app goes from screen to screen as on a device; services the app starts are run as
 * Android runs them. Not part of the app.
 */
package com.talviria.reader.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talviria.reader.App;
import com.talviria.reader.data.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;

    /**
     * A new session of the app's process: nothing that an earlier test's app cached in statics is left
     * (Prefs keeps its preferences object in one, App the sign-in it holds for the store).
     */
    public AppHost() {
        ReflectionHelpers.setStaticField(Prefs.class, "sharedPrefs", null);
        App.clearPending();
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    /** Starts the activity the intent resolves to, then follows the app until it settles. */
    public Activity start(Intent intent) {
        // A device's large heap (Robolectric answers 16m, which the reader's bitmap check refuses).
        org.robolectric.shadows.ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
        launch(intent);
        return settle(20000);
    }

    /** Runs the main looper for up to maxMillis of real time, starting every activity the app asks for. */
    public Activity settle(long maxMillis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // The device's clock moves on too, so posted delays (e.g. postDelayed 50 ms) come due.
            ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                quietSince = System.currentTimeMillis();
                continue;
            }
            finishGone();
            if (System.currentTimeMillis() - quietSince > 2500) {
                break;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        return current();
    }

    /** The activity shown: the last started one that has not finished. */
    public Activity current() {
        finishGone();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void finishGone() {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                topGone |= i == stack.size() - 1;
                ActivityController<? extends Activity> c = stack.remove(i);
                if (!a.isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        }
        // The activity underneath comes back to the front, as on a device.
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                // A device's startActivity would throw ActivityNotFoundException to the app, but
                // here an unresolved intent is only printed and dropped.
                System.out.println("host: no activity of this app handles " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("host: activity class not found: " + component.getClassName());
            return;
        }
        // As on a device: a singleTop activity on top, or a singleTask one anywhere in the task (the activities
        // above it are finished), gets the intent through onNewIntent.
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("host: activity not in the manifest: " + component.getClassName());
        }
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // On a device, a standard-mode activity started with FLAG_ACTIVITY_CLEAR_TOP but not
        // single-top is finished and created anew. Here it keeps its instance and gets
        // onNewIntent. singleInstance mode and task affinity are not considered.
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass() == cls && (clearTop || (singleTop && i == stack.size() - 1))) {
                boolean onTop = i == stack.size() - 1;
                for (int j = stack.size() - 1; j > i; j--) {
                    ActivityController<? extends Activity> above = stack.remove(j);
                    if (j == stack.size()) {
                        above.pause().stop();
                    }
                    above.destroy();
                }
                if (onTop) {
                    stack.get(i).pause().newIntent(intent).resume();
                } else {
                    stack.get(i).newIntent(intent).restart().resume();
                }
                return;
            }
        }
        if (!stack.isEmpty()) {
            Activity top = stack.get(stack.size() - 1).get();
            if (!top.isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
    }

    /** Starts a service of the app as Android does: created once while it runs, then onStartCommand per start. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        Class<? extends Service> cls;
        try {
            cls = (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (Exception e) {
            System.out.println("host: service class not found: " + intent);
            return;
        }
        ServiceController<? extends Service> c = services.get(cls);
        // A service that called stopSelf is destroyed only here, when it is started again. On a
        // device, onDestroy runs soon after stopSelf.
        if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
            c.destroy();
            c = null;
        }
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
        }
        c.get().onStartCommand(intent, 0, ++serviceStarts);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
