/*
 * Handles a choice in the text-selection menu. Item 0 copies the selection and item 1 shares it,
 * and both then hide the hover and clear and release the selection. Any other item only hides the
 * list.
 */
package com.talviria.reader;

import android.content.DialogInterface;

class SelectionMenuClickListener implements DialogInterface.OnClickListener {
    final BookActivity activity;

    SelectionMenuClickListener(BookActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.setSelectMoreListVisibility(false);
        switch (which) {
            case 0:
                this.activity.copySelection();
                break;
            case 1:
                this.activity.shareSelection();
                break;
            default:
                // Returning here skips the hover and selection cleanup below, so for other items
                // the selection stays active.
                return;
        }
        // 8 is View.GONE, so the hover is removed from layout as well as hidden.
        this.activity.mSelectionHover.setVisibility(8);
        this.activity.clearSelection(true);
        this.activity.releaseSelection();
    }
}
