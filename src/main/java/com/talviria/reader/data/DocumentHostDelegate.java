/*
 * Turns callbacks from the document host into the document's state field and related fields. Error
 * strings are matched by their leading code, so any trailing detail is ignored; document errors
 * and the error list each set state, while rendering errors are only logged. Password requests are
 * answered only while loanRetries is 0, from the content record's metadata.
 */
package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMDocumentHostDelegate;
import com.zalbelor.rmservices.RMMouseLocationInfo;
import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

/**
 * @see {@link RMDocumentHostDelegate}
 */
class DocumentHostDelegate implements RMDocumentHostDelegate {
  final Document document;

  DocumentHostDelegate(Document document) {
    this.document = document;
  }

  @Override
  public void onDocumentError(RMDocumentHost documentHost, String errorCode) {
    // The first space-separated word is the code; for E_ADEPT_CORE_PASSHASH_NOT_FOUND a second
    // word must be present, since it is stored as the account id.
    String[] errorCodes = errorCode.split(" ");
    String error = errorCodes[0];
    if (error.equals("E_ADEPT_CORE_PASSHASH_NOT_FOUND")) {
      document.state = 104;
      document.accountId = errorCodes[1];
    } else if (error.equals("E_ADEPT_NO_VALID_LICENSE")) {
      // States 101 and 107 are left in place, so this general licence error does not overwrite
      // them.
      if (document.state != 101 && document.state != 107) {
        Log.verbose(Document.LOG_TAG, "[reportDocumentError] mAccessStatus BEING SET TO ACCESS_STATUS_NO_VALID_LICENSE.. was " + document.state);
        document.state = 103;
      }
    }
  }

  @Override
  public void onPasswordRequested(RMDocumentHost documentHost) {
    Log.verbose(Document.LOG_TAG, "REQUESTING PASSWORD!!");
    document.state = 105;
    // The counter goes to 1 on the first request, so any later request only sets state 105 and
    // supplies no password.
    if (document.loanRetries == 0) {
      document.loanRetries++;
      RMContentRecord record = App.getLibrary().findRecordByUriString(document.uri);
      if (record != null) {
        String pass = record.getMetadata("Rentedex.pdfPassword");
        if (pass != null) {
          documentHost.setDocumentPassword(pass);
        } else {
          // With no stored password the empty string is still passed, so the host gets an answer;
          // with no record at all nothing is passed.
          documentHost.setDocumentPassword("");
        }
      }
    }
  }

  @Override
  public void onErrorListChange(RMDocumentHost documentHost) {
    // Keep the host around
    document.host = documentHost;
    // Now check for specific errors
    String[] errors = document.host.getErrors();
    // Each matching entry assigns state in list order, so the last match wins: errors
    // W_ADEPT_CORE_EXPIRED then W_ADEPT_CORE_WRONG_DEVICE end with state 103, not 106.
    if (errors != null && errors.length > 0) {
      for (String error : errors) {
        if (error.startsWith("W_ADEPT_CORE_NO_LOAN_TOKENS_FOUND") ||
            error.startsWith("W_ADEPT_CORE_LOAN_TOKEN_NOT_FOUND") ||
            error.startsWith("W_ADEPT_CORE_LOAN_NOT_ON_RECORD")) {
          document.state = 101;
        } else if (error.startsWith("E_ADEPT_CORE_USER_NOT_ACTIVATED") ||
            error.startsWith("W_ADEPT_CORE_WRONG_DEVICE")) {
          if (error.startsWith("E_ADEPT_CORE_USER_NOT_ACTIVATED")) {
            document.setPassword(error);
            Log.debug(Document.LOG_TAG, "Handling E_ADEPT_CORE_USER_NOT_ACTIVATED");
            document.state = 107;
          } else {
            Log.verbose(Document.LOG_TAG, "[reportErrorListChange] mAccessStatus BEING SET TO ACCESS_STATUS_NO_VALID_LICENSE.. was " + document.state);
            document.state = 103;
          }
        } else if (error.startsWith("W_ADEPT_CORE_EXPIRED")) {
          document.state = 106;
        }
      }
    }
  }

  @Override
  public void onRendererError(RMDocumentHost documentHost, String error) {
    Log.error(Document.LOG_TAG, "[reportRendererError] error while rendering: " + error);
  }

  @Override
  public void onRenderingError(RMDocumentHost documentHost, String error) {
    Log.error(Document.LOG_TAG, "[reportRenderError] Error while rendering document: " + error);
  }

  @Override
  public void onRepaintNeeded(RMDocumentHost documentHost) {
  }

  @Override
  public void onInternalNavigation(RMDocumentHost documentHost) {
  }

  @Override
  public void onMouseLocationInfo(RMDocumentHost documentHost, RMMouseLocationInfo info) {
  }

  @Override
  public void onDocumentSizeChange(RMDocumentHost documentHost) {
  }

  @Override
  public void onHighlightChange(RMDocumentHost documentHost) {
  }
}
