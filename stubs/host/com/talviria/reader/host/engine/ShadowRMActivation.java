// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMActivation.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMActivation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** One activation record (a copy taken when the activator's cache was read). */
@Implements(value = RMActivation.class, isInAndroidSdk = false)
public class ShadowRMActivation {

    private static ActivationStore.Activation a(long h) {
        return Engine.get(h, ActivationStore.Activation.class);
    }

    @Implementation
    protected static String _getAuthority(long handle) {
        return a(handle) == null ? null : a(handle).authority;
    }

    @Implementation
    protected static String _getDeviceID(long handle) {
        return a(handle) == null ? null : a(handle).deviceId;
    }

    @Implementation
    protected static String _getUserID(long handle) {
        return a(handle) == null ? null : a(handle).userId;
    }

    @Implementation
    protected static String _getUsername(long handle) {
        return a(handle) == null ? null : a(handle).username;
    }

    @Implementation
    protected static void _disposeShadow(long handle) {
        Engine.dispose(handle);
    }
}
