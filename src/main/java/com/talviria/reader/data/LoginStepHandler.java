package com.talviria.reader.data;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.App;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;

/**
 * Handler for a step of the Google client login.
 */
class LoginStepHandler extends Handler {

    /**
     * The username to use.
     */
    final String username;
    /**
     * The password to use.
     */
    final String password;
    /**
     * The account type to use.
     */
    final String accountType;
    /**
     * The service to use.
     */
    final String service;
    /**
     * The login that created this handler.
     */
    final AuthorizerVendorIDGoogleClientLogin login;

    /**
     * Create a new step handler.
     *
     * @param login the login that created this handler
     * @param username the username to use
     * @param password the password to use
     * @param accountType the account type to use
     * @param service the service to use
     */
    LoginStepHandler(final AuthorizerVendorIDGoogleClientLogin login, final String username,
            final String password,
            final String accountType, final String service) {
        this.login = login;
        this.username = username;
        this.password = password;
        this.accountType = accountType;
        this.service = service;
    }

    /**
     * Handle the message.
     *
     * @param msg the message to handle
     */
    @Override
    public synchronized void handleMessage(final Message msg) {
        try {
            Log.debug(AuthorizerVendorIDGoogleClientLogin._Log_Tag, "avidgcl Step4 handleMessage "
                    + msg.what);
            Dump.dumpMessage(AuthorizerVendorIDGoogleClientLogin._Log_Tag, msg);

            // 406 retries the login with the stored credentials and 407 only leaves trial mode;
            // neither sends a message onward.
            switch (msg.what) {
            case 406:
                // The postLogin return value is ignored here, so a failed retry goes unreported.
                AuthorizerVendorIDGIB.postDeviceInfo(username,
                        password, accountType,
                        service);
                App.setTrialMode(false);
                break;
            case 407:
                App.setTrialMode(false);
                break;
            default:
                // The log text says step3 although the debug line above says Step4.
                Log.warn(AuthorizerVendorIDGoogleClientLogin._Log_Tag,
                        "avidgcl step3 handleMessage default" + msg.what);
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
