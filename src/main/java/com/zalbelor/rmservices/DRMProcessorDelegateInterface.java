package com.zalbelor.rmservices;

/**
 * Callback contract a native DRM workflow uses to report back to its Java owner.
 */
public interface DRMProcessorDelegateInterface {
	/**
	 * Allows a DRMProcessor to send progress messages.
	 * @param progressCode Code representing a progress event type.
	 * @param progressMessage Text message for the progress type.
	 * @param progressValue Progress value.
	 */
	public void reportWorkflowProgress(int progressCode, String progressMessage, double progressValue);
	
	/**
	 * Signals that the workflow has terminated.
	 * @param resultCode Code representing a particular completion result.
	 */
	public void workflowsDone(int resultCode);
	
	/**
	 * Main way of reporting back error conditions. 
	 * @param errorCode code indicating the type of error.
	 * @param errorMessage A message about the error.
	 */
	public void reportWorkflowError(int errorCode, String errorMessage);
}
