/*
 * Turns messages sent to this handler into UI on the add-account activity: what -1 shows a
 * fragment message built from strings ha and gZ with the activity's mLoginBlockedClick handler,
 * and what -2 runs a ShowLoginDialogTask on the UI thread.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

class AccountAddHandler extends Handler
{

    AccountAddHandler(AccountAddSupportActivity accountaddsupportactivity)
    {
        activity = accountaddsupportactivity;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
            // Any other what code falls through with no effect.
            default:
                break;

            case -1:
                activity.showFragmentMessage(activity.getString(R.string.ha), activity.getString(R.string.gZ), activity.mLoginBlockedClick, false);
                break;

            case -2:
                activity.runOnUiThread(new ShowLoginDialogTask(this));
                break;

        }
    }

    final AccountAddSupportActivity activity;
}
