// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMLocation.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMLocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A location is a word index; its page position is page index + fraction of the page. */
@Implements(value = RMLocation.class, isInAndroidSdk = false)
public class ShadowRMLocation {

    private static DocState.Loc l(long h) {
        return Engine.get(h, DocState.Loc.class);
    }

    @Implementation
    protected static int _compareTo(long shadowPointer, long shadowPointer2) {
        DocState.Loc a = l(shadowPointer), b = l(shadowPointer2);
        return a.word != b.word ? Integer.compare(a.word, b.word) : Boolean.compare(a.inside, b.inside);
    }

    @Implementation
    protected static double _getPagePosition(long ptr) {
        DocState.Loc l = l(ptr);
        return l.doc.position(l.word);
    }

    @Implementation
    protected static String _getCfi(long ptr) {
        DocState.Loc l = l(ptr);
        return l.doc.bookmark(l.word);
    }

    @Implementation
    protected static String _getBookMark(long ptr) {
        DocState.Loc l = l(ptr);
        return l.doc.bookmark(l.word);
    }

    @Implementation
    protected static void _disposeShadow(long shadowPointer) {
        Engine.dispose(shadowPointer);
    }
}
