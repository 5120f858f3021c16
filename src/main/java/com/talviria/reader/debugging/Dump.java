/*
 * Writes diagnostic snapshots to the debug log: build constants, HTTP requests and URIs, heap and
 * per-process memory figures, Bundles, Intents and Messages, activation records, display and
 * window sizes, touch and key events, and WebView hit tests. Each method takes a label string
 * first and hands it to Log.debug (Log.warn for a null Intent) with one line per value. Several
 * dumpers delegate to others: dumpMessage and dumpIntent to dumpBundle, dumpHttpPost to dumpUri,
 * dumpAndroidUri to DumpPathSegments, dumpMotionEvent to dumpWrappedMotionEvent, and
 * dumpActivationState to dumpActivations. The class has no fields, so calls share no state and can
 * come in any order. Many methods catch every exception and print its stack trace, so a failing
 * getter ends that dump early instead of reaching the caller; the methods without a try block let
 * exceptions through.
 */
package com.talviria.reader.debugging;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.App;
import com.talviria.reader.data.Book;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.ui.touch.WrapMotionEvent;
import com.talviria.reader.utils.DeviceUtils;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class Dump {


    /**
     * Unlike the rest of the class this method is not static, so it needs a Dump instance. The
     * padded names keep the values in one column. Build.UNKNOWN is the platform's placeholder
     * constant for values it cannot report, not a property of this device.
     */
    public void dumpBuildInfo(String msg) {

        Log.debug(msg, "Build.BOARD        = " + Build.BOARD);
        Log.debug(msg, "Build.BOOTLOADER   = " + Build.BOOTLOADER);
        Log.debug(msg, "Build.BRAND        = " + Build.BRAND);
        Log.debug(msg, "Build.CPU_ABI      = " + Build.CPU_ABI);
        Log.debug(msg, "Build.CPU_ABI2     = " + Build.CPU_ABI2);
        Log.debug(msg, "Build.DEVICE       = " + Build.DEVICE);
        Log.debug(msg, "Build.DISPLAY      = " + Build.DISPLAY);
        Log.debug(msg, "Build.FINGERPRINT  = " + Build.FINGERPRINT);
        Log.debug(msg, "Build.HARDWARE     = " + Build.HARDWARE);
        Log.debug(msg, "Build.HOST         = " + Build.HOST);
        Log.debug(msg, "Build.ID           = " + Build.ID);
        Log.debug(msg, "Build.MANUFACTURER = " + Build.MANUFACTURER);
        Log.debug(msg, "Build.MODEL        = " + Build.MODEL);
        Log.debug(msg, "Build.PRODUCT      = " + Build.PRODUCT);
        Log.debug(msg, "Build.RADIO        = " + Build.RADIO);
        Log.debug(msg, "Build.TAGS         = " + Build.TAGS);
        Log.debug(msg, "Build.TIME         = " + Build.TIME);
        Log.debug(msg, "Build.TYPE         = " + Build.TYPE);
        Log.debug(msg, "Build.UNKNOWN      = " + Build.UNKNOWN);
        Log.debug(msg, "Build.USER         = " + Build.USER);

    }

    /**
     * Logs the request line, then each header in iteration order, then the body, then the target
     * URI through dumpUri.
     */
    public static void dumpHttpPost(String msg, HttpPost response) {
        try {
            Log.debug(msg, "HttpPost RequestLine= " + response.getRequestLine());
            HeaderIterator it = response.headerIterator();
            while (it.hasNext()) {
                Log.debug(msg, "HttpPost Header= " + it.next().toString());
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Reading the entity consumes its content stream, so with a non-repeatable entity
                // the body cannot be read a second time after this call. The whole body goes into
                // one log line.
                String htmlstring = EntityUtils.toString(entity);
                Log.debug(msg, "HttpPost Entity= '" + htmlstring);
            } else {
                Log.debug(msg, "HttpPost Entity= <null>");
            }
            URI uri = response.getURI();
            // The label is extended before delegating, so a label "Net" makes the URI lines appear
            // under "Net HttpPost".
            dumpUri(msg + " HttpPost", uri);

        } catch (Exception e) {
            // An exception from header iteration or body I/O stops the dump at that point; the
            // lines already logged stay in the log.
            e.printStackTrace();
        }

    }

    public static void dumpUri(String msg, URI uri) {
        // java.net.URI
        try {
            Log.debug(msg, "_Dump_URI");

            Log.debug(msg, "Authority = '" + uri.getAuthority() + "'");
            Log.debug(msg, "Host      = '" + uri.getHost() + "'");
            Log.debug(msg, "Path      = '" + uri.getPath() + "'");
            // Path is decoded and RawPath keeps escapes: "/a%20b" logs Path '/a b' and RawPath
            // '/a%20b'.
            Log.debug(msg, "RawPath   = '" + uri.getRawPath() + "'");
            Log.debug(msg, "Port      = '" + uri.getPort() + "'");
            Log.debug(msg, "Query     = '" + uri.getQuery() + "'");
            Log.debug(msg, "Scheme    = '" + uri.getScheme() + "'");
            Log.debug(msg, "SchemeSpec= '" + uri.getSchemeSpecificPart() + "'");
            Log.debug(msg, "UserInfo  = '" + uri.getUserInfo() + "'");
            // isAbsolute is true when a scheme is present; isOpaque is true for an absolute URI
            // whose scheme-specific part does not start with '/', as in "urn:x".
            Log.debug(msg, "isAbsolute= '" + uri.isAbsolute() + "'");
            Log.debug(msg, "isOpaque  = '" + uri.isOpaque() + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Covers the same parts as dumpUri for android.net.Uri, and adds the last segment, the full
     * segment list and the hierarchical and relative flags.
     */
    public static void dumpAndroidUri(String msg, Uri uri) {
        // android.net.Uri
        try {
            Log.debug(msg, "_Dump_URI");

            Log.debug(msg, "Authority = '" + uri.getAuthority() + "'");
            Log.debug(msg, "Host      = '" + uri.getHost() + "'");
            Log.debug(msg, "LastPathS = '" + uri.getLastPathSegment() + "'");
            Log.debug(msg, "Path      = '" + uri.getPath() + "'");
            // Path "/books/12/cover" logs Segment 0 'books', Segment 1 '12', Segment 2 'cover',
            // matching the LastPathS line above.
            DumpPathSegments(msg, uri.getPathSegments());
            Log.debug(msg, "Port      = '" + uri.getPort() + "'");
            Log.debug(msg, "Query     = '" + uri.getQuery() + "'");
            Log.debug(msg, "Scheme    = '" + uri.getScheme() + "'");
            Log.debug(msg, "SchemeSpec= '" + uri.getSchemeSpecificPart() + "'");
            Log.debug(msg, "UserInfo  = '" + uri.getUserInfo() + "'");
            Log.debug(msg, "isAbsolute= '" + uri.isAbsolute() + "'");
            // For an opaque value such as "urn:x", isHierarchical is false and isOpaque is true;
            // isRelative is the inverse of isAbsolute.
            Log.debug(msg, "isHierarch= '" + uri.isHierarchical() + "'");
            Log.debug(msg, "isOpaque  = '" + uri.isOpaque() + "'");
            Log.debug(msg, "isRelative= '" + uri.isRelative() + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty list logs nothing. A null list throws, and the exception is caught by the try block
     * in dumpAndroidUri.
     */
    private static void DumpPathSegments(String msg, List<String> list) {
        // android.net.Uri path segments
        for (int i = 0; i < list.size(); i++) {
            Log.debug(msg, "Segment " + i + " = '" + list.get(i) + "'");
        }
    }

    /**
     * The three native heap figures are in bytes. All five values are read first and then logged
     * on one line, in the order named by the label: size, allocated, free, loaded class count,
     * thread GC invocations.
     */
    public static void dumpMemoryStats(String msg) {
        try {
            long nativeHeap;
            long nativeHeapAllocated;
            long nativeHeapFree;
            int loadedClassCount;
            long threadGcInvocations;

            nativeHeap = android.os.Debug.getNativeHeapSize();
            nativeHeapAllocated = android.os.Debug.getNativeHeapAllocatedSize();
            nativeHeapFree = android.os.Debug.getNativeHeapFreeSize();
            loadedClassCount = android.os.Debug.getLoadedClassCount();
            threadGcInvocations = android.os.Debug.getThreadGcInvocationCount();

            Log.debug(msg, "MemoryStats: Heap Size/alloc/free/LCC/TGIC = " + nativeHeap + " / " + nativeHeapAllocated
                    + " / " + nativeHeapFree + " / " + loadedClassCount + " / " + threadGcInvocations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dumpContext(String msg, Context ctx, Activity act) {


    }

    /**
     * Only processes whose name equals this package name, ignoring case, are kept. A secondary
     * process named with a suffix such as "pkg:remote" is therefore left out.
     */
    public static void dumpMemoryInfoByPid(String msg, Context ctx, Activity act) {

        int[] mypid;
        String pkg = null;
        try {
            pkg = ctx.getPackageName();
            ActivityManager actManager = null;
            // The ActivityManager comes from act while the package name comes from ctx, so a null
            // act or ctx throws and is caught below.
            actManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);

            // KEY: decimal pid of process
            // VALUE: processName string

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = actManager.getRunningAppProcesses();

            // TreeMap keeps pids in ascending order, so the output is sorted by pid; a repeated
            // pid would overwrite its earlier entry.
            Map<Integer, String> pidMap = new TreeMap<>();

            // Gather process info from ActivityManager's API into a Java Map
            // for sorting
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                // Only the processes of this package are kept
                if (pkg.equalsIgnoreCase(runningProcess.processName)) {
                    pidMap.put(runningProcess.pid, runningProcess.processName);
                }
            }

            Iterator<Integer> iterator = pidMap.keySet().iterator();

            while (iterator.hasNext()) {
                Integer key = iterator.next(); // pid
                // A one-element array makes getProcessMemoryInfo return one MemoryInfo, so the
                // inner loop runs once per pid.
                mypid = new int[]{key};

                // Get memory for process...
                Debug.MemoryInfo[] myMemInfoArray = actManager.getProcessMemoryInfo(mypid);

                for (Debug.MemoryInfo pid : myMemInfoArray) {
                    if (pkg.equalsIgnoreCase(pidMap.get(mypid[0]))) {
                        // Figures are in kB and grouped as total, dalvik, native and other, each
                        // group in the order PrivateDirty, Pss, SharedDirty.
                        Log.debug(msg,
                                "MemoryInfo: pid " + mypid[0] + " " + pidMap.get(mypid[0]) + " total/dalvik/native/other (PrivateDirty, Pss, SharedDirty) ("
                                        + pid.getTotalPrivateDirty() + " / " + pid.getTotalPss() + " / "
                                        + pid.getTotalSharedDirty() + ") ("
                                        + pid.dalvikPrivateDirty + " / " + pid.dalvikPss + " / " + pid.dalvikSharedDirty + ") ("
                                        + pid.nativePrivateDirty + " / " + pid.nativePss + " / " + pid.nativeSharedDirty + ") ("
                                        + pid.otherPrivateDirty + " / " + pid.otherPss + " / " + pid.otherSharedDirty + ") "
                        );
                    }
                }
            }
        } catch (Exception e) {
            // getRunningAppProcesses can return null when no processes are listed; the for-each
            // then throws and the dump ends here.
            e.printStackTrace();
        }

    }

    /**
     * Lists every process the ActivityManager reports, sorted by pid, with no package filter. This
     * method has no try block, so a null list or a failing service call reaches the caller.
     */
    public static void dumpProcessMemory(String msg, Context ctx, Activity act) {

        ActivityManager actManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = actManager.getRunningAppProcesses();

        // KEY: decimal pid of process
        // VALUE: processName string
        Map<Integer, String> pidMap = new TreeMap<>();

        // Gather process info from ActivityManager's API into a Java Map for
        // sorting
        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            pidMap.put(runningProcess.pid, runningProcess.processName);
        }

        Iterator<Integer> iterator = pidMap.keySet().iterator();

        while (iterator.hasNext()) {
            Integer key = iterator.next();
            int[] pids = new int[]{key};

            // Get memory for process
            Debug.MemoryInfo[] memInfoArray = actManager.getProcessMemoryInfo(pids);

            for (Debug.MemoryInfo memoryInfo : memInfoArray) {
                // Each pid produces four log entries. The "\n" at the end of each adds a trailing
                // newline to the logged text.
                Log.debug(msg, String.format("** MEMINFO in pid %d [%s] **\n", pids[0], pidMap.get(pids[0])));
                Log.debug(msg, " pidMemoryInfo.getTotalPrivateDirty(): " + memoryInfo.getTotalPrivateDirty() + "\n");
                Log.debug(msg, " pidMemoryInfo.getTotalPss(): " + memoryInfo.getTotalPss() + "\n");
                Log.debug(msg, " pidMemoryInfo.getTotalSharedDirty(): " + memoryInfo.getTotalSharedDirty() + "\n");
            }
        }
    }

    /**
     * The label gets ".book" appended, so "Lib" logs under "Lib.book". Each row is the list index,
     * id, format and title separated by spaces; a null element throws to the caller.
     */
    public static void dumpBookList(String msg, Vector<Book> myList) {
        msg = msg + ".book";
        Log.debug(msg, "size = " + myList.size());
        Log.debug(msg, "# ID Typ Title");
        for (int i = 0; i < myList.size(); i++) {

            Log.debug(msg, i + " " + myList.get(i).getId() + " " + myList.get(i).getFormat()
                    + " " + myList.get(i).getTitle());
        }
    }

    public static void dumpMap(String msg, Map<String, ?> myMap) {
        String mapMsg = msg + "_Dump_MAP";
        // The header goes out under the "_Dump_MAP" label while entry lines use the plain label
        // with that suffix inside the text. With msg "X" and map {a=1}, "X_Dump_MAP size=, 1" is
        // logged under "X_Dump_MAP" and "X_Dump_MAP 1, a, 1" under "X".
        String cfMsg = String.format("%s size=, %d", mapMsg, myMap.size());

        Log.debug(mapMsg, cfMsg);
        Iterator<String> iter = myMap.keySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = myMap.get(key);
            // Numbering starts at 1 and follows the map's own iteration order. A null value prints
            // as "null" through %s.
            i += 1;

            cfMsg = String.format("%s %d, %s, %s", mapMsg, i, key, value);

            Log.debug(msg, cfMsg);
        }
    }

    public static void dumpStackTrace(String msg) {

        try {
            String TAG = msg;
            // The first frames belong to the trace call and to this method, so the caller's frame
            // comes after them.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

            String method;
            for (int i = 0; i < stackTrace.length; i++) {
                StackTraceElement n = stackTrace[i];
                String thisFile = n.getFileName();
                String thisClass = n.getClassName();
                String thisMethod = n.getMethodName();
                // The line number can be negative when it is unknown or the frame is native, and
                // the file name can be null; both print as they are.
                int thisLine = n.getLineNumber();
                method = thisFile + " " + thisClass + " " + thisMethod + " " + thisLine;
                Log.debug(TAG, "getStr Stack " + i + " " + method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dumpMessage(String msg, Message msgMsg) {

        Log.debug(msg, "msg.arg1= " + msgMsg.arg1);
        Log.debug(msg, "msg.arg2= " + msgMsg.arg2);
        Log.debug(msg, "msg.what= " + msgMsg.what);

        // getData creates an empty Bundle when the message has none, so dumpBundle then reports
        // size 0 rather than null, and the message keeps that empty Bundle.
        Bundle msgBundle = msgMsg.getData();
        dumpBundle(msg, msgBundle);

    }

    public static void dumpBundle(String msg, Bundle msgBundle) {

        // Only a null Bundle stops here; an empty one logs "size=, 0" and no entries.
        if (null == msgBundle) {
            Log.debug(msg, "_Dump_Bundle" + " Bundle = null");
            return;
        }

        // Make a list of the (keys,value)
        try {
            Set<String> keySet = msgBundle.keySet();
            Log.debug(msg, String.format("%s size=, %d", "_Dump_Bundle", keySet.size()));
            Iterator<String> iter = keySet.iterator();

            String key;
            String value;

            int i = 0;
            while (iter.hasNext()) {
                key = iter.next();
                Object item = msgBundle.get(key);
                // A key mapped to null logs as "key, " with an empty value rather than "null", for
                // example "_Dump_Bundle 2, title, ".
                value = nullToEmpty(item == null ? null : item.toString());
                i += 1;

                Log.debug(msg, String.format("%s %d, %s, %s", "_Dump_Bundle", i, key, value));

            }
        } catch (Exception e) {
            // An exception while reading keys or values ends the listing at the entry being read.
            e.printStackTrace();
        }

    }

    /**
     * Returns "" for null and the same reference otherwise.
     */
    public static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }

    /**
     * Each getter has its own try with an empty catch, so one failure leaves that value at its
     * default (null or 0) and the rest are still read. Action and ComponentName on the log lines
     * are read without those guards, so a failure there is caught by the outer try.
     */
    public static void dumpIntent(String msg, Intent intent) {
        try {
            if (intent != null) {
                // This returns all extras as a bundle.
                Bundle bundle = null;
                try {
                    bundle = intent.getExtras();
                } catch (Exception e2) {
                }

                // This returns all flags.
                int flags = 0;
                try {
                    // Flags are printed in decimal; FLAG_ACTIVITY_NEW_TASK, 0x10000000, shows as
                    // 268435456.
                    flags = intent.getFlags();
                } catch (Exception e2) {
                }

                // This returns intent's scheme
                String scheme = null;
                try {
                    scheme = intent.getScheme();
                } catch (Exception e2) {
                }

                // This returns the intent type
                String it_type = null;
                try {
                    it_type = intent.getType();
                } catch (Exception e2) {
                }

                // This returns the intent data
                Uri it_data = null;
                try {
                    it_data = intent.getData();
                } catch (Exception e2) {
                }

                // This returns the intent data string
                String it_datastring = null;
                try {
                    it_datastring = intent.getDataString();
                } catch (Exception e2) {
                }

                // This returns the intent categories
                Set it_categories = null;
                try {
                    it_categories = intent.getCategories();
                } catch (Exception e2) {
                }

                // The intent component
                ComponentName it_component = null;
                try {
                    it_component = intent.getComponent();
                } catch (Exception e2) {
                }

                // The intent scheme
                String it_scheme = null;
                try {
                    it_scheme = intent.getScheme();
                } catch (Exception e2) {
                }

                Log.debug(msg, "Intent Dump");

                Log.debug(msg, "Action       = " + intent.getAction());
                Log.debug(msg, "ComponentName= " + intent.getComponent());
                Log.debug(msg, "Bundle       = " + bundle);
                Log.debug(msg, "Flags        = " + flags);
                Log.debug(msg, "Scheme       = " + scheme);
                Log.debug(msg, "Type         = " + it_type);
                Log.debug(msg, "Data         = " + it_data);
                Log.debug(msg, "DataString   = " + it_datastring);
                Log.debug(msg, "Categories   = " + it_categories);
                Log.debug(msg, "Component    = " + it_component);
                Log.debug(msg, "Scheme       = " + it_scheme);

                // The Bundle line above is Bundle.toString; the per-key listing follows only when
                // extras exist.
                if (bundle != null) {
                    dumpBundle(msg, bundle);
                }
            } else {
                // A null intent produces one warning line instead of the dump.
                Log.warn(msg, "not dumping null intent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dumpActivations(String msg, RMActivation[] activations) {
        try {
            // A null array throws here and only the stack trace is printed. A null element stops
            // the loop at its index after the earlier entries are logged.
            Log.debug(msg, "getActivation.length = " + activations.length);
            for (int ii = 0; ii < activations.length; ii++) {
                Log.debug(msg, "Activation Authority " + ii + " " + activations[ii].getAuthority());
                Log.debug(msg, "Activation DeviceID  " + ii + " " + activations[ii].getDeviceID());
                Log.debug(msg, "Activation UserID    " + ii + " " + activations[ii].getUserID());
                Log.debug(msg, "Activation Username  " + ii + " " + activations[ii].getUsername());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void dumpActivationState(String msg) {
        try {

            App.getAuthorizer();
            // The flag is true whenever RMUtils.getActivationCount() is above zero: a count of 2
            // logs true and 0 logs false.
            Log.debug(msg, "_Is_Activated= " + (RMUtils.getActivationCount() > 0));
            // The activation list is read from App.getActivator() separately from the count, so
            // the two lines can be compared.
            dumpActivations(msg, App.getActivator().getActivations());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Logs the same four fields as dumpActivations without an index. There is no try block, so a
     * null activation throws to the caller.
     */
    public static void dumpActivation(String msg, RMActivation activation) {
        Log.debug(msg, "Activation Authority " + activation.getAuthority());
        Log.debug(msg, "Activation DeviceID  " + activation.getDeviceID());
        Log.debug(msg, "Activation UserID    " + activation.getUserID());
        Log.debug(msg, "Activation Username  " + activation.getUsername());
    }

    public static void dumpWindowManager(String msg, WindowManager winMgr, String method) {
        try {
            // The identifier comes from DeviceUtils using the label and appears only in the header
            // line.
            String Identifier = DeviceUtils.getDeviceIdentifier(msg);

            Display dDisplay = winMgr.getDefaultDisplay();

            Log.debug(msg, "_Dump_WindowManager on '" + Identifier + "'");

            Log.debug(msg, "DisplayId       = " + dDisplay.getDisplayId());
            Log.debug(msg, "getHeight       = " + dDisplay.getHeight());
            Log.debug(msg, "getOrientation  = " + dDisplay.getOrientation());
            Log.debug(msg, "getPixelFormat  = " + dDisplay.getPixelFormat());
            Log.debug(msg, "getRefreshRate  = " + dDisplay.getRefreshRate());
            Log.debug(msg, "getRotation     = " + dDisplay.getRotation());
            Log.debug(msg, "getWidth        = " + dDisplay.getWidth());

            DisplayMetrics md = new DisplayMetrics();
            // getMetrics fills the new DisplayMetrics in place. density equals densityDpi divided
            // by 160, so 320 dpi gives 2.0. Rotation is printed as the platform's 0 to 3 rotation
            // index.
            dDisplay.getMetrics(md);

            Log.debug(msg, "Metrics.density       = " + md.density);
            Log.debug(msg, "Metrics.densityDpi    = " + md.densityDpi);
            Log.debug(msg, "Metrics.heightPixels  = " + md.heightPixels);
            Log.debug(msg, "Metrics.scaledDensity = " + md.scaledDensity);
            Log.debug(msg, "Metrics.widthPixels   = " + md.widthPixels);
            Log.debug(msg, "Metrics.xdpi          = " + md.xdpi);
            Log.debug(msg, "Metrics.ydpi          = " + md.ydpi);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void dumpWindow(String msg, Window win, String method) {
        try {
            Log.debug(msg, "_Dump_Window '" + win + "'");

            // These layout params can hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) for width and
            // height instead of pixel sizes; x and y are offsets taken from the params.
            WindowManager.LayoutParams attrib = win.getAttributes();

            Log.debug(msg, "height= " + attrib.height);
            Log.debug(msg, "width = " + attrib.width);
            Log.debug(msg, "x     = " + attrib.x);
            Log.debug(msg, "y     = " + attrib.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dumpMotionEvent(String msg, MotionEvent event) {
        try {
            // The event is wrapped so that dumpWrappedMotionEvent can read pointers through one
            // interface; any exception from wrapping or logging is caught here.
            WrapMotionEvent ev = WrapMotionEvent.wrap(event);
            dumpWrappedMotionEvent(msg, ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one line, for example "event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=10,20;#1(pid
     * 1)=30,40]".
     */
    public static void dumpWrappedMotionEvent(String msg, WrapMotionEvent ev) {
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = ev.getAction();
        // ACTION_MASK drops the pointer-index bits so the code can index names. Codes 7 to 9 print
        // as "7?", "8?" and "9?".
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting by ACTION_POINTER_INDEX_SHIFT gives the pointer index, which is printed
            // after "pid". Action 0x0105 has code 5 (POINTER_DOWN) and index 1.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < ev.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(ev.getPointerId(i));
            // Coordinates are cast to int and truncated, so 120.7 prints as 120.
            sb.append(")=").append((int) ev.getX(i));
            sb.append(",").append((int) ev.getY(i));
            // The ';' separator goes only between pointers, never after the last one.
            if (i + 1 < ev.getPointerCount()) sb.append(";");
        }
        sb.append("]");
        Log.debug(msg, sb.toString());
    }

    public static void dumpHitTestResult(String msg, WebView.HitTestResult hitTestResult) {


        // The type is printed as the integer constant. The extra string, such as a link or image
        // address, is printed as given and is 'null' when the hit has none; a null result throws
        // to the caller.
        Log.debug(msg, " HitTestResult type / extra = '" + hitTestResult.getType() + "' '" + hitTestResult.getExtra() + "'");
    }

    public static void dumpKeyEvent(String msg, int keyCode, KeyEvent keyEvent) {
        // The keyCode argument is logged separately from the event text, so it shows the code the
        // caller received next to the event's own fields.
        Log.debug(msg, "event  = " + keyEvent.toString());
        Log.debug(msg, "keyCode= " + keyCode);
        Log.debug(msg, "isTracking= " + keyEvent.isTracking());
    }


}
