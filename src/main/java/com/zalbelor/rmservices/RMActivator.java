/*
 * Drives native device activation and deactivation. The constructor creates the native object and
 * registers this instance as its delegate, and the activate and deactivate methods start
 * workflows. Completion arrives through workflowsDone, which maps result codes to the caller's
 * delegate. getActivations refreshes a native cache and wraps each entry.
 */
package com.zalbelor.rmservices;

public class RMActivator extends RMShadow implements DRMProcessorDelegateInterface {
	private static final int DEACTIVATION_DONE = 0x800;
	private static final int ACTIVATION_DONE = 0x10;
	RMActivatorDelegateInterface delegate;

	public RMActivator(RMActivatorDelegateInterface delegate) {
		super(_create());
		this.delegate = delegate;
		_setDelegate(getHandle(), this);
	}

	public void activate(String authority, String user) {
		_activate(this.getHandle(), authority, user);
	}
	
	public void activateForAuthority(String authority, String user, String password) {
		_activateForAuthority(getHandle(), authority, user, password);
	}
	public void activateForAuthorityWithData(String authority, String specifier, byte[] data) {
		_activateForAuthorityWithData(getHandle(), authority, specifier, data);
	}

	public void activateJoinedAccounts() {
		_activateJoinedAccounts(this.getHandle());
	}
	
	public void deactivate() {
        _deactivate(this.getHandle());		
	}
	
	@Override
	public void reportWorkflowError(int errorCode, String errorMessage) {
    	// The error code is dropped; only the message is passed on.
    	delegate.onActivationError(errorMessage);
	}

	@Override
	public void reportWorkflowProgress(int progressCode, String progressMessage, double progressValue) {
	}

	@Override
	public void workflowsDone(int resultCode) {
		// The two checks are independent, so a code that equals neither 0x10 nor 0x800 notifies
		// nobody.
		if(resultCode == RMActivator.ACTIVATION_DONE)
			delegate.onActivated();

		if(resultCode == RMActivator.DEACTIVATION_DONE)
			delegate.onDeactivated();
	}

	public RMActivation[] getActivations()
	{
		// The refresh runs before the count is read, and that count then sets the array size and
		// the index range.
		_updateActivationCache(getHandle());
		int count = _getNumberOfActivations(getHandle());
		RMActivation[] array = new RMActivation[count];

		for(int i = 0; i < count; i++)
			array[i] = RMActivation.setHandle(_getActivationAt(getHandle(), i));
		
		return array;
	}

	@Override
	protected void disposeShadow() {
		_disposeShadow(getHandle());
	}

	private static native long _create();
	private static native void _setDelegate(long token, DRMProcessorDelegateInterface delegate);
	private static native void _activate(long token, String authority, String user);
	private static native void _activateForAuthority(long token, String authority, String user, String password);
	private static native void _activateForAuthorityWithData(long token, String authority, String specifier, byte[] data);
	private static native void _activateJoinedAccounts(long nativeHandle);
	private static native void _deactivate(long token);
	private static native void _updateActivationCache(long token);
	private static native long _getActivationAt(long handle, int index);
	private static native int _getNumberOfActivations(long handle);
	private static native void _disposeShadow(long token);
}
