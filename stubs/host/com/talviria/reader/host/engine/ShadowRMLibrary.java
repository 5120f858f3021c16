// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMLibrary.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMLibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The content-record library. It reports libraryLoaded once its delegate is set, and for a new URL
 * contentRecordAdded and then contentRecordChanged, on the main looper as the engine's own thread would.
 */
@Implements(value = RMLibrary.class, isInAndroidSdk = false)
public class ShadowRMLibrary {

    static final class Lib {
        RMLibrary library;
        List<LibraryStore.Record> cache = new ArrayList<LibraryStore.Record>();
    }

    @Implementation
    protected static long _create() {
        Engine.checkProcess();
        LibraryStore.records();
        return Engine.put(new Lib());
    }

    @Implementation
    protected static void _setDelegate(long shadowPointer, final RMLibrary instance) {
        Engine.get(shadowPointer, Lib.class).library = instance;
        // The wrapper sets its delegate field only after this returns.
        Engine.later(new Runnable() {
            public void run() {
                instance.libraryLoaded();
            }
        });
    }

    @Implementation
    protected static void _addURL(long shadowPointer, String url) {
        final RMLibrary l = Engine.get(shadowPointer, Lib.class).library;
        LibraryStore.Record existing = LibraryStore.findUrl(url);
        final boolean added = existing == null;
        final LibraryStore.Record r = added ? LibraryStore.add(url) : existing;
        Engine.later(new Runnable() {
            public void run() {
                if (added) l.contentRecordAdded(r.handle);
                l.contentRecordChanged(r.handle);
            }
        });
    }

    @Implementation
    protected static void _updateContentRecordsCache(long shadowPointer) {
        Engine.get(shadowPointer, Lib.class).cache = new ArrayList<LibraryStore.Record>(LibraryStore.records());
    }

    @Implementation
    protected static int _getNumberOfContentRecords(long shadowPointer) {
        return Engine.get(shadowPointer, Lib.class).cache.size();
    }

    @Implementation
    protected static long _getContentRecordAt(long shadowPointer, int index) {
        List<LibraryStore.Record> c = Engine.get(shadowPointer, Lib.class).cache;
        return index >= 0 && index < c.size() ? c.get(index).handle : 0;
    }

    @Implementation
    protected static void _removeContentRecord(long shadowPointer, final long recordshadowPointer) {
        final RMLibrary l = Engine.get(shadowPointer, Lib.class).library;
        LibraryStore.Record r = LibraryStore.byHandle(recordshadowPointer);
        if (r == null) return;
        // The handle stays readable: the delegate still asks the removed record for its URL.
        LibraryStore.remove(r);
        Engine.later(new Runnable() {
            public void run() {
                l.contentRecordRemoved(recordshadowPointer);
            }
        });
    }

    @Implementation
    protected static void _disposeShadow(long shadowPointer) {
        Engine.dispose(shadowPointer);
    }
}
