// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMServices.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Base64;

/** Start-up of the engine: a new RMServices is a new process of the app, so state is reloaded from disk. */
@Implements(value = RMServices.class, isInAndroidSdk = false)
public class ShadowRMServices {

    @Implementation
    protected static String _getSystemFontDir() {
        // The host has no system fonts: an empty folder of the engine's.
        File d = new File(Engine.dataDir(), "fonts");
        d.mkdirs();
        return d.getAbsolutePath();
    }

    @Implementation
    protected static long _createRMServices(String nativeHandle, String value, String subDirectory, String TempDirectory, String clientId) {
        Engine.restart(subDirectory);
        return Engine.put(new Object());
    }

    @Implementation
    protected static void _fireTimer(long nativeHandle) {
        // The stand-in never arms the timer, so there is nothing to run.
    }

    @Implementation
    protected static void _initialize(long nativeHandle, RMServices rmservices) {
        Engine.put(nativeHandle, rmservices);
    }

    @Implementation
    protected static void _setTimerObject(long nativeHandle, RMServices rmservices) {
    }

    @Implementation
    protected static void _disposeShadow(long nativeHandle) {
        Engine.dispose(nativeHandle);
    }

    @Implementation
    protected static byte[] _base64Decode(String in) {
        return Base64.getMimeDecoder().decode(in);
    }

    @Implementation
    protected static String _base64Encode(byte[] array) {
        return Base64.getEncoder().encodeToString(array);
    }
}
