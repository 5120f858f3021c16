/*
 * Signs a user in through two HTTP requests and then activates with the result. login posts the
 * email and password to the ClientLogin URL and needs both Auth= and SID= values back. It then
 * posts the Auth token with the device model and identifier to the session URL to get a Session=
 * value, and passes that session to the app's authorizer with a LoginStepHandler. The requests run
 * on the calling thread and block until they finish; a failure in either sends
 * Authorizer.CODE_SIGNIN_ERROR to the handler.
 */
package com.talviria.reader.data;

import android.net.Uri;
import android.os.Handler;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DeviceUtils;
import com.talviria.reader.utils.StringUtils;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class AuthorizerVendorIDGoogleClientLogin
{
	static String _Log_Tag = "Authorizer_Vendor_ID_Google_ClientLogin";

	/**
	 * Already carries a query, which is why requestAuthToken appends its credentials starting with
	 * &.
	 */
	private static String _Client_Login_URL = "https://www.google.com/accounts/ClientLogin?source=test&service=print&accountType=HOSTED_OR_GOOGLE";
	private static String _Session_URL = "https://sandbox.google.com/books/acs4/auth/";

	/**
	 * Read once when the class is loaded; isConfigured checks the same resource.
	 */
	private static String _Vendor_ID_Auth_Url = App.loadString(R.string.jX);
	private String _Auth_Token = "";
	private String _Session_ID = "";
	private String _Email = "";

	public AuthorizerVendorIDGoogleClientLogin()
	{
		Log.debug(_Log_Tag, "Constructor");
		_Auth_Token = "";
		_Session_ID = "";
	}

	public void login(String _User_Email, String _Password, Handler _Handler)
	{
		// A failed token or session request is reported to _Handler as a sign-in error.
		String[] _Result = requestAuthToken(_Client_Login_URL, _User_Email, _Password, _Handler);
		// Each request returns a String array whose first element is the text true only on
		// success, followed by the extracted values.
		if (_Result[0].equalsIgnoreCase("true"))
		{
			_Auth_Token = _Result[1];
			Log.debug(_Log_Tag, "OK _Auth_Token length= " + _Auth_Token.length());
			String _Hardware_Model = App.loadString(R.string.jZ);
			String _Hardware_MAC = DeviceUtils.getDeviceIdentifier(_Log_Tag);
			_Result = requestSession(_Session_URL, _Auth_Token, _Hardware_Model, _Hardware_MAC, _Handler);
			if (_Result[0].equalsIgnoreCase("true"))
			{
				_Session_ID = _Result[1];
				Log.debug(_Log_Tag, "OK _Session length= " + _Session_ID.length());
				_Email = _User_Email;
				activateWithSession(_Vendor_ID_Auth_Url, _Email, _Session_ID, _Hardware_Model, _Hardware_MAC);
			}
			else
			{
				_Handler.sendEmptyMessage(Authorizer.CODE_SIGNIN_ERROR);
			}
		}
		else
		{
			_Handler.sendEmptyMessage(Authorizer.CODE_SIGNIN_ERROR);
		}
	}

	/**
	 * Hands off to the app's authorizer. The outcome reaches the LoginStepHandler, which is given
	 * this instance along with the session, URL, model and MAC.
	 */
	private String[] activateWithSession(String _Vendor_ID_Auth_Url, String _Email, String _Session_ID, String _Model, String _MAC)
	{
		String[] __Result = new String[]{"false", null};
		LoginStepHandler ahandler = new LoginStepHandler(this, _Session_ID, _Vendor_ID_Auth_Url, _Model, _MAC);
		App.getAuthorizer().activateWithSessionToken(_Vendor_ID_Auth_Url, _Email, _Session_ID, ahandler);
		return __Result;
	}

	private String[] requestSession(String _Session_URL, String _Auth_Token, String _Hardware_Model, String _Hardware_MAC, Handler _Handler)
	{
		String[] __Result = new String[]{"false", null};
		try {
			// Example: model M and MAC X give the session URL, then resource kc, then
			// ?hwmodel=M&hwmac=X; the values are appended as given.
			String _Url_String = _Session_URL + App.loadString(R.string.kc) + "?hwmodel=" + _Hardware_Model + "&hwmac=" + _Hardware_MAC;
			URI _URI = new URI(_Url_String);
			HttpPost httppost = new HttpPost(_URI);
			// The header is resource jY followed directly by the token, so any separator must be
			// part of the resource.
			httppost.addHeader("Authorization", App.loadString(R.string.jY) + _Auth_Token);
			// execute returns null on failure; the next call then throws, and the catch leaves the
			// result false.
			HttpResponse response = execute(httppost);
			int _Status = response.getStatusLine().getStatusCode();
			Log.debug(_Log_Tag, "StatusCode()=" + _Status);
			HttpEntity entity = response.getEntity();
			Log.debug(_Log_Tag, "HttpEntity =" + entity);
			if (200 == _Status)
			{
				String _Result = EntityUtils.toString(entity);
				Log.debug(_Log_Tag, "HttpPost response length= " + _Result.length());
				__Result[1] = StringUtils.extractValue(_Log_Tag, _Result, "Session=");
				// Success needs a non-empty Session= value from a 200 body.
				if (__Result[1].length() > 0)
					__Result[0] = "true";
			}
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	private String[] requestAuthToken(String _Auth_URL, String _User_Email, String _Password, Handler _Handler)
	{
		String[] __Result = new String[]{"false", null, null};
		try {
			Uri u = Uri.parse(_Auth_URL);
			Dump.dumpAndroidUri(_Log_Tag, u);
			// credentials are encoded so that reserved characters cannot alter the query
			String params = "&Email=" + Uri.encode(_User_Email) + "&Passwd=" + Uri.encode(_Password);
			String theUrl = _Auth_URL + params;

			HttpPost httppost = new HttpPost(theUrl);
			Dump.dumpHttpPost(_Log_Tag, httppost);
			HttpResponse response = execute(httppost);
			int _Status = response.getStatusLine().getStatusCode();
			Log.debug(_Log_Tag, "StatusCode()=" + _Status);
			HttpEntity entity = response.getEntity();
			Log.debug(_Log_Tag, "HttpEntity =" + entity);
			if (200 == _Status)
			{
				String _Result = EntityUtils.toString(entity);
				Log.debug(_Log_Tag, "HttpPost response length= " + _Result.length());
				__Result[1] = StringUtils.extractValue(_Log_Tag, _Result, "Auth=");
				__Result[2] = StringUtils.extractValue(_Log_Tag, _Result, "SID=");
				// Both Auth= and SID= must be non-empty, though login uses only the Auth value.
				if ((__Result[1].length() > 0) && (__Result[2].length() > 0))
					__Result[0] = "true";
			}
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Sends the post with a new DefaultHttpClient per call and returns null on any exception.
	 */
	private HttpResponse execute(HttpPost _HttpPost)
	{
		HttpResponse __Result = null;
		try {
			Dump.dumpHttpPost(_Log_Tag, _HttpPost);
			BasicHttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse _Response = httpClient.execute(_HttpPost);
			Log.debug(_Log_Tag, "HttpPost response= '" + _Response.getStatusLine() + "'");
			__Result = _Response;
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * Same as execute, except it first sets the given entity on the post, replacing any entity it
	 * had.
	 */
	private HttpResponse executeWithEntity(HttpPost _HttpPost, StringEntity _StringEntity)
	{
		HttpResponse __Result = null;
		try {
			_HttpPost.setEntity(_StringEntity);
			Dump.dumpHttpPost(_Log_Tag, _HttpPost);
			BasicHttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse _Response = httpClient.execute(_HttpPost);
			Log.debug(_Log_Tag, "HttpPost response= '" + _Response.getStatusLine() + "'");
			__Result = _Response;
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return __Result;
	}

	/**
	 * True only when both the auth URL resource and the Authorization prefix resource are
	 * non-empty; any exception gives false.
	 */
	public static boolean isConfigured()
	{
		boolean f_Result = false;
		try {
			String _URL = App.loadString(R.string.jX);
			String _Auth_Prefix = App.loadString(R.string.jY);
			f_Result = ((_URL.length() > 0) && (_Auth_Prefix.length() > 0));
		} catch (Exception my_Ex) {
			my_Ex.printStackTrace();
		}
		return f_Result;
	}
}
