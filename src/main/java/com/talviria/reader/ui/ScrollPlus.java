/*
 * A ScrollView whose gesture stealing can be switched off, letting children keep every touch;
 * interception starts disabled because the flag defaults to false.
 */
package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollPlus extends ScrollView
{
    private boolean interceptTouches;
    
    public ScrollPlus(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setInterceptTouches(boolean interceptTouches)
    {
        this.interceptTouches = interceptTouches;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning false leaves each event with the child under it, so drags reach that child
        // instead of scrolling this view.
        if(interceptTouches) return super.onInterceptTouchEvent(ev);
        else return false;
    }
}
