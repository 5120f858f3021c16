package com.talviria.reader.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.touch.TouchImageView;
import com.talviria.reader.ui.touch.TouchObserver;
import com.talviria.reader.ui.touch.ZoomObserver;

/**
 * View for displaying a page.  A PageView consists of:
 *     PageView
 *       |_ ProgressBar (Displayed in the center of the page while loading)
 *       |_ TouchImageView (The image to display for the page)
 *       |_ Shadow (View which is animated during a page turn)
 */
public class PageView extends RelativeLayout {
    
    private String logTag = "PageView";
    
    // View that shows a progress bar while loading.  
    private ProgressBar progressBar;
    
    // Image for the page.
    private TouchImageView image;

    // Shadow view animated during a page turn
    View shadow;
    
    public PageView(Context context) {
        super(context);
        Log.debug(logTag, "constructor context= " + context);

        // Back page view; it is only logged
        View backPage = new View(context);
        Log.debug(logTag, "constructor backPage= " + backPage + ",  context= " + context);

        // Set background color based on the current display mode.
        int mode = App.getLibrary() == null || App.getLibrary().getCurrentBook() == null ?
            0 : App.getLibrary().getCurrentBook().getFormat();
        // Mode falls back to 0 while there is no library or reader state, so constructing a page
        // never depends on the library having loaded.
        applyBackground(mode);

        // Setup loading progressbar for page.
        progressBar = new ProgressBar(context);
        // Children are added in this order so the shadow view, added last, draws above the image
        // and the progress bar.
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp1);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, lp1);

        // Add image for page.
        image = new TouchImageView(context, this);
        Log.debug(logTag, "constructor mImage= " + image + ",  context= " + context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(CENTER_IN_PARENT);
        image.setLayoutParams(lp2);
        addView(image, lp2);

        // Add shadow view
        shadow = new View(context);
        Log.debug(logTag, "constructor mShadow= " + shadow + ",  context= " + context);
        shadow.setBackgroundResource(R.drawable.gs);             
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadow.setLayoutParams(p);
        shadow.setVisibility(View.GONE);
        addView(shadow, p);
    }
    
    // Show the loading progressbar in the page.
    public void showLoading()
    {
        // The image is made INVISIBLE rather than GONE so it keeps its layout space while the
        // centered progress bar shows.
        image.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);   
    }

    // Hide the loading progressbar in the page.
    public void hideLoading()
    {
        image.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);   
    }
    
    // Set the background color of the page.
    public void applyBackground(int mode) {

        try {
            BookSettings s = BookSettings.getInstance();
            
            // Use resource colors in mode 1 or when user settings don't apply
            if(mode == 1 || (s.theme == 0 || !s.userSettingsEnabled))
            {
                if (s.nightMode) this.setBackgroundColor(getResources().getColor(R.color.af));
                else this.setBackgroundColor(getResources().getColor(R.color.ae));
            }
            else
            {
                // In night mode the user's background color is passed through toGrayscale rather
                // than used as is.
                if (s.nightMode) this.setBackgroundColor(BookSettings.toGrayscale(s.bkgColor));
                else this.setBackgroundColor(s.bkgColor);
            }
            
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    
    // Set bitmap for image.
    public void setBitmap(Bitmap bm) {
        // A null bitmap is ignored and the current image stays; use clearBitmap to drop it.
        if(bm != null)
        {
            Log.debug(logTag, "setBitmap mImage= " + image + ",  bm= (" + bm.getWidth() + " x " + bm.getHeight() + ")");
            image.setImageBitmap(bm);
        }
    }
    
    // Add an observer to image for listening to touch events.
    public void addTouchObserver(TouchObserver to) {
        Log.debug(logTag, "addTouchObserver mImage= " + image + ",  observer= " + to);
        if(image != null) image.addTouchObserver(to);
    }

    public void removeTouchObserver(TouchObserver to) {
        Log.debug(logTag, "removeTouchObserver mImage= " + image + ",  observer= " + to);
        if(image != null) image.removeTouchObserver(to);        
    }
    
    // Override to also set minimum height for child shadow view.
    @Override
    public void setMinimumHeight(int minHeight)
    {
        // The shadow has to keep pace with the page size so the page-turn animation covers the
        // whole page.
        super.setMinimumHeight(minHeight);
        shadow.setMinimumHeight(minHeight);
    }

    // Override to also set minimum width for child shadow view.
    @Override
    public void setMinimumWidth(int minWidth)
    {
        super.setMinimumWidth(minWidth);
        shadow.setMinimumWidth(minWidth);
    }
    
    public void setTouchEnabled(boolean enabled) {
        if(image != null) image.setTouchEnabled(enabled);        
    }
       
    public void addZoomObserver(ZoomObserver zo) {
        if(image != null) image.addZoomObserver(zo);                
    }
    
    public void removeZoomObserver(ZoomObserver zo) {
        Log.debug(logTag, "removeTouchObserver mImage= " + image + ",  observer= " + zo);
        if(image != null) image.removeZoomObserver(zo);        
    }
    
    public void setFitToScreen(Boolean fit) {
        if(image != null) image.setFitToScreen(fit);
    }
  
    // Return current zoom level from image.
    public int getCurrentZoom() {
        // Returns -1 when there is no image, so callers must treat negative zoom values as
        // unavailable.
        return image != null ? image.getCurrentZoom() : -1;
    }
    
    // Return min zoom value from image.
    public int getMinZoom() {
        return image != null ? image.getMinZoom() : -1;
    }
    
    // Return true if image is zoomed.
    public boolean isZoomed() {
        return image != null ? image.isZoomed() : false;
    }
    
    // Fetch  position of image.
    public PointF getImagePosition() {
        // May return null when there is no image.
        return image != null ? image.getImagePosition() : null;
    }
    
    // Return TouchImageView for this view.
    public TouchImageView getTouchImageView() {
        Log.debug(logTag, "getTouchImageView mImage= " + image);
        return image;
    }
    
    // Refresh the image's settings.
    public void refreshSettings(int nightMode) {
        Log.debug(logTag, "refreshSettings mImage= " + image);
        if(image != null) image.refreshSettings(nightMode);            
    }
    
    // Set bitmap to null for the image which will release its memory.
    public void clearBitmap() {
        // Unlike setBitmap, this always replaces the drawable, so later isBitmapInvalid calls
        // report true.
        image.setImageBitmap(null);
    }
    
    // Log bitmap info
    public void logBitmapState() {
        Drawable drawable = image.getDrawable();        
        if (drawable == null) {
            Log.debug(logTag, "[debugBitmap] ImageView had a null drawable");
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            Log.debug(logTag, "[debugBitmap] ImageView drawable was of unrecognized type!");
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            Log.debug(logTag, "[debugBitmap] ImageView had a null bitmap");
            return;
        }
        if (bitmap.isRecycled()) {
            Log.debug(logTag, "[debugBitmap] ImageView had a recycled bitmap");
            return;
        }

        Log.debug(logTag, "[debugBitmap] ImageView appears valid...");
    }
       
    // Return true if the current view has no valid bitmap.
    public boolean isBitmapInvalid() {
        // Any drawable that is not a non-recycled BitmapDrawable counts as invalid, so a recycled
        // bitmap is reported before it gets drawn.
        Drawable drawable = image.getDrawable();        
        if (drawable == null) {
            return true;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return true;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return true;
        }
        return bitmap.isRecycled();
    }
    
    // Start/stop animation for shadow.
    public void startShadowAnimation(Animation a, boolean front)
    {
        // The running animation is cleared first so a new page turn never overlaps the previous
        // one.
        shadow.clearAnimation();
        invalidate();
        
        // A null animation hides the shadow instead of starting one.
        if(a != null)
        {
            // front selects the gt background; otherwise it goes back to the gs background set in
            // the constructor.
            if(front) shadow.setBackgroundResource(R.drawable.gt);
            else shadow.setBackgroundResource(R.drawable.gs);
            
            shadow.setVisibility(View.VISIBLE);
            shadow.invalidate();
            // The listener receives this PageView so it can act on the page when the animation
            // ends.
            a.setAnimationListener(new PageViewAnimationListener(this));
            shadow.startAnimation(a);
        }
        else
        {
            shadow.setVisibility(View.GONE);
            shadow.invalidate();
        }
    }
}
