/*
 * Collects credential records from an activation XML document by SAX parsing. Each credentials
 * element opens one CredentialItem, which is added to the list at once and then filled as its
 * child elements close. Six child elements are recognised: user, username, the two certificates,
 * pkcs12 and privateLicenseKey. Each resets a shared text buffer when it starts and copies that
 * buffer into the open item when it ends. Element names are matched by local name, ignoring case,
 * and the result is read with getCredentials once parsing has finished.
 */
package com.talviria.reader.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActivationHandler extends DefaultHandler {
    private static final String logTag = "ActivationHandler";
    /**
     * Stays null until the first credentials element starts, so getCredentials returns null for a
     * document that has none.
     */
    private ArrayList<CredentialItem> credentials;
    /**
     * True only between the start and end of a recognised field element; character data outside
     * those elements is dropped.
     */
    private boolean readingText = false;
    private StringBuilder textBuffer;

    /**
     * The credential being filled; it is null outside a credentials element, so field values found
     * there are read but not stored.
     */
    private CredentialItem currentCredential = null;
    
    public ActivationHandler() {
		super();
    }
    
    //---------------------------------------------------------- 
    // ContentHandler functions
    //----------------------------------------------------------
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
        // Clearing the open item here makes the next credentials element add a new item instead of
        // refilling this one.
        if (localName.equalsIgnoreCase("credentials")) {
        	currentCredential = null;
        } else if (localName.equalsIgnoreCase("user")) {
			if ( currentCredential != null) {
				currentCredential.user = textBuffer.toString();
			}
			readingText = false;
        } else if (localName.equalsIgnoreCase("authenticationCertificate")) {
			if ( currentCredential != null) {
				currentCredential.authenticationCertificate = textBuffer.toString();
			}
			readingText = false;
        } else if (localName.equalsIgnoreCase("licenseCertificate")) {
			if ( currentCredential != null)
				currentCredential.licenseCertificate = textBuffer.toString();
			readingText = false;
        } else if (localName.equalsIgnoreCase("pkcs12")) {
			if ( currentCredential != null)
				currentCredential.pkcs12 = textBuffer.toString();
			readingText = false;
        } else if (localName.equalsIgnoreCase("privateLicenseKey")) {
			if ( currentCredential != null)
				currentCredential.privateLicenseKey = textBuffer.toString();
			readingText = false;
        } else if (localName.equalsIgnoreCase("username")) {
			if ( currentCredential != null) {
				currentCredential.username = textBuffer.toString();
			}
			readingText = false;
        } 
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("credentials")) {
			if (credentials == null)
				credentials = new ArrayList<CredentialItem>();
			// A credentials element nested inside an open one adds no second item; the outer item
			// keeps being filled.
			if (currentCredential == null) {
				currentCredential = new CredentialItem();
                credentials.add(currentCredential); 
			}
        } else if (localName.equalsIgnoreCase("user")) {
			this.readingText = true;
			// A fresh buffer for each field keeps one field's text out of the next, though text of
			// any element nested inside the field is appended too.
			this.textBuffer = new StringBuilder("");
        } else if (localName.equalsIgnoreCase("authenticationCertificate")) {
			this.readingText = true;
			this.textBuffer = new StringBuilder("");
        } else if (localName.equalsIgnoreCase("licenseCertificate")) {
			this.readingText = true;
			this.textBuffer = new StringBuilder("");
        } else if (localName.equalsIgnoreCase("pkcs12")) {
			this.readingText = true;
			this.textBuffer = new StringBuilder("");
        } else if (localName.equalsIgnoreCase("privateLicenseKey")) {
			this.readingText = true;
			this.textBuffer = new StringBuilder("");
        } else if (localName.equalsIgnoreCase("username")) {
			this.readingText = true;
			this.textBuffer = new StringBuilder("");
        } 
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node over several calls, so the pieces are appended until the
        // field's end tag.
        String tmp = new String(ch, start, length);
        if (readingText) {
			// Only add this segment if we are actively reading:
			this.textBuffer.append(tmp);
        }
    }
    
    public ArrayList<CredentialItem> getCredentials() {
		return credentials;
    }
}
