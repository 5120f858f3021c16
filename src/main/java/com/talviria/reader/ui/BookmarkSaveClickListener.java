/*
 * Follows the same steps as BookmarkDialogClickListener. It hides the hover, adds a bookmark over
 * the activity's selection start and end with a BookmarkSaveHandler, and then releases and clears
 * the selection.
 */
package com.talviria.reader.ui;

import android.view.View;

import com.talviria.reader.helper.BookmarkEditor;

class BookmarkSaveClickListener implements View.OnClickListener {
    final SelectionHover hover;

    BookmarkSaveClickListener(SelectionHover hover) {
        this.hover = hover;
    }

    @Override
    public void onClick(View v) {
        hover.setVisibility(View.GONE);

        BookmarkEditor editor = new BookmarkEditor(hover.activity);
        BookmarkSaveHandler handler = new BookmarkSaveHandler(this);

        // No activity is passed here, unlike the four-argument call in
        // BookmarkDialogClickListener.
        editor.addBookmark(hover.activity.getSelectionStart(), hover.activity.getSelectionEnd(), handler);

        hover.activity.releaseSelection();
        hover.activity.clearSelection(true);
    }
}
