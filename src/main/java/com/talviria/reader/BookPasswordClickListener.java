/*
 * Click handler that asks the book activity for a password through getPassword, whatever view was
 * clicked.
 */
package com.talviria.reader;

import android.view.View;

class BookPasswordClickListener implements android.view.View.OnClickListener {
    final BookActivity activity;

    BookPasswordClickListener(BookActivity bookActivity) {
        activity = bookActivity;
    }

    public void onClick(View view) {
        activity.getPassword();
    }
}
