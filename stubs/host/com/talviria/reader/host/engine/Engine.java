// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: shared state of
// the Robolectric shadows in this package. Not the real engine; it keeps plain Java objects keyed by
// the long handles it hands out.
package com.talviria.reader.host.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Handle table, storage folder and callback helpers shared by the engine shadows. */
public final class Engine {
    static final String TAG = "StandInEngine";

    /** Handles are never reused, so a stale handle from an earlier run never aliases a new object. */
    private static final AtomicLong nextHandle = new AtomicLong(0x1000);
    private static final Map<Long, Object> handles = new ConcurrentHashMap<Long, Object>();

    /** Folder given to RMServices (the app's storage base); the engine keeps its data in ".adept" there. */
    static volatile String baseDir;

    private Engine() {
    }

    static long put(Object o) {
        long h = nextHandle.incrementAndGet();
        handles.put(h, o);
        return h;
    }

    static void put(long h, Object o) {
        handles.put(h, o);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long h, Class<T> type) {
        Object o = handles.get(h);
        return type.isInstance(o) ? (T) o : null;
    }

    static void dispose(long h) {
        handles.remove(h);
    }

    /** The application the current state belongs to; a new one (the next test) is a new process. */
    private static Object app;

    /** Called when a new RMServices is created: a new process of the app, so start from what is on disk. */
    static synchronized void restart(String base) {
        handles.clear();
        baseDir = base;
        app = RuntimeEnvironment.getApplication();
        LibraryStore.reset();
        ActivationStore.reset();
    }

    /** Forgets the state of an earlier process (test) when objects are created without a new RMServices. */
    static synchronized void checkProcess() {
        if (app != RuntimeEnvironment.getApplication()) restart(null);
    }

    /** The engine's data folder: base/.adept when RMServices was created, else the app's files folder. */
    static File dataDir() {
        File d = (baseDir != null) ? new File(baseDir, ".adept")
                : new File(RuntimeEnvironment.getApplication().getFilesDir(), "rmsdk");
        d.mkdirs();
        return d;
    }

    /** Work the real engine does later (its network workflows, library notifications) runs on the main looper. */
    static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Calls one of the wrapper's (often private) callback methods, as the native code does through JNI. */
    static void call(Object target, String method, Object... args) {
        ReflectionHelpers.ClassParameter<?>[] ps = new ReflectionHelpers.ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            ps[i] = param(args[i]);
        }
        try {
            ReflectionHelpers.callInstanceMethod(target, method, ps);
        } catch (RuntimeException e) {
            Log.e(TAG, "callback " + method + " failed", e);
            throw e;
        }
    }

    private static ReflectionHelpers.ClassParameter<?> param(Object a) {
        if (a instanceof Long) return ReflectionHelpers.ClassParameter.from(long.class, a);
        if (a instanceof Integer) return ReflectionHelpers.ClassParameter.from(int.class, a);
        return ReflectionHelpers.ClassParameter.from(String.class, a);
    }
}
