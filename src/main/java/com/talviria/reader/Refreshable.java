/*
 * Declares a plain refresh hook and a separate web-based refresh attempt.
 */
package com.talviria.reader;

public interface Refreshable
{
	public void refresh();
	public void tryWebRefresh();
}
