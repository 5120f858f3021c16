/*
 * Told by RMLoanUpdater when the update workflow finishes or when any workflow error arrives.
 */
package com.zalbelor.rmservices;

public interface RMLoanUpdaterDelegateInterface
{
	public void onUpdateCompleted();
	public void onUpdateFailed(String errorDescription);
}
