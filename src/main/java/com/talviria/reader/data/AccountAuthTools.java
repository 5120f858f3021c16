package com.talviria.reader.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.App;
import com.talviria.reader.NextActivitySelector;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.RMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AccountAuthTools {
    private static final String logTag = "AccountAuthTools";
	private static final String authServiceUrl = "http://adeactivate.adobe.com/adept/AuthenticationServiceInfo";

	// Resolves every external entity to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	// ------------------------------------------------------------
    // Launch Authorization Process From URL
    // ------------------------------------------------------------
	public static void authorizeFromUrl(String url, Handler handler, Activity inActivity) {
		LoginPair creds = getLoginFromUrl(url);
		if (creds != null) {
			authorize(creds.username, creds.password, handler, inActivity);
		}
	}

	// ------------------------------------------------------------
    // Launch Authorization Process From Handler
    // ------------------------------------------------------------
	public static void authorize(String username, String password, Handler handler, Activity inActivity) {
        // The first branch needs vendor ID on, no token vendor host list, and neither Google
        // client login nor GIB enabled; the later branches are tried only when it fails.
        if (( (AuthorizerVendorID.has_Vendor_ID()) && (!AuthorizerTokenVendorId.isTokenUrlConfigured(inActivity)) && true != AuthorizerVendorIDGoogleClientLogin.isConfigured() && true != AuthorizerVendorIDGIB.isBaseUrlConfigured()) ) {
    		App.getAuthorizer().activateForAuthority(username, password, App.loadString(R.string.adobe_vendor_authority), handler);
    		// Show a progress spinner until we know whether the authorization succeeded or failed:
    		showSpinner(inActivity);
    	}
        //Check the new case where _adobe_token_vendor_id_hostlist is populated
        else if( AuthorizerTokenVendorId.isTokenUrlConfigured(inActivity) ) {
        	new AuthorizerTokenVendorId(inActivity, AuthorizerTokenVendorId.getLoginMode(inActivity)).startLogin(username, password, inActivity, handler);
    		// Show a progress spinner until we know whether the authorization succeeded or failed:
    		showSpinner(inActivity);        	
        	
        	// Returns early so none of the remaining branches run; the spinner is already showing.
        	return;
        }
        else if (true == AuthorizerVendorIDGoogleClientLogin.isConfigured()) {
        	// No spinner here, so progress is shown only by whatever the handler receives.
        	new AuthorizerVendorIDGoogleClientLogin().login(username, password, handler);
        } else if (true == AuthorizerVendorIDGIB.isBaseUrlConfigured()) {
        	// Go straight to Get Books:
            NextActivitySelector.openGetBooksForced(App.getCurrentActivity(), inActivity);
        } else if (!AuthorizerVendorID.has_Vendor_ID()) {
    		// Simply use activate:
    		Log.debug(logTag, "NOT using _adobe_vendor_id");
    		// Reached only when vendor ID is off and none of the earlier modes apply; if vendor ID
    		// is on but another check failed, nothing happens at all.
    		App.getAuthorizer().activate(username, password, handler);
    		// Show a progress spinner until we know whether the authorization succeeded or failed:
    		showSpinner(inActivity);
    	}
    }

    // ------------------------------------------------------------
    // Show the login progress spinner
    // ------------------------------------------------------------
    public static void showSpinner(Activity inActivity) {
        // Activities that do not implement ProgressSpinnerDisplay get only a log line, never an
        // error.
        if(inActivity instanceof ProgressSpinnerDisplay) {
        	Log.debug(logTag, "Activity ["+ inActivity.getClass() + "] Should be showing a spinner now!!");
        	((ProgressSpinnerDisplay) inActivity).showSpinnerProgress();
        }
        else
        {
        	Log.debug(logTag, "Activity ["+inActivity.getClass()+"] does not implement ProgressSpinnerDisplay!!");
        }    	
    }

    // ------------------------------------------------------------
    // Parse username/password out of url string
    // ------------------------------------------------------------
	public static LoginPair getLoginFromUrl(String url) {
		// Stays null unless at least two slash-separated parts remain, so callers must handle
		// null.
		LoginPair result = null;

		// The prefix is built from App.lastMessage, so the scheme matched is whatever that field
		// holds at call time.
		String authorizeTag = App.lastMessage + "://authorize/";
		// replace removes every occurrence of the prefix, not only the leading one.
		if (url.startsWith(authorizeTag))
			url = url.replace(authorizeTag, "");

		String activateTag = App.lastMessage + "://activate/";
		if (url.startsWith(activateTag))
			url = url.replace(activateTag, "");

		if (url != null) {
			// Only the first two parts are used, so "name/pass/extra" yields name and pass and
			// drops "extra"; a slash inside the password would cut it short.
			String[] bits = url.split("/");
			Log.debug(logTag, "[getLoginFromUrl] bits len: " + bits.length);
			if (bits != null && bits.length > 1) {
				Log.debug(logTag, "[getLoginFromUrl] pair will have: " + bits[0] + " and a password");
				result = new LoginPair(bits[0], bits[1]);
			}
		}

		return result;
	}

    // ------------------------------------------------------------
    // Fetch Auth List and Analyze
    // ------------------------------------------------------------
	public synchronized static ArrayList<com.talviria.reader.data.AuthListItem> fetchAuthList(Context context) throws IOException, ParserConfigurationException, SAXException {
        // Fetched over plain http and parsed directly from the network stream.
        URL url = new URL(authServiceUrl);
        Log.debug(logTag, "ABOUT TO PULL AUTH MAP");        

        // Fetch the Artifact:
        AuthListHandler handler = new AuthListHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        // External entities resolve to empty text, so the document cannot pull in other files or
        // URLs.
        xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
        xmlReader.setContentHandler(handler);
        xmlReader.parse(new InputSource(url.openStream()));

        // Null if the response held no signInMethod element, which makes items.size() throw.
        ArrayList<AuthListItem> items = handler.getMethods();
        Log.verbose(logTag, "AUTH LIST CONTAINS " + items.size() + " ITEMS");

        ArrayList<AuthListItem> authItems = new ArrayList<AuthListItem>();
        HashMap<String, String> dispNames = buildAuthNameMap(context);
        // Matching against this array is case-insensitive.
        String[] guids = context.getResources().getStringArray(R.array.supported_auth_methods);

        for (AuthListItem item : items) {
        	// Set the displayName:
        	String displayName = dispNames.get(item.method);
        	// Methods without a mapped name keep their parsed displayName, which defaults to "".
        	if (displayName != null) {
        		item.displayName = displayName;
        	}
        	// Check if the method is listed in the resource array.
        	boolean isSupported = false;
        	for (String guid : guids) {
        		if (item.method.equalsIgnoreCase(guid)) {
        			isSupported = true;
        			break;
        		}
        	}
        	// Listed methods are flagged as supported
        	if (isSupported) {
        		item.supported = true;
        	}
        	// The returned list holds every method, with supported set for those in supported_auth_methods.
        	authItems.add(item);
        }

		return authItems;
	}   // End of Fetch List

    // -----------------------------------------------
    //  Return a Map from Method Name to Display Name
    // -----------------------------------------------
    public synchronized static HashMap<String, String> buildAuthNameMap(Context context) {
        String[] names = context.getResources().getStringArray(R.array.auth_method_names);
        // Indexed by names.length, so auth_method_guids must be at least as long as
        // auth_method_names or this throws.
        String[] guids = context.getResources().getStringArray(R.array.auth_method_guids);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i=0; i<names.length; i++) {
            map.put(guids[i], names[i]);
        }
        return map;
    }

    // --------------------------------------------------
    //  Return Login Credential as Registration Artifact
    // --------------------------------------------------
    public static String getCurrentActivationString(Context context) throws IOException, ParserConfigurationException, SAXException {

        StringBuilder sb= new StringBuilder();
        sb.append(ExtStorageAccess.getAdeptPath());
        sb.append("activation.xml");
        File activationFile = new File(sb.toString());
        
        Log.debug(logTag, "[getCurrentActivationString] loading from file: " + sb.toString());
        Log.debug(logTag, "[getCurrentActivationString] file exists?: " + activationFile.exists());
        
        // Throws FileNotFoundException if the file is absent; the stream is never closed here.
        InputStream activationIs = new FileInputStream(activationFile);

        ActivationHandler handler = new ActivationHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // ActivationHandler matches local names, which only a namespace-aware parser reports (Android's is by default).
        factory.setNamespaceAware(true);
        SAXParser saxParser = factory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
        xmlReader.setContentHandler(handler);
        xmlReader.parse(new InputSource(activationIs));

        ArrayList<com.talviria.reader.data.CredentialItem> items = handler.getCredentials();
        
        // The matching credential is chosen by comparing each parsed user with this value,
        // ignoring case.
        String currentUser = RMUtils.getPrimaryActivation(context).getUserID();
        
        CredentialItem result = null;
        // The loop body runs once; the outer while never repeats because of the unconditional
        // break.
        while (result == null) {
            for (CredentialItem anItem : items) {
            	if (anItem.user.equalsIgnoreCase(currentUser)) {
            		result = anItem;
            		break;
            	}
            }
        	break;
        }
        
    	// Throws IOException when no credential matches the current user.
    	if (result == null) {
    		throw new IOException("No credential found for the current user");
    	}
    	return result.toXml();
    }

    // ------------------------------------------------------------
    // Fetch Auth List and Analyze
    // ------------------------------------------------------------
	public synchronized static ArrayList<AuthItem> getAuthorizedMethods(Context context) {
		ArrayList<AuthItem> authItems = new ArrayList<AuthItem>();

		// 1) Check if authed at all, if not, return empty list:
		int activationCount = RMUtils.getActivationCount();
			Log.debug(logTag, "getAuthorizedMethods # activations " + activationCount);
		// With no activations the list is empty, not null.
		if (activationCount <= 0) {
    		return authItems;
    	}

		// 2) Must at least start with a single signInMethod: If that is there, fill it:
		if (true == AuthorizerVendorIDGoogleClientLogin.isConfigured()) {
			AuthItem anItem = new AuthItem();
    		anItem.displayName = App.getSettings().getActivationAccountName();
    		authItems.add(anItem);
    		return authItems;
    	} else if (true == AuthorizerVendorIDGIB.isBaseUrlConfigured()) {
    		AuthItem anItem = new AuthItem();
    		anItem.displayName = context.getResources().getString(R.string.gib_display_name);
    		authItems.add(anItem);
    		return authItems;
    	}

		// 3) Handle VendorID Cases: If one or more activations exist, fill with user name for all
		// Determine the Primary Activation:
		RMActivation aPrimary = RMUtils.getPrimaryActivation(context);
		List<RMActivation> anActivations = RMUtils.getActivations();
		
		for (RMActivation anActivation : anActivations) {
			// Check if this activation username is NOT in list of Authority values:
			boolean isPresent = false; // Important default
			// isPresent is false whether or not this check passes, so every activation gets an
			// entry.
			if (!authItems.contains(anActivation.getUserID())) {
				isPresent = false;
			}

			// Fill as long as not duplicate:
			if (!isPresent) {
				AuthItem anItem = new AuthItem();
                String serviceGuid = anActivation.getAuthority();
                // displayName is filled from the same getter that findActivation compares with
                // authorities.
                anItem.displayName = serviceGuid;
				anItem.authority = anActivation.getUsername();
				
	    		// Exactly the activation equal to the primary one is marked active.
	    		if ( true == RMUtils.activationsEqual(anActivation, aPrimary))
	    		{
	    			anItem.isActive = true;
	    		}
	    		else
	    		{
	    			anItem.isActive = false;
	    		}

				authItems.add(anItem);
			}
		}	// End of For	

		return authItems;
	}
} // End of Class
