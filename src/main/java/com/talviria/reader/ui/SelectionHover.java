package com.talviria.reader.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talviria.reader.App;
import com.talviria.reader.BookActivity;
import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;

// Hover window that appears near selected text for interacting with selection.
public class SelectionHover extends FrameLayout {

    public static final String logTag = "SelectionHover";

    private static final int DEFAULT_HEIGHT_DP = 62;
    private static final int DEFAULT_WIDTH_DP = 275;

    private Button copyButton;
    private Button shareButton;
    private Button noteButton;
    private Button dictButton;

    /**
     * These start as dp values and hold pixels only once bindButtons has converted them by
     * density.
     */
    private int heightPx = DEFAULT_HEIGHT_DP;
    private int widthPx = DEFAULT_WIDTH_DP;
    private Boolean nightMode = false;
    
    BookActivity activity;
    
    private OnClickListener copyListener = new BookmarkDialogClickListener(this);
    private OnClickListener shareListener = new BookmarkSaveClickListener(this);
    private OnClickListener noteListener = new SelectionDefineClickListener(this);
    private OnClickListener dictListener = new SelectionMoreClickListener(this);
    
    public SelectionHover(Context context) {
        super(context);
        inflateLayout(context);
        bindButtons(context);
    }

    public SelectionHover(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        bindButtons(context);
    }
    
    public void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(nightMode) inflater.inflate(R.layout.N, this);
        else inflater.inflate(R.layout.Q, this);
    }
    
    public void setActivity(BookActivity activity) {
        this.activity = activity;
    }
    
    // Shows the view at the desired location.  Coordinates are from center horizontally,
    // and above for vertically.  Coordinates are in pixels.
    public void showAt(Point location) {
        // Re-inflate the layout when the mode has changed
        if(BookSettings.getInstance().nightMode != nightMode) {
            nightMode = !nightMode;
   
            removeAllViews();
            inflateLayout(getContext());
            bindButtons(getContext());
        }
        
        // Anchor top and center horizontally by adjusting padding.  Pixels are in absolute
        // positions and FrameLayout doesn't account for center justification.
        int top = location.y - heightPx;
        // location is the point above which the hover is centered; the result is clamped to the
        // left and top screen edges. For example, x=100 with widthPx=550 gives left 0.
        if (top < 0) top = 0;  
        int left = location.x - widthPx / 2;
        if (left < 0) left = 0;
        
        // Prevent hover from going past right margin.
        int screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The right-edge clamp runs last, so on a screen narrower than widthPx the left value can
        // become negative.
        if (left + widthPx > screenWidth) {
            left = screenWidth - widthPx;
        }
        
        // Position is set through padding, which is also what getBounds reads back.
        setPadding(left, top, 0, 0);       
    }
    
    // Bind the buttons and set their click listeners.
    private void bindButtons(Context context) {
        
        // The note and dictionary buttons are bound only in night mode.
        if(nightMode) {
            noteButton = (Button)findViewById(R.id.by);
            noteButton.setOnClickListener(noteListener);
            
            dictButton = (Button)findViewById(R.id.dT);
            dictButton.setOnClickListener(dictListener);
        }
        
        copyButton = (Button)findViewById(R.id.dY);
        copyButton.setOnClickListener(copyListener);
        
        shareButton = (Button)findViewById(R.id.cn);
        shareButton.setOnClickListener(shareListener);
        
        // Calculate pixel height and width of the View using device density.
        heightPx = Math.round(DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        widthPx = Math.round(DEFAULT_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }
    
    // Getters for height/width properties.
    public int getHeightPx() { return heightPx; }
    public int getWidthPx() { return widthPx; }
    
    // Return a Rect that represents the bounding area of this View.
    public Rect getBounds() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + widthPx;
        int bottom = top + heightPx;
        return new Rect(left, top, right, bottom);
    }
    
    // On dismissal, clear selection in activity and also hide view.  
    public void dismiss() {
        activity.releaseSelection();
        activity.clearSelection(true);
        setVisibility(View.GONE);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The activity reference is dropped on detach, so dismiss needs setActivity again after
        // the view is reattached.
        activity = null;
    }
}
