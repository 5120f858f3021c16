package com.zalbelor.rmservices;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Fulfills from a URL, file or byte array and reports the outcome through its delegate.
 */
public class RMFulfiller extends RMShadow implements DRMProcessorDelegateInterface
{
	  /**
	   * Bit 5 is 0x20; together with 512 and bit 12 it forms the completion mask 0x1220.
	   */
	  private static final int FLAG_BIT_5 = 1 << 5 ;
	  private static final int ERROR_IO_CODE = 512;
	  private static final int FLAG_BIT_12 = 1 << 12;
	  Handler handler;
	  URL url;
	  ByteArrayBuffer buffer;
	  private RMFulfillerDelegateInterface delegate;
	  private int completedWorkflows = 0;
	  String fulfillmentName;
	  private boolean verbose = false;
	  
	  /**
	   * A Thread can only be started once, so only one of the URL fulfill methods may be called
	   * per instance.
	   */
	  private Thread worker = new FulfillmentFetchThread(this);
	  
	  Runnable requestTask = new FulfillmentResultRunnable(this);

	  Runnable fileTask = new WorkflowErrorRunnable(this);
	  
	  /**
	   * Constructor for the Fulfiller. Connects the RMFulfiller with the native library, and sets the delegate (So that the fulfillment successful/failed/request credentials callbacks can be captured)
	   * @param deleg The delegate to receive the callbacks
	   */
	  public RMFulfiller(RMFulfillerDelegateInterface deleg)
	  {
		  super(_create());
		  delegate = deleg;
		  _setDelegate(getHandle(),this);
	  }
	  
	  /**
	   * Fulfills using a URL.
	   * @param token_url The token URL.
	   */
	  public void fulfillFromUrl(URL token_url)
	  {
		  // Clears any user set by an earlier call, so the URL fetch runs without one.
		  fulfillmentName = null;
		  url = token_url;
		  // The Handler binds to the calling thread's looper, so these methods must be called from
		  // a thread that has one.
		  handler = new Handler();
		  worker.start();
	  }
	  
	  public void fulfillFromUrlForUser(URL token_url,String user)
	  {
		  url = token_url;
		  fulfillmentName = user;
		  handler = new Handler();
		  worker.start();
	  }
	  
	  /**
	   * Passes the given data to the native fulfiller.
	   * @param data The input byte array
	   */
	  public void fulfill(byte[] data)
	  {
		  Log.i("RMFulfiller","Fulling byte array now");
		  _fufill(getHandle(),data);
	  }
	  
	  public void fulfillForUser(byte[] data,String user)
	  {
		  Log.i("RMFulfiller","Fulling byte array now");
		  _fufillForUser(getHandle(),data,user);
	  }
	  
	  /**
	   * Reads in a file, converts it to a byte array, and sends it to be fulfilled.
	   * @param file the file to be fulfilled
	   */
	  public void fulfillFromFile(File file)
	  {
		  try
		  {
			  FileInputStream fileinput = new FileInputStream(file);
		      BufferedInputStream buffinput = new BufferedInputStream(fileinput);
		      // 50 is only the initial capacity; the buffer grows as bytes are appended one at a
		      // time.
		      buffer = new ByteArrayBuffer(50);
		      int current = 0;
	          while ((current = buffinput.read()) != -1)
	          {
	              buffer.append((byte) current);
	          }
	          fulfill(buffer.toByteArray()); 
		  }
    		  catch (IOException x)
    		  {
    			  Log.e("RMFulfiller","IOException in request thread " + x.toString());
    			  // Read failures go to the delegate as a workflow failure instead of being
    			  // thrown.
    			  reportWorkflowError(ERROR_IO_CODE,"E_URL_IOERROR");
    		  }

	  }
	  
	  @Override
	  public void reportWorkflowError(int error, String errorString) {
	      // Failure is always forwarded to the delegate, whether verbose or not.
	      if (verbose)
	    	  Log.i("RMFulfiller","reportWorkflowError: " + Integer.toHexString(error) + " Error " + errorString);
		  delegate.fulfillmentFailed(errorString);
	  }
	  @Override
	  public void reportWorkflowProgress(int progressIdentifier, String progressString, double progress) {
		  if (verbose)
			  Log.i("RMFulfiller","reportWorflowProgress: " + progressString + " Progress " + progress);
	  }
	  
	  @Override
	  public void workflowsDone(int donebit) {
		  // Completion bits are ORed together, so duplicate reports of the same bit do not change
		  // the result.
		  completedWorkflows = completedWorkflows |donebit;
		  if (verbose)
			  Log.i("RMFulfiller","worflowsDone: " + Integer.toHexString(donebit) + "(Sum now: " + Integer.toHexString(completedWorkflows)+ ")");
		  // Fulfillment is complete once the workflows for bits 5, 9 and 12 have all reported done (0x1220).
		  if (completedWorkflows == (FLAG_BIT_5 | ERROR_IO_CODE | FLAG_BIT_12))
		  {
			  if (verbose)
				  Log.i("RMFulfiller","calling fulfillmentCompleted on delegate");
			  delegate.fulfillmentCompleted();
		  }
	  }
	  
	  /**
	   * Requests password credentials from the delegate.
	   */
	  public void requestPassHashFromDelegate()
	  {
		  delegate.requestPassHash(this);
	  }
	  
	  public void provideCredentials(String username, String passHash)
	  {
		  _providePassHashCredentials(getHandle(),username,passHash);
	  }
	  
	  /**
	   * In case a user does not want to continue fulfillment (Either because they cannot provide correct credentials or don't want to).
	   */
	  public void cancelPassHashRequest()
	  {
		  _cancelPassHashRequest(getHandle());
	  }
	  
	  
	  @Override
	  protected void disposeShadow()
	  {
		  _disposeShadow(getHandle());
	  }
	  
	  private static native long _create();
	  
	  private static native void _disposeShadow(long instance);

	  private static native void _setDelegate(long instance, RMFulfiller delegate);
	  
	  private static native void _fufill(long instance, byte[] data);
	  private static native void _fufillForUser(long instance, byte[] data,String user);
	  
	  private static native void _providePassHashCredentials(long instance, String username, String credentials);
	  
	  private static native void _cancelPassHashRequest(long instance);
	  
}
