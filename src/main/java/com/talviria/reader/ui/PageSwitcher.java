/*
 * Shows book pages through three PageView slots arranged as a ring of previous, current and next,
 * each paired by index with a bitmap, a page key and a dirty flag. A page turn moves currentIndex
 * one step around the ring and plays the configured animations. It also clears the slot that now
 * lies ahead so a caller can refill it. The shared listener's end callback then restacks and lays
 * out the views and runs the queued pendingAction. Callers track rendering through the key
 * methods: update marks a slot dirty and shows its loading state, set records the finished key and
 * clears it. init must run before most methods, since they dereference the page views it creates.
 */
package com.talviria.reader.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.touch.TouchObserver;
import com.talviria.reader.ui.touch.ZoomObserver;
import com.talviria.reader.utils.DisplayUtils;

import java.util.List;

/**
 * Extends FrameLayout so the background image and the three page views stack over each other;
 * child order decides which one draws on top, which is why the turn methods keep calling
 * bringChildToFront.
 */
public class PageSwitcher extends FrameLayout {
    String TAG = "PageSwitcher";
    
    public static final int MODE_SMALL = 100;
    public static final int MODE_MEDIUM = 200;
    public static final int MODE_LARGE = 300;
    
    private ImageView backgroundView;
    /**
     * Three slots indexed 0 to 2; whether a slot is current, previous or next is decided only by
     * currentIndex, through getPrevIndex and getNextIndex.
     */
    private PageView[] pageViews;
    /**
     * Bitmap per slot, same index as pageViews; a slot may be null after recycleBitmaps or after a
     * getter finds its bitmap recycled.
     */
    private Bitmap[] bitmaps;
    /**
     * Key of the page rendered, or being rendered, into each slot; compared ignoring case by the
     * update methods and null after a slot has been cleared.
     */
    private String[] pageKeys;
    /**
     * True while a slot's key has changed but its content has not been set yet; the key methods
     * guard it by synchronizing on this array itself.
     */
    private boolean[] pageDirty;
    private Rect[] cachedRects;
    
    /**
     * Rectangles currently drawn as highlights on the current bitmap, kept so the next
     * drawHighlights call can work out which areas to restore and which to add.
     */
    private List<Rect> highlightRects;

    /**
     * Starts at 1, so slot 0 is previous and slot 2 is next.
     */
    private int currentIndex;

    private Animation forwardAnimation;
    private Animation backwardAnimation;

    /**
     * Animations handed to PageView.startShadowAnimation, separate from the animations that move
     * the page views themselves.
     */
    private Animation forwardPageAnimation;
    private Animation backwardPageAnimation;

    /**
     * Single listener shared by the page animations; it is also the lock object for page turns and
     * for its own onAnimationEnd.
     */
    private Animation.AnimationListener animationListener;
    public Context context;
    private boolean animationEnabled = false;
    /**
     * Theme recorded by configureBitmaps and reused for the placeholder color when bitmaps are
     * restored or released; -1 until configureBitmaps runs.
     */
    private int themeIndex = -1;
    
    /**
     * Sets up the parallel per-slot arrays only; the views themselves are created by init.
     */
    public PageSwitcher(Context context) {
        super(context);
        this.context = context;
        pageViews = new PageView[3];
        bitmaps = new Bitmap[pageViews.length];
        pageKeys = new String[pageViews.length];
        pageDirty = new boolean[pageViews.length];
        currentIndex = 1;
        animationListener = new PageSwitcherAnimationListener();
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated with
     * attributes.
     */
    public PageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pageViews = new PageView[3];
        bitmaps = new Bitmap[pageViews.length];
        pageKeys = new String[pageViews.length];
        pageDirty = new boolean[pageViews.length];
        currentIndex = 1;
        animationListener = new PageSwitcherAnimationListener();
    }

    /**
     * Recycles the bitmaps, then drops each page view's drawing cache and removes it from the
     * layout. Any exception stops the loop and makes the result false; before init has run,
     * backgroundView is null, so the call reports false after recycling.
     */
    public boolean destroyViews(Context context){
    	boolean didSucceed = true;
    	
		try {
		  this.recycleBitmaps();
	      this.backgroundView.destroyDrawingCache();
	    
	      for (int i = 0; i < this.pageViews.length; i++) {
	    	this.pageViews[i].destroyDrawingCache();
	    	this.removeView(this.pageViews[i]);	    	
	      }		    
		} catch (Exception e) {
			didSucceed = false;
			e.printStackTrace();
		}
		
		return didSucceed;    	
    }
    
    /**
     * Creates the background only once and on later calls just reapplies the theme, while the page
     * views are created anew on every call. Each page is added at child index i and hidden, then
     * the current slot is raised and shown.
     */
    public void init(Context context, int bookTheme){
    	Log.debug(TAG,"[PageSwitcher.init] initalizing the page switcher...");
    	    	
    	if (this.backgroundView == null) {
	    	// CREATE the image view used for the background
    		this.backgroundView = new ImageView(context);
	        
	        this.applyBackground(bookTheme);
	                
	        this.backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
	        
	        LayoutParams imageParams = new LayoutParams(
	          LayoutParams.MATCH_PARENT,
	          LayoutParams.MATCH_PARENT);
	
	        this.backgroundView.setLayoutParams(imageParams);
	        
    		// The minimum height comes from the default display so the background fills the screen
    		// before this view has been measured.
    		Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();

    		int screenHeight = display.getHeight();
            this.backgroundView.setMinimumHeight(screenHeight);
	        
	        this.addView(this.backgroundView, imageParams);
    	} else {
    		this.applyBackground(bookTheme);
    	}

    	// CREATE the page views
    	for (int i = 0; i < this.pageViews.length; i++) {
    		this.pageViews[i] = new PageView(context);
    		LayoutParams pageParams = new LayoutParams(
    				LayoutParams.MATCH_PARENT,
    				LayoutParams.MATCH_PARENT);
    		pageParams.gravity = Gravity.CENTER;

    		this.pageViews[i].setLayoutParams(pageParams);
    		// This goes through the addView override below, which sets visibility by child count;
    		// the explicit GONE that follows settles every page as hidden regardless.
    		this.addView(this.pageViews[i], i, pageParams);
    		this.bringChildToFront(this.pageViews[i]);
    		this.pageViews[i].setVisibility(View.GONE);
    	}
    	// Only the current slot, 1 on a fresh switcher, is visible when init returns.
    	this.bringChildToFront(this.pageViews[this.currentIndex]);
    	this.pageViews[this.currentIndex].setVisibility(View.VISIBLE);
    }

    /**
     * Reapplies the background and lets each created page view refresh for the theme; exceptions
     * are printed and swallowed rather than passed to the caller.
     */
    public void refreshPages(int bookTheme){
    	try{  
    		this.applyBackground(bookTheme);    		
	        for (int i = 0; i < this.pageViews.length; i++) {
	        	if (this.pageViews[i] != null){
	        		this.pageViews[i].refreshSettings(bookTheme);
	        	}
	        }
    	} catch  (Exception e){
    		e.printStackTrace();
    	}
    }
    
    
	/**
	 * Picks the background color from the BookSettings singleton. The user's bkgColor is used only
	 * when bookTheme is not 1, settings.theme is not 0 and user settings are enabled, converted to
	 * grayscale in night mode. Every other case uses the night or normal page_background resource.
	 * The theme is then passed on to each existing page view.
	 */
	public void applyBackground(int bookTheme) {
    	try {
	    	if (this.backgroundView != null) {
	    		BookSettings bookSettings = BookSettings.getInstance();
	        	
	        	if (bookTheme != 1 
	        			&& bookSettings.theme != 0
	        			&& bookSettings.userSettingsEnabled) {
	        		if (bookSettings.nightMode) {
	    	    		int convertColor = BookSettings.toGrayscale(bookSettings.bkgColor);
	    	    		this.backgroundView.setBackgroundColor(convertColor);
	    	    	} else {
	    	    		this.backgroundView.setBackgroundColor(bookSettings.bkgColor);
	    	    	}
	        	} else {

	        	    if (bookSettings.nightMode) {
		    	    	this.backgroundView.setBackgroundColor(this.getResources()
		    	                .getColor(R.color.night_page_background));
		    	    } else {
	    			    this.backgroundView.setBackgroundColor(this.getResources()
		    	                .getColor(R.color.page_background));
		    	    }		        		
	        	}		    	
	    	}
	    	
	    	for (PageView view : this.pageViews){
	    		if (view != null){
	    			view.applyBackground(bookTheme);
	    		}
	    	}
    	} catch(Resources.NotFoundException e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * configureBitmaps.
     */
    public void configureBitmaps(int newBookWidth, int newBookHeight,
                                 int scrnBuffWidth, int scrnBuffHeight, int bookTheme) {
    	// Every slot starts with a 1x1 ARGB_8888 bitmap filled with the theme's effective page
    	// color rather than a full-size buffer; the resize methods allocate the real size later.
    	// The book width and height only appear in the log, while the screen buffer size becomes
    	// the minimum size of each page and of the switcher. Recycling first also resets every key
    	// and dirty flag.
    	Log.debug(TAG, "configureBitmaps (" + newBookWidth + "," + newBookHeight + ")" 
    			+ " -> (" + scrnBuffWidth + ", " + scrnBuffHeight + ")");
    	
        this.recycleBitmaps();

        Bitmap bitmap = null;
        for (int i = 0; i < this.pageViews.length; i++) {
            // Recorded so restoreBitmaps and the release methods can recreate placeholders in the
            // same color.
            themeIndex = bookTheme;
            int[] singlePixelValue = new int[1];
            singlePixelValue[0] = BookSettings.getEffectivePageColor(bookTheme);
            bitmap = Bitmap.createBitmap(singlePixelValue,1,1,Bitmap.Config.ARGB_8888);
            
        	this.bitmaps[i] = bitmap;
            this.pageViews[i].setBitmap(this.bitmaps[i]);
            this.pageViews[i].setMinimumWidth(scrnBuffWidth);
        	this.pageViews[i].setMinimumHeight(scrnBuffHeight);
        }
        this.setMinimumWidth(scrnBuffWidth);
    	this.setMinimumHeight(scrnBuffHeight);
    }

    /**
     * recycleBitmaps.
     */
    public void recycleBitmaps() {
        // Recycles each slot's bitmap, detaches it from its view and resets the key to null and
        // the dirty flag to false. Afterward every slot reads as ready with no key. Views not yet
        // created are skipped.
        for (int i = 0; i < this.bitmaps.length; i++) {
          if (this.bitmaps[i] != null) {
        	Log.debug(TAG, "[recycleBitmaps] Releaseing Bitmap " + i + " [RECYCLE]");  
            this.bitmaps[i].recycle();                
          }
          
          if (this.pageViews[i] != null) {
        	Log.debug(TAG, "[recycleBitmaps] Releaseing View " + i + " [NULL]");              	  
            this.pageViews[i].setBitmap(null);
          }
          
          this.bitmaps[i] = null;
          this.pageKeys[i] = null;
          this.pageDirty[i] = false;
        }
        System.gc();
    }
    
    /**
     * setPageBackgroundColor.
     *
     * @param color color to set background
     */
    public void setPageBackgroundColor(int color) {
        // Sets the view background of every slot, not the bitmap contents; each page view is
        // dereferenced, so init must have run.
        for (int i = 0; i < this.pageViews.length; i++) {
            this.pageViews[i].setBackgroundColor(color);
        }
    }

    /**
     * Slot roles are resolved through currentIndex, so the object these getters return changes
     * after each turn.
     */
    public PageView getCurrentPageView() {
        return this.pageViews[this.currentIndex];
    }

    public PageView getNextPageView() {
        return this.pageViews[this.getNextIndex()];
    }

    public PageView getPrevPageView() {
        return this.pageViews[this.getPrevIndex()];
    }

    /**
     * Work to run once the current turn's animation ends. A new turn runs any still-queued action
     * first so none is dropped, and onAnimationEnd runs and clears it.
     */
    Runnable pendingAction;
    public boolean hasPendingAction() {
        return pendingAction != null;
    }
    /**
     * showNext.
     */
    public void showNext(Runnable r) {
    	// Turns forward one page under the listener lock. It first runs any action queued by an
    	// unfinished turn, then queues r. The listener goes on forwardAnimation, or on
    	// backwardAnimation if there is no forward one; with neither, noAnimation is set and the
    	// end callback is called directly at the end. advanceCurrentIndex runs before that
    	// callback, so the callback sees the new current slot.
    	Log.verbose(TAG, " [showNext] # mPageViews =　" + pageViews.length);
      synchronized (this.animationListener) {
        if (pendingAction != null) {
            pendingAction.run();
        }
        pendingAction = r;

        // The page being left is raised so it stacks above the incoming page while it animates.
        this.bringChildToFront(this.pageViews[this.currentIndex]);

        boolean noAnimation = false;

        if (this.forwardAnimation != null) {
            this.forwardAnimation.setAnimationListener(this.animationListener);
        } else if (this.backwardAnimation != null) {
            this.backwardAnimation.setAnimationListener(this.animationListener);
        } else if (this.animationListener != null) {
            noAnimation = true;
        }
       
        // The old previous slot becomes the new next slot after the advance, so it is hidden now
        // and cleared by advanceCurrentIndex.
        this.pageViews[this.getPrevIndex()].setVisibility(View.GONE);
        
        PageView nextPage = null;
        Bitmap nextBitmap = null;
        
        nextPage = this.pageViews[this.getNextIndex()];
        nextBitmap = this.bitmaps[this.getNextIndex()];
        
        if(nextBitmap == null){
        	Log.verbose(TAG, "[showNext] NEXT BITMAP IS NULL");
        }
        else if (nextBitmap.isRecycled()){
        	Log.verbose(TAG, "[showNext] NEXT BITMAP IS RECYCLED");
        }    
        // The incoming page is shown before its animation starts; the null and recycled checks
        // above only log.
        nextPage.setVisibility(View.VISIBLE);
        nextPage.clearAnimation();
        
        PageView currentPage = null;
        Bitmap currentBitmap = null;
        
        currentPage = this.pageViews[this.currentIndex];
        currentBitmap = this.bitmaps[this.currentIndex];
        
        if(currentBitmap == null){
        	Log.verbose(TAG, "[showNext] NEXT BITMAP IS NULL");
        }
        else if (currentBitmap.isRecycled()){
        	Log.verbose(TAG, "[showNext] NEXT BITMAP IS RECYCLED");
        } 
        currentPage.clearAnimation();

        
        // The incoming page animates only if it has a live bitmap; otherwise it simply appears.
        if (this.forwardAnimation != null 
        		&& nextPage != null
        		&& nextBitmap != null
        		&& !nextBitmap.isRecycled()) {
        	nextPage.startAnimation(this.forwardAnimation);
        }

        // Shadow animations cross over: the incoming page gets backwardPageAnimation and the
        // outgoing page forwardPageAnimation, the same pairing showPrev uses.
        nextPage.startShadowAnimation(this.backwardPageAnimation, this.animationEnabled);

        if (this.backwardAnimation != null
        		&& currentBitmap != null 
        		&& !currentBitmap.isRecycled()) {
        	currentPage.startAnimation(this.backwardAnimation);
        }
        currentPage.startShadowAnimation(this.forwardPageAnimation, this.animationEnabled);
        

        // The outgoing page is hidden right after its animation starts; onAnimationEnd later shows
        // the current and next slots again.
        currentPage.setVisibility(View.GONE);

        // Example: currentIndex 1 becomes 2, next becomes 0, the slot hidden above, and prev
        // becomes 1, the page just left.
        this.advanceCurrentIndex();

        // without an animation the end callback is fired directly
        if (noAnimation) {
            // Passing null works here because the listener only logs its animation argument.
            this.animationListener.onAnimationEnd(null);
        }
      }
    }  
    
    /**
     * showPrev.
     */
    public void showPrev(Runnable r) {
      // Backward turn with the same lock, pendingAction and listener handling as showNext. The
      // current slot plays backwardAnimation and is hidden, the previous slot plays
      // forwardAnimation and is shown, then advancePrevIndex rotates the ring. Unlike showNext,
      // the animations start without checking for live bitmaps.
      synchronized (this.animationListener) {
        if (this.pendingAction != null) {
              this.pendingAction.run();
           }
           this.pendingAction = r;
           

        // In a backward turn the incoming previous page is raised instead, so it stacks above the
        // page being left.
        this.bringChildToFront(this.pageViews[this.getPrevIndex()]);

        boolean noAnimation = false;

        if (this.forwardAnimation != null) {
            this.forwardAnimation.setAnimationListener(this.animationListener);
        } else if (this.backwardAnimation != null) {
            this.backwardAnimation.setAnimationListener(this.animationListener);
        } else if (this.animationListener != null) {
            noAnimation = true;
        }
        
        // The old next slot becomes the new prev after the turn, so it is hidden now and cleared
        // by advancePrevIndex.
        this.pageViews[this.getNextIndex()].setVisibility(View.GONE);

        PageView curView = this.pageViews[this.currentIndex];
        PageView prevView = this.pageViews[this.getPrevIndex()];

        curView.clearAnimation();
        if (this.backwardAnimation != null) { 
        	curView.startAnimation(this.backwardAnimation);
        }
        curView.startShadowAnimation(this.forwardPageAnimation, this.animationEnabled);
        

        prevView.clearAnimation();
        if (this.forwardAnimation != null) {
        	prevView.startAnimation(this.forwardAnimation);
        }
        prevView.startShadowAnimation(this.backwardPageAnimation, this.animationEnabled);
        
        curView.setVisibility(View.GONE);
        prevView.setVisibility(View.VISIBLE);

        // Example: currentIndex 1 becomes 0; the new prev is 2, the old next slot.
        this.advancePrevIndex();

        
        if (noAnimation) {
            this.animationListener.onAnimationEnd(null);
        }
      }
    }

    /** {@inheritDoc} */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first child added is shown and every later child starts hidden. In init the
        // background is the first child, so it stays visible while the page views start GONE.
        super.addView(child, index, params);
        if (this.getChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
    }

    /**
     * The location label describes the page shown, e.g. for accessibility.
     */
    public void setLocationLabel(String label) {
        setContentDescription(label);
    }

    public void setAnimationEnabled(boolean value) {
        this.animationEnabled = value;
    }
    
    /**
     * Getter for the forwardAnimation.
     * @return forwardAnimation
     */
    public Animation getForwardAnimation() {
        return this.forwardAnimation;
    }

    /**
     * Setter for the forwardAnimation.
     * @param forwardAnimation forwardAnimation to set
     */
    public void setForwardAnimation(Animation forwardAnimation) {
        // Detaches the shared listener from the animation being replaced so it no longer completes
        // turns, then attaches it to the new one; passing the same instance again keeps its
        // listener.
        if (this.forwardAnimation != null && this.forwardAnimation != forwardAnimation) {
            this.forwardAnimation.setAnimationListener(null);
        }
        this.forwardAnimation = forwardAnimation;
        if (this.forwardAnimation != null) {
            this.forwardAnimation.setAnimationListener(this.animationListener);
        }
    }

    /**
     * Diagnostic method for quantifying state of bitmaps
     * and underlying views.
     */
    public void debugBitmapState(){
    	// Logs each slot's bitmap as null, recycled or valid, then has the view log its own, so
    	// any mismatch between the array and the view shows side by side.
    	for (int i = 0; i < this.bitmaps.length; i++) {
    		if(this.bitmaps[i] == null){
	    		Log.verbose(TAG, "[debugBitmapState] BITMAP[" + i + "] is null");
	    	}
	    	else if (this.bitmaps[i].isRecycled()){
	    		Log.verbose(TAG, "[debugBitmapState] BITMAP["+ i + "] is recycled");
	    	} else {
	    		Log.verbose(TAG, "[debugBitmapState] BITMAP["+ i + "] is valid");
	    	}
    		this.pageViews[i].logBitmapState();
    	}
    }

    /**
     * Restores all bitmaps
     */

    public void restoreBitmaps() {
        // Replaces each null or recycled slot bitmap with a 1x1 placeholder in the color for the
        // recorded themeIndex and attaches it. A live bitmap is reattached only when its view
        // reports it invalid.
        for (int i = 0; i < this.bitmaps.length; i++) {
            if (this.bitmaps[i] == null || this.bitmaps[i].isRecycled()) {
                int[] singlePixelValue = new int[1];
                singlePixelValue[0] = BookSettings.getEffectivePageColor(themeIndex);
                this.bitmaps[i] = Bitmap.createBitmap(singlePixelValue,1,1,Bitmap.Config.ARGB_8888);
                this.pageViews[i].setBitmap(this.bitmaps[i]);
            } else {
                if (this.pageViews[i].isBitmapInvalid()) {
                    this.pageViews[i].setBitmap(this.bitmaps[i]);
                }
            }
        }
    }

    /**
     * Getter for the backwardAnimation.
     * @return backwardAnimation
     */
    public Animation getBackwardAnimation() {
        return this.backwardAnimation;
    }

    /**
     * Setter for the backwardAnimation.
     * @param backwardAnimation backwardAnimation to set
     */
    public void setBackwardAnimation(Animation backwardAnimation) {
        // Unlike setForwardAnimation, no listener is attached here; showNext and showPrev attach
        // it to this animation only when forwardAnimation is null.
        this.backwardAnimation = backwardAnimation;
    }

    /**
     * Loads and set forward animation.
     * @param context context for animation
     * @param id id in resources
     */
    public void loadForwardAnimation(Context context, int id) {
        // Goes through setForwardAnimation so the shared listener moves onto the loaded animation.
        this.setForwardAnimation(AnimationUtils.loadAnimation(context, id));
    }
    /**
     * Loads and set backward animation.
     * @param context context for animation
     * @param id id in resources
     */
    public void loadBackwardAnimation(Context context, int id) {
        this.setBackwardAnimation(AnimationUtils.loadAnimation(context, id));
    }
    
    /**
     * Completes a page turn. onAnimationEnd synchronizes on this listener, the same object
     * showNext and showPrev lock, so a turn and its completion cannot interleave.
     */
    private class PageSwitcherAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
          synchronized (this) {
        	Log.verbose(TAG, "PageSwitcherAnimationListener::onAnimationEnd = " + animation);
            // Raises the current slot, hides prev and shows both current and next, so the next
            // page sits ready beneath the current one.
            bringChildToFront(PageSwitcher.this.pageViews[PageSwitcher.this.currentIndex]);
            PageSwitcher.this.pageViews[PageSwitcher.this.getPrevIndex()].setVisibility(View.GONE);
            PageSwitcher.this.pageViews[PageSwitcher.this.getNextIndex()].clearAnimation();
            PageSwitcher.this.pageViews[PageSwitcher.this.getNextIndex()].setVisibility(View.VISIBLE);
            PageSwitcher.this.pageViews[PageSwitcher.this.currentIndex].clearAnimation();
            PageSwitcher.this.pageViews[PageSwitcher.this.currentIndex].setVisibility(View.VISIBLE);
            // Every slot is laid out at twice the switcher's width, starting one width to the
            // left; for a 720-pixel-wide switcher each spans -720 to 720. requestLayout then asks
            // for a regular layout pass.
            int left = -PageSwitcher.this.getWidth();
            int top = 0;
            int right = left + 2 * PageSwitcher.this.getWidth();
            int bottom = PageSwitcher.this.getHeight();
            PageSwitcher.this.pageViews[PageSwitcher.this.currentIndex].layout(left, top, right, bottom);
            PageSwitcher.this.pageViews[PageSwitcher.this.getNextIndex()].layout(left, top, right, bottom);
            PageSwitcher.this.pageViews[PageSwitcher.this.getPrevIndex()].layout(left, top, right, bottom);
            PageSwitcher.this.pageViews[PageSwitcher.this.currentIndex].invalidate();
            PageSwitcher.this.pageViews[PageSwitcher.this.getNextIndex()].invalidate();
            PageSwitcher.this.pageViews[PageSwitcher.this.getPrevIndex()].invalidate();
            PageSwitcher.this.requestLayout();
            // The queued action runs last, after the views are settled, and is cleared so the next
            // turn does not run it again.
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * setPendingAction.
     *
     * @param r runnable set as pending action
     */
    public void setPendingAction(Runnable r) {
        // Replaces any queued action without running it, whereas showNext and showPrev run the old
        // one first.
        this.pendingAction = r;
    }

    /**
     * setForwardPageAnimation.
     *
     * @param animation Animation to set
     */
    public void setForwardPageAnimation(Animation animation) {
        this.forwardPageAnimation = animation;
    }

    /**
     * setBackwardPageAnimation.
     *
     * @param animation Animation to set
     */
    public void setBackwardPageAnimation(Animation animation) {
        this.backwardPageAnimation = animation;
    }

    /**
     * reassignPrevBitmap.
     */
    public void reassignPrevBitmap() {
    	// Reattaches the prev slot's bitmap to its view, for instance after the array was filled
    	// directly; the log reads the bitmap's size, so the slot must not be null.
    	Log.debug(TAG, "[reassignPrevBitmap] (" 
    			+ this.bitmaps[this.getPrevIndex()].getWidth() + "," + this.bitmaps[this.getPrevIndex()].getHeight() + ")");
        this.pageViews[this.getPrevIndex()].setBitmap(this.bitmaps[this.getPrevIndex()]);        	
    }
    
    /**
     * reassignNextBitmap.
     */
    public void reassignNextBitmap() {
    	// Same as reassignPrevBitmap for the next slot.
    	Log.debug(TAG, "[reassignNextBitmap] (" 
    			+ this.bitmaps[this.getNextIndex()].getWidth() + "," + this.bitmaps[this.getNextIndex()].getHeight() + ")");
        this.pageViews[this.getNextIndex()].setBitmap(this.bitmaps[this.getNextIndex()]);
    }
    
    /**
     * reassignCurrentBitmap.
     */
    public void reassignCurrentBitmap() {
    	// Same as reassignPrevBitmap for the current slot; pairs with setCurrentBitmap, which
    	// fills only the array.
    	Log.debug(TAG, "[reassignCurrentBitmap] (" 
    			+ this.bitmaps[this.currentIndex].getWidth() + "," + this.bitmaps[this.currentIndex].getHeight() + ")");
        this.pageViews[this.currentIndex].setBitmap(this.bitmaps[this.currentIndex]);
    }

    /**
     * getCurrentBitmap.
     *
     * @return Bitmap
     */
    public Bitmap getCurrentBitmap() {
    	
    	// Returns the current slot's bitmap or null. A recycled bitmap is also removed from the
    	// slot so later calls and restoreBitmaps treat it as missing. Exceptions are printed and
    	// yield null.
    	Bitmap result = null;
    	
    	Log.debug(TAG,"getCurrentBitmap ");
    	try{
	    	int index = this.currentIndex;
    	
	    	Log.debug(TAG,"getCurrentBitmap index = " + index);
	    	result = this.bitmaps[index];
	    	
	    	if (result != null && result.isRecycled()){
	    		this.bitmaps[index] = null; 	
	    		result = this.bitmaps[index];
	    	}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	
        return result;
    }
    
    /**
     * getPrevBitmap.
     *
     * @return Bitmap
     */
    public Bitmap getPrevBitmap() {
        
    	// Same rule as getCurrentBitmap for the prev slot.
    	Bitmap result = null;
    	
    	Log.debug(TAG,"getPrevBitmap ");
    	try{
	    	int index = this.getPrevIndex();
    	
	    	Log.debug(TAG,"getPrevBitmap index = " + index);
	    	result = this.bitmaps[index];
        
	    	if (result != null && result.isRecycled()){
	    		this.bitmaps[index] = null;
	    		result = this.bitmaps[index];
	    	}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
        
        return result;
    }

    /**
     * getNextBitmap.
     *
     * @return Bitmap
     */
    public Bitmap getNextBitmap() {
    	
    	// Same rule as getCurrentBitmap for the next slot.
    	Bitmap result = null;
    	
    	Log.debug(TAG,"getNextBitmap ");
    	try{

	    	int index = this.getNextIndex();
    	
	    	Log.debug(TAG,"getNextBitmap index = " + index);
	    	result = this.bitmaps[index];
        
	    	if (result != null && result.isRecycled()){
	    		this.bitmaps[index] = null;	
	    		result = this.bitmaps[index];	      

	    	}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
        
        return result;
    }

    /**
     * getPrevKey.
     *
     * @return String
     */
    public String getPrevKey() {
        return this.pageKeys[this.getPrevIndex()];
    }

    /**
     * setPrevKey.
     *
     * @param key key to set
     */
    public void setPrevKey(String key) {
        // Marks rendering of the prev slot as done: it records the key, clears dirty and hides the
        // loading indicator, under the pageDirty lock the ready checks also take.
        synchronized (this.pageDirty) {
            this.pageDirty[this.getPrevIndex()] = false;
            this.pageKeys[this.getPrevIndex()] = key;
            this.pageViews[this.getPrevIndex()].hideLoading();
        }
    }

    /**
     * isPrevReady.
     *
     * @return boolean true if prev is ready otherwise false
     */
    public boolean isPrevReady() {
        // Ready means not dirty, so a slot reset by recycleBitmaps counts as ready even with a
        // null key.
        synchronized (this.pageDirty) {
          return !this.pageDirty[this.getPrevIndex()];
        }
    }

    /**
     * updatePrevKey.
     *
     * @param key key to update
     */
    public void updatePrevKey(String key) {
      // Only a key that differs from the stored one, ignoring case, marks the slot dirty and shows
      // loading; the same key in another letter case leaves a ready slot ready.
      synchronized (this.pageDirty) {
        if (this.pageKeys[this.getPrevIndex()] == null || !this.pageKeys[this.getPrevIndex()].equalsIgnoreCase(key)) {
            this.pageKeys[this.getPrevIndex()] = key;
            this.pageDirty[this.getPrevIndex()] = true;
            this.pageViews[this.getPrevIndex()].showLoading();
        }
      }
    }

    /**
     * getNextKey.
     *
     * @return String
     */
    public String getNextKey() {
        return this.pageKeys[this.getNextIndex()];
    }

    /**
     * setNextKey.
     *
     * @param key key to set
     */
    public void setNextKey(String key) {
        // Same as setPrevKey for the next slot.
        synchronized (this.pageDirty) {
            this.pageDirty[this.getNextIndex()] = false;
            this.pageKeys[this.getNextIndex()] = key;
            this.pageViews[this.getNextIndex()].hideLoading();
        }
    }

    /**
     * isNextReady.
     *
     * @return boolean true if NEXT is ready otherwise false
     */
    public boolean isNextReady() {
        synchronized (this.pageDirty) {
            return !this.pageDirty[this.getNextIndex()];
        }
    }

    /**
     * updateNextKey.
     *
     * @param key key to update
     */
    public void updateNextKey(String key) {
      // Same rule as updatePrevKey for the next slot.
      synchronized (this.pageDirty) {
        if (this.pageKeys[this.getNextIndex()] == null || !this.pageKeys[this.getNextIndex()].equalsIgnoreCase(key)) {
            this.pageKeys[this.getNextIndex()] = key;
            this.pageDirty[this.getNextIndex()] = true;
            this.pageViews[this.getNextIndex()].showLoading();
        }
      }
    }

    /**
     * getCurrentKey.
     *
     * @return String
     */
    public String getCurrentKey() {
        return this.pageKeys[this.currentIndex];
    }

    /**
     * setCurrentKey.
     *
     * @param key key to set
     */
    public void setCurrentKey(String key) {
        // Same as setPrevKey for the current slot.
        synchronized (this.pageDirty) {
            pageDirty[this.currentIndex] = false;
            pageKeys[this.currentIndex] = key;
            this.pageViews[this.currentIndex].hideLoading();
        }
    }

    /**
     * isCurrentReady.
     *
     * @return boolean true if CURRENT is ready otherwise false
     */
    public boolean isCurrentReady() {
        synchronized (this.pageDirty) {
            return !this.pageDirty[this.currentIndex];
        }
    }

    /**
     * updateCurrentKey.
     *
     * @param key key to update
     */
    public void updateCurrentKey(String key) {
      // Same rule as updatePrevKey for the current slot; unlike the prev and next variants, it
      // skips showLoading when the page views do not exist yet.
      synchronized (this.pageDirty) {
        if (this.pageKeys[this.currentIndex] == null || !this.pageKeys[this.currentIndex].equalsIgnoreCase(key)) {
            this.pageKeys[this.currentIndex] = key;
            this.pageDirty[this.currentIndex] = true;
            if (this.pageViews != null && this.pageViews[this.currentIndex] != null)
              this.pageViews[this.currentIndex].showLoading();
        }
      }
    }

    /**
     * Full-size ARGB_8888 bitmap at 4 bytes per pixel, not attached to any slot.
     */
    private Bitmap allocateBitmap(int width, int height) {
        Bitmap bitmap; 
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    @SuppressLint("NewApi")
	private void resizeBitmap(int width, int height, int index) {
    	
    	// Recycles the slot's bitmap and detaches it, then allocates and attaches a full-size one
    	// with matching minimum sizes. Non-current slots are checked first against 80% of the
    	// large memory class limit minus the native heap in use. Example: a 256 MB class gives
    	// 214,748,364 bytes; with 100,000,000 in use, 114,748,364 remain, and 1080x1920 needs
    	// 2,073,600 / 2 = 1,036,800, so it passes. A failed check throws OutOfMemoryError with the
    	// old bitmap already recycled.
    	Log.debug(TAG, "resizeBitmap (" + width + "," + height + ")");
      
    	if (this.bitmaps[index] != null) {	           
    		this.bitmaps[index].recycle(); 
    		this.pageViews[index].setBitmap(null);
    	}        
              
        
    	if (index != this.currentIndex) {
	    	final ActivityManager activityManager = (ActivityManager) this.context.getSystemService("activity");
	    	long memoryLimit = activityManager.getMemoryClass() * 1024 * 1024;
	    	try { // getLargeMemoryClass is missing before Honeycomb
	    		memoryLimit = activityManager.getLargeMemoryClass() * 1024 * 1024;
	    	} catch (NoSuchMethodError e) {
	    	}
	    	// Leave some breathing room
	    	long heapRemaining = (long) (memoryLimit * 0.8 - Debug.getNativeHeapAllocatedSize());
	    	if (width * height / 2 > heapRemaining) {
	    		throw new OutOfMemoryError();
	    	}
	    } 

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.bitmaps[index] = bitmap;
        this.pageViews[index].setBitmap(this.bitmaps[index]);
        this.pageViews[index].setMinimumWidth(width);
    	this.pageViews[index].setMinimumHeight(height);
    }

    @SuppressLint("NewApi")
	public Bitmap getZoomBitmap(int width, int height) {
    	// Picks a bitmap for a zoom of width by height. It compares against the current page's
    	// getCurrentZoom as width and getMinZoom as height. An exact match reuses the current
    	// slot's bitmap, a smaller width gets a fresh exact-size bitmap, and a larger one is sized
    	// to the memory budget. No slot is updated here; setCurrentBitmap does that.
    	Bitmap result = null;
    	
    	Log.debug(TAG,"[PageSwitcher.getZoomBitmap] Attempting resize of bitmap to (" + width + "," + height + ")");
    	
    	int currentZoomHeight = this.pageViews[this.currentIndex].getMinZoom();
    	int currentZoomWidth = this.pageViews[this.currentIndex].getCurrentZoom();
    	
    	if (width == currentZoomWidth && height == currentZoomHeight){
    		result = this.bitmaps[this.currentIndex];    		
    	} else if (width < currentZoomWidth) {
	    	
    		// RESET from a zoom state so create a smaller size
    		result = this.allocateBitmap(width, height);        
	    }
    	else {    	
			Debug.getNativeHeapFreeSize();
			
			ActivityManager activityManager = (ActivityManager) this.context.getSystemService("activity");
			final long memoryLimit = activityManager.getMemoryClass() * 1024 * 1024;
			long memoryLimitHigherAPI = memoryLimit;
			try{ // getLargeMemoryClass is missing before Honeycomb
				 memoryLimitHigherAPI = activityManager.getLargeMemoryClass() * 1024 * 1024;
			} catch (NoSuchMethodError e){
				
			}
			
			// Leave some breathing room
			double memoryLimitWithBreathingRoom = memoryLimitHigherAPI*0.8;  
	
			// Budget is 80% of the large memory class limit, minus the native heap in use, minus 2
			// bytes per pixel of the current zoom size. Example: a 214,748,364 budget, 150,000,000
			// in use and a 1000x1500 current zoom (3,000,000) leave 61,748,364 bytes.
			long bitmapRemaining = (long) (memoryLimitWithBreathingRoom - Debug.getNativeHeapAllocatedSize()
					- (long) currentZoomHeight * currentZoomWidth * 2L);
			
	        // COMPUTE the number of pixels available
	        double ratio = (double)height/width;
	        
	        // Largest width that fits the remaining budget at 2 bytes per pixel while keeping the
	        // aspect ratio. For example, 8,000,000 bytes left and ratio 1.5 give sqrt(4,000,000 /
	        // 1.5) ≈ 1632 wide and 2448 high. A negative remainder makes sqrt return NaN, which
	        // casts to 0, so the current bitmap is returned.
	        int newWidth = (int) Math.floor(Math.sqrt(bitmapRemaining / 2L / ratio));
	        int newHeight = (int) Math.floor(ratio * newWidth);
	        
	        // When the budget allows more than was asked, the requested size is used exactly.
	        if (newWidth > width) {
	        	newWidth = width;
	        	newHeight = height;
	        }
	        
	        // A budgeted width no wider than the current zoom gains nothing, so the current bitmap
	        // is returned instead of a new one.
	        if (newWidth <= currentZoomWidth){
	        	result = this.bitmaps[this.currentIndex];
	        } else {
	        	result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	        }
    	}    	    
	    
       return result; 
    }
    
    /**
     * Stores into the array only; the view keeps its old bitmap until reassignCurrentBitmap
     * attaches this one, and the replaced bitmap is neither recycled nor returned.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
      Log.debug(TAG,"[PageSwitcher.setCurrentBitmap] Setting a new bitmap...");
      this.bitmaps[this.currentIndex] = bitmap;
    }
    
    public void resizeCurrentBitmap(int width, int height) {
      Log.debug(TAG,"[PageSwitcher.resizeCurrentBitmap] Resetting bitmap size to (" + width + "," + height + ")");
      // The current slot skips resizeBitmap's memory check and is allocated directly.
      resizeBitmap(width, height, this.currentIndex);
    } 
    
    public void resizePrevBitmap(int width, int height) {
    	Log.debug(TAG,"[PageSwitcher.resizePrevBitmap] Resetting bitmap size to (" + width + "," + height + ")");
        resizeBitmap(width, height, this.getPrevIndex());
    } 
      
    public void resizeNextBitmap(int width, int height) {	  
    	Log.debug(TAG,"[PageSwitcher.resizeNextBitmap] Resetting bitmap size to (" + width + "," + height + ")");
    	resizeBitmap(width, height, this.getNextIndex());
    }
    
    
    /**
     * Observers go to all three page views so they keep receiving events whichever slot is
     * showing; the views must already exist.
     */
    public void addTouchObserver(TouchObserver touchObserver) {
        Log.debug(TAG,".addTouchObserver = " + touchObserver);
        for (int i=0; i<this.pageViews.length; ++i) {
            this.pageViews[i].addTouchObserver(touchObserver);
        }
    }
    
    public void removeTouchObserver(TouchObserver touchObserver) {
        Log.debug(TAG,".removeTouchObserver = " + touchObserver);
        for (int i=0; i<this.pageViews.length; ++i) {
            this.pageViews[i].removeTouchObserver(touchObserver);
        }
    }

    /**
     * Null views are skipped, so this may be called before init.
     */
    public void setPagesEnabled(boolean enabled) {
      for (int i=0; i<this.pageViews.length; ++i) {
    	  if (this.pageViews[i] != null){
    		  this.pageViews[i].setTouchEnabled(enabled);
    	  }
        
      }
    }
    
    public void addZoomObserver(ZoomObserver zoomObserver) {
            
      for (int i=0; i<this.pageViews.length; ++i) {
    	  if (this.pageViews[i] != null){
    		  this.pageViews[i].addZoomObserver(zoomObserver);
    	  }
      }
    }

    public void removeZoomObserver(ZoomObserver zoomObserver) {
        Log.debug(TAG,".removeZoomObserver = " + zoomObserver);
        for (int i=0; i<this.pageViews.length; ++i) {
      	  if (this.pageViews[i] != null){
        	this.pageViews[i].removeZoomObserver(zoomObserver);
      	  }
        }
    }
    
    public void setPagesHighlighted(boolean highlighted){
    	for (int i=0; i<this.pageViews.length; ++i) {
    	  if (this.pageViews[i] != null){
    		  // The flag is forwarded to each page as its fit-to-screen setting.
    		  this.pageViews[i].setFitToScreen(Boolean.valueOf(highlighted));
    	  }
        }
    }

  //----------------------------------
  // advanceCurrentIndex
  //----------------------------------

  public void advanceCurrentIndex() {  	
  	// Moves current forward one slot and clears the slot now ahead: key null, dirty true, loading
  	// shown, so isNextReady stays false until setNextKey. Example: from 2, current becomes 0 and
  	// slot 1, the old prev, is cleared.
  	this.currentIndex = this.getNextIndex();
  	this.pageKeys[this.getNextIndex()] = null;
  	this.pageDirty[this.getNextIndex()] = true;
  	this.pageViews[this.getNextIndex()].showLoading();
  }
  
  //----------------------------------
  // setHighlightRects
  //----------------------------------
  
  public void setHighlightRects(List<Rect> rectArray) {
	  
	  // Draws only when there is an old or a new set, so clearing with null when nothing is
	  // highlighted does no bitmap work; the current view is redrawn either way. drawHighlights
	  // keeps the given list itself as highlightRects.
	  if ((highlightRects != null) || (rectArray != null))
	  {
		  this.drawHighlights(rectArray);
	  }
	  
	  this.pageViews[currentIndex].invalidate();
  }
  
  
  public void releaseCurrentBitmap() {
      Log.verbose(TAG, "[releaseCurrentBitmap] Releaseing Current Bitmap [RECYCLE]");            
      // The slot must hold a bitmap; it is recycled and the view cleared before the placeholder
      // goes in. Unlike the prev and next variants, the current slot's key and dirty flag stay as
      // they were.
      this.bitmaps[this.currentIndex].recycle(); 
      this.bitmaps[this.currentIndex] = null;
      this.pageViews[this.currentIndex].clearBitmap();
      int[] singlePixelValue = new int[1];
      singlePixelValue[0] = BookSettings.getEffectivePageColor(themeIndex);
      // A released slot always gets a 1x1 placeholder in the theme page color, so views never hold
      // a null or recycled bitmap afterward.
      this.bitmaps[this.currentIndex] =  Bitmap.createBitmap(singlePixelValue,1,1,Bitmap.Config.ARGB_8888);
      this.pageViews[this.currentIndex].setBitmap(this.bitmaps[this.currentIndex]);
  }
  
  public void releasePrevBitmap() {
    Log.verbose(TAG, "[releasePrevBitmap] Releaseing Prev Bitmap [RECYCLE]");        
    // The prev slot must hold a bitmap; it is replaced by a 1x1 placeholder in the recorded theme
    // color, and the key is kept.
    this.bitmaps[this.getPrevIndex()].recycle();
    this.bitmaps[this.getPrevIndex()] = null;
    this.pageViews[this.getPrevIndex()].clearBitmap();
    // The prev slot is marked dirty here, while the prev bitmap is replaced.
    this.pageDirty[this.getPrevIndex()] = true;
    this.pageViews[this.getPrevIndex()].showLoading();
    int[] singlePixelValue = new int[1];
    singlePixelValue[0] = BookSettings.getEffectivePageColor(themeIndex);
    this.bitmaps[this.getPrevIndex()] = Bitmap.createBitmap(singlePixelValue,1,1,Bitmap.Config.ARGB_8888);
    this.pageViews[this.getPrevIndex()].setBitmap(this.bitmaps[this.getPrevIndex()]);

  }
  
  public void releaseNextBitmap() {
     Log.verbose(TAG, "[releaseNextBitmap] Releaseing Next Bitmap [RECYCLE]");        
    // Same as releasePrevBitmap for the next slot: it recycles, marks the slot dirty with loading
    // shown and attaches a 1x1 placeholder, and the key is left as it was.
    this.bitmaps[this.getNextIndex()].recycle();
    this.bitmaps[this.getNextIndex()] = null;
    this.pageDirty[this.getNextIndex()] = true;
    this.pageViews[this.getNextIndex()].showLoading();
    this.pageViews[this.getNextIndex()].clearBitmap();
    int[] singlePixelValue = new int[1];
    singlePixelValue[0] = BookSettings.getEffectivePageColor(themeIndex);
    this.bitmaps[this.getNextIndex()] = Bitmap.createBitmap(singlePixelValue,1,1,Bitmap.Config.ARGB_8888);
    this.pageViews[this.getNextIndex()].setBitmap(this.bitmaps[this.getNextIndex()]);
  }
  
  public void clearHighlightRects() {
	  // Forgets the old set without touching the bitmap, so the next drawHighlights treats every
	  // area as new.
	  this.highlightRects = null;
  }
  
  private Region buildRegion(List<Rect> rectArray)
  {
	  // Returns null for a null or empty list, otherwise the union of all rectangles, so
	  // overlapping rectangles are covered, and later drawn, only once.
	  Region region = null;
	  
	  if (rectArray != null && rectArray.size() > 0)
	  {
		  region = new Region();
		  for (Rect rect : rectArray)
		  {
			  region.union(rect);
		  }
	  }
	  
	  return region;
  }
  
  
  public void drawHighlights(List<Rect> newRegions)
  {
	  // Updates the highlights on the current bitmap by redrawing only changed areas through the
	  // invert color filter, first the area only in the old set and then the area only in the new
	  // set. Where old and new overlap nothing is drawn, so that area keeps its earlier drawing.
	  // Without a current bitmap, nothing happens and the list is not stored.
	  Region a = null;
	  Region b = null;
	  Region aAndb = null;
	  Region aXORb = null;
	  Region drawRegion = null;
	  
	  Bitmap bitmap = this.bitmaps[this.currentIndex];
	  
	  if (bitmap != null)
	  {
		  Paint paint = new Paint();
		  Canvas canvas = new Canvas(bitmap);
		  paint.setColorFilter(DisplayUtils.getInvertFilter());

		// 
		// old : highlightRects  
		//
		  
		  a = (highlightRects == null) ? null : this.buildRegion(highlightRects);
		  b = (newRegions     == null) ? null : this.buildRegion(newRegions);
		
		  if ((a != null) && (b != null))
		  {
			  aAndb = new Region();
			  aXORb = new Region();
			  // Region.op(r1, r2, DIFFERENCE) gives r1 minus r2, here new minus old; op returns
			  // false for an empty result, which becomes null.
			  if (!aAndb.op(b, a, Region.Op.DIFFERENCE)) 
			  {
				  aAndb = null;
			  }
			  
			  // REVERSE_DIFFERENCE gives r2 minus r1, here old minus new. Example: old
			  // (0,0,100,100) and new (50,0,150,100) give an old-only strip from 0 to 50 and a
			  // new-only strip from 100 to 150, while 50 to 100 is left alone.
			  if (!aXORb.op(b, a, Region.Op.REVERSE_DIFFERENCE)) 
			  {
				  aXORb = null;
			  }  
			  
			  drawRegion = aXORb;
			  b = aAndb;
		  }
		  else if (a != null)
		  {
			  // With no new set the whole old area is drawn again; with no old set, b keeps the
			  // full new area and is drawn below.
			  drawRegion = a;
			  b = null;
		  }
		  
		  //
		  // Draw drawRegion
		  //
		  if (drawRegion != null)
		  {
			 this.drawRegion(drawRegion, canvas, paint, bitmap); 
		  }
		  
		  
		  this.highlightRects = newRegions;
		  
		//
		// New : newRegions 
		//
		  
		  //
		  // Draw remainder of B
		  //
		  if (b != null)
		  {
			 this.drawRegion(b, canvas, paint, bitmap); 
		  }
	  }
  }

  private void drawRegion(Region region, Canvas canvas, Paint paint, Bitmap bitmap)
  {
	  // Applies the paint's filter to the page pixels inside the region's exact shape rather than
	  // its whole bounding box; regions with zero-size bounds only log.
	  if (region != null && bitmap != null && !bitmap.isRecycled())
	  {
		  Rect bounds = region.getBounds();
		  
		  if (bounds.width() > 0 && bounds.height() > 0)
		  {
			  // Temporary bitmap the size of the bounding box, first filled with the region's
			  // shape as a mask.
			  Bitmap tempBitmap = Bitmap.createBitmap( bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
		          
	          Rect source = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap.getHeight());
		          
		      Canvas tempCanvas = new Canvas(tempBitmap);

		          // PREFORM a temporary paint
		        Paint tempPaint = new Paint();
		        tempPaint.setAntiAlias(true);
		        tempPaint.setDither(true);
		        tempPaint.setColor(android.graphics.Color.RED);
		        tempPaint.setStyle(Paint.Style.FILL);
		        tempPaint.setStrokeWidth(3);

		        // The boundary path is shifted to the temp bitmap's origin and filled opaque, so
		        // the mask covers exactly the region.
		        Path path = region.getBoundaryPath();        
		        path.offset((float)-bounds.left, (float)-bounds.top);

		        tempCanvas.drawPath(path, tempPaint);
		          
		        // SRC_ATOP keeps the destination's alpha, so the filtered page pixels land only
		        // where the mask was filled, and outside it the temp bitmap stays transparent.
		        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		         
		        tempCanvas.drawBitmap(bitmap, bounds, source, paint);
		          
		        // Copied back at the original bounds with a default paint, so only pixels inside
		        // the shape change on the page.
		        canvas.drawBitmap(tempBitmap, source, bounds, null);
		          
		        Log.verbose(TAG, "[drawRegion] Releaseing temp Bitmap [RECYCLE]");  
		        // The temp bitmap is created fresh on each call and recycled here once it has been
		        // copied.
		        tempBitmap.recycle();
		  }
		  else {
			  Log.error(TAG, "[drawRegion] Tried to draw on a recycled bitmap (bitmap)!!");
		  }
	  }
  }
  
  //---------------------------------
  // advancePrevIndex
  //---------------------------------

  public void advancePrevIndex() {
  	// Moves current back one slot and clears the slot now behind it. Example: from 0, current
  	// becomes 2 and slot 1, the old next, is cleared.
  	this.currentIndex = this.getPrevIndex();
  	this.pageKeys[this.getPrevIndex()] = null;
  	this.pageDirty[this.getPrevIndex()] = true;
  	this.pageViews[this.getPrevIndex()].showLoading();
  }

  private int getPrevIndex() {
      // Adding 3 before subtracting keeps the operand non-negative, so current 0 gives prev 2
      // rather than -1.
      return (this.currentIndex + 3 - 1) % 3;
  }

  private int getNextIndex() {
      // Wraps around the three slots, so current 2 gives next 0.
      return (this.currentIndex + 1) % 3;
  }
  
  
}
