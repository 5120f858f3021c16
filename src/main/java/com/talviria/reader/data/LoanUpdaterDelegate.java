/*
 * Finishes a loan-token update for one document while holding the document's lock. Completion
 * reloads the document and derives loanState and the book's loan flags from state. While
 * activation ids remain and state is neither 100 nor 302, it retries the update as the next id.
 * Otherwise, and on failure, every registered LoanUpdateListener is notified once and the list is
 * cleared.
 */
package com.talviria.reader.data;

import com.zalbelor.rmservices.RMLicense;
import com.zalbelor.rmservices.RMLoanUpdater;
import com.zalbelor.rmservices.RMLoanUpdaterDelegateInterface;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.LoanUpdateListener;

import java.util.Iterator;

/** RMLoanUpdaterDelegateInterface */
class LoanUpdaterDelegate implements RMLoanUpdaterDelegateInterface {
  final Document document;

  LoanUpdaterDelegate(Document document) {
    this.document = document;
  }

  @Override
  public void onUpdateCompleted() {
    synchronized (document) {
      document.reload();
      // State 100 gives loanState 300 with the earliest expiry as the loan date, 101 gives 301 and
      // marks the loan expired, and any other state gives 302.
      if (document.state == 100) {
        document.loanState = 300;
        document.book.setLoanDate(document.computeEarliestExpiry());
        document.book.setLoanExpired(false);
      } else if (document.state == 101) {
        document.loanState = 301;
        document.book.setLoanExpired(true);
      } else {
        document.loanState = 302;
        document.book.setLoanExpired(false);
      }

      if (document.activationIds.size() > 0
          && document.state != 100
          && document.state != 302) {
        String nextId;
        synchronized (document.activationIds) {
          Iterator<String> it = document.activationIds.iterator();
          nextId = it.next();
          document.activationIds.remove(nextId);
        }

        RMLicense[] licenses = document.host.getAllLicenses();

        // Returning here skips the notify-and-clear branch, so the registered listeners stay
        // registered and get no callback.
        if (licenses == null || licenses.length == 0 || licenses[0] == null) {
          Log.verbose(Document.LOG_TAG, "updateLoan: No licenses");
          return;
        }

        String opUrl = licenses[0].getOperatorURL();
        String resId = licenses[0].getResourceID();

        RMLoanUpdater lu = new RMLoanUpdater(document.loanUpdaterDelegate);
        Log.debug(Document.LOG_TAG, "RETRYING LOAN AS [" + nextId + "]");
        lu.updateLoanTokenUser(opUrl, resId, nextId);
      } else {
        // false signals success here, while onUpdateFailed passes true.
        for (LoanUpdateListener listener : document.loanUpdateListeners) {
          listener.onLoanUpdated(false);
        }

        document.loanUpdateListeners.clear();
      }
    }
  }

  @Override
  public void onUpdateFailed(String error) {
    Log.debug(Document.LOG_TAG, "[RMLoanUpdaterDelegateInterface.loanUpdaterError] " + error);
    synchronized (document) {
      for (LoanUpdateListener listener : document.loanUpdateListeners) {
        listener.onLoanUpdated(true);
      }

      document.loanUpdateListeners.clear();
    }
  }
}
