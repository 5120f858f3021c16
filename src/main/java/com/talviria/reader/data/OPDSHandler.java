/*
 * SAX callbacks that turn the link elements of an OPDS feed into OPDSLink objects inside one
 * OPDSData. Tag names are matched on localName, ignoring case. Text inside a format element is
 * collected and, when that element closes inside a link, parsed into that link's format.
 */
package com.talviria.reader.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OPDSHandler extends DefaultHandler {
	
	private static final String LINK_TAG = "link";
	private static final String FORMAT_TAG = "format";
		
	private static final String TYPE_ATTR = "type";
	private static final String REL_ATTR = "rel";
	private static final String HREF_ATTR = "href";
	private static final String TITLE_ATTR = "title";
	
	
	private OPDSData feed;
	private OPDSLink currentLink;
	private boolean inFormat = false;
	private StringBuilder formatBuilder;

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		// Clearing currentLink here means a format element outside any link is collected but never
		// applied.
		if (localName.equalsIgnoreCase(LINK_TAG)) {
			currentLink = null;
		} else if (localName.equalsIgnoreCase(FORMAT_TAG)) {
			if (currentLink != null && formatBuilder != null) {
				currentLink.setFormat(OPDSLink.parseFormat(formatBuilder.toString()));
			}
			inFormat = false;
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase(LINK_TAG)) {
			// Add attributes
			if (this.feed == null) {
				this.feed = new OPDSData();
			}
			
			// getValue returns null for an absent attribute, and OPDSLink maps a null type or rel
			// to its unknown code.
			String type = atts.getValue(TYPE_ATTR);
			String rel = atts.getValue(REL_ATTR);
			String href = atts.getValue(HREF_ATTR);
			String title = atts.getValue(TITLE_ATTR);
			
			OPDSLink link = new OPDSLink(type, rel, href, title);
			this.feed.addLink(link);
			this.currentLink = link;
		} else if (localName.equalsIgnoreCase(FORMAT_TAG)) {
			this.formatBuilder = new StringBuilder("");
			this.inFormat = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String str = new String(ch, start, length);
		if (this.inFormat) {
			this.formatBuilder.append(str);
		}
	}

	public OPDSData getFeed() {
		return feed;
	}
}
