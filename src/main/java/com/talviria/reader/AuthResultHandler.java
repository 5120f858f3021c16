package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.LoginPair;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

/**
 * Handles result message from authorization service.
 */
class AuthResultHandler extends Handler {

    /** Parent activity. */
    final FragmentAlertActivity activity;
    /** Action to perform on success. */
    final Runnable onSuccess;
    /** Action to perform on failure. */
    final Runnable onFailure;
    /** Action to retry. */
    final Runnable onRetry;
    /** Login details. */
    final LoginPair loginPair;

    /**
     * Creates new handler.
     * @param activity Parent activity.
     * @param onSuccess Action to perform on success.
     * @param onFailure Action to perform on failure.
     * @param onRetry Action to retry.
     * @param loginPair Login details.
     */
    AuthResultHandler(FragmentAlertActivity activity, Runnable onSuccess, Runnable onFailure, Runnable onRetry, LoginPair loginPair) {
        super();
        this.activity = activity;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onRetry = onRetry;
        this.loginPair = loginPair;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.debug("FragmentAlertActivity","AUTH HANDLER mBIsExpectingCallback = " + activity.mBIsExpectingCallback);
        // Handles only the first result after a request; later messages are ignored until the flag
        // is set again.
        if (activity.mBIsExpectingCallback) {
            activity.mBIsExpectingCallback = false;
            try {
                int msgId = msg.what;
                activity.setAuthProgressDialogVisibility(false);
                activity.setFragmentProgressVisibility(false);

                // Any existing activation counts as success, whatever the message code.
                if (RMUtils.getActivationCount() > 0) {
                    // Clear the target class
                    App.setTargetClass((Class)null);

                    // Check for cloud integration
                    String sRentedexIntegration = activity.getString(R.string.jQ);
                    // With cloud integration, progress is shown again and success waits for the
                    // cloud auth response instead of running here.
                    if (sRentedexIntegration.equalsIgnoreCase("true")) {
                        activity.setAuthProgressDialogVisibility(true);
                        activity.setFragmentProgressVisibility(true);
                        AuthenticationResponse authResponse = new AuthResponseAdapter(this);
                        RentedexCloudTools.authenticateWithCloud(activity,false,authResponse, true);
                    } else {
                        // Without cloud integration, success is posted at once with a 0 delay.
                        if (onSuccess != null) App.runOnUiThread(onSuccess, 0);
                    }
                } else if (msgId == 304) {
                    // Remove lastClass set on Auth failure
                    App.setTargetClass((Class)null);

                    int bookIdRes = R.string.E;
                    int messageRes = R.string.B;
                    activity.showFragmentAlert(bookIdRes, messageRes);
                } else if (msgId == 407 || msgId == 401) {
                    // Remove lastClass set on Auth failure
                    App.setTargetClass((Class)null);

                    int bookIdRes = R.string.E;
                    int messageRes = R.string.D;
                    activity.showFragmentAlert(bookIdRes, messageRes);
                } else {
                    // Remove lastClass set on Auth failure
                    App.setTargetClass((Class)null);

                    // A null msg.obj would throw here and end up in the catch below with no alert
                    // shown.
                    if (msg.obj.toString().startsWith("E_ACT_TOO_MANY_ACTIVATIONS")) {
                        StringBuilder limitDeviceMsg = new StringBuilder(activity.getString(R.string.J));
                        // The username is added on a new line only when present; in code login
                        // mode it can be null.
                        if (loginPair.username != null) {
                            limitDeviceMsg.append("\n" + loginPair.username);
                        }

                        // Too many devices activated
                        int bookIdRes = R.string.E;
                        String message = limitDeviceMsg.toString();
                        activity.showFragmentAlert(bookIdRes, message);
                    } else {
                        Log.error("FragmentAlertActivity", "AUTH FAILED, GOING TO SHOW DIALOG");
                        int bookIdRes = R.string.E;
                        int messageRes = R.string.D;
                        activity.showFragmentAlert(bookIdRes, messageRes);
                    }
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        Log.debug("FragmentAlertActivity","AUTH HANDLER COMPLETE!!!");
    }
}
