// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMAssetStream.
package com.talviria.reader.host.engine;

import android.util.Log;

import com.zalbelor.rmservices.RMAssetStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Asset streams are only registered; the stand-in renderer does not pull their bytes. */
@Implements(value = RMAssetStream.class, isInAndroidSdk = false)
public class ShadowRMAssetStream {

    @Implementation
    protected static long _createRMAssetStream() {
        return Engine.put(new Object());
    }

    @Implementation
    protected static void _initialize(long handle, Object object, String mimeType, long size) {
        Engine.put(handle, object);
    }

    @Implementation
    protected static void _reportError(long handle, String message) {
        Log.w(Engine.TAG, "asset stream error: " + message);
    }

    @Implementation
    protected static void _disposeShadow(long handle) {
        Engine.dispose(handle);
    }
}
