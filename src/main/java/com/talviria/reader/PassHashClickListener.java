/*
 * Click listener whose only action is calling BookActivity.getPassHash; the clicked view is
 * ignored.
 */
package com.talviria.reader;

import android.view.View;

final class PassHashClickListener implements View.OnClickListener{
    private final BookActivity activity;

    PassHashClickListener(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getPassHash();
    }
}
