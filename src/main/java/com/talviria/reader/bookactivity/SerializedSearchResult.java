/*
 * Holds one search hit (its HTML context, bookmark and page-position bounds, TOC key and title)
 * and writes it to and reads it from a Parcel so results can be saved and restored. toRange and
 * fromRange convert between a hit and a location range, using bookmarks when docTypeId is 1 and
 * page positions when it is 0.
 */
package com.talviria.reader.bookactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;

public class SerializedSearchResult implements Parcelable {

	public String text;
	public int formatVersion;
	
	/**
	 * The search adapter sets this to the hit's start page position and uses it to look up the
	 * section title.
	 */
	public Double locationKey;
	
	public String title;
	public String startBookmark;
	public String endBookmark;

	public double startPosition;
	public double endPosition;
	
	/**
	 * A docTypeId other than 0 or 1 leaves both locations null when the range is built.
	 */
	public RMLocationRange toRange(RMDocumentHost documentHost, int docTypeId) {
		RMLocation startLocation = null;
		RMLocation endLocation = null;
		RMLocationRange retVal = null;
		
		if (1 == docTypeId) {
			// locations from bookmarks
			startLocation = documentHost.getLocationFromBookmark(startBookmark);
			endLocation = documentHost.getLocationFromBookmark(endBookmark);
		} else if (0 == docTypeId) {
			// locations from page positions
			startLocation = documentHost.getLocationFromPagePosition(startPosition);
			endLocation = documentHost.getLocationFromPagePosition(endPosition);
		}
		retVal = new RMLocationRange(startLocation, endLocation, documentHost);
		
		return retVal;
	}
	
	/**
	 * Only the pair of fields for the given type changes; the other pair keeps its earlier values.
	 */
	public void fromRange(RMLocationRange range, int docTypeId) {
		if (1 == docTypeId) {
			startBookmark = range.getStart().getBookmark();
			endBookmark = range.getEnd().getBookmark();
		} else if (0 == docTypeId) {
			startPosition = range.getStart().getPagePosition();
			endPosition = range.getEnd().getPagePosition();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The constructor taking a Parcel must read fields in exactly this order.
		out.writeString(startBookmark);
		out.writeString(endBookmark);
		out.writeString(text);

		out.writeDouble(startPosition);
		out.writeDouble(endPosition);
		out.writeInt(formatVersion);
		out.writeString(title);
		// writeValue keeps a null locationKey distinct from a number, and readValue in the Parcel
		// constructor restores it as a Double.
		out.writeValue(locationKey);
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<SerializedSearchResult> CREATOR = new SearchResultCreator();
	
	// reads a search result from a parcel.
	public SerializedSearchResult(Parcel in) {
		startBookmark = in.readString();
		endBookmark = in.readString();
		text = in.readString();
		
		startPosition = in.readDouble();
		endPosition = in.readDouble();
		formatVersion = in.readInt();
		title = in.readString();
		locationKey = (Double) in.readValue(Double.class.getClassLoader());
	}

	// creates a default search result.
	public SerializedSearchResult() {
		startBookmark = "";
		endBookmark = "";
		text = "";
		
		// -1 marks both positions as unset, and formatVersion starts at 1; title and locationKey
		// stay null.
		startPosition = -1;
		endPosition = -1;
		formatVersion = 1;
	}
	
}
