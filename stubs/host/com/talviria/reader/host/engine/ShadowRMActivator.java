// Stand-in for the native engine librmservices (renderer + DRM), which cannot be had: Robolectric
// shadow answering the natives of com.zalbelor.rmservices.RMActivator.
package com.talviria.reader.host.engine;

import com.zalbelor.rmservices.DRMProcessorDelegateInterface;
import com.zalbelor.rmservices.RMActivator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Activation: a non-empty id and password (or token) is accepted and remembered, an empty one is
 * refused with E_ADEPT_SIGNIN_ERROR. Results arrive later on the main looper, as from the network.
 */
@Implements(value = RMActivator.class, isInAndroidSdk = false)
public class ShadowRMActivator {
    static final int ACTIVATE = 0x10, DEACTIVATE = 0x800;
    static final String DEFAULT_AUTHORITY = "AdobeID";

    static final class Act {
        DRMProcessorDelegateInterface delegate;
        List<ActivationStore.Activation> cache = new ArrayList<ActivationStore.Activation>();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void finish(long token, final String authority, final String id, boolean secretGiven) {
        final DRMProcessorDelegateInterface d = Engine.get(token, Act.class).delegate;
        final boolean ok = !empty(id) && secretGiven;
        if (ok) ActivationStore.activate(empty(authority) ? DEFAULT_AUTHORITY : authority, id.trim());
        Engine.later(new Runnable() {
            public void run() {
                if (d == null) return;
                if (ok) d.workflowsDone(ACTIVATE);
                else d.reportWorkflowError(ACTIVATE, "E_ADEPT_SIGNIN_ERROR");
            }
        });
    }

    @Implementation
    protected static long _create() {
        Engine.checkProcess();
        return Engine.put(new Act());
    }

    @Implementation
    protected static void _setDelegate(long token, DRMProcessorDelegateInterface delegate) {
        Engine.get(token, Act.class).delegate = delegate;
    }

    /** The app hands (id, password) to this one. */
    @Implementation
    protected static void _activate(long token, String authority, String user) {
        finish(token, DEFAULT_AUTHORITY, authority, !empty(user));
    }

    @Implementation
    protected static void _activateForAuthority(long token, String authority, String user, String password) {
        finish(token, authority, user, !empty(password));
    }

    @Implementation
    protected static void _activateForAuthorityWithData(long token, String authority, String specifier, byte[] data) {
        finish(token, authority, specifier, data != null && data.length > 0);
    }

    /** Joined accounts need credentials the stand-in never has. */
    @Implementation
    protected static void _activateJoinedAccounts(long nativeHandle) {
        finish(nativeHandle, null, null, false);
    }

    @Implementation
    protected static void _deactivate(long token) {
        final DRMProcessorDelegateInterface d = Engine.get(token, Act.class).delegate;
        ActivationStore.deactivateAll();
        Engine.later(new Runnable() {
            public void run() {
                if (d != null) d.workflowsDone(DEACTIVATE);
            }
        });
    }

    @Implementation
    protected static void _updateActivationCache(long token) {
        Engine.get(token, Act.class).cache = new ArrayList<ActivationStore.Activation>(ActivationStore.all());
    }

    @Implementation
    protected static long _getActivationAt(long handle, int index) {
        List<ActivationStore.Activation> c = Engine.get(handle, Act.class).cache;
        return index >= 0 && index < c.size() ? Engine.put(c.get(index).copy()) : 0;
    }

    @Implementation
    protected static int _getNumberOfActivations(long handle) {
        return Engine.get(handle, Act.class).cache.size();
    }

    @Implementation
    protected static void _disposeShadow(long token) {
        Engine.dispose(token);
    }
}
