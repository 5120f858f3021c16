/*
 * Runs a native loan token update and reports the outcome to a delegate. The constructor creates
 * the native object, stores the delegate and registers this instance for workflow callbacks.
 * Errors are forwarded as a failure, progress is only logged, and completion is reported when the
 * done mask equals the update flag.
 */
package com.zalbelor.rmservices;

public class RMLoanUpdater extends RMShadow implements DRMProcessorDelegateInterface
{
	/**
	 * Workflow mask that signals a finished update.
	 */
	private static final int UPDATE_DONE_FLAG = 0x100;
	
	private RMLoanUpdaterDelegateInterface delegate;
	
	public RMLoanUpdater(RMLoanUpdaterDelegateInterface delegate)
	{
		super(_create());
		this.delegate = delegate;
		_setDelegate(getHandle(), this);
	}
	
	public void updateLoanToken(String resourceId, String licenseToken)
	{
		_updateLoanToken(getHandle(), resourceId, licenseToken);
	}
	
	public void updateLoanTokenUser(String resourceId, String licenseToken, String userIdentityName)
	{
		_updateLoanTokenUser(getHandle(), resourceId, licenseToken, userIdentityName);
	}
	
	@Override
	public void reportWorkflowError(int workflow, String errorDescription)
	{
		logInfo("RMLoanUpdater", "reportWorkflowError: " + Integer.toHexString(workflow) + " Error " + errorDescription);
		// Every workflow error is forwarded, whatever its workflow bits.
		this.delegate.onUpdateFailed(errorDescription);
	}	
	
	@Override
	public void reportWorkflowProgress(int workflow, String description, double fractionCompleted)
	{
		logInfo("RMLoanUpdater", "reportWorflowProgress: " + description + " Progress " + fractionCompleted);
	}		
	
	@Override
	public void workflowsDone(int workflow)
	{		
		logInfo("RMLoanUpdater", "worflowsDone: " + Integer.toHexString(workflow));
		// The mask must equal 0x100 exactly; a combined mask such as 0x180 fails the test and no
		// completion is reported.
		if (workflow == UPDATE_DONE_FLAG) 
		{
			// We have completed all workflows that need to run.		
			logInfo("RMFulfiller", "calling fulfillmentCompleted on delegate");			
			this.delegate.onUpdateCompleted();
		}
	}
	
	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}
	
	/*** NATIVE FUNCTIONS ***/
	private static native long _create();
	private static native void _setDelegate(long shadowPointer, RMLoanUpdater instance);
	private static native void _updateLoanToken(long shadowPointer, String resourceId, String licenseToken);
	private static native void _updateLoanTokenUser(long shadowPointer, String resourceId, String licenseToken, String userIdentityName);
	private static native void _disposeShadow(long shadowPointer);	
}
