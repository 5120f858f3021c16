/*
 * Handles the pass-hash prompt. Cancelling sends code 1110 to the library's progressHandler;
 * logging in stores the hash together with library.statusMessage and then resumes fulfilment with
 * the next user.
 */
package com.talviria.reader.data;

import com.talviria.reader.fragment.PassHashLoginCallback;

/** PassHashLoginCallback */
class PassHashLoginHandler implements PassHashLoginCallback {
  final Library library;

  PassHashLoginHandler(Library library) {
    this.library = library;
  }

  @Override
  public void onPassHashCancel() {
    library.progressHandler.sendEmptyMessage(1110);
  }

  @Override
  public void onPassHashLogin(String passHash, String confirmedVendor) {
    library.storePassHash(passHash, confirmedVendor, library.statusMessage);
    library.fulfillNextUser();
  }

}
