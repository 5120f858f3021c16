package com.talviria.reader.data;

import android.os.Handler;

/**
 * Authorizer Vendor ID task.
 */
class AuthorizerVendorIdTask implements Runnable {

    /**
     * The authorizer to use.
     */
    final AuthorizerTokenVendorId authorizerVendorId;
    /**
     * The handler to use.
     */
    final Handler handler;

    /**
     * Create a new runnable.
     * @param authorizerVendorId the authorizer
     * @param handler the handler to use
     */
    AuthorizerVendorIdTask(final AuthorizerTokenVendorId authorizerVendorId, final Handler handler) {
        this.authorizerVendorId = authorizerVendorId;
        this.handler = handler;
    }

    /**
     * Run the activator task.
     */
    public void run() {
        // Runs the authorization off the caller's thread; the result arrives through the handler.
        authorizerVendorId.doTokenPostLogin(handler);
    }
}
