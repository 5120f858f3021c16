package com.zalbelor.rmservices;

import android.util.Log;

/**
 * Base class for all shadow objects.  The RMShadow object owns a native handle to an instance of
 * an associated native object.
 * <p>
 * The <code>disposeShadow()</code> is invoked when either <code>dispose()</code> is called or the
 * Java object gets finalized by the garbage collection while <code>disposeOnFinalize</code> is set.
 * Afterwards the <code>nativeHandle</code> is set to zero.
 */
public abstract class RMShadow {

    /**
     * Indicates whether the native associated objects should be disposed when the Java object gets
     * finalized.
     */
	public static boolean disposeOnFinalize = true;

  /**
   * The native handle is the reference to the native associated object.
   */
  private long nativeHandle;

  /**
   * Preference for logging in the <code>java</code> log.
   */
  public boolean logEnabled = true;

  /**
   * Constructor must be invoked by derived classes.
   * 
   * @param nativeHandle The native handle to the associated native object.
   */
  RMShadow(long nativeHandle) {

    // The handle is stored before the zero check, so a zero handle still throws
    // NullPointerException.
    setHandle(nativeHandle);
    if (nativeHandle == 0L) {
      throw new NullPointerException();
    }
  }

  /**
   * Set the <code>nativeHandle</code> to the argument.
   * @param nativeHandle native associated object.
   */
  private void setHandle(long nativeHandle) {

    this.nativeHandle = nativeHandle;
  }

  /**
   * Retrieves the native handle that references to the associated native object.
   * @return the native handle.
   */
  public long getHandle() {

    // A zero handle means the object was disposed or cleared, so every native accessor fails fast
    // here.
    if (nativeHandle == 0L)
      throw new NullPointerException();
    return nativeHandle;
  }

  /**
   * Logs an information to the <code>java</code> logger.
   * @param tag Tag for the logger
   * @param message A message to log
   */
  public void logInfo(String tag, String message) {
    if (logEnabled) {
      Log.i(tag, message);
    }
  }

  /**
   * Disposes of the associated native object and sets the <code>nativeHandle</code> to zero.
   */
  public final void dispose() {

    // The zero check makes dispose() idempotent: disposeShadow() runs at most once even if
    // finalize() follows an explicit dispose().
    if (nativeHandle != 0L) {
      disposeShadow();
      nativeHandle = 0L;
    }
  }

  /**
   * Sets <code>nativeHandle</code> to zero.
   */
  protected final void clearHandle() {
    // Unlike dispose(), this drops the handle without calling disposeShadow(), so the native
    // object is not released here.
    nativeHandle = 0L;
  }

  /**
   * Invoked by the <code>java</code> runtime for Java object that has been determined to be
   * garbage collectable.
   */
  @Override
  protected void finalize() throws Throwable {
    try {

      // The flag is static, so switching it affects finalization of every shadow type.
      if (disposeOnFinalize) dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Implemented by the derived class and does the actual work for disposing of the associated
   * native objects.
   */
  protected abstract void disposeShadow();
}
