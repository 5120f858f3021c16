/*
 * Click listener that starts LibraryActivity from the book activity with an explicit intent
 * carrying no extras or flags.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;

final class OpenLibraryClickListener implements View.OnClickListener {
    private final BookActivity activity;

    OpenLibraryClickListener(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LibraryActivity.class);
        activity.startActivity(intent);
    }
}
