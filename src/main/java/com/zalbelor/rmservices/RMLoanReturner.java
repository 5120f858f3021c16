/*
 * Runs a native loan return and reports the outcome to a delegate. The constructor creates the
 * native object, stores the delegate, then registers this instance to receive workflow callbacks.
 * Errors are forwarded at once as a failure, progress is only logged, and completion is reported
 * once both workflow flags have been seen.
 */
package com.zalbelor.rmservices;

public class RMLoanReturner extends RMShadow implements DRMProcessorDelegateInterface
{
	/**
	 * Bits that workflowsDone accumulates; completion needs exactly both, 0x080 | 0x1000 = 0x1080.
	 */
	public static final int FIRST_WORKFLOW_FLAG	= 0x080;
	public static final int SECOND_WORKFLOW_FLAG	= 0x1000;
	
	private RMLoanReturnerDelegateInterface delegate;
	/**
	 * Bitwise OR of every workflow mask reported done on this instance; nothing in this class
	 * clears it.
	 */
	private int completedWorkflows = 0;
		
	public RMLoanReturner(RMLoanReturnerDelegateInterface delegate)
	{
		super(_create());
		this.delegate = delegate;
		_setDelegate(getHandle(), this);
	}
	
	public void returnLoan(String voucherID)
	{
		_returnLoan(getHandle(), voucherID);
	}
	
	public void returnLoanUser(String voucherID, String userID)
	{
		_returnLoanUser(getHandle(), voucherID, userID);
	}
	
	/*** DELEGATE METHODS ***/
	
	@Override
	public void reportWorkflowError(int workflow, String errorDescription)
	{
		logInfo("RMLoanReturner", "reportWorkflowError: " + Integer.toHexString(workflow) + " Error " + errorDescription);
		this.delegate.onReturnFailed(errorDescription);
	}	
	
	@Override
	public void reportWorkflowProgress(int workflow, String description, double fractionCompleted)
	{
		logInfo("RMLoanReturner", "reportWorflowProgress: " + description + " Progress " + fractionCompleted);
	}		
	
	@Override
	public void workflowsDone(int workflow)
	{
		this.completedWorkflows = this.completedWorkflows | workflow;
		logInfo("RMLoanReturner", "worflowsDone: " + Integer.toHexString(workflow) + "(Sum now: " + Integer.toHexString(this.completedWorkflows) + ")");
		// For example, 0x080 then 0x1000 gives sums of 0x080 and then 0x1080, and the delegate is
		// called on the second; any extra bit keeps the sum unequal.
		if (this.completedWorkflows == (FIRST_WORKFLOW_FLAG | SECOND_WORKFLOW_FLAG)) 
		{
			// We have completed all workflows that need to run.		
			logInfo("RMLoanReturner", "calling fulfillmentCompleted on delegate");			
			this.delegate.onReturnCompleted();
		}
	}
	
	/*** INTERNAL METHODS ***/

	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}
	
	/*** NATIVE FUNCTIONS ***/
	
	private static native long _create();
	private static native void _returnLoan(long shadowPointer, String voucherID);
	private static native void _returnLoanUser(long shadowPointer, String voucherID, String userID);
	private static native void _disposeShadow(long shadowPointer);
	private static native void _setDelegate(long shadowPointer, RMLoanReturner instance);
}
