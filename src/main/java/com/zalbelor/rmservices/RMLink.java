package com.zalbelor.rmservices;

import android.graphics.Point;
import android.graphics.Rect;

import com.zalbelor.rmservices.helper.Log;

/**
 * A link made of one or more rectangles plus its native location and range.
 */
public class RMLink
{
	private static final String logTag = "RMLink";

	private Rect[] boxes;
	private RMLocation location;
	private RMLocationRange range;

	public RMLink(RMLocation location, Rect[] boxes, RMLocationRange range)
	{
		this.boxes = boxes;
		this.location = location;
		this.range = range;
	}

	/**
	 * Returns the smallest vertical gap between the point and any box centre, or -1 when there are
	 * no boxes. For example, centres at y=100 and y=140 with point y=130 give 10.
	 */
	public int distanceFromY(Point point) {
		int bestDistance =  -1; //dummy initialization
		if(this.boxes != null)
		{
			for(int index = 0; index<this.boxes.length; index++)
			{
				Rect box = this.boxes[index];
				Log.error(logTag, "[isHitBy] checking box " + (index+1) + " of " + this.boxes.length);

				int distance = Math.abs(box.centerY()-point.y);
				if(distance<bestDistance || bestDistance == -1)
				{
					bestDistance = distance;
				}
			}
		}
		return bestDistance;
	}

    public boolean isHit(Point point)
    {
		// A tested point could be inside more than one rect.  Return the first result
		// back and stop testing.  A link is a rect_list of rects and we can stop looking
		// after we find one hit.
		return this.isHitBy(point, 0);
	}
	
    /**
     * A radius of zero or less tests plain containment; a positive radius tests overlap with a
     * square around the point.
     */
    public boolean isHitBy(Point location, int radius)
    {
		// A tested point could be inside more than one rect.  Return the first result
		// back and stop testing.  A link is a rect_list of rects and we can stop looking
		// after we find one hit.
		boolean result = false;
		
		if(radius <= 0)
		{
			// This branch does not check boxes for null, unlike the radius branch.
			for(int index = 0; index<this.boxes.length; index++)
			{
				Rect box = this.boxes[index];
				Log.error(logTag, "[isHitBy] checking box " + (index+1) + " of " + this.boxes.length);
				if(box.contains(location.x, location.y) == true)
				{
					//Crossed box for Source rectangle 
					Log.error(logTag,
							"[isHitBy] hit in or crossed with " +
							"Top: " + box.top +
							" bottom: " + box.bottom +
							" left: " + box.left +
							" right: " + box.right);
					result = true;
					break;
				}
			}
		}
		else
		{
			// For a point (50,50) and radius 5 this gives left 45, right 55, top 45, bottom 55.
			Rect hitBox = new Rect(); 
			hitBox.left = location.x - radius;
			hitBox.right = location.x + radius;
			hitBox.top = location.y - radius;
			hitBox.bottom = location.y + radius;
			
			if(this.boxes != null)
			{
				Log.error(logTag, "[isHitBy] HitBox Top: " + hitBox.top + " bottom: " + hitBox.bottom + " left: " + hitBox.left + " right: " + hitBox.right);
				for(int index = 0; index<this.boxes.length; index++)
				{
					Rect box = this.boxes[index];
					Log.error(logTag, "[isHitBy] checking box " + (index+1) + " of " + this.boxes.length);
					// Rect.intersects tests overlap without changing the stored box.
					if((Rect.intersects(box, hitBox) == true) ||
					   (box.contains(hitBox) == true))
					{
						//Crossed box for rectangle 
						Log.error(logTag,
								"[isHitBy] hit in or crossed with " +
								"Top: " + box.top +
								" bottom: " + box.bottom +
								" left: " + box.left +
								" right: " + box.right);
						result = true;
						break;
					}
				}
				if(result == false)
				{
					Log.error(logTag, "[isHitBy] Point not inside this RMLink");
				}
			}
		}
        return result;
	}
	
    public Rect[] getBoxes()
    {
		return this.boxes;
	}
	
    public RMLocation getLocation()
    {
		return this.location;
	}

    public RMLocationRange getRange()
    {
		return this.range;
	}

    /**
     * Releases both native parts; range and location must be non-null.
     */
    public void releaseParts()
    {
		this.range.dispose();
		this.location.dispose();
	}
	
}
