/*
 * Calls defineSelection on the activity first, before the selection is released and cleared, and
 * hides the hover last.
 */
package com.talviria.reader.ui;

import android.view.View;

class SelectionDefineClickListener implements View.OnClickListener {
    final SelectionHover hover;

    SelectionDefineClickListener(SelectionHover hover) {
        super();
        this.hover = hover;
    }

    @Override
    public void onClick(View v) {
        this.hover.activity.defineSelection();
        this.hover.activity.releaseSelection();
        this.hover.activity.clearSelection(true);
        this.hover.setVisibility(View.GONE);
    }
}
