/*
 * Receives dialog button clicks by dialog ID; positive clicks also carry returned values.
 */
package com.talviria.reader.fragment;

public interface AlertDialogFragmentCallback
{
	void doPositiveClick(int dialogId, int viewTypeTag, Object[] returnValues);
	void doNegativeClick(int dialogId);
}
