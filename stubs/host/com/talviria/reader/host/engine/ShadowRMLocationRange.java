// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMLocationRange.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMLocationRange;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A range [start, end) of word indexes; getStart/getEnd hand out new location handles. */
@Implements(value = RMLocationRange.class, isInAndroidSdk = false)
public class ShadowRMLocationRange {

    private static DocState.Range r(long h) {
        return Engine.get(h, DocState.Range.class);
    }

    @Implementation
    protected static long _createRMLocationRange(long startShadowPointer, long endShadowPointer) {
        DocState.Loc s = Engine.get(startShadowPointer, DocState.Loc.class);
        DocState.Loc e = Engine.get(endShadowPointer, DocState.Loc.class);
        if (s == null || e == null) return 0;
        return Engine.put(new DocState.Range(s.doc, s.word, e.word));
    }

    @Implementation
    protected static boolean _contains(long rmLocationRangeShadowPointer, long locationShadowPointer) {
        DocState.Range r = r(rmLocationRangeShadowPointer);
        int w = ShadowRMDocumentHost.word(locationShadowPointer);
        return w >= r.start && w < r.end;
    }

    @Implementation
    protected static void _setStart(long rmLocationRangeShadowPointer, long locationShadowPointer) {
        r(rmLocationRangeShadowPointer).start = ShadowRMDocumentHost.word(locationShadowPointer);
    }

    @Implementation
    protected static long _getStart(long rmLocationRangeShadowPointer) {
        DocState.Range r = r(rmLocationRangeShadowPointer);
        return ShadowRMDocumentHost.loc(r.doc, r.start);
    }

    @Implementation
    protected static void _setEnd(long rmLocationRangeShadowPointer, long locationShadowPointer) {
        r(rmLocationRangeShadowPointer).end = ShadowRMDocumentHost.word(locationShadowPointer);
    }

    @Implementation
    protected static long _getEnd(long rmLocationRangeShadowPointer) {
        DocState.Range r = r(rmLocationRangeShadowPointer);
        return ShadowRMDocumentHost.loc(r.doc, r.end);
    }

    @Implementation
    protected static void _disposeShadow(long rmLocationRangeShadowPointer) {
        Engine.dispose(rmLocationRangeShadowPointer);
    }
}
