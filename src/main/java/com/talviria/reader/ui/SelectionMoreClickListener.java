/*
 * On click, asks the activity for its select-more menu and leaves the selection and the hover
 * untouched.
 */
package com.talviria.reader.ui;

import android.view.View;

class SelectionMoreClickListener implements View.OnClickListener {
    final SelectionHover hover;

    SelectionMoreClickListener(SelectionHover hover) {
        super();
        this.hover = hover;
    }

    @Override
    public void onClick(View v) {
        this.hover.activity.showSelectMoreMenu();
    }
}
