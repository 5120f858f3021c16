/*
 * Hands the first entered value, as a string, to BookActivity.applyPassword; a null or empty
 * array, or a null first value, applies no password.
 */
package com.talviria.reader;

/**
 * Receives the document password typed into the single text dialog.
 */
final class BookPasswordEntryCallback implements SherlockFragmentAlertActivity.SingleTextEntryCallback {
    final BookActivity activity;

    BookPasswordEntryCallback(final BookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueEntered(Object[] values) {
        if (values != null && values.length > 0 && values[0] != null) {
            activity.applyPassword(values[0].toString());
        }
    }
}
