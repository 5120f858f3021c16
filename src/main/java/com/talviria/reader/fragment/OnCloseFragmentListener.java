/*
 * Callback with a single no-argument notification, onClose.
 */
package com.talviria.reader.fragment;

public interface OnCloseFragmentListener {

	public void onClose();
}
