/*
 * Groups helpers around the RMSDK services: table-of-contents lookup, activation bookkeeping, SDK
 * start-up, error display, and reading text and embedded images from the open document. TOC data
 * is flattened either into a TOCItem array in document order (buildTOCArray) or into a TreeMap
 * from page position to title (buildSortedTOC); both are cached in App under a book checksum and
 * rebuilt from the current document's host when App.matchesTocKey rejects it. findTOCItem chains
 * checksum, cached array and a binary search whose page positions are resolved lazily from
 * bookmarks and written back into the items. The primary activation's index is kept in a private
 * SharedPreferences file and reset to 0 when it no longer points into the activator's list.
 */
package com.talviria.reader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;

import com.zalbelor.rmservices.RMActivation;
import com.zalbelor.rmservices.RMActivator;
import com.zalbelor.rmservices.RMDisplayElement;
import com.zalbelor.rmservices.RMDisplayElementData;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.zalbelor.rmservices.RMServices;
import com.zalbelor.rmservices.RMTOCItem;
import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.utils.DeviceUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RMUtils {
	private static final String LOG_TAG                            = "RMUtils";
	
	public static final String   PRIMARY_ACTIVATION_ACCOUNT_KEY    = "BFR.primary_activation_account";
	private static final String  PREFERENCES_NAME                   = "BFR.rmsdk_preferences";
	
	/**
	 * Walks the TOC one level at a time. At each level it scans children until one starts after
	 * location: an exact match returns that child's title, a first child that is already later
	 * returns the parent's title, and otherwise the previous sibling is used, descending into it
	 * when it has children. Example: children at A<B<C with location between B and C gives B's
	 * title, or continues inside B. If every child at a level starts before location, the loop
	 * ends and the result is an empty string.
	 */
	public static String tocTitleAt(RMLocation location, RMDocumentHost host) {
		RMTOCItem parent = host.getTableOfContents();
		RMTOCItem[] kids = parent.getChildren();
		int i = 0;
		String title = "";
		while (i < kids.length) {
			int comparison = kids[i].getLocation().compareTo(location);
			if (comparison == 0) {
				title =  kids[i].getTitle();
				break;
			}
			else if(comparison > 0){
				//Needs to go after its previous sibling
				if (i == 0) {
					//TOC started later
					title = parent.getTitle();
					break;
				}
				else {
					//Check if sibling has children
					if (kids[i - 1].getChildCount() > 0) {
						parent = kids[i - 1];
						kids = parent.getChildren();
						// i is set to -1 and then incremented below, so after descending the
						// scan starts at the first child.
						i = -1;
					}
					else {
						//Good enough
						title = kids[i - 1].getTitle();
						break;
					}
				}
				
			}
			i=i+1;
		}
		
		return title;
	}
	
	/**
	 * Returns null when the book has no checksum, when no TOC array is available, or when host is
	 * null. The array comes from the App cache keyed by checksum, so the first call for a book
	 * builds it from the current document.
	 */
	public static TOCItem findTOCItem(Book book, double pageNumber, RMDocumentHost host) {
		String checksum = AnalyticUtils.getBookChecksum(book);
		TOCItem results = null;
		if (checksum != null) {
			TOCItem[] tocArray = RMUtils.getCachedTOCArray(checksum);
			if (tocArray != null && host != null) {
				results = RMUtils.lazySearchTOCLookup(tocArray, pageNumber, host);
			}
		}
		return results;
	}
	
	/**
	 * Keeps rectangles whose cross-axis size is at least 75% of the largest: widths for vertical
	 * text, heights otherwise. With heights 20, 18 and 10 the maximum is 20 and the cut-off 15.0,
	 * so the first two are kept in their original order. Empty input gives an empty array; if
	 * every size is 0, the maximum stays 0 and all are kept.
	 */
	public static Rect[] filterRectsByExtent(Rect[] input, boolean vertical) {
		List<Rect> results = new ArrayList<Rect>();
		if (vertical) {
			int max = 0;
			for (Rect rect : input) {
				if (rect.width() > max) {
					max = rect.width();
				}
			}
			for (Rect rect : input) {
				if (rect.width() >= (max * .75)) {
					results.add(rect);
				}
			}
		}
		else {
			int max = 0;
			for (Rect rect : input) {
				if (rect.height() > max) {
					max = rect.height();
				}
			}
			for (Rect rect : input) {
				if (rect.height() >= (max * .75)) {
					results.add(rect);
				}
			}
			
		}
		return results.toArray(new Rect[0]);
	}
	
	/**
	 * A missing activator or a null activations array counts as zero.
	 */
	public static int getActivationCount() {
		RMActivator activator = App.getActivator();
		if(activator == null || activator.getActivations() == null){
			return 0;
		} else {
			return activator.getActivations().length;
		}
	}
	
	/**
	 * Stores the index of the first activation equal to primaryActivation, or 0 when none matches;
	 * nothing is written when there is no activator. commit() writes the change synchronously.
	 */
	public static void savePrimaryActivation(Context context, RMActivation primaryActivation){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
		SharedPreferences.Editor editor = preferences.edit();
		RMActivator activator = App.getActivator();
		if(activator != null){
			RMActivation[] activations = activator.getActivations();
			for(int i=0; i<activations.length; i++){
				RMActivation alt = activations[i];
				if(activationsEqual(primaryActivation, alt)){
					editor.putInt(PRIMARY_ACTIVATION_ACCOUNT_KEY, i);
					editor.commit();
					return;
				}
			}
			//get 0 by default
			editor.putInt(PRIMARY_ACTIVATION_ACCOUNT_KEY, 0);
			editor.commit();
		}
	}
	
	/**
	 * All four of authority, device ID, user ID and username must match by equals(). The values
	 * from activation are the receivers, so they must be non-null.
	 */
	public static boolean activationsEqual(RMActivation activation, RMActivation other){
		boolean sameAuthority = activation.getAuthority().equals(other.getAuthority());
		boolean sameDevice = activation.getDeviceID().equals(other.getDeviceID());
		boolean sameUser = activation.getUserID().equals(other.getUserID());
		boolean sameUsername = activation.getUsername().equals(other.getUsername());
		return (sameAuthority && sameDevice && sameUser && sameUsername);
	}
	
	/**
	 * Returns null with no activator or no activations. A stored index past the end, such as 2
	 * when only two activations exist, is reset to 0 in preferences and activations[0] is
	 * returned.
	 */
	public static RMActivation getPrimaryActivation(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, 0);
		int primary = preferences.getInt(PRIMARY_ACTIVATION_ACCOUNT_KEY, 0);
		RMActivator activator = App.getActivator();
		if(activator == null){
			return null;
		}
		RMActivation[] activations = activator.getActivations();
		if(activations == null || activations.length <= 0){
			return null;
		} else {
			if(primary > activations.length - 1){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(PRIMARY_ACTIVATION_ACCOUNT_KEY, 0);
				editor.commit();
				return activations[0];
			} else {
				return activations[primary];
			}
		}
	}
	
	/**
	 * Synchronized on the RMUtils class. Arrays.asList returns a fixed-size list backed by the
	 * activator's array, so add or remove on it throws UnsupportedOperationException.
	 */
	public static synchronized List<RMActivation> getActivations(){
		return Arrays.asList(App.getActivator().getActivations());
	}
	
	/**
	 * Reuses App's stored page-offset map when App.matchesTocKey accepts the checksum; otherwise
	 * rebuilds it from the current document and stores it under that checksum, replacing the
	 * previous map.
	 */
	public static SortedMap<Double, String> getCachedSortedTOC(String checksum) {
		SortedMap<Double, String> pageOffsets;
		if ( App.matchesTocKey(checksum) ) {
			pageOffsets = App.getPageOffsets();
		} else {
			pageOffsets = buildSortedTOC(App.getLibrary().getDocument().getHost());
			App.setPageOffsets(pageOffsets, checksum);
		}
		return pageOffsets;
	}
	
	/**
	 * Resolves an item's page position once: the first successful lookup is written into
	 * in.position and the temporary location is disposed, so later calls skip the host. An
	 * unresolved bookmark returns null and leaves position null, so the lookup is retried next
	 * time.
	 */
	protected static Double getFloatLocation(TOCItem in, RMDocumentHost host) {
		Double result = null;
		if (in.position != null) {
			result = in.position;
		}
		else {
			RMLocation location = host.getLocationFromBookmark(in.bookmark);
			if (location != null) {
				result = location.getPagePosition();
				in.position = result;
				location.dispose();
			}
			else {
				Log.error(LOG_TAG, "[getFloatLocation] stored page position gave us a null location value");
			}
		}
		return result;
	}

	/**
	 * Binary search that resolves only the positions it visits. It usually returns the last item
	 * at or below searchKey, while a key at or before the first position returns the first item.
	 * Arrays with fewer than two items return null because the loop never runs, as does any
	 * visited position that cannot be resolved. Example with positions 0.0, 0.2, 0.5, 0.8 and key
	 * 0.6: mid=1 (0.2) is below the key so start=1; then mid=2 (0.5), and since 0.6 < 0.8 with
	 * end-mid=1 the item at 0.5 is returned.
	 */
	public static TOCItem lazySearchTOCLookup(TOCItem[] list, Double searchKey, RMDocumentHost host) {
		//Requires a sorted TOC array

		TOCItem result = null;
		int start = 0;
		int mid;
		int end = list.length-1;

		while (start!=end && start < end) {

			//Find a split point for start and end
			mid = (( (end-start) / 2 ) + start);

			Double startKey = getFloatLocation(list[start], host);
			Double midKey = getFloatLocation(list[mid], host);
			Double endKey = getFloatLocation(list[end], host);
			
			if (startKey == null || midKey == null || endKey == null) {
				result = null;
				break;
			}

			//Logic to figure out favorable side
			if (searchKey <= startKey || (searchKey < midKey && ((mid-start) < 2))) {
				result = list[start];
				break;
			}
			if (searchKey.doubleValue() == midKey.doubleValue()  || (searchKey < endKey  && ((end-mid) < 2))) {
				result = list[mid];
				break;
			}
			if (searchKey >= endKey) {
				result = list[end];
				break;
			}

			Log.verbose(LOG_TAG, "[lazySearchTOCLookup] searchKey: "+searchKey+" S: "+startKey+" M: "+midKey+" E: "+endKey);

			// Both bounds move to mid rather than past it, so the item at mid stays a candidate on
			// the next pass.
			if (midKey < searchKey) {
				start = mid;
			}
			else {
				end = mid;
			}
		}

		return result;
	}
	
	/**
	 * Flattens the TOC depth-first, in document order. The LinkedHashSet keeps insertion order, and it drops a node
	 * added a second time. The root is included when it has a location, and items without a
	 * location are left out. Positions start as null and are filled by getFloatLocation.
	 */
	public static TOCItem[] buildTOCArray(RMDocumentHost host) {
		long startTime = System.currentTimeMillis();
		RMTOCItem originalToc = host.getTableOfContents();
		List<TOCItem> results = new ArrayList<TOCItem>();
        LinkedHashSet<RMTOCItem> parser = new LinkedHashSet<RMTOCItem>();
        
        if(originalToc != null){
            parser.add(originalToc);
        }
        
        while(parser.size() > 0){
        	Log.debug(LOG_TAG, "[returnArrayTOC] PARSING TOC, STACK STILL HAS " + parser.size() + " NODES" );
            RMTOCItem current = parser.iterator().next();
            if(current != null){
            	RMLocation tempLocation = current.getLocation();
            	String bookmark = null;
            	String title    = null;
            	if(tempLocation != null){
            		bookmark = tempLocation.getBookmark();
            		title    = current.getTitle();
                    if(tempLocation != null){
                    	results.add(new TOCItem(title, bookmark, null));
                    }
                }
            	
                if(current.getChildCount() > 0) {
                    // Children are placed ahead of the remaining nodes, so they are visited before
                    // the current node's later siblings; the new set still holds current, which is
                    // removed just below.
                    LinkedHashSet<RMTOCItem> next = new LinkedHashSet<RMTOCItem>(Arrays.asList(current.getChildren()));
                    next.addAll(parser);
                    parser = next;
                }
                
                parser.remove(current);
            }
        }

		Log.debug(LOG_TAG,"returnArrayTOC took "+(System.currentTimeMillis()-startTime)+" ms");	
		return results.toArray(new TOCItem[0]);
	}

	/**
	 * Same caching rule as getCachedSortedTOC, applied to the TOCItem array; App.matchesTocKey is
	 * the check for both.
	 */
	public static TOCItem[] getCachedTOCArray(String checksum) {
		TOCItem[] tocArray;		
		if (App.matchesTocKey(checksum)) {
			tocArray = App.getTocItems();
		} else {
			tocArray = buildTOCArray(App.getLibrary().getDocument().getHost());
			App.setTocItems(tocArray, checksum);
		}
		return tocArray;
	}
	
	/**
	 * Returns the entry with the largest key strictly below targetPage. When there is none, or no
	 * map at all, a (-1.0, "") entry is returned, so the result is never null.
	 */
	public static LookupEntry<Double, String> lookupEntry(double targetPage, SortedMap<Double, String> pageOffsets) {
		LookupEntry<Double, String> entry = null;
		if (pageOffsets != null) {
			entry = floorEntry(pageOffsets, targetPage);
			if (entry == null) {
				entry = new LookupEntry<Double, String>(-1.0, "");
			}
		} else {
			entry = new LookupEntry<Double, String>(-1.0, "");
		}
		return entry;
	}
	
	public static String lookupFloatValue(Float targetPage, HashMap<Float, String> pageOffsets) {
		String matchedValue = null;
		return matchedValue;
	}
	
	/**
	 * Visits the root, then appends each node's children at the back of the set, so nodes are
	 * taken level by level; the TreeMap orders the result by page position regardless. Two nodes
	 * at the same position keep only the title visited last.
	 */
	public static SortedMap<Double, String> buildSortedTOC(RMDocumentHost host) {
		long startTime = System.currentTimeMillis();
		Log.debug(LOG_TAG,"[returnSortedTOC] PULL TOC ROOT");
		RMTOCItem originalToc = host.getTableOfContents();
		SortedMap<Double, String> bookmarks = new TreeMap<Double, String>();
		LinkedHashSet<RMTOCItem> parser = new LinkedHashSet<RMTOCItem>();
		if(originalToc != null){
			parser.add(originalToc);
		}
		while(parser.size() > 0){			
			Log.debug(LOG_TAG,"[returnSortedTOC] PARSING TOC, STACK STILL HAS " + parser.size() + " NODES" );
			RMTOCItem current = parser.iterator().next();
			if(current != null){
				RMLocation tempLocation = current.getLocation();
				String title 			= current.getTitle();
				if(tempLocation != null){
					bookmarks.put(tempLocation.getPagePosition(), title);
				}
				if(current.getChildCount() > 0){
					parser.addAll(Arrays.asList(current.getChildren()));
				}
				parser.remove(current);
			} 
			else {
				Log.debug(LOG_TAG,"[returnSortedTOC] NULL NODE! NEEDS TO BE REMOVED?" );
			}
		}

		Log.debug(LOG_TAG,"returnSortedTOC took "+(System.currentTimeMillis()-startTime)+" ms");
		return bookmarks;
	}
	
	/**
	 * headMap(lookup) holds keys strictly below lookup, so an exact match is not returned: with
	 * keys 0.0 -> A and 0.3 -> B, a lookup of 0.3 gives A and 0.0 gives null. A null or empty map
	 * gives null.
	 */
	public static String getValueBefore(SortedMap<Double, String> tree, double lookup) {
		String value = null;
		if (tree != null) {
			if (tree.size() >= 1) {
				SortedMap<Double, String> subTree = tree.headMap(lookup);
				if (subTree != null) {
					if (subTree.size() > 0) {
						Double key = subTree.lastKey();
						value = subTree.get(key);
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * Each inner catch logs and rethrows, and the outer catch only prints the stack trace, so the
	 * first failing step skips the rest and the method never throws. The order matters: basePath
	 * is set before RMServices is built, and the version is read from the services just stored in
	 * App. The parameter shadows the class's LOG_TAG.
	 */
	public static void initRMSDK(String LOG_TAG){

		//any failing step stops the remaining initialization
		try {
			try {
				RMServices.basePath = ExtStorageAccess.getRmAssetsPath();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			try {
				App.setServices(new RMServices(	"ExampleApp",
						App.getDownloadUrl(),
						ExtStorageAccess.getBasePath(),
						DeviceUtils.getDeviceIdentifier(LOG_TAG),
						App.getInstance().getApplicationContext()));
			} catch (FileNotFoundException e) {
				Log.error(LOG_TAG,"FileNotFoundException: Is the SD card unavailable ?");
				e.printStackTrace();
				throw e;
			} catch(Exception e) { 
				Log.errorWithException(LOG_TAG, "RMServices failed to intialize", e);
				e.printStackTrace();
				throw e;
			}

			try {
				App.setDownloadTitle(App.getServices().getVersion());
				Log.info(LOG_TAG,"RMSDKVersion= " + App.getDownloadTitle());			
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}

			try {
				// The only step whose failure is not rethrown.
				App.setNetworkAvailable(true);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects msg.obj to be a String; a null one shows nothing. Codes starting with E_ACT or
	 * E_ADEPT keep only the text before the first space, so "E_ACT_X detail" becomes "E_ACT_X",
	 * shown under one title and prefix; anything else is shown whole under the other pair.
	 */
	public static void showActivationError(Message msg, SherlockFragmentAlertActivity activity){
		String errorSource = (String)msg.obj;
		String title = null;
		String message = null;
		if(errorSource == null){
			return;
		}
		//an error from ADEPT
		else if(errorSource.startsWith("E_ACT")
				|| errorSource.startsWith("E_ADEPT")){
			title = activity.getString(R.string.E);
			String[] error = errorSource.split(" ", 2);
			//just in case the string formatting is off
			if(error.length > 0){
				errorSource = error[0];
			}
			message = activity.getString(R.string.D) + " " + errorSource;
		} 
		//something unknown
		else {
			title = activity.getString(R.string.dy);
			message = activity.getString(R.string.dw) + " " + errorSource;
		}
		
		activity.showFragmentMessage(title, message, null, false);
	}
	

	/**
	 * Resolves the bookmark against the current document's host; a null bookmark gives null
	 * without touching the document.
	 */
	public static RMLocation findLocation(String bookmark){
		if(bookmark != null){
			Document    document = App.getLibrary().getDocument();
			RMDocumentHost    host = document.getHost();
			RMLocation location = host.getLocationFromBookmark(bookmark);
			return location == null ? null : location;
		}
		return null;
	}
	
	/**
	 * Passes the locations to the host's removePoints when a document with a host is open;
	 * otherwise nothing happens.
	 */
	public static void highlightLocations(RMLocation[] locations){
		Document document = App.getLibrary().getDocument();
		if(document != null && document.getHost() != null){
			List<RMLocation> locationList = Arrays.asList(locations);
			document.getHost().removePoints(locationList);
		}
	}

	/**
	 * Builds a temporary range, reads its text, then removes the range from the host and disposes
	 * it, so the text must be read first. Returns null when either location is null or no document
	 * or host is open.
	 */
	public static String getTextBetween(RMLocation startLocation, RMLocation endLocation){
		if(startLocation != null && endLocation != null){
			Document    document = App.getLibrary().getDocument();
			if(document != null && document.getHost() != null){
				RMDocumentHost host = document.getHost();
				RMLocationRange range = new RMLocationRange(startLocation, endLocation, host);
				String text = host.getTextInRange(range);
				host.removeRange(range);
				if(range != null){
					range.dispose();
				}
				return text;
			}
		}
		return null;
	}

	/**
	 * Same strict-below lookup as getValueBefore, but returns key and value together, or null when
	 * no key lies below lookup.
	 */
	public static LookupEntry<Double, String> floorEntry(SortedMap<Double, String> tree, double lookup) {
		LookupEntry<Double, String> value = null;
		if (tree != null) {
			if (tree.size() >= 1) {
				SortedMap<Double, String> subTree = tree.headMap(lookup);
				if (subTree != null) {
					if (subTree.size() > 0) {
						Double key = subTree.lastKey();
						String _value = subTree.get(key);
						value = new LookupEntry<Double, String>(key, _value);
					}
				}
			}
		}
		return value;
	}

	/**
	 * load() runs before getdata() so the buffer is filled. A null or empty buffer gives null, as
	 * does data BitmapFactory cannot decode.
	 */
	public static Bitmap decodeElementBitmap(RMDisplayElementData decoded) {
		decoded.load();
		byte[] pixels = decoded.getdata();
		Bitmap bitmap = null;
		if(pixels != null){ //if there is a valid buffer to read
			if(pixels.length != 0){
				bitmap = BitmapFactory.decodeByteArray(pixels, 0, pixels.length);
			}
		}
		return bitmap;
	}

	/**
	 * Hit-tests the point, then scans embedded display elements for the first whose start and end
	 * include the hit, both ends inclusive, and whose lower-cased content type contains image/gif,
	 * image/jpeg or image/png. A covering element of another type is cleared and the scan goes on,
	 * so a later covering image can still be found. Returns null when nothing is hit or no image
	 * matches.
	 */
	public static RMDisplayElementData imageElementAtPoint(RMDocumentHost documentHost,
															PointF locationInDoc,
															int hitWith) {
		RMDisplayElement[] displayElements  		 = documentHost.getDisplayElementsOfType(RMDisplayElement.RMDisplayElementType.RMDisplayElementEmbed);
		int counter = 0;
		RMDisplayElementData elementData = null;
		RMLocation hit = documentHost.hitTest(locationInDoc.x, locationInDoc.y, EnumSet.of(RMDocumentHost.HitTestFlags.SELECT));
		if (hit != null) {
			while (counter < displayElements.length) {
				RMDisplayElement element = displayElements[counter];
				RMLocation start = element.getStartLocation();
				RMLocation stop = element.getEndLocation();
				if (start.compareTo(hit) <= 0
						&& (stop.compareTo(hit) >= 0)) {
					elementData = documentHost.getDisplayElementData(element);
					String dataType = elementData.getContentType().toLowerCase();
					if (dataType.contains("image/gif")
							|| dataType.contains("image/jpeg")
							|| dataType.contains("image/png") ) {
						break;
					} else {
						elementData = null;
					}
					// Reached only for non-image matches, since an image match breaks out of the
					// loop first.
					Log.error(LOG_TAG, "[getImageElementAtPoint] data type: " + dataType);
				}
				counter++;
			}
		}
		return elementData;
	}

}
