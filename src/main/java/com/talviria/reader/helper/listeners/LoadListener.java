/*
 * Callback that is passed a flag saying whether something loaded.
 */
package com.talviria.reader.helper.listeners;

public interface LoadListener {

	public void onLoaded(boolean loaded);
}
