// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMMouseLocationInfo.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMMouseLocationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** What lies under the pointer: the web link the last mouse event was over, if any; no highlight. */
@Implements(value = RMMouseLocationInfo.class, isInAndroidSdk = false)
public class ShadowRMMouseLocationInfo {

    @Implementation
    protected static int _getHighlightIndex(long shadowPointer) {
        return -1;
    }

    @Implementation
    protected static int _getHighlightType(long shadowPointer) {
        return 0;
    }

    @Implementation
    protected static String _getLinkURL(long shadowPointer) {
        DocState.Mouse m = Engine.get(shadowPointer, DocState.Mouse.class);
        return m == null ? null : m.link;
    }

    @Implementation
    protected static int _getPointerType(long shadowPointer) {
        return 0;
    }

    @Implementation
    protected static String _getTooltip(long shadowPointer) {
        return null;
    }

    @Implementation
    protected static void _disposeShadow(long shadowPointer) {
        Engine.dispose(shadowPointer);
    }
}
