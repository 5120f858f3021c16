/*
 * Drives a vendor sign-in flow held entirely in static state. handleAuthUri takes the token and
 * next parameters from an auth URI, stores the token and starts a VendorAuthRunnable thread,
 * returning next without waiting. handleSessionResponse judges the body and status in
 * _Last_Response_Body and _Last_Status_Code, which must be filled before it runs, and activates
 * with the extracted session ID. Other methods post activation IDs to the configured base URL with
 * a bearer token, or build auth URIs that carry an activated flag.
 */
package com.talviria.reader.data;

import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.utils.DeviceUtils;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class AuthorizerVendorIDGIB
{
	/**
	 * Codes sent to the caller's handler; within this file only MSG_FAILED is sent.
	 */
	public static final int MSG_OK = 1001;
	public static final int MSG_FAILED = 1002;

	/**
	 * Static resource values are read once, when the class is first loaded, so App must be able to
	 * load strings by then.
	 */
	static String _Session_Path = App.loadString(R.string.kc);
	private static String _Post_Path = App.loadString(R.string.kd);
	private static final String _Log_Tag = "BFR.Authorizer_Vendor_ID_GIB";

	static String _Vendor_ID_Auth_Url = App.loadString(R.string.jX);
	/**
	 * Set by startVendorAuth before the worker thread starts.
	 */
	static String _IBReader_Token = "";
	private static String _Vendor_Username = "user@gmail.com";

    /**
     * These defaults make handleSessionResponse fail if it is called before a response is
     * recorded: -1 is not 200, so MSG_FAILED is sent.
     */
    static String  _Last_Response_Body = "";
    static int  _Last_Status_Code = -1;
    
    private static String _SessionToken = "";

	/**
	 * Returns next on success. If either query parameter is absent, getQueryParameter gives null
	 * and the length call in the log throws. The resource default fO is then returned and
	 * authentication does not start.
	 */
	public static String handleAuthUri(String _Auth_Uri, Handler _Handler) {
		String __Result = "";
		try {
			__Result = App.loadString(R.string.fO);
			android.net.Uri _uri = android.net.Uri.parse(_Auth_Uri);
			Dump.dumpAndroidUri(_Log_Tag, _uri);
			String _Token = _uri.getQueryParameter("token");
			String _Next = _uri.getQueryParameter("next");
			Log.debug(_Log_Tag, "piau, token= " + _Token.length());
			Log.debug(_Log_Tag, "piau, nextu= " + _Next.length() + " '" + _Next + "'");
			Log.debug(_Log_Tag, "piau");
			  // Part 2.
			  // Use tokenID to authenticate with the vendor
			_Authenticate_with_IBReader_Token(_Token, _Handler);
			  // Part 3.
			  // All done.  Resume with 'next.'
			__Result = _Next;
			// getLastSessionToken returns this next value.
			_SessionToken = _Next;
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Wraps the caller's handler in an AuthorizerMessageHandler before the background work begins;
	 * errors in starting it are only printed.
	 */
	private static void _Authenticate_with_IBReader_Token(String _Token, Handler _Handler) {
		Log.debug(_Log_Tag, "_Authenticate_with_IBReader_Token");
		try {
			    // Get the vendor auth session using the token ID.
			startVendorAuth(_Token, new AuthorizerMessageHandler(_Handler));
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
	}

	private static void startVendorAuth(String _Token, Handler _Handler) {
		_IBReader_Token = _Token;
		VendorAuthRunnable _Runnable = new VendorAuthRunnable(_Handler);
		Thread _Thread = new Thread(_Runnable);
		_Thread.start();
	}

	static void handleSessionResponse(Handler _Handler)
	{
		// Proceeds only when the status is 200 and the body does not start with err= in any letter
		// case.
		if ((false == AuthorizerVendorIDGIB._Last_Response_Body.toLowerCase().startsWith("err="))
		&& (200 == _Last_Status_Code))
		{
			String _Session_ID = "err!";
			// Example: a body of Session= abc123 gives session ID abc123, taken after the first =
			// and trimmed. The prefix check is case-sensitive; a 200 body without the prefix keeps
			// err! as the ID.
			if (true == AuthorizerVendorIDGIB._Last_Response_Body.startsWith("Session="))
			{
				int my_Idx = AuthorizerVendorIDGIB._Last_Response_Body.indexOf("=");
				if (0 < my_Idx)
					_Session_ID = AuthorizerVendorIDGIB._Last_Response_Body.substring(my_Idx + 1).trim();
			}
			AuthResponseHandler _Handler2 = new AuthResponseHandler(_Handler);
			Log.debug(_Log_Tag, "_SessionToken= " + _Session_ID.length());
			// The decoded bytes are not used; a Base64 format error reports a failure to the handler.
			try {
				byte[] _Decoded = Base64.decode(_Session_ID, 0);
			} catch (IllegalArgumentException my_Ex) {
				Log.warn(_Log_Tag, "Authorize failure because session ID is not valid Base64");
				_Handler.sendEmptyMessage(MSG_FAILED);
				return;
			}
			// The activation result goes to AuthResponseHandler, which wraps the caller's handler;
			// this method sends nothing itself on this path.
			App.getAuthorizer().activateWithSessionToken(_Vendor_ID_Auth_Url, _Vendor_Username, _Session_ID, _Handler2);
		}
		else
		{
			Log.warn(_Log_Tag, "Authorize failure because response = '" + AuthorizerVendorIDGIB._Last_Response_Body + "'");
			_Handler.sendEmptyMessage(MSG_FAILED);
		}
	}

	/**
	 * Starts a background login with the model string from resource jZ and the device identifier,
	 * then returns at once.
	 */
	static void startLoginWithDevice(Handler _Handler)
	{
		String _Model = App.loadString(R.string.jZ);
		String _MAC = DeviceUtils.getDeviceIdentifier(_Log_Tag);
		AuthorizerLoginRunnable _Runnable = new AuthorizerLoginRunnable(_Model, _MAC, _Handler);
		Thread _Thread = new Thread(_Runnable);
		_Thread.start();
	}

	/**
	 * Checks the same base-URL resource that executePost puts in front of every post path.
	 */
	public static boolean isBaseUrlConfigured() {
		boolean f_Result = false;
		try {
			f_Result = (App.loadString(R.string.ka).length() > 0);
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return f_Result;
	}

	/**
	 * Returns the HTTP status code, or -1 when there is no activation for the authority, no
	 * response, no entity or any exception.
	 */
	public static int postDeviceInfo(String _Device_Token, String _Adobe_Authority, String _Hardware_Model, String _Hardware_MAC)
	{
		int __Result = -1;
		Log.debug(_Log_Tag, "apstg");
		try {
			RMActivation _my_RM_Activation = Authorizer.findActivation(_Adobe_Authority);
			if (_my_RM_Activation != null) {
				Log.debug(_Log_Tag, "apstg _getUsername= '" + _my_RM_Activation.getUsername() + "'");
				String _Adobe_User = "&adobe_user=" + _my_RM_Activation.getUserID();
				String _Adobe_Device = "&adobe_device=" + _my_RM_Activation.getDeviceID();
				String _Hardware_info = _Adobe_User + _Adobe_Device;
				_Hardware_info += "&hwmodel=" + _Hardware_Model;
				_Hardware_info += "&hwmac=" + _Hardware_MAC;
				HttpResponse _Response = AuthorizerVendorIDGIB.executePost(_Device_Token, _Post_Path, _Hardware_Model, _Hardware_MAC, _Hardware_info);
				HttpEntity _Entity = null;
				int _Status_Code = -1;
				if (null != _Response)
				{
					_Entity = _Response.getEntity();
					_Status_Code = _Response.getStatusLine().getStatusCode();
				}
				if (null != _Entity)
				{
					// The entity is consumed here only for logging; the method returns the status
					// code.
					Log.debug(_Log_Tag, "apstg HttpPost response= (" + _Status_Code + "): '" + EntityUtils.toString(_Entity) + "'");
					__Result = _Status_Code;
				}
			} else
				Log.warn(_Log_Tag, "apstg no activation to post");
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Example: with user ID U and device ID D the body is &adobe_user=U&adobe_device=D.
	 * postWithBody passes an empty model and MAC, so executePost adds no hardware prefix.
	 */
	public static int postActivationStatus(String _Device_Token, String _Adobe_Authority)
	{
		int __Result = -1;
		Log.debug(_Log_Tag, "apstg");
		try {
			RMActivation _my_RM_Activation = Authorizer.findActivation(_Adobe_Authority);
			if (_my_RM_Activation != null) {
				Log.debug(_Log_Tag, "apstg _getUsername= '" + _my_RM_Activation.getUsername() + "'");
				String _Adobe_User = "&adobe_user=" + _my_RM_Activation.getUserID();
				String _Adobe_Device = "&adobe_device=" + _my_RM_Activation.getDeviceID();
				String _Hardware_info = _Adobe_User + _Adobe_Device;
				HttpResponse _Response = postWithBody(_Device_Token, _Post_Path, _Hardware_info);
				HttpEntity _Entity = null;
				int _Status_Code = -1;
				if (null != _Response)
				{
					_Entity = _Response.getEntity();
					_Status_Code = _Response.getStatusLine().getStatusCode();
				}
				if (null != _Entity)
				{
					Log.debug(_Log_Tag, "apstg HttpPost response= (" + _Status_Code + ") '" + EntityUtils.toString(_Entity) + "'");
					__Result = _Status_Code;
				}
			} else
				Log.warn(_Log_Tag, "apstg no activation to post");
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	private static HttpResponse postWithBody(String _Device_Token, String _Post_Path, String _Post_Body)
	{
		HttpResponse __Result = null;
		try {
			__Result = AuthorizerVendorIDGIB.executePost(_Device_Token, _Post_Path, "", "", _Post_Body);
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Returns null on any failure, including a bad URI or a network error. Each call makes a new
	 * DefaultHttpClient with default parameters, and values go into the form body as given.
	 */
	static HttpResponse executePost(String _Device_Token, String _Post_Path, String _Hardware_Model, String _Hardware_MAC, String _Parameters)
	{
		HttpResponse __Result = null;
		try {
			String _Base_Url = App.loadString(R.string.ka);
			String _Url_String = _Base_Url + _Post_Path;
			URI _Uri = new URI(_Url_String);
			HttpPost _Http_Post = new HttpPost(_Uri);
			// An empty model or MAC adds nothing, so each hardware field is sent only when it has
			// a value.
			String _Hardware_Model_Prefix = _Hardware_Model.length() > 0 ? "&hwmodel="+_Hardware_Model : "";
			String _Hardware_MAC_Prefix = _Hardware_MAC.length() > 0 ? "&hwmac="+_Hardware_MAC : "";
			StringEntity _Post_Body = new StringEntity(_Hardware_Model_Prefix + _Hardware_MAC_Prefix + _Parameters, "UTF-8");
			_Post_Body.setContentType("application/x-www-form-urlencoded");
		    _Http_Post.addHeader("Authorization", "Bearer " + _Device_Token);
			_Http_Post.addHeader("Content-Type", "application/x-www-form-urlencoded");
			_Http_Post.setEntity(_Post_Body);
			Dump.dumpHttpPost(_Log_Tag, _Http_Post);
			BasicHttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse _Response = httpClient.execute(_Http_Post);
			Log.debug(_Log_Tag, "HttpPost response= '" + _Response.getStatusLine() + "'");
			__Result = _Response;
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Returns an empty string when the URI's activated value already matches the current state.
	 * Otherwise it returns the URI with activated=yes or activated=no appended.
	 */
	public static String buildActivatedUri(Uri _Auth_URI)
	{
		String __Result = "";
		try {
			String vsAuthorization = "no";
			// yes when at least one activation exists, otherwise no.
			if (0 < RMUtils.getActivationCount())
				vsAuthorization = "yes";
			// Concatenating with an empty string turns a missing parameter into the text null,
			// which never equals yes or no, so the flag is appended.
			if (("" + _Auth_URI.getQueryParameter("activated")).equalsIgnoreCase(vsAuthorization) == false)
				__Result = _Auth_URI.buildUpon().appendQueryParameter("activated", vsAuthorization).toString();
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Always appends activated=logout, whatever the URI already carries.
	 */
	public static String buildLogoutUri(String _Auth_URI_String)
	{
		return android.net.Uri.parse(_Auth_URI_String).buildUpon().appendQueryParameter("activated", "logout").toString();
	}

	/**
	 * Errors are printed and yield an empty string, the same value as when no change is needed.
	 */
	public static String buildActivatedUriFromString(String _Auth_URI_String)
	{
		String __Result = "";
		try {
			__Result = buildActivatedUri(android.net.Uri.parse(_Auth_URI_String));
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Returns the next value stored by the latest handleAuthUri that got past authentication
	 * start, or an empty string before any.
	 */
	public static String getLastSessionToken() {
		return _SessionToken;
	}
}
