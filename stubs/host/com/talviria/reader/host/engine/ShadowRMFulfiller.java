// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMFulfiller.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMFulfiller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Fulfilment: every request is refused through the delegate (the stand-in grants no licences). */
@Implements(value = RMFulfiller.class, isInAndroidSdk = false)
public class ShadowRMFulfiller {

    /** The delegate of each RMFulfiller, by handle. */
    static final class Owner {
        RMFulfiller delegate;
    }

    static void refuse(long h, final int workflow, final String error) {
        Owner o = Engine.get(h, Owner.class);
        final RMFulfiller d = o == null ? null : o.delegate;
        Engine.later(new Runnable() {
            public void run() {
                if (d != null) d.reportWorkflowError(workflow, error);
            }
        });
    }

    static final int FULFILL = 0x20;

    private static String reason() {
        return ActivationStore.all().isEmpty() ? "E_ACT_NOT_READY"
                : "E_ADEPT_REQUEST_FAILED licence refused by the stand-in engine";
    }

    @Implementation
    protected static long _create() {
        return Engine.put(new Owner());
    }

    @Implementation
    protected static void _setDelegate(long instance, RMFulfiller delegate) {
        Engine.get(instance, Owner.class).delegate = delegate;
    }

    @Implementation
    protected static void _fufill(long instance, byte[] data) {
        refuse(instance, FULFILL, reason());
    }

    @Implementation
    protected static void _fufillForUser(long instance, byte[] data, String user) {
        refuse(instance, FULFILL, reason());
    }

    @Implementation
    protected static void _providePassHashCredentials(long instance, String username, String credentials) {
        refuse(instance, FULFILL, reason());
    }

    @Implementation
    protected static void _cancelPassHashRequest(long instance) {
    }

    @Implementation
    protected static void _disposeShadow(long instance) {
        Engine.dispose(instance);
    }
}
