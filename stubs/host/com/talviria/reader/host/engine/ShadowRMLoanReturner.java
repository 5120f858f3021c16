// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMLoanReturner.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.RMLoanReturner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Loan return: every request is refused through the delegate. */
@Implements(value = RMLoanReturner.class, isInAndroidSdk = false)
public class ShadowRMLoanReturner {

    /** The delegate of each RMLoanReturner, by handle. */
    static final class Owner {
        RMLoanReturner delegate;
    }

    static void refuse(long h, final int workflow, final String error) {
        Owner o = Engine.get(h, Owner.class);
        final RMLoanReturner d = o == null ? null : o.delegate;
        Engine.later(new Runnable() {
            public void run() {
                if (d != null) d.reportWorkflowError(workflow, error);
            }
        });
    }

    static final int RETURN = 0x80;
    static final String REFUSED = "E_ADEPT_REQUEST_FAILED loan return refused by the stand-in engine";

    @Implementation
    protected static long _create() {
        return Engine.put(new Owner());
    }

    @Implementation
    protected static void _setDelegate(long shadowPointer, RMLoanReturner instance) {
        Engine.get(shadowPointer, Owner.class).delegate = instance;
    }

    @Implementation
    protected static void _returnLoan(long shadowPointer, String voucherID) {
        refuse(shadowPointer, RETURN, REFUSED);
    }

    @Implementation
    protected static void _returnLoanUser(long shadowPointer, String voucherID, String userID) {
        refuse(shadowPointer, RETURN, REFUSED);
    }

    @Implementation
    protected static void _disposeShadow(long shadowPointer) {
        Engine.dispose(shadowPointer);
    }
}
