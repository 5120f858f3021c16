// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMTOCItem.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMTOCItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The table of contents read from the EPUB's NCX (or nav document); the root is untitled. */
@Implements(value = RMTOCItem.class, isInAndroidSdk = false)
public class ShadowRMTOCItem {

    static final class Item {
        final DocState doc;
        final BookFile.Toc node;

        Item(DocState doc, BookFile.Toc node) {
            this.doc = doc;
            this.node = node;
        }
    }

    private static Item i(long h) {
        return Engine.get(h, Item.class);
    }

    /** The one instance native of the wrapper. */
    @Implementation
    protected long _getLocation(long nativeHandle) {
        Item t = i(nativeHandle);
        if (t.node.item < 0 || t.node.item >= t.doc.itemStart.size()) return 0;
        return ShadowRMDocumentHost.loc(t.doc, t.doc.itemStart.get(t.node.item));
    }

    @Implementation
    protected static int _getNumberOfChildren(long nativeHandle) {
        return i(nativeHandle).node.kids.size();
    }

    @Implementation
    protected static long _getChildAtIndex(long nativeHandle, int index) {
        Item t = i(nativeHandle);
        return index >= 0 && index < t.node.kids.size() ? Engine.put(new Item(t.doc, t.node.kids.get(index))) : 0;
    }

    @Implementation
    protected static String _title(long nativeHandle) {
        return i(nativeHandle).node.title;
    }

    @Implementation
    protected static void _disposeShadow(long nativeHandle) {
        Engine.dispose(nativeHandle);
    }
}
