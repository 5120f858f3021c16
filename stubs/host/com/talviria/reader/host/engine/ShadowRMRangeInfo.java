// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMRangeInfo.
package com.talviria.reader.host.engine;

import android.graphics.Rect;

import com.zalbelor.rmservices.RMRangeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** The boxes (one per line) a range covers on the current screen. */
@Implements(value = RMRangeInfo.class, isInAndroidSdk = false)
public class ShadowRMRangeInfo {

    static final class Boxes {
        final List<Rect> rects;

        Boxes(List<Rect> rects) {
            this.rects = rects;
        }
    }

    private static Rect box(long h, int i) {
        List<Rect> r = Engine.get(h, Boxes.class).rects;
        return i >= 0 && i < r.size() ? r.get(i) : new Rect();
    }

    @Implementation
    protected static int _getBoxCount(long nativeHandle) {
        return Engine.get(nativeHandle, Boxes.class).rects.size();
    }

    @Implementation
    protected static int _getXMin(long nativeHandle, int boxIdx) {
        return box(nativeHandle, boxIdx).left;
    }

    @Implementation
    protected static int _getXMax(long nativeHandle, int boxIdx) {
        return box(nativeHandle, boxIdx).right;
    }

    @Implementation
    protected static int _getYMin(long nativeHandle, int boxIdx) {
        return box(nativeHandle, boxIdx).top;
    }

    @Implementation
    protected static int _getYMax(long nativeHandle, int boxIdx) {
        return box(nativeHandle, boxIdx).bottom;
    }

    @Implementation
    protected static void _disposeShadow(long nativeHandle) {
        Engine.dispose(nativeHandle);
    }
}
