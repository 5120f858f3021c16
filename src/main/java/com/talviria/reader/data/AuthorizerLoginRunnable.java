package com.talviria.reader.data;

import android.os.Handler;

import com.talviria.reader.App;

/*************************************************
 * This is to run the login call to the server in
 * a separate thread
 *************************************************
 *
 */
final class AuthorizerLoginRunnable implements Runnable {


    /**
     * The username used to log in.
     */
    final String username;

    /**
     * The password used to log in.
     */
    final String password;

    /**
     * The handler to use afterwards.
     */
    final Handler handler;

    /**
     * Create a new Runnable.
     *
     * @param username the username to use
     * @param password the password to use
     * @param handler the handler to use afterwards
     */
    AuthorizerLoginRunnable(final String username, final String password,
            final Handler handler) {
        this.username = username;
        this.password = password;
        this.handler = handler;
    }

    /**
     * Run the login.
     */
    public void run() {
        int resultCode = AuthorizerVendorIDGIB.postDeviceInfo(
                AuthorizerVendorIDGIB._IBReader_Token,
                AuthorizerVendorIDGIB._Vendor_ID_Auth_Url,
                username, password);

        // Trial mode is cleared whatever the login result.
        App.setTrialMode(false);

        // Only HTTP 200 counts as success; any other code resets the activator before reporting
        // failure.
        if (resultCode == 200) {
            handler.sendEmptyMessage(1001);
        } else {
            App.getActivator().deactivate();
            handler.sendEmptyMessage(1002);
        }
    }
}
