/*
 * Finishes a loan return for one document. Success sets loanState to 301, reloads the document and
 * passes false to the one-shot return listener; failure retries with another activation id and
 * passes true.
 */
package com.talviria.reader.data;

import com.zalbelor.rmservices.RMLoanReturner;
import com.zalbelor.rmservices.RMLoanReturnerDelegateInterface;

import java.util.Iterator;

/** RMLoanReturnerDelegateInterface */
class LoanReturnerDelegate implements RMLoanReturnerDelegateInterface {
  final Document document;

  LoanReturnerDelegate(Document document) {
    this.document = document;
  }

  @Override
  public void onReturnCompleted() {
    document.loanState = 301;
    document.reload();
    if (document.returnListener != null) {
      document.returnListener.onLoanReturned(false);
    }
    document.returnListener = null;
  }

  /**
   * On failure the return is retried with the next unused activation id until the ids run out.
   * Each id is removed before use.
   */
  @Override
  public void onReturnFailed(String error) {
    // The retry uses document.loanReturnerDelegate, so its outcome is reported through that
    // delegate.
    RMLoanReturner lr = new RMLoanReturner(document.loanReturnerDelegate);
    if (document.activationIds.size() > 0) {
      String id;
      synchronized (document.activationIds) {
        Iterator<String> it = document.activationIds.iterator();
        id = it.next();
        document.activationIds.remove(id);
      }
      lr.returnLoanUser(document.getPermissionKey(), id);
    }
    // The listener is told true and dropped even when a retry was just started, so the retry's
    // result never reaches it.
    if (document.returnListener != null) {
      document.returnListener.onLoanReturned(true);
    }
    document.returnListener = null;
  }
}
