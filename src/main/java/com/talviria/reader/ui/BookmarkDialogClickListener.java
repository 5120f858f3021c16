/*
 * Hides the selection hover, passes the activity's selection start and end to
 * BookmarkEditor.addBookmark along with a BookmarkDialogHandler and the activity itself, and then
 * releases and clears the selection.
 */
package com.talviria.reader.ui;

import android.view.View;

import com.talviria.reader.helper.BookmarkEditor;

class BookmarkDialogClickListener implements View.OnClickListener {
    final SelectionHover hover;

    BookmarkDialogClickListener(SelectionHover hover) {
        this.hover = hover;
    }

    @Override
    public void onClick(View v) {
        hover.setVisibility(View.GONE);

        BookmarkEditor editor = new BookmarkEditor(hover.activity);
        BookmarkDialogHandler handler = new BookmarkDialogHandler(this);

        // Unlike BookmarkSaveClickListener, this call also passes the activity as a fourth
        // argument.
        editor.addBookmark(hover.activity.getSelectionStart(), hover.activity.getSelectionEnd(), handler, hover.activity);

        hover.activity.releaseSelection();
        hover.activity.clearSelection(true);
    }
}
