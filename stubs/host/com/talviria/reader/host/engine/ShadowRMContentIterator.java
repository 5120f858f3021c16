// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMContentIterator.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMContentIterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Walks the document word by word; a word comes with one trailing space unless IGNORE_TRAILING_SPACE. */
@Implements(value = RMContentIterator.class, isInAndroidSdk = false)
public class ShadowRMContentIterator {
    static final int IGNORE_TRAILING_SPACE = 0x4;

    static final class Iter {
        final DocState doc;
        int pos;
        /** Started inside the word at pos: previous stops at its start, next at its end. */
        boolean inside;

        Iter(DocState doc, int pos, boolean inside) {
            this.doc = doc;
            this.pos = pos;
            this.inside = inside;
        }
    }

    private static Iter it(long h) {
        return Engine.get(h, Iter.class);
    }

    @Implementation
    protected static long _getLocation(long handle) {
        Iter i = it(handle);
        return ShadowRMDocumentHost.loc(i.doc, i.pos);
    }

    @Implementation
    protected static String _next(long handle, int flags) {
        Iter i = it(handle);
        i.inside = false;
        while (i.pos < i.doc.end() && i.doc.words.get(i.pos).isEmpty()) i.pos++;
        if (i.pos >= i.doc.end()) return null;
        String w = i.doc.words.get(i.pos++);
        return (flags & IGNORE_TRAILING_SPACE) != 0 ? w : w + " ";
    }

    @Implementation
    protected static String _previous(long handle, int flags) {
        Iter i = it(handle);
        if (i.inside) {
            i.inside = false;
            String w = i.doc.words.get(i.pos);
            return (flags & IGNORE_TRAILING_SPACE) != 0 ? w : w + " ";
        }
        while (i.pos > 0 && i.doc.words.get(i.pos - 1).isEmpty()) i.pos--;
        if (i.pos <= 0) return null;
        String w = i.doc.words.get(--i.pos);
        return (flags & IGNORE_TRAILING_SPACE) != 0 ? w : w + " ";
    }

    @Implementation
    protected static void _disposeShadow(long handle) {
        Engine.dispose(handle);
    }
}
