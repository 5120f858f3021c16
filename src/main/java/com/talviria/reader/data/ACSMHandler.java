/*
 * SAX callbacks collect character data only between the start and end tags of an element whose
 * local name matches "transaction", ignoring case. getAdobeId returns that text trimmed, or null
 * until such an element has ended.
 */
package com.talviria.reader.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an .acsm fulfilment token and keeps the text of its transaction element, the invoice id
 * the Adobe content server gave the purchase.
 */
public class ACSMHandler extends DefaultHandler {
    private boolean readingText = false;
    private StringBuilder textBuffer;
    private String adobeId = null;

    public ACSMHandler() {
		super();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("transaction")) {
			readingText = true;
			// Each transaction element gets a fresh buffer, so with several of them the text of
			// the last one to end wins.
			textBuffer = new StringBuilder("");
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("transaction")) {
        	adobeId = textBuffer.toString().trim();
			readingText = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (readingText) {
			// The parser may deliver one text node in several chunks, so the text is appended
			// rather than assigned.
			textBuffer.append(ch, start, length);
		}
    }

    public String getAdobeId() {
    	return adobeId;
    }
}
