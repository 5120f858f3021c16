// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMMouseEvent.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMMouseEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Mouse events get a handle; the plain pages do not react to them. */
@Implements(value = RMMouseEvent.class, isInAndroidSdk = false)
public class ShadowRMMouseEvent {

    @Implementation
    protected static long create(int pType, int button, int flags, int x, int y) {
        return Engine.put(new int[] {pType, button, flags, x, y});
    }
}
