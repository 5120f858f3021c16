package com.talviria.reader.data;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

/**
 * Handles responses from the IBReader Server and uses the RMSDK
 * to authorize the Vendor.
 *
 */
final class AuthorizerMessageHandler extends Handler {

    /**
     * The handler to use.
     */
    final Handler handler;

    /**
     * Create a new message handler.
     *
     * @param handler the handler to use
     */
    AuthorizerMessageHandler(final Handler handler) {
        this.handler = handler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void handleMessage(final Message msg) {
        try {
            Log.debug("BFR.Authorizer_Vendor_ID_GIB", "aawd handleMessage " + msg.what);
            Dump.dumpMessage("BFR.Authorizer_Vendor_ID_GIB", msg);

            // Only 1001 and 1002 are acted on; other codes are logged and ignored.
            switch (msg.what) {
            case 1001:
                Log.debug("BFR.Authorizer_Vendor_ID_GIB",
                        "IBReader Post Authenticate SUCCEEDED .. Running RMSDK");
                // Success of the server post leads on to the RMSDK authorization step.
                AuthorizerVendorIDGIB.handleSessionResponse(handler);
                break;

            case 1002:
                Log.debug("BFR.Authorizer_Vendor_ID_GIB", "IBReader Post Authenticate FAILED");
                Log.warn("BFR.Authorizer_Vendor_ID_GIB", "post to IB/Google failed!");
                // Passes the failure on to the outer handler with the same 1002 code.
                handler.sendEmptyMessage(1002);
                break;

            }
        } catch (Exception e) {
            Log.errorWithException("BFR.Authorizer_Vendor_ID_GIB",
                    "failed running POST against IB google server", e);
        }
    }
}
