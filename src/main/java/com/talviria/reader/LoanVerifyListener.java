/*
 * Reacts to a loan refresh for one document while holding a lock on that document. State 302
 * without error, or state 300 or 302 with error, reloads the document and restores the saved
 * position only if its state then reads 100. State 300 without error reloads the whole book
 * instead. Any other outcome removes one name from mUserSet and verifies again while more than one
 * name remains. Otherwise a visible activity is shown a message whose button goes to the library.
 */
package com.talviria.reader;

import com.talviria.reader.data.Document;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.LoanUpdateListener;

final class LoanVerifyListener implements LoanUpdateListener {
    final BookActivity activity;
    final Document document;

    LoanVerifyListener(final BookActivity activity, final Document doc) {
        this.activity = activity;
        this.document = doc;
    }

    @Override
    public void onLoanUpdated(boolean error) {
        synchronized (document) {
            int loanState = document.getLoanState();
            if (error || loanState != 302) {
                if (!error && loanState == 300) {
                    activity.setProgressDialogVisibility(1, false);
                    Log.debug("BookActivity", "[verifyLoan] reloadCurrentBook(true)");
                    activity.reloadCurrentBook(true);
                    return;
                }
                if (loanState == 302 || loanState == 300) {
                    activity.setProgressDialogVisibility(1, false);
                    document.reload();
                    // 100 is the only state after reload in which the saved position is restored
                    // from the document's host.
                    if (document.getState() != 100) {
                        if (activity.mIsVisible) {
                            //return/ restore/ back to library
                            activity.handlerState = 1;
                            activity.showFragmentMessage(activity.getString(R.string.eq),
                                    activity.getString(R.string.he), activity.onClickGoToLibrary, false);
                        }
                    } else {
                        activity.restoreSavedPosition(document.getHost());
                    }
                    activity.setProgressDialogVisibility(1, false);
                    return;
                }
                // Reached for any other loan state, with or without error.
                activity.setProgressDialogVisibility(1, false);
                boolean mSetHasMore = false;
                // The set is locked only while one name is removed. With two names, the first one
                // the iterator returns is dropped and verifyLoan runs again. If that check also
                // fails, only one name is left, so the message is shown instead.
                synchronized (activity.mUserSet) {
                    if (activity.mUserSet.size() > 1) {
                        String oldName = activity.mUserSet.iterator().next();
                        activity.mUserSet.remove(oldName);
                        mSetHasMore = true;
                    }
                }
                if (mSetHasMore) {
                    // verifyLoan is called while the document lock is still held.
                    activity.verifyLoan(document);
                    return;
                } else if (activity.mIsVisible) {
                    activity.handlerState = 1;
                    activity.showFragmentMessage(activity.getString(R.string.eq), activity.getString(R.string.he),
                            activity.onClickGoToLibrary, false);
                }
                return;
            }
            activity.setProgressDialogVisibility(1, false);
            document.reload();
            if (document.getState() != 100) {
                if (activity.mIsVisible) {
                    //return/ restore/ back to library
                    activity.handlerState = 1;
                    activity.showFragmentMessage(activity.getString(R.string.eq),
                            activity.getString(R.string.he), activity.onClickGoToLibrary, false);
                }
            } else {
                activity.restoreSavedPosition(document.getHost());
            }
            activity.setProgressDialogVisibility(1, false);
        }
    }
}
