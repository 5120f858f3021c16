// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMPassHash.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMPassHash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Pass hashes: every one offered is refused through the delegate. */
@Implements(value = RMPassHash.class, isInAndroidSdk = false)
public class ShadowRMPassHash {

    /** The delegate of each RMPassHash, by handle. */
    static final class Owner {
        RMPassHash delegate;
    }

    static void refuse(long h, final int workflow, final String error) {
        Owner o = Engine.get(h, Owner.class);
        final RMPassHash d = o == null ? null : o.delegate;
        Engine.later(new Runnable() {
            public void run() {
                if (d != null) d.reportWorkflowError(workflow, error);
            }
        });
    }

    static final int PASS_HASH = 0x2000;

    @Implementation
    protected static long _create(String userName, String passHash) {
        return Engine.put(new Owner());
    }

    @Implementation
    protected static void _setDelegate(long shadowPointer, RMPassHash instance) {
        Engine.get(shadowPointer, Owner.class).delegate = instance;
    }

    @Implementation
    protected static int _addPassHash(long shadowPointer, String hash) {
        refuse(shadowPointer, PASS_HASH, "E_ADEPT_REQUEST_FAILED pass hash refused by the stand-in engine");
        return RMPassHash.STATUS_ZERO;
    }

    @Implementation
    protected static int _removePassHash(long shadowPointer, String hash) {
        return RMPassHash.STATUS_ZERO;
    }

    @Implementation
    protected static void _disposeShadow(long shadowPointer) {
        Engine.dispose(shadowPointer);
    }
}
