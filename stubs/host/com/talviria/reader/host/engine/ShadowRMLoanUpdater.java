// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMLoanUpdater.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMLoanUpdater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Loan update: every request is refused through the delegate. */
@Implements(value = RMLoanUpdater.class, isInAndroidSdk = false)
public class ShadowRMLoanUpdater {

    /** The delegate of each RMLoanUpdater, by handle. */
    static final class Owner {
        RMLoanUpdater delegate;
    }

    static void refuse(long h, final int workflow, final String error) {
        Owner o = Engine.get(h, Owner.class);
        final RMLoanUpdater d = o == null ? null : o.delegate;
        Engine.later(new Runnable() {
            public void run() {
                if (d != null) d.reportWorkflowError(workflow, error);
            }
        });
    }

    static final int UPDATE = 0x100;
    static final String REFUSED = "E_ADEPT_REQUEST_FAILED loan refused by the stand-in engine";

    @Implementation
    protected static long _create() {
        return Engine.put(new Owner());
    }

    @Implementation
    protected static void _setDelegate(long shadowPointer, RMLoanUpdater instance) {
        Engine.get(shadowPointer, Owner.class).delegate = instance;
    }

    @Implementation
    protected static void _updateLoanToken(long shadowPointer, String resourceId, String licenseToken) {
        refuse(shadowPointer, UPDATE, REFUSED);
    }

    @Implementation
    protected static void _updateLoanTokenUser(long shadowPointer, String resourceId, String licenseToken, String userIdentityName) {
        refuse(shadowPointer, UPDATE, REFUSED);
    }

    @Implementation
    protected static void _disposeShadow(long shadowPointer) {
        Engine.dispose(shadowPointer);
    }
}
