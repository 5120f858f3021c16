/*
 * Builds the list of sign-in methods from an authentication service XML document. Each
 * signInMethod element becomes one AuthListItem whose method and type come from the element's
 * attributes. Its supported flag is cleared so the caller can set it later. Element names are
 * matched by local name, ignoring case, and the list is read with getMethods after parsing.
 */
package com.talviria.reader.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AuthListHandler extends DefaultHandler {
    private static final String SIGN_IN_ELEMENT = "signInMethod";
    private static final String METHOD_ATTRIBUTE = "method";
    private static final String TYPE_ATTRIBUTE = "type";

    /**
     * Null until the first signInMethod starts, so getMethods returns null when the document has
     * none.
     */
    private ArrayList<AuthListItem> methods;
    private boolean readingText = false;
    private StringBuilder textBuffer;

    private AuthListItem currentItem = null;
    
    public AuthListHandler() {
        super();
    }
    
    //---------------------------------------------------------- 
    // ContentHandler functions
    //----------------------------------------------------------
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase(SIGN_IN_ELEMENT)) {
            // Clearing the open item makes the next signInMethod add a new entry.
            this.currentItem = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase(SIGN_IN_ELEMENT)) {
            if (this.methods == null)
                this.methods = new ArrayList<AuthListItem>();

            // A signInMethod nested inside an open one overwrites that item's attributes rather
            // than adding another item.
            if (this.currentItem == null) {
                this.currentItem = new AuthListItem();
                this.methods.add(this.currentItem);
            }

            // Attributes.getValue returns null when an attribute is absent, so method or type can
            // become null, replacing the constructor's empty string.
            String tmpMethod = attributes.getValue(METHOD_ATTRIBUTE);
            String tmpType = attributes.getValue(TYPE_ATTRIBUTE);

            this.currentItem.method = tmpMethod;
            this.currentItem.type = tmpType;
            this.currentItem.supported = false;
            // Start the Reading Text:
            this.readingText = true;
            this.textBuffer = new StringBuilder("");
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        String tmp = new String(ch, start, length);
        if (this.readingText) {
            // Only add this segment if we are actively reading
            this.textBuffer.append(tmp);
        }
    }
    
    public ArrayList<AuthListItem> getMethods() {
        return this.methods;
    }
}
