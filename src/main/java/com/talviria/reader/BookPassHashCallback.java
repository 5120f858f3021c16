/*
 * Passphrase-login callback for the book screen: a submitted user and passphrase go to
 * getPassHashClick, while cancelling opens the library screen and finishes the book activity.
 */
package com.talviria.reader;

import android.content.Intent;

import com.talviria.reader.fragment.PassHashLoginCallback;

class BookPassHashCallback implements PassHashLoginCallback {
    final BookActivity activity;

    BookPassHashCallback(BookActivity bookActivity) {
        activity = bookActivity;
    }

    public void onPassHashLogin(String user, String passphrase) {
        activity.getPassHashClick(user, passphrase);
    }

    public void onPassHashCancel() {
        Intent intent = new Intent(activity, LibraryActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
