/*
 * Click handler that asks the app-wide library to open the activity's current book, passing a new
 * BookOpenCallback built from this listener and a true flag.
 */
package com.talviria.reader;

import android.view.View;

class BookOpenClickListener implements View.OnClickListener {
    final BookActivity activity;

    BookOpenClickListener(BookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        App.getLibrary().openBook(this.activity.mBook, new BookOpenCallback(this, true));
    }
}
