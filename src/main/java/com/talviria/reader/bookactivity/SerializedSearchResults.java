/*
 * Holds a list of search results, a start value and a numeric stamp, and carries them through an
 * Android Parcel. The start value is a String bookmark when type is 1 and a Double page position
 * when type is 0, and getStartLocation picks its cast and lookup by type, so the two must agree.
 * Objects come from EPUB ranges, a database cursor, a ready result list or a Parcel, and
 * writeToParcel writes the field order the Parcel constructor reads back.
 */
package com.talviria.reader.bookactivity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.talviria.reader.data.Book;
import com.talviria.reader.helper.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search results that can be written to and restored from a Parcel.
 */
public class SerializedSearchResults implements Parcelable
{
	private final static String LOG_TAG = "SeralizedSearchResults";
	
	/**
	 * Set from the caller's timestamp, except that the cursor constructor stores the book's id
	 * here.
	 */
	private long timestamp;
	/**
	 * A String bookmark or a Double page position, or null when built from a null or empty cursor.
	 */
	private Object startLocation;
	/**
	 * Stays null when the Parcel or cursor constructor has nothing to read, which is why the map
	 * getters and toRanges check for null.
	 */
	private List<SerializedSearchResult> results;	
	// 0 = EPUB, 1 = PDF
	private int type=0;
	
	
	/*
	 * Constructor used when reading from a Parcel
	 */
	public SerializedSearchResults(Parcel in)
	{
		if (in != null)
		{
			// The read order must match writeToParcel: long stamp, int flag, then a String or a
			// double, then the typed list.
			timestamp = in.readLong();
			type = in.readInt();
			
			// The flag comes from startLocation's runtime class at write time, so a null start is
			// restored as type 1 with a null bookmark.
			if(type==1)
			{
				startLocation = in.readString();
			}
			else
			{
				startLocation = in.readDouble();
			}
			
			if (results == null)
				results = new ArrayList<SerializedSearchResult>();
			else
				results.clear();
	
			in.readTypedList(results, SerializedSearchResult.CREATOR);
		}
	}
	
	//constructor for EPUB book search results
	public SerializedSearchResults( List<RMLocationRange> rangeList, Map<Double,String> br, Map<Double,String> tr, RMLocation rl, long timestamp)
	{
		type=0;
				
		if (results == null)
			results = new ArrayList<SerializedSearchResult>();
		else
			results.clear();

		SerializedSearchResult result;
		// Blurb and title come from maps keyed by each range's start page position, and a position
		// missing from a map leaves that field null.
		for (RMLocationRange range : rangeList)
		{
			result = new SerializedSearchResult();
			result.text = br.get(range.getStart().getPagePosition());
			result.title = tr.get(range.getStart().getPagePosition());
			result.locationKey = range.getStart().getPagePosition();
			result.endPosition = range.getEnd().getPagePosition();
			result.startPosition = range.getStart().getPagePosition();
			result.endBookmark = range.getEnd().getBookmark();
			result.startBookmark = range.getStart().getBookmark();
			results.add(result);

		}

		this.timestamp=timestamp;
		
		// rl must be non-null; its page position is boxed into a Double, which matches type 0.
		startLocation=rl.getPagePosition();
	}
	
	//constructor for search results read from a cursor
	public SerializedSearchResults(Cursor mixedCursor, Book mBook, RMDocumentHost doc)
	{		
		// A null or empty cursor leaves results and startLocation null and timestamp 0.
		if (mixedCursor != null && mixedCursor.getCount() >= 1)
		{
			if (results == null)
				results = new ArrayList<SerializedSearchResult>();
			else
				results.clear();
			
			int type_column = mixedCursor.getColumnIndex("file_type");
			int text_blurb_column = mixedCursor.getColumnIndex("text_blurb");
			int toc_title_column = mixedCursor.getColumnIndex("toc_title");
			
			int start_column = mixedCursor.getColumnIndex("start_location");
			int end_column = mixedCursor.getColumnIndex("end_location");	
			
			int start_bm_column = mixedCursor.getColumnIndex("start_bookmark");
			int end_bm_column = mixedCursor.getColumnIndex("end_bookmark");
			int toc_column = mixedCursor.getColumnIndex("toc_location");
			
			String value=null;
			mixedCursor.moveToFirst();
			
			do
			{
				// Type is overwritten on each row, so the last row's file_type decides how
				// startLocation is stored.
				type = mixedCursor.getInt(type_column);
				Log.error(LOG_TAG,"DOCUMENT TYPE: "+(type==0?"EPUB":"PDF"));

				SerializedSearchResult result = new SerializedSearchResult();
				result.text = mixedCursor.getString(text_blurb_column);
				result.title = mixedCursor.getString(toc_title_column);

				result.locationKey = mixedCursor.getDouble(toc_column);
				
				// Remember the last non-empty end value as the search start
				if(type==1)
				{
					String bookmark=mixedCursor.getString(end_bm_column);
					if(bookmark!=null&&bookmark.length()>0)
					{
						value=bookmark;
					}
				}
				else
				{
					// For example, end_location values "12.5", "14.0", "" leave value at "14.0",
					// since empty strings never overwrite it.
					String position=mixedCursor.getString(end_column);
					if(position!=null&&position.length()>0)
					{
						value=position;
					}
				}
				
				result.startPosition = mixedCursor.getDouble(start_column);
				result.endPosition = mixedCursor.getDouble(end_column);
				
				result.startBookmark = mixedCursor.getString(start_bm_column);
				result.endBookmark = mixedCursor.getString(end_bm_column);

				results.add(result);
			}
			while( mixedCursor.moveToNext() );

			this.timestamp=mBook.getId();
			
			if(type==1)
			{
				startLocation=value;
			}
			else
			{
				// Needs at least one non-empty, numeric end_location; otherwise parseDouble throws
				// on the null value or the unparsable text.
				startLocation=Double.parseDouble(value);
			}
		}
	}
	
	

	public SerializedSearchResults(List<SerializedSearchResult> pdfRangeList, HashMap<Double,String> locationKeysToTOCTitles, RMLocation startPer, long timestamp)
	{
		type=1;
		
		if (results != null)
			results.clear();

		// Adopts the caller's list itself, not a copy, so later changes to that list show up here.
		results = pdfRangeList;

		Log.error(LOG_TAG,"[SerializedSearchResults] Setting Search Location [PDF] "+((startPer==null)?"null":startPer.getPagePosition()));
		// startPer must be non-null for this bookmark read.
		startLocation=startPer.getBookmark();
		this.timestamp=timestamp;


	}
	public SerializedSearchResults(List<SerializedSearchResult> pdfRangeList, String bookmark, int type, long timestamp)
	{
		// Callers pair type 1 with a bookmark; type 0 with a String would make getStartLocation's
		// Double cast fail.
		this.type=type;
		
		if (results != null)
			results.clear();

		results = pdfRangeList;
		startLocation=bookmark;	
		this.timestamp=timestamp;


	}
	public SerializedSearchResults(List<SerializedSearchResult> pdfRangeList, Double dbl, int type,long timestamp)
	{
		// Callers pair type 0 with a Double; type 1 would make getStartLocation cast it to String
		// and fail.
		this.type=type;
		
		if (results != null)
			results.clear();

		results = pdfRangeList;
		startLocation=dbl;	
		this.timestamp=timestamp;


	}
	public int getType()
	{
		return type;
	}
	public long getTimestamp()
	{
		return timestamp;
	}

	
	// Resolves the stored start value to a location in the given document
	public RMLocation getStartLocation(RMDocumentHost host)
	{
		// Stays null for a null start value or for a type other than 0 or 1.
		RMLocation sl = null;
	
		if (startLocation!=null)
		{
			if(type==1)
			{
				
				String bm =(String)startLocation;
				
				Log.error(LOG_TAG,"[getSearchStartLocation] PDF START LOCATION");
				RMDocumentHost doc=host;
				
				Log.error(LOG_TAG,"[getSearchStartLocation] document "+((doc==null)?"is null":"is NOT null"));
				Log.error(LOG_TAG,"[getSearchStartLocation] bookmark "+((bm==null)?"is null":"is NOT null"));
				
				// host must be non-null; type 1 resolves through the bookmark, and type 0 below
				// resolves through the page position.
				sl = doc.getLocationFromBookmark(bm);
			}
			else if (type==0)
			{
				Double dbl = (Double)startLocation;
				Log.error(LOG_TAG,"[getSearchStartLocation] EPUB START LOCATION");
				
				sl=host.getLocationFromPagePosition(dbl.doubleValue());
			}
			else
			{
				Log.error(LOG_TAG,"[getSearchStartLocation] NULL START LOCATION [Unknown Type]");
			}
		}
		else
		{
			Log.error(LOG_TAG,"[getSearchStartLocation] NULL START LOCATION [mSearchStartLoc was null!]");
		}

		return sl;
	}
	
	
	/**
	 * Returns the raw String or Double, or null, without resolving it against a document.
	 */
	public Object getStartValue()
	{
		return startLocation;
	}
	
	/**
	 * Currently does nothing.
	 * @param pdfRangeList list of ranges.
	 */
	public void setRanges(List<RMLocationRange> pdfRangeList)
	{

	}
	
	
	/**
	 * Create a map of blurb locations to blurb text
	 * 
	 * @return The map created.
	 */
	public Map<Double,String> getBlurbByLocation( )
	{
		// Keyed by startPosition; when two results share a start, the later one's text wins.
		Map<Double,String> out = new HashMap<Double,String>();
		
		if (results != null)
		{
			for ( SerializedSearchResult result : results )
			{
				out.put( result.startPosition, result.text );
			}
		}
		
		
		return out;
	}
	
	/**
	 * Convert the results to actual RM ranges
	 * @param doc Document host.
	 * @return Ranges
	 */
	public List<RMLocationRange> toRanges(RMDocumentHost doc)
	{
		// Keeps the results' order, passing 0 as toRange's second argument for each.
		List<RMLocationRange> out = new ArrayList<RMLocationRange>();
		if (results != null)
		{
			for(SerializedSearchResult ssr : results)
			{
				out.add(ssr.toRange(doc, 0));
			}
		}
		return out;
	}
	
	/**
	 * Returns the live list, which may be null.
	 */
	public List<SerializedSearchResult> getResults()
	{
		return results;
	}
	

	
	public HashMap<Double,String> getTocTitleByLocation()
	{
		// Keyed by locationKey rather than startPosition, unlike getBlurbByLocation; when keys are
		// equal, the later title wins.
		HashMap<Double,String> out = new HashMap<Double,String>();
		
		if (results != null)
		{
			for(SerializedSearchResult ssr : results)
			{
				out.put(ssr.locationKey, ssr.title);
			}
		}
		
		return out;
	}
	

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Android needs this static CREATOR field to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator<SerializedSearchResults> CREATOR =
		new SerializedSearchResultsCreator();
	
	@Override
	public void writeToParcel(Parcel out, int arg1)
	{
		// The int flag written below follows startLocation's class, not the type field.
		out.writeLong(this.timestamp);
		// A null start is written as a string flag with a null value, so the reader stays aligned.
		if (startLocation != null)
		{	
			if(startLocation instanceof String)
			{
				out.writeInt(1);
				out.writeString((String)startLocation);
			}
			else
			{
				out.writeInt(0);
				out.writeDouble(((Double) startLocation).doubleValue());
			}
		}
		else
		{
			out.writeInt(1);
			out.writeString(null);
		}
		out.writeTypedList(results);
	}
}
