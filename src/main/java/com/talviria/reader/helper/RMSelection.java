/*
 * Turns positions in the open RMSDK document into word-sized selection ranges and screen geometry
 * for selection handles and a magnifier. rangeOfWordNear builds a word range from content-iterator
 * steps, then passes it to snapRangeToText, which probes screen points through locationAt to
 * tighten a one-rectangle range to the text's edges; isVerticalTextAt decides which pair of edges
 * is probed. isVerticalTextAt and locationAt read the current document from App rather than from a
 * host argument. Screen and document points differ by DisplayUtils.getFullScreenMargin():
 * snapRangeToText adds it and locationAt subtracts it, so the two must stay paired. getTopRect and
 * getBottomRect create a temporary range, read its rectangles, then remove and dispose it, while
 * addZoomedBitmap only draws and calls none of the other methods.
 */
package com.talviria.reader.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.zalbelor.rmservices.RMContentIterator;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.zalbelor.rmservices.RMMouseLocationInfo;
import com.talviria.reader.App;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Document;
import com.talviria.reader.utils.DisplayUtils;

import java.util.EnumSet;

/**
 * Helpers for building, snapping and measuring text selections in an RMSDK document.
 */
public class RMSelection {
	private static final String TAG = "Selection";
	
	/**
	 * Returns null when no iterator exists for ref or when any computed boundary is null. Two
	 * candidate ranges are built with the same JOIN_ALPHA and JOIN_NUMERIC flags on every step: a
	 * left one, stepping back from ref to a start and then forward to an end, and a right one,
	 * stepping forward from ref to an end and then back.
	 */
	public static RMLocationRange rangeOfWordNear(RMLocation ref, RMDocumentHost host) {
		Log.error(TAG, "[rangeOfWordNear] generating a word range near " + ref.getPagePosition());
		RMLocationRange ret = null;
		RMContentIterator ci = host.getContentIterator(ref);
		if (ci != null) {
			host.getContentIterator(ref).next(EnumSet.of(RMContentIterator.IterationFlags.JOIN_ALPHA, RMContentIterator.IterationFlags.JOIN_NUMERIC));
			host.getContentIterator(ref).previous(EnumSet.of(RMContentIterator.IterationFlags.JOIN_ALPHA, RMContentIterator.IterationFlags.JOIN_NUMERIC));
			
			// Moves the iterator back from ref; its location becomes the start of the left-hand
			// candidate.
			ci.previous(EnumSet.of(RMContentIterator.IterationFlags.JOIN_ALPHA, RMContentIterator.IterationFlags.JOIN_NUMERIC));

			RMLocation lStart = ci.getLocation();
			//Walk forward from the start of the "word" to find its end
			ci = host.getContentIterator(lStart);
			ci.next(EnumSet.of(RMContentIterator.IterationFlags.JOIN_ALPHA, RMContentIterator.IterationFlags.JOIN_NUMERIC));
			RMLocation lEnd = ci.getLocation();
			

			// A fresh iterator from ref is needed because ci now sits at lEnd, and the right-hand
			// candidate must be measured from the original point.
			ci = host.getContentIterator(ref);
			if (ci == null) {
				return null;
			}
			ci.next(EnumSet.of(RMContentIterator.IterationFlags.JOIN_ALPHA, RMContentIterator.IterationFlags.JOIN_NUMERIC));
			RMLocation rTrialEnd = ci.getLocation();
			// Stepping back from the trial end gives the trial begin, so the right-hand candidate
			// is whatever unit ends at ref's next step.
			ci.previous(EnumSet.of(RMContentIterator.IterationFlags.JOIN_ALPHA, RMContentIterator.IterationFlags.JOIN_NUMERIC));
			
			RMLocation rTrialBegin = ci.getLocation();
			if (lStart == null || lEnd == null || rTrialBegin == null || rTrialEnd == null) {
				return null; 
			}
			// Candidates with equal start and end (compareTo returning 0 on both) are the same
			// unit, and it is snapped using the orientation found at its first rectangle.
			if (lStart.compareTo(rTrialBegin) == 0 && lEnd.compareTo(rTrialEnd) == 0) {
				RMLocationRange lResult = new RMLocationRange(lStart,lEnd,host);
				boolean isVertical = isVerticalTextAt(lResult);
				ret = snapRangeToText(lResult, host, isVertical);
			}
			else {	
				//whichever range's length is longest (by solely page offset) should win
				double lLengthL = Math.abs(lEnd.getPagePosition() - lStart.getPagePosition()); 
				double lLengthR = Math.abs(rTrialEnd.getPagePosition() - rTrialBegin.getPagePosition()); 
				// Example: a left candidate from 0.1200 to 0.1204 has length 0.0004 and a right
				// one from 0.1204 to 0.1210 has 0.0006, so the right one wins; equal lengths also
				// go to the right one because the test is strict.
				if (lLengthL > lLengthR) {
					RMLocationRange lResult = new RMLocationRange(lStart,lEnd,host);
					boolean isVertical = isVerticalTextAt(lResult);
					ret = snapRangeToText(lResult, host, !isVertical);
				}
				else {
					RMLocationRange lResult = new RMLocationRange(rTrialBegin,rTrialEnd,host);
					boolean isVertical = isVerticalTextAt(lResult);
					ret = snapRangeToText(lResult, host, !isVertical);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Hovers at the centre of the range's first rectangle and returns true only when the cursor
	 * type there is VERTICAL_TEXT. With no rectangles, or when the book's getFormat() returns 1,
	 * it returns false without hovering.
	 */
	public static boolean isVerticalTextAt(RMLocationRange range){
		Document document = App.getLibrary().getDocument();
		RMDocumentHost host = document.getHost();
		Book book = document.getBook();
		Rect rects[] = host.getRangeRects(range);  
		if (rects != null && rects.length > 0 && book.getFormat() != 1) {  
			int x = rects[0].centerX();
			int y = rects[0].centerY();
			RMMouseLocationInfo hoverInfo = document.hoverAt(x,y);
			Log.error(TAG, "[isVerticalTextAt] mouse pointer type at (" + x + "," + y + ") is: " + hoverInfo.getCursorType()); 
			return hoverInfo.getCursorType() == RMMouseLocationInfo.CursorType.VERTICAL_TEXT;
		}
		return false;
	}
	
	/**
	 * Only a range covered by exactly one rectangle is adjusted; other ranges come back unchanged,
	 * and null input gives null. Successful probes also call setStart or setEnd on the passed
	 * range, so the caller's object changes as well as a new range being returned.
	 */
	public static RMLocationRange snapRangeToText(RMLocationRange lResult, RMDocumentHost host, boolean isVertical) {
		if (lResult != null) {
			RMLocationRange ret = lResult;
			RMLocation lStart = lResult.getStart();
			RMLocation lEnd = lResult.getEnd();
			if (lStart == null || lEnd == null) 
				return lResult;
			
			Rect[] rangeRects = host.getRangeRects(lResult);

			//if the range is for multiple rows or columns, then we can leave it alone
			if (rangeRects.length == 1) {
				Rect bounds = rangeRects[0];
				// The rectangle is moved into screen coordinates because locationAt subtracts the
				// same margin before hit-testing; with a margin of 10, a left edge of 40 is probed
				// at x=50, which locationAt turns back into 40.
				int inset = DisplayUtils.getFullScreenMargin();
				bounds.offset(inset,inset);
				if (isVertical == true) {
					Point top = new Point(bounds.centerX(), bounds.top);
					// Vertical text is probed on the rectangle's centre column: up to four points
					// from the top edge downward for the start, and up to four from the bottom
					// edge upward for the end, one pixel at a time.
					for (int i = 0; i < 4; i++) {
						lStart = locationAt(top.x, top.y);
						if (lStart != null) {
							lResult.setStart(lStart);
							break;
						}
						top.y = top.y + 1;
					}
					
					Point bottom = new Point(bounds.centerX(), bounds.bottom);
					for (int i = 0; i < 4; i++) {
						lEnd = locationAt(bottom.x, bottom.y);
						if (lEnd != null) {
							lResult.setEnd(lEnd);
							break;
						}
						bottom.y = bottom.y - 1;
					}
				}
				else {
					// Horizontal text is probed on the centre row: with left=100 the start tries
					// x=100, 101, 102, 103, and with right=180 the end tries 180, 179, 178, 177,
					// stopping at the first hit.
					Point left = new Point(bounds.left, bounds.centerY());
					for (int i = 0; i < 4; i++) {
						lStart = locationAt(left.x, left.y);
						if (lStart != null) {
							lResult.setStart(lStart);
							break;
						}
						left.x = left.x + 1;
					}
					
					Point right = new Point(bounds.right, bounds.centerY());
					for (int i = 0; i < 4; i++) {
						lEnd = locationAt(right.x, right.y);
						if (lEnd != null) {
							lResult.setEnd(lEnd);
							break;
						}
						right.x = right.x - 1;
					}
				}
				// When all four probes on a side miss, that side falls back to the range's current
				// value, which is still the original because setStart and setEnd ran only on a
				// hit.
				if (lStart == null) {
					Log.debug(TAG, "start range was null!");
					lStart = lResult.getStart();
				}
				if (lEnd == null) {
					Log.debug(TAG, "end range was null!");
					lEnd = lResult.getEnd();
				}
				ret = new RMLocationRange(lStart, lEnd, host);
			}
			
			return ret;
		}
		return null;
	}
	
	/**
	 * Converts a screen point to document coordinates by subtracting the full-screen margin on
	 * both axes, then hit-tests with SELECT; whatever the host returns, including null when
	 * nothing is hit, is passed back.
	 */
	public static RMLocation locationAt(int x, int y) {
		int inset = DisplayUtils.getFullScreenMargin();
		Document doc = App.getLibrary().getDocument();
		RMDocumentHost host = doc.getHost();
		RMLocation location = host.hitTest(x - inset, y - inset, EnumSet.of(RMDocumentHost.HitTestFlags.SELECT));
        return location;
	}

	/**
	 * Returns null for a null or recycled bitmap, or if any drawing step throws. Sizes scale with
	 * dip; with dip=2 a 200x200 px square centred on (x,y) is copied into a 304x304 area of a
	 * 308x308 bitmap and clipped to a circle of radius 150 centred at (154,154).
	 */
	public static Bitmap addZoomedBitmap(Bitmap bitmap, int x, int y, float dip) {
		Bitmap ret = null;
		if(bitmap == null || bitmap.isRecycled()){
			Log.error(TAG, "[addZoomedBitmap] Tried to draw on a recycled bitmap (bitmap)!!");
			return null;
		}
		try {
			//Using a 3.0x scale factor (to match the overall scaling of the peeker box)
			//Start with a center around the center of the passed box (-50,-50)
			int midBox = Math.round(50.0f * dip);
			int centerBoxSize = Math.round(152.0f * dip);

			//Which piece of the original image gets magnified
			Rect imageBoxRect = new Rect(x - midBox, y - midBox, //top left
					x + midBox, y + midBox);  //bottom right

			//Where will it be in reflection of the final draw that is scaled?
			Rect scaledRect = new Rect(0, 0,  
					centerBoxSize, centerBoxSize);

			//Starting with a box that is slightly larger on each side... 
			int bmpSize = Math.round(154.0f * dip);			
			ret = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888); 

			//Operate on that bitmap surface (already scaled)
			Canvas canvas = new Canvas(ret);  
			Paint canvasPaint = new Paint();
			canvasPaint.setAntiAlias(true);  
			
			//Circular mask logic and setup
			Paint circleMaskPaint = new Paint();
			int centerCircleLocation = Math.round(77.0f * dip);
			int extraRadius = Math.round(75.0f * dip);
			circleMaskPaint.setAntiAlias(true);  
			// The filled circle marks the pixels the image may land on; its colour is covered
			// wherever the drawn source pixels are opaque.
			circleMaskPaint.setColor(0xFFFF0000);  
			//Create a round shape mask   
			canvas.drawCircle(centerCircleLocation, centerCircleLocation,  
					extraRadius, circleMaskPaint);  

			//Put the passed bitmap image on top of the canvas and in the circular box
			canvasPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));  
			canvas.drawBitmap(bitmap, imageBoxRect, scaledRect, canvasPaint); 

			//Add a black circle that illustrates the masking
			canvasPaint.setStyle(Paint.Style.STROKE);  
			canvasPaint.setStrokeWidth(2);  
			canvas.drawCircle(centerCircleLocation, centerCircleLocation,  
					extraRadius, canvasPaint);  
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Returns the middle of the top edge of the range's first rectangle, or null when getTopRect
	 * finds none; RMSDKLowResourceException passes through from getTopRect.
	 */
	public static Point getTopPoint(RMLocation lStart, RMLocation lEnd, RMDocumentHost host,
									boolean isVertical) throws RMSDKLowResourceException {
		Point ptTop = null;
		Rect rectTop = getTopRect(lStart, lEnd, host, isVertical);
		if(rectTop != null){
			ptTop = new Point(rectTop.centerX(), rectTop.top);
		}

		return ptTop;
	}

	/**
	 * The range exists only to read its rectangles and is removed from the host and disposed
	 * before returning. A NullPointerException from getRangeRects is rethrown as
	 * RMSDKLowResourceException; a null endpoint or an empty rectangle array gives null, otherwise
	 * the first rectangle is returned.
	 */
	public static Rect getTopRect(RMLocation lStart, RMLocation lEnd, RMDocumentHost host,
								  boolean isVertical) throws RMSDKLowResourceException {

		Rect rectTop = null;
		Rect rectRange[] = null;
		if (lStart != null && lEnd != null) {
			RMLocationRange range = new RMLocationRange(lStart, lEnd, host);
			try {
				rectRange = host.getRangeRects(range);
			} catch (NullPointerException e) {
				//RMSDK occasionally fails to return the rectangles here
				Log.error(TAG, "[getTopRect] Failed to pull rectangles from RMSDK, probably a temporary memory issue.");
				throw new RMSDKLowResourceException();

			}
			host.removeRange(range);
			range.dispose();

			if (rectRange.length != 0) {
				rectTop = rectRange[0];
			}
		}

		return rectTop;
	}

	/**
	 * Same steps and failure handling as getTopRect, but returns the last rectangle in the array
	 * the host gives back.
	 */
	public static Rect getBottomRect(RMLocation lStart, RMLocation lEnd, RMDocumentHost host,
			boolean isVertical) throws RMSDKLowResourceException {

		Rect rectBottom = null;
		Rect rectRange[] = null;
		if (lStart != null && lEnd != null) {
			RMLocationRange range = new RMLocationRange(lStart, lEnd, host);
			try {
				rectRange = host.getRangeRects(range);
			} catch (NullPointerException e) {
				Log.error(TAG, "[getTopRect] Failed to pull rectangles from RMSDK, probably a temporary memory issue.");
				throw new RMSDKLowResourceException();
			}
			host.removeRange(range);
			range.dispose();

			if (rectRange.length != 0) {
				rectBottom = rectRange[rectRange.length - 1];
				
			}
		}

		return rectBottom;
	}
}
