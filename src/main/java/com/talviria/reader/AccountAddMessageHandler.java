/*
 * Handles the result message of an account-add attempt. It hides the spinner, then either
 * relaunches a pending fulfilling download or shows a success or failure fragment message. Only
 * the first message is acted on: responseCode is set when that message arrives, and every later
 * message only logs and hides the spinner. Any exception while handling is caught and printed, so
 * it never leaves handleMessage.
 */
package com.talviria.reader;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

final class AccountAddMessageHandler extends Handler {
    private final AccountAddSupportActivity activity;
    /**
     * Null until the first message arrives, then holds that message's what value as a string,
     * which keeps all later messages from reaching the dialogs.
     */
    private String responseCode = null;
    private final int minVersion;
    private final String userName;

    AccountAddMessageHandler(final AccountAddSupportActivity activity, final int minVersion,
                             final String userName) {
        super();
        this.activity = activity;
        this.minVersion = minVersion;
        this.userName = userName;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int msgWhat = msg.what;
            Log.verbose(AccountAddSupportActivity.TAG, "handling Message: " + msgWhat);
            activity.hideSpinnerProgress();
            if (responseCode == null) {
                responseCode = Integer.toString(msgWhat);
                // Success depends on RMUtils.getActivationCount() exceeding minVersion, not on the
                // message code. For example, with minVersion 0 and one activation the success path
                // runs even when msg.what is 401.
                if (RMUtils.getActivationCount() > minVersion) {
                    // When the pending download status is the fulfilling kind, its stored intent
                    // is started instead of showing the success message.
                    if (DownloadActivity.DownloadKind.fulfilling == App._DownloadActivity_Status.getKind()) {
                        Intent intent = App._DownloadActivity_Status.getIntent();
                        activity.startActivity(intent);
                    } else {
                        activity.showFragmentMessage(activity.getString(R.string.I), activity.getString(R.string.H),
                                activity.mLoginSuccessClick, false);
                    }
                } else {
                    // With too few activations the failure body is chosen by code, and 304, 400
                    // and 401 each have their own string.
                    if (msgWhat == 304) {
                        activity.showFragmentMessage(activity.getString(R.string.E), activity.getString(R.string.B), activity.mLoginFailedClick, false);
                    } else if (msgWhat == 400) {
                        activity.showFragmentMessage(activity.getString(R.string.E), activity.getString(R.string.A), activity.mLoginFailedClick, false);
                    } else if (msgWhat == 401) {
                        activity.showFragmentMessage(activity.getString(R.string.E), activity.getString(R.string.D), activity.mLoginFailedClick, false);
                    } else {
                        Log.error(AccountAddSupportActivity.TAG, "UNHANDLED ERROR CODE: " + msgWhat);
                        // A null msg.obj throws here and is caught below, so no message is shown
                        // for that case.
                        if (msg.obj.toString().startsWith("E_ACT_TOO_MANY_ACTIVATIONS")) {
                            // The too-many-activations body gets the user name appended on a new
                            // line.
                            String details = activity.getString(R.string.J) + "\n" + userName;
                            activity.showFragmentMessage(activity.getString(R.string.E), details, activity.mLoginFailedClick, false);
                        } else {
                            activity.showFragmentMessage(activity.getString(R.string.E), activity.getString(R.string.D), activity.mLoginFailedClick, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
