/*
 * Handler for the alert activity that acts only on message code 3, showing the fragment message
 * with its title and text string resources; every other code is ignored.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;

class FragmentMessageHandler extends Handler {
    final SherlockFragmentAlertActivity activity;

    FragmentMessageHandler(SherlockFragmentAlertActivity alertActivity) {
        activity = alertActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
        default:
            break;

        case 3:
            activity.showFragmentMessage(activity.getString(R.string.fragment_message_title), activity.getString(R.string.fragment_message_text));
            break;
        }
    }
}
