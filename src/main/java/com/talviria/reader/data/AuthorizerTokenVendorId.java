/*
 * Exchanges a user's credential for an auth token by posting form values to a configured token
 * URL, in one of two modes chosen from a resource flag. startLogin stores the credential and
 * secret in fields and starts a thread whose AuthorizerVendorIdTask is given this instance.
 * doTokenPostLogin builds the POST from those fields. It parses a 200 reply as XML in user/pass
 * mode or JSON in code mode, and hands the TokenResult to an AuthorizerLoginTask through
 * App.runOnUiThread. Failures go to the caller's Handler as message 408, with the text in obj and
 * its length in arg2.
 */
package com.talviria.reader.data;

import android.content.Context;
import android.os.Handler;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.HttpPostResponse;
import com.talviria.reader.utils.WebUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AuthorizerTokenVendorId {

    private static final String TAG = "AuthorizerTokenVendorId";

    /*
     * constants
     */
    private final static String STATUS_KEY = "status";
    private final static String MESSAGE_KEY = "message";
    /**
     * JSON key that parseJson reads for the token when the status is success.
     */
    private final static String TOKEN_KEY = "adobe_auth_token";
    /**
     * Passed to WebUtils.doHttpPost as the request timeout; the name marks it as milliseconds, so
     * 15 seconds.
     */
    private final static int TIMEOUT_MS = 15000;

    /*
     * instance variables
     */
    String vendorId = null;
    String credential = null;
    String secret = null; /* code or password - dynamic */

    /**
     * Resource-backed POST settings filled by the constructor: the target URL and the form field
     * names for the credential and the secret.
     */
    private String tokenUrl = null;
    private String usernameParam = null;
    private String passwordParam = null;
    /**
     * UNSPECIFIED is only the default. With it, doTokenPostLogin sends no form values and, on a
     * 200 reply, forwards a null result.
     */
    LoginMode loginMode = LoginMode.UNSPECIFIED;
    
    public enum LoginMode {
    	UNSPECIFIED,
    	USER_PASS,
    	CODE
    }
    
    /**
     * Reads the vendor ID, token URL and both form field names from string resources. The mode
     * passed in decides which fields doTokenPostLogin sends and how it parses the reply.
     */
    public AuthorizerTokenVendorId(Context context, LoginMode mode) {
    	this.loginMode = mode;

    	vendorId = context.getString(R.string.az);
    	tokenUrl = context.getString(R.string.kh);
    	usernameParam = context.getString(R.string.kg); // both user & pass set in user/pass login mode
    	passwordParam = context.getString(R.string.kf);
    }

    /**
     * Returns at once; the work runs on a new thread. The fields are assigned before the thread
     * starts, so the task, which holds this instance, sees the new values. Overlapping calls on
     * one instance share these fields, so a later call overwrites an earlier call's values.
     */
    public void startLogin(String cred, String second_cred, Context context, Handler handler) {
        this.credential = cred;
        this.secret = second_cred;
        
        Thread oThread = new Thread(new AuthorizerVendorIdTask(this, handler));
        oThread.start();
    }

    /* 
     * The secret is either a real password (user/pass mode) or an authentication code entered by the user (code mode).
     * NB: the user name parameter is only sent in user/pass mode.
     */
    void doTokenPostLogin(Handler handler) {

        // Example: in user/pass mode the list holds the username pair and then the password pair;
        // in code mode it holds only the code, sent under the password field name.
        List<NameValuePair> postValues = new ArrayList<NameValuePair>(3);

        // only on User/Pass mode username is needed
        if (loginMode == LoginMode.USER_PASS) {
            postValues.add(new BasicNameValuePair(usernameParam, credential));
        }

        // password/authCode is needed both for User/Pass and Code mode
        if (loginMode == LoginMode.USER_PASS || loginMode == LoginMode.CODE) {
        	postValues.add(new BasicNameValuePair(passwordParam, secret));
        }

        try {
            HttpPostResponse hpr = WebUtils.doHttpPost(tokenUrl, postValues, TIMEOUT_MS);
            String response = hpr.errorMessage;
            int statusCode = hpr.statusCode;

            // Any status other than 200 is reported to the handler as a communication failure.
            if (statusCode == 200) {

                TokenResult tokenResult = null;

                // The XML result is forwarded as parsed; only the JSON path checks the status at
                // this point.
                if (loginMode == LoginMode.USER_PASS) {
                	tokenResult = parseXml(new InputSource(new StringReader(response)));
                }
                else if (loginMode == LoginMode.CODE) {
                	tokenResult = parseJson(response);
                    // The status is compared case-insensitively, so SUCCESS also passes. On
                    // failure the server's message goes to the handler and no login task is
                    // scheduled. Example: a message of Invalid code gives arg2 = 12.
                    if (!tokenResult.status.equalsIgnoreCase("success")) {
                        handler.sendMessage(handler.obtainMessage(408, 0, tokenResult.message.length(), tokenResult.message));
                        return;
                    }
                }

                // Hands the result and the handler to an AuthorizerLoginTask scheduled through
                // App.runOnUiThread, rather than running it on this worker thread.
                App.runOnUiThread(new AuthorizerLoginTask(this, tokenResult, handler), 0);
            }
            else {
                // arg1 is always 0 and arg2 is the text length, 33 for this fixed message.
                handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
            }
        }
        catch (UnsupportedEncodingException e) {
            // Each catch block below logs its own text but sends the handler the same 408 message,
            // so callers see one kind of failure whatever the cause.
            Log.errorWithException(TAG, "[doTokenPostLogin] failed to set POST entities", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
        }
        catch (ClientProtocolException e) {
            Log.errorWithException(TAG, "[doTokenPostLogin] failed to execute POST", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
        }
        catch (ParseException e) {
            Log.errorWithException(TAG, "[doTokenPostLogin] failed to parse POST results", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
        }
        catch (IOException e) {
            Log.errorWithException(TAG, "[doTokenPostLogin] Encountered IO error while posting to the token server", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
        }
        catch (SAXException e) {
            Log.errorWithException(TAG, "[doTokenPostLogin] Error encountered parsing XML results", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
        }
		catch (ParserConfigurationException e) {
            Log.errorWithException(TAG, "[doTokenPostLogin] Error encountered parsing XML results", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
		}
        catch (JSONException e) {
            Log.errorWithException(TAG, "[doTokenPostLogin] Error encountered parsing JSON results", e);
            handler.sendMessage(handler.obtainMessage(408, 0, "Trouble communicating with server".length(), "Trouble communicating with server"));
		}

    }

    /**
     * Returns CODE only when resource ki reads true in any letter case. Any other value, including
     * an empty string, gives USER_PASS, so UNSPECIFIED is never returned here.
     */
    public static LoginMode getLoginMode(Context context) {

    	String codeLoginFlag = context.getString(R.string.ki);
    	
    	return (codeLoginFlag != null && codeLoginFlag.equalsIgnoreCase("true"))
    			? LoginMode.CODE
    			: LoginMode.USER_PASS;
    }

    /**
     * Checks the same resource the constructor uses as the token URL; any non-empty string counts
     * as configured.
     */
    public static boolean isTokenUrlConfigured(Context context) {
    	String tokenUrl = context.getString(R.string.kh);
    	return (tokenUrl != null && tokenUrl.length() > 0);
    }

    /**
     * Every field starts as an empty string, so fields missing from the XML reply stay empty;
     * parseJson sets unused fields to null instead.
     */
    class TokenResult {
        public String status;
        public String token;
        public String friendlyName;
        public String message;

        private TokenResult() {
            status = new String();
            token = new String();
            friendlyName = new String();
            message = new String();
        }

    }

    /**
     * SAX callbacks that fill one TokenResult from the Response, Token and FriendlyName elements,
     * matched by local name. The three elements share one buffer, and each of their start tags
     * replaces it. characters appends only while a flag is set, so the value read at an end tag is
     * the text gathered since the latest of those start tags.
     */
    class TokenXmlHandler extends DefaultHandler {
        public static final String RESPONSE_TAG = "Response";
        public static final String TOKEN_TAG = "Token";
        public static final String FRIENDLY_NAME_TAG = "FriendlyName";
        private static final String TAG = "TokenLoginXMLHandler";

        private TokenResult result;
        private StringBuilder buffer = null;
        private boolean inResponse = false;
        private boolean inToken = false;
        private boolean inFriendlyName = false;

        public String responseText;

        @Override
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);

            // Created on the first element, so getResult is non-null after any parse that reaches
            // an element.
            if (result == null) {
                result = new TokenResult();
            }

            if (localName.equals(RESPONSE_TAG)) {
                inResponse = true;
                buffer = new StringBuilder();
            }

            if (localName.equals(TOKEN_TAG)) {
                inToken = true;
                buffer = new StringBuilder();
            }

            if (localName.equals(FRIENDLY_NAME_TAG)) {
                inFriendlyName = true;
                buffer = new StringBuilder();
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            // The Response text becomes the status verbatim; for example, a Response of OK gives
            // status OK.
            if (localName.equals(RESPONSE_TAG)) {
                inResponse = false;
                result.status = buffer.toString();
            }

            if (localName.equals(TOKEN_TAG)) {
                inToken = false;

                // the Token element holds JSON data; the token value is its "id" field
                String rawToken = buffer.toString();
                JSONObject reader = null;

                // Example: a Token text of {"id":"abc"} gives token abc. Invalid JSON or a missing
                // id is only logged, and the token keeps its earlier value, empty by default.
                try {
                    reader = new JSONObject(rawToken);
                    result.token = reader.getString("id");
                }
                catch (JSONException e) {
                    Log.errorWithException(TAG, "[endElement] Error processing authorized token JSON data.", e);
                }

            }

            if (localName.equals(FRIENDLY_NAME_TAG)) {
                inFriendlyName = false;
                result.friendlyName = buffer.toString();
            }

        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (result == null) {
                result = new TokenResult();
            }

            // SAX may deliver one element's text in several chunks, which is why text is appended
            // rather than assigned.
            String value = new String(ch, start, length);

            if (inResponse) {
                buffer.append(value);
            }

            if (inToken) {
                buffer.append(value);
            }

            if (inFriendlyName) {
                buffer.append(value);
            }

        }

        public TokenResult getResult() {
            return result;
        }
    }

	/**
	 * Returns null for a null source. Otherwise it parses the whole reply with a fresh
	 * TokenXmlHandler and returns what that handler collected. Parser and IO errors propagate to
	 * doTokenPostLogin.
	 */
	private TokenResult parseXml(InputSource source) throws IOException, ParserConfigurationException, SAXException {

		TokenResult result = null;

		if (source != null) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which the handler matches against;
			// without it localName can be empty and no element would match.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// external entities in the server response are never resolved
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			TokenXmlHandler xmlHandler = new TokenXmlHandler();
			xr.setContentHandler(xmlHandler);
			xr.parse(source);

			result = xmlHandler.getResult();

		}

		return result;
	}

	/**
	 * Returns null for a null reply. It uses get rather than opt, so a missing status, token or
	 * message key throws JSONException, which doTokenPostLogin reports as a 408.
	 */
	private TokenResult parseJson(String response) throws JSONException {
		
		TokenResult result = null;
		
		if (response != null) {
			
			JSONObject jsonObj = new JSONObject(response);
			
            result = new TokenResult();

            String status = (String) jsonObj.get(STATUS_KEY);
            
            if (status != null && status.equalsIgnoreCase("success")) {
        		
            	// Example: {"status":"success","adobe_auth_token":"t1"} gives status success,
            	// token t1 and message null.
            	result.token = (String) jsonObj.get(TOKEN_KEY);
                result.status = status;
                result.message = null;
                result.friendlyName = null;
        	}
        	else {
        		
        		// Example: {"status":"failed","message":"Bad code"} gives token null and message
        		// Bad code, which doTokenPostLogin sends to the handler.
        		String errorMsg = (String) jsonObj.get(MESSAGE_KEY);
        		
            	result.token = null;
                result.status = status;
                result.message = errorMsg;
                result.friendlyName = null;

        	}

		}

		return result;
	}

}
