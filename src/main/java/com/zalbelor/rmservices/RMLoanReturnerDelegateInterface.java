/*
 * Told by RMLoanReturner when both return workflows finish or when any workflow error arrives.
 */
package com.zalbelor.rmservices;

public interface RMLoanReturnerDelegateInterface
{
	public void onReturnCompleted();
	public void onReturnFailed(String errorDescription);
}
