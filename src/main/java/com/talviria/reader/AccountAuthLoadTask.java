/*
 * Loads the list of login choices for the account-add screen on whichever thread runs it and
 * reports the result to that activity's handler. On success the list is stored in mAuthItems and
 * message -2 is sent; on a parser setup, XML or I/O failure the error is logged and message -1 is
 * sent instead.
 */
package com.talviria.reader;

import com.talviria.reader.data.AccountAuthTools;
import com.talviria.reader.helper.Log;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AccountAuthLoadTask implements Runnable {
    final AccountAddSupportActivity activity;

    AccountAuthLoadTask(AccountAddSupportActivity addActivity) {
        activity = addActivity;
    }

    public void run() {
        try {
            // The lock is this task object, so it only orders the assignment against code that
            // synchronizes on the same task instance.
            synchronized (this) {
                activity.mAuthItems = AccountAuthTools.fetchAuthList(activity.mContext);
            }
            // Sent after mAuthItems is assigned, so the handler can read the list once it sees -2.
            activity.handler.sendEmptyMessage(-2);
        } catch (ParserConfigurationException parserconfigurationexception) {
            parserconfigurationexception.printStackTrace();
            Log.errorWithException(AccountAddSupportActivity.TAG, "Error while loading login selection list", parserconfigurationexception);
            activity.handler.sendEmptyMessage(-1);
        } catch (SAXException saxexception) {
            saxexception.printStackTrace();
            Log.errorWithException(AccountAddSupportActivity.TAG, "Error while loading login selection list", saxexception);
            activity.handler.sendEmptyMessage(-1);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            Log.errorWithException(AccountAddSupportActivity.TAG, "Error while loading login selection list", ioexception);
            activity.handler.sendEmptyMessage(-1);
        }
    }
}
