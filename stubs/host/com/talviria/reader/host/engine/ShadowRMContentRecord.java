// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMContentRecord.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMContentRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A content record: every wrapper of the same record shares one handle and one metadata map. */
@Implements(value = RMContentRecord.class, isInAndroidSdk = false)
public class ShadowRMContentRecord {

    private static LibraryStore.Record rec(long id) {
        return LibraryStore.byHandle(id);
    }

    @Implementation
    protected static long _getCreatedDate(long id) {
        LibraryStore.Record r = rec(id);
        return r == null ? 0 : r.created;
    }

    @Implementation
    protected static String _getAnnotationURL(long id) {
        return null;
    }

    @Implementation
    protected static String _getMetadata(long id, String name) {
        LibraryStore.Record r = rec(id);
        synchronized (LibraryStore.class) {
            return r == null ? null : r.meta.get(name);
        }
    }

    @Implementation
    protected static void _setMetadata(long id, String name, String data) {
        LibraryStore.Record r = rec(id);
        if (r == null || name == null) return;
        synchronized (LibraryStore.class) {
            if (data == null) r.meta.remove(name);
            else r.meta.put(name, data);
            LibraryStore.save();
        }
    }

    @Implementation
    protected static void _setLastReadBookmark(long id, String bookmark) {
        LibraryStore.Record r = rec(id);
        if (r == null) return;
        synchronized (LibraryStore.class) {
            r.lastBookmark = bookmark;
            r.lastRead = System.currentTimeMillis();
            LibraryStore.save();
        }
    }

    @Implementation
    protected static String _getLastReadBookmark(long id) {
        LibraryStore.Record r = rec(id);
        return r == null ? null : r.lastBookmark;
    }

    @Implementation
    protected static long _getLastReadDate(long id) {
        LibraryStore.Record r = rec(id);
        return r == null ? 0 : r.lastRead;
    }

    @Implementation
    protected static void _annotationsChangedNotification(long id) {
    }

    @Implementation
    protected static void _thumbnailChangedNotification(long id) {
    }

    @Implementation
    protected static String _getURL(long id) {
        LibraryStore.Record r = rec(id);
        return r == null ? null : r.url;
    }

    @Implementation
    protected static String _getThumbnailURL(long id) {
        return null;
    }

    @Implementation
    protected static long _getAnnotationSet(long id) {
        return Engine.put(new Object());
    }

    @Implementation
    protected static void _disposeShadow(long id) {
        // Records are shared by every wrapper; a wrapper going away keeps the record.
    }
}
