/*
 * Receives fulfilment outcomes and turns each failure string into library state. Completion and
 * failure both set importAllowed, and failure also sets fulfillFailed. Most error prefixes map to
 * a numeric code, which is sent to progressHandler when one is set and stored in lastErrorCode
 * either way. Two prefixes instead continue the flow: one retries with the next pending user or
 * re-authorizes, and the other asks for a pass hash, which PassHashLoginHandler later stores
 * before fulfilling the next user.
 */
package com.talviria.reader.data;

import android.os.Message;

import com.zalbelor.rmservices.RMFulfiller;
import com.zalbelor.rmservices.RMFulfillerDelegateInterface;
import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

/** RMFulfillerDelegateInterface */
class FulfillerDelegate implements RMFulfillerDelegateInterface {
  final Library library;

  FulfillerDelegate(Library library) {
    this.library = library;
  }

  @Override
  public void fulfillmentCompleted() {
    library.importAllowed = true;
    if (library.fulfillFailed) {
      // Dialog is given in error interface
    }
  }

  @Override
  public void fulfillmentFailed(String error) {
    library.fulfillFailed = true;
    library.importAllowed = true;

    // Prefixes are tested in this order and the first match wins; for example,
    // E_LIC_TOO_MANY_LOANS sends 1105 and leaves lastErrorCode at 1105.
    if (error.startsWith("E_ACT_NOT_READY")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1200);
      }
      library.lastErrorCode = 1200;
    } else if (error.startsWith("E_LIC_WRONG_DEVICE_TYPE")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(2100);
      }
      library.lastErrorCode = 2100;
    } else if (error.startsWith("E_ADEPT_NO_TOKEN")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1109);
      }
      library.lastErrorCode = 1109;
    } else if (error.startsWith("E_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER")) {
      // No pending user left: start a new authorization, otherwise retry with the next user.
      if (library.pendingUserIds.isEmpty()) {
        App.runOnUiThread(library.new AuthorizerVendorIdTask(), -1);
        // Both steps run: the task is handed to App.runOnUiThread, then activateJoinedAccounts is
        // called directly.
        App.getActivator().activateJoinedAccounts();
      } else {
        library.fulfillNextUser();
      }
    } else if (error.startsWith("E_LIC_ALREADY_RETURNED")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1104);
      }
      library.lastErrorCode = 1104;
    } else if (error.startsWith("E_LIC_TOO_MANY_LOANS")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1105);
      }
      library.lastErrorCode = 1105;
    } else if (error.startsWith("E_NET_PROVIDER_ERROR")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1106);
      }
      library.lastErrorCode = 1106;
    } else if (error.startsWith("E_RMSERVICES_DATAFETCHFAILED")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1107);
      }
      library.lastErrorCode = 1107;
    } else if (error.startsWith("E_STREAM_ERROR")) {
      Log.verbose("Library", "Stream Error: " + error);
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(1108);
      }
      library.lastErrorCode = 1108;
    } else if (error.startsWith("E_ADEPT_CORE_PASSHASH_NOT_FOUND")) {
      // Expects a second space-separated word, which is kept in statusMessage for the later
      // storePassHash call; like the branch above, this branch sends nothing and leaves
      // lastErrorCode unchanged.
      String[] parts = error.split(" ");
      library.statusMessage = parts[1];
      library.requestPassHash();
    } else if (error.startsWith("E_GOOGLE")) {
      // Only the device-limit variant carries the error text as the message object; any other
      // E_GOOGLE error falls back to 2100.
      if (error.startsWith("E_GOOGLE_DEVICE_LIMIT_REACHED")) {
        if (library.progressHandler != null) {
          library.progressHandler.sendMessage(Message.obtain(library.progressHandler, 1111, error));
        }
        library.lastErrorCode = 1111;
      } else {
        if (library.progressHandler != null) {
          library.progressHandler.sendEmptyMessage(2100);
        }
        library.lastErrorCode = 2100;
      }
    } else if (error.startsWith("W_ADEPT_CORE_WRONG_DEVICE")) {
      if (library.progressHandler != null) {
        library.progressHandler.sendMessage(Message.obtain(library.progressHandler, 1300, error));
      }
      library.lastErrorCode = 1300;
    } else {
      if (library.progressHandler != null) {
        library.progressHandler.sendEmptyMessage(2100);
      }
      library.lastErrorCode = 2100;
    }
  }

  /**
   * Only logs; the pass-hash prompt is started from fulfillmentFailed through
   * library.requestPassHash.
   */
  @Override
  public void requestPassHash(RMFulfiller fulfiller) {
    Log.debug("Library", "921 requestPassHash " + fulfiller.toString());
  }
}
