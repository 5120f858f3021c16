/*
 * Callbacks RMActivator makes when activation or deactivation finishes or fails.
 */
package com.zalbelor.rmservices;

public interface RMActivatorDelegateInterface {
	public void onActivated();
	public void onDeactivated();
	public void onActivationError(String errorMessage);
}
