/*
 * Wraps a native account-join workflow. The constructor creates the native object and registers
 * this instance as its delegate, and joinAccounts starts the join. Native callbacks then arrive
 * through the DRMProcessorDelegateInterface methods and are forwarded to the caller's delegate.
 */
package com.zalbelor.rmservices;

import com.zalbelor.rmservices.helper.Log;

public class RMAccountJoiner extends RMShadow implements DRMProcessorDelegateInterface {
    private static final int JOIN_DONE = 0x400;

	RMAccountJoinerDelegateInterface delegate;
	private String logTag = "BFR.RMAccountJoiner";

	public RMAccountJoiner(RMAccountJoinerDelegateInterface delegate) {
		super(RMAccountJoiner._create());
		this.delegate = delegate;		
		RMAccountJoiner._setDelegate(this.getHandle(), this);
	}

	public void joinAccounts(String independentAuthority, String user, String password)
	{
		RMAccountJoiner._joinAccounts(this.getHandle(), independentAuthority, user, password);
	}

	@Override
	protected void disposeShadow() {
		RMAccountJoiner._disposeShadow(this.getHandle());
	}

	@Override
	public void reportWorkflowError(int errorCode, String errorMessage) {
        Log.debug(logTag, errorCode + " / " + errorMessage);		
		// Only the message reaches the delegate; the numeric code is only logged.
		delegate.onJoinError(this,errorMessage);
	}

	@Override
	public void reportWorkflowProgress(int progressCode, String progressMessage, double progressValue) {
	}

	@Override
	public void workflowsDone(int resultCode) {
		// Only result code 0x400 calls onJoined; other completion codes, and all progress reports,
		// are dropped.
		if(resultCode == RMAccountJoiner.JOIN_DONE)
			delegate.onJoined(this);
	}
	
	public void reportFollowUpURL(String url) {
		delegate.reportFollowUpURL(this,url);
	}
	
	private static native long _create();
	private static native void _setDelegate(long token, RMAccountJoiner delegate);
	private static native void _joinAccounts(long token, String independentAuthority, String user, String password);
	private static native void _disposeShadow(long token);
}
