/*
 * Reads the result message of a login attempt for a SherlockFragmentAlertActivity and decides what
 * the user sees next. The activity's mBIsExpectingCallback flag gates the work: a message is
 * handled only while the flag is set, and the handler clears the flag at once. When RMUtils
 * reports at least one activation, the handler either runs successAction or, if string jQ reads
 * "true", starts a cloud authentication whose result comes back through AuthResponseAdapter2.
 * Otherwise message.what and message.obj select an error alert.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.LoginPair;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

class AuthResultHandler2 extends Handler
{

    AuthResultHandler2(SherlockFragmentAlertActivity sherlockfragmentalertactivity, Runnable runnable, Runnable runnable1, Runnable runnable2, LoginPair loginpair1)
    {
        activity = sherlockfragmentalertactivity;
        successAction = runnable;
        failureAction = runnable1;
        cancelAction = runnable2;
        loginPair = loginpair1;
    }

    @Override
    public void handleMessage(Message message)
    {
        Log.debug("FragmentAlertActivity", (new StringBuilder("AUTH HANDLER mBIsExpectingCallback = ")).append(activity.mBIsExpectingCallback).toString());
        // The flag is cleared before any other work, so a second message that arrives before the
        // activity sets the flag again is only logged.
        if(activity.mBIsExpectingCallback)
        {
            activity.mBIsExpectingCallback = false;
            try {
                int i = message.what;
                activity.setAuthProgressDialogVisibility(false);
                activity.setFragmentProgressVisibility(false);
                // An activation count above zero counts as success whatever message.what holds.
                if(RMUtils.getActivationCount() > 0)
                {
                    App.setTargetClass(null);
                    if(activity.getString(R.string.jQ).equalsIgnoreCase("true"))
                    {
                        // Both indicators are turned back on for the cloud call;
                        // AuthResponseAdapter2 turns them off again in each of its callbacks.
                        activity.setAuthProgressDialogVisibility(true);
                        activity.setFragmentProgressVisibility(true);
                        AuthResponseAdapter2 authresponseadapter2 = new AuthResponseAdapter2(this);
                        RentedexCloudTools.authenticateWithCloud(activity, false, authresponseadapter2, true);
                    } else
                    {
                        activity.setAuthProgressDialogVisibility(false);
                        activity.setFragmentProgressVisibility(false);
                        if(successAction != null)
                            App.runOnUiThread(successAction, 0);
                    }
                } else
                {
                    activity.setAuthProgressDialogVisibility(false);
                    activity.setFragmentProgressVisibility(false);
                    // For example, what=304 gives the E/B alert, while 401 or 407 give E/D, the
                    // same alert as the generic failure further down.
                    if(i == 304)
                    {
                        App.setTargetClass(null);
                        activity.showFragmentAlert(R.string.E, R.string.B);
                    } else
                    if(i == 407 || i == 401)
                    {
                        App.setTargetClass(null);
                        activity.showFragmentAlert(R.string.E, R.string.D);
                    } else
                    {
                        App.setTargetClass(null);
                        // message.obj is dereferenced here. A null obj throws, the catch below
                        // prints the trace, and no alert is shown.
                        if(message.obj.toString().startsWith("E_ACT_TOO_MANY_ACTIVATIONS"))
                        {
                            StringBuilder stringbuilder = new StringBuilder(activity.getString(R.string.J));
                            // With username "reader1" the alert reads string J, a newline, then
                            // reader1. A null username leaves only string J.
                            if(loginPair.username != null)
                                stringbuilder.append((new StringBuilder("\n")).append(loginPair.username).toString());
                            activity.showFragmentAlert(R.string.E, stringbuilder.toString());
                        } else
                        {
                            Log.error("FragmentAlertActivity", "AUTH FAILED, GOING TO SHOW DIALOG");
                            activity.showFragmentAlert(R.string.E, R.string.D);
                        }
                    }
                }
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        Log.debug("FragmentAlertActivity", "AUTH HANDLER COMPLETE!!!");
    }

    final SherlockFragmentAlertActivity activity;
    final Runnable successAction;
    final Runnable failureAction;
    final Runnable cancelAction;
    final LoginPair loginPair;
}
