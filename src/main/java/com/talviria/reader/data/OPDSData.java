/*
 * Holds the links parsed from one OPDS feed and picks among them. loadFeed fetches the feed URL
 * and runs it through a namespace-aware SAX parser with OPDSHandler. It returns the OPDSData the
 * handler built and reports failures to the caller's Handler as message codes. The filter methods
 * and the two pickers then scan the link list in feed order.
 */
package com.talviria.reader.data;

import android.os.Handler;

import com.talviria.reader.helper.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OPDSData {
		
	private static final String TAG = "OPDSData";

	/**
	 * Created lazily by addLink, so getLinks returns null until a link has been added.
	 */
	private List<OPDSLink> links;
		
	public void addLink(OPDSLink link) {
		if (this.links == null) this.links = new ArrayList<OPDSLink>();
		this.links.add(link);
	}
	
	public List<OPDSLink> getLinks() {
		return links;
	}

	
	/**
	 * Each filter builds a new list of the matching links in feed order and leaves the stored list
	 * unchanged.
	 */
	public List<OPDSLink> getLinksByType(int type) {
		List<OPDSLink> list = new ArrayList<OPDSLink>();
		for (OPDSLink link: links) {
			if (link.getType() == type) {
				list.add(link);
			}
		}
		return list;
	}
	
	public List<OPDSLink> getLinksByTypeAndFormat(int type, OPDSLink.FORMAT format) {
		List<OPDSLink> list = new ArrayList<OPDSLink>();
		for (OPDSLink link: links) {
			if (link.getType() == type && link.getFormat() == format) {
				list.add(link);
			}
		}
		return list;
	}
	
	public List<OPDSLink> getLinksByRel(int rel) {
		List<OPDSLink> list = new ArrayList<OPDSLink>();
		for (OPDSLink link: links) {
			if (link.getRel() == rel) {
				list.add(link);
			}
		}
		return list;
	}
	
	/**
	 * An Adept link with EPUB format is returned at once. Any other Adept link always replaces the
	 * current choice. A plain EPUB replaces it only while no EPUB and no Adept PDF has been seen,
	 * and a plain PDF is taken only when nothing is chosen yet. For PDF, EPUB, Adept-PDF in that
	 * order, the PDF is taken, then replaced by the EPUB, then by the Adept link. Returns null
	 * when no link qualifies.
	 */
	public OPDSLink getBestDownloadLink() {
		boolean foundPdf = false;
		boolean foundEpub = false;
		OPDSLink bestLink = null;
		Log.debug("OPDSData", "Number of links found? " + links.size());
		
		for (OPDSLink link : links) {
			if (link != null) {
				Log.debug("OPDSData", "Looking at link " + link.getHref() + " type: " + link.getType());
			}
			if (link.getType() == OPDSLink.TYPE_ADEPT) {
				// an adept epub is the one, stop looking
				if (link.getFormat() == OPDSLink.FORMAT.EPUB) {
					return link;
				}
				// Setting foundPdf here stops any later plain EPUB from replacing this Adept PDF.
				if (link.getFormat() == OPDSLink.FORMAT.PDF && !foundPdf) {
					foundEpub = false;
					foundPdf = true;
				}
				bestLink = link;
			} else if (link.getType() == OPDSLink.TYPE_EPUB && !foundPdf && !foundEpub) {
				foundEpub = true;
				bestLink = link;
			} else if (bestLink == null && link.getType() == OPDSLink.TYPE_PDF){ 
				bestLink = link;
			}
		}
		
		return bestLink;
	}
	
	/**
	 * Returns the first image or cover link, falls back to the first thumbnail, and returns null
	 * when neither exists.
	 */
	public OPDSLink getCoverLink() {
		
		for (OPDSLink link : links) {
			if(link.getRel() == OPDSLink.REL_IMAGE_CODE) return link;
		}
		
		// get the first thumbnail if there are no images
		for (OPDSLink link : links) {
			if(link.getRel() == OPDSLink.REL_THUMBNAIL_CODE) return link;
		}
		
		return null;
	}
	
	/**
	 * Returns null after sending 2101 when the URL is malformed, or 2201 when the parser cannot be
	 * set up, the XML is invalid or reading fails. It also returns null for a feed with no link
	 * elements, because the handler creates its OPDSData only on the first link.
	 */
	public static OPDSData loadFeed(String url, Handler handler) {
		OPDSData result = null;
		URL feedUrl = null;
		
		try {
			feedUrl = new URL(url);
		} catch (MalformedURLException e) {
			handler.sendEmptyMessage(2101);
			result = null;
			Log.errorWithException(TAG, "Error Loading OPDS Url", e);
			return result;
		}
		
		try {
			OPDSHandler opdsHandler = new OPDSHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// OPDSHandler matches tags on localName, which a parser fills only when namespace aware.
			spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();

	        XMLReader xr = sp.getXMLReader();
	        try {
	            // don't resolve external entities of the feed
	            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) {
	            // parser does not know these features, keep its defaults
	        }
	        xr.setContentHandler(opdsHandler);
	        // The connection is opened and the whole feed is parsed on the calling thread, so this
	        // call blocks until both finish.
	        xr.parse(new InputSource(feedUrl.openStream()));

	        result = opdsHandler.getFeed();
		} catch (ParserConfigurationException e) {
			handler.sendEmptyMessage(2201);
			result = null;
			Log.errorWithException(TAG, "Error Parsing OPDS xml ", e);
		} catch (SAXException e) {
			handler.sendEmptyMessage(2201);
			result = null;
			Log.errorWithException(TAG, "Error Parsing OPDS xml ", e);
		} catch (IOException e) {
			handler.sendEmptyMessage(2201);
			result = null;
			Log.errorWithException(TAG, "Error Parsing OPDS xml ", e);
		}
		
		return result;
	}

    // Convert a stream into a string
    public static String readStream(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Copies one byte at a time until end of stream; toString then decodes the bytes with the
        // platform's default charset.
        for (int result = bis.read(); result != -1; result = bis.read()) {
            buf.write((byte) result);
        }
        return buf.toString();
    }
}
