package com.talviria.reader.data;

import android.os.Handler;

import com.talviria.reader.App;

/**
 * Special task for authenticating the login.
 */
class AuthorizerLoginTask implements Runnable {

    /**
     * The authorizer to use.
     */
    final AuthorizerTokenVendorId authorizerVendorId;
    /**
     * The credentials to use.
     */
    final AuthorizerTokenVendorId.TokenResult credentials;
    /**
     * The handler to use.
     */
    final Handler handler;

    /**
     * Create a new runnable.
     *
     * @param authorizerVendorId the authorizer
     * @param credentials the credentials used
     * @param handler the handler to use
     */
    AuthorizerLoginTask(final AuthorizerTokenVendorId authorizerVendorId,
            final AuthorizerTokenVendorId.TokenResult credentials, final Handler handler) {
        this.authorizerVendorId = authorizerVendorId;
        this.credentials = credentials;
        this.handler = handler;
    }

    /**
     * Run the login task.
     */
    public void run() {
        // Any other login mode does nothing, and the handler is never called.
        if (authorizerVendorId.loginMode == AuthorizerTokenVendorId.LoginMode.USER_PASS) {
            App.getAuthorizer().activateForAuthority(authorizerVendorId.credential,
                    authorizerVendorId.secret, credentials.token, handler);
        } else if (authorizerVendorId.loginMode == AuthorizerTokenVendorId.LoginMode.CODE) {
            // in code mode the code is passed as both user name and password
            App.getAuthorizer().activateForAuthority(authorizerVendorId.secret,
                    authorizerVendorId.secret, credentials.token, handler);
        }
    }
}
