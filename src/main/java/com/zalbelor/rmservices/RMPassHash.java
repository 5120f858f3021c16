/*
 * Creates a native pass-hash object for a user name and hash, registers this instance for workflow
 * callbacks, and adds or removes further hashes through the handle. The callbacks only log;
 * nothing is forwarded elsewhere.
 */
package com.zalbelor.rmservices;

public class RMPassHash extends RMShadow implements DRMProcessorDelegateInterface
{
	/**
	 * Status codes 0 to 2; the add and remove results are native ints returned unchanged.
	 */
	public static final int STATUS_ZERO = 0;
	public static final int STATUS_ONE	= 1;
	public static final int STATUS_TWO	= 2;
		
	public RMPassHash(String userName, String passHash)
	{
		super(_create(userName, passHash));
		// Registration follows creation, so the handle exists before native code is given this
		// instance.
		_setDelegate(getHandle(), this);
	}
	
	public int addPassHash(String passHash)
	{
		return _addPassHash(getHandle(), passHash);
	}
	
	public int removePassHash(String passHash)
	{
		return _removePassHash(getHandle(), passHash);
	}
	
	/*** DELEGATE METHODS ***/

	@Override
	public void reportWorkflowError(int workflowError, String errorDescription)
	{
		logInfo("RMPassHash", "reportWorkflowError " + errorDescription);
	}

	@Override
	public void reportWorkflowProgress(int workflowID, String description, double fractionComplete)
	{
		logInfo("RMPassHash", "reportWorkflowProgress " + description);
	}

	@Override
	public void workflowsDone(int workflows)
	{
		// The mask is logged in decimal.
		logInfo("RMPassHash", "workflows done " + workflows);
	}
	
	/*** INTERNAL METHODS ***/

	@Override
	protected void disposeShadow()
	{
		_disposeShadow(getHandle());
	}
	
	/*** NATIVE FUNCTIONS ***/
	private static native long _create(String userName, String passHash);
	private static native void _disposeShadow(long shadowPointer);
	private static native void _setDelegate(long shadowPointer, RMPassHash instance);
	private static native int _addPassHash(long shadowPointer, String hash);
	private static native int _removePassHash(long shadowPointer, String hash);	
}
