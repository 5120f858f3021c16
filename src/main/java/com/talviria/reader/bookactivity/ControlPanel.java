/*
 * Overlay view over the reading page that holds a tab bar, a page label, previous/next buttons and
 * a page seek bar. It animates in and out together with its bottom bar and the activity's top bar.
 * Every constructor inflates the same layout through initViews and wires the click and seek
 * listeners held in fields. showControls refreshes the label and seek bar from the current
 * document before showing. setBookActivity must be called before showing or hiding, and detaching
 * from the window drops both the activity and the context.
 */
package com.talviria.reader.bookactivity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.talviria.reader.App;
import com.talviria.reader.BookActivity;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.TabMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A Panel used for showing controls over a text reading view.
 */
public class ControlPanel extends RelativeLayout {
    private static final String TAG = "ControlPanel";

    /**
     * Tab Panel Index Constant - Contents
     */
    public static final int TAB_CONTENTS = 0;

    /**
     * Tab Panel Index Constant - Bookmarks
     */
    public static final int TAB_BOOKMARKS = 1;

    /**
     * Tab Panel Index Constant - Search
     */
    public static final int TAB_SEARCH = 2;

    /**
     * Tab Panel Index Constant - Notes
     */
    public static final int TAB_NOTES = 3;

    /**
     * Tab Panel Index Constant - Highlights
     */
    public static final int TAB_HIGHLIGHTS = 4;

    /**
     * Tab Panel Index Constant - Settings
     */
    public static final int TAB_SETTINGS = 5;

    /**
     * Set only in the constructors and cleared on detach; initViews and updateControls read it for
     * inflating, strings and animations.
     */
    Context context;
    BookActivity bookActivity;
    /**
     * True only while updateControls runs, including while it calls pageSeekBar.setProgress.
     */
    boolean updatingControls = false;

    TextView pageLabel;
    /**
     * Found inside this panel's inflated layout, so it also disappears when the panel is set GONE.
     */
    LinearLayout bottomBar;
    private View backgroundView;
    private ImageButton previousPageButton;
    private ImageButton nextPageButton;
    private SeekBar pageSeekBar;

    private Animation bottomBarShowAnimation;
    private Animation bottomBarHideAnimation;
    private Animation panelShowAnimation;
    private Animation panelHideAnimation;
    private Animation topBarShowAnimation;
    private Animation topBarHideAnimation;

    private TabMenuBar tabMenuBar;

    public ControlPanel(Context context) {
        super(context);
        this.context = context;

        // Field initializers, including the listener fields below, have already run at this point,
        // so initViews can hand them to the views.
        initViews();
    }

    public ControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public ControlPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews();
    }

    public void initViews() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this panel, so the findViewById calls that follow search the inflated
        // layout.
        li.inflate(R.layout.ak, this);

        backgroundView = findViewById(R.id.bl);
        backgroundView.setOnClickListener(backgroundClickListener);

        bottomBar = (LinearLayout) findViewById(R.id.bj);

        tabMenuBar = (TabMenuBar) findViewById(R.id.cs);
        tabMenuBar.setTextSize(12);
        // Tabs are registered with their TAB_ constant as index; TAB_HIGHLIGHTS gets no tab here.
        tabMenuBar.addTab(context.getString(R.string.gn), R.drawable.hh, contentsTabListener, TAB_CONTENTS);
        tabMenuBar.addTab(context.getString(R.string.cK), R.drawable.gS, bookmarksTabListener, TAB_BOOKMARKS, true);
        tabMenuBar.addTab(context.getString(R.string.bJ), R.drawable.gL, searchTabListener, TAB_SEARCH);
        tabMenuBar.addTab(context.getString(R.string.ix), R.drawable.hq, notesTabListener, TAB_NOTES);
        tabMenuBar.addTab(context.getString(R.string.iK), R.drawable.hu, settingsTabListener, TAB_SETTINGS);

        pageLabel = (TextView) findViewById(R.id.ed);

        previousPageButton = (ImageButton) findViewById(R.id.ec);
        previousPageButton.setOnClickListener(previousPageListener);
        nextPageButton = (ImageButton) findViewById(R.id.ee);
        nextPageButton.setOnClickListener(nextPageListener);

        pageSeekBar = (SeekBar) findViewById(R.id.eJ);
        pageSeekBar.setOnSeekBarChangeListener(pageSeekListener);

        bottomBarShowAnimation = AnimationUtils.loadAnimation(context, R.anim.f);
        bottomBarHideAnimation = AnimationUtils.loadAnimation(context, R.anim.g);
        panelShowAnimation = AnimationUtils.loadAnimation(context, R.anim.h);
        panelHideAnimation = AnimationUtils.loadAnimation(context, R.anim.i);
        topBarShowAnimation = AnimationUtils.loadAnimation(context, R.anim.j);
        topBarHideAnimation = AnimationUtils.loadAnimation(context, R.anim.k);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void showControls() {
        Log.debug(TAG, "showControls");

        // updateControls runs first so the label and seek bar hold the current page when the panel
        // appears; bookActivity must already be set.
        updateControls();
        setVisibility(View.VISIBLE);
        startAnimation(panelShowAnimation);
        bookActivity.setTopBarVisibility(true);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(bottomBarShowAnimation);
    }

    public void hideControls(boolean animate) {
        // A hidden panel is left as is, and the activity's top bar is not touched.
        if (getVisibility() == View.VISIBLE) {
            // The animated path starts each hide animation before setting GONE. The plain path
            // only hides the panel, which hides its bottom bar with it but leaves bottomBar's own
            // visibility unchanged.
            if (animate) {
                bottomBar.startAnimation(bottomBarHideAnimation);
                bottomBar.setVisibility(View.GONE);
                startAnimation(panelHideAnimation);
                setVisibility(View.GONE);
            } else {
                setVisibility(View.GONE);
            }

            bookActivity.setTopBarVisibility(false);
        }
    }

    public void toggle() {
        if (isShowing()) {
            hideControls(true);
        } else {
            showControls();
        }
    }

    /**
     * Each control gets the flag: passing true enables them.
     */
    public void setControlsEnabled(boolean enabled) {
        previousPageButton.setEnabled(enabled);
        nextPageButton.setEnabled(enabled);
        pageSeekBar.setEnabled(enabled);
    }

    public void updateControls() {
        Log.debug(TAG, "updateControls");

        updatingControls = true;

        tabMenuBar.uncheckAll();

        RMDocumentHost documentHost = App.getLibrary().getDocument().getHost();
        int absolutePageNumber = 0;
        int totalPages = documentHost.getPageCount();

        // The current location is only needed for its page position; it is passed to removePoints
        // once that position is read.
        RMLocation currentPageEndLocation = documentHost.getCurrentLocation();
        if (currentPageEndLocation != null) {
            // getPagePosition is cut to an int, so a position of 4.7 becomes index 4 and is
            // labeled as page 5.
            absolutePageNumber = (int) currentPageEndLocation.getPagePosition();
            List<RMLocation> locations = new ArrayList<RMLocation>();
            locations.add(currentPageEndLocation);
            documentHost.removePoints(locations);
            locations.clear();
        }

        // Set the page label to the current page and total pages
        pageLabel.setText(String.format(context.getString(R.string.hQ), absolutePageNumber + 1, totalPages));
        // Seek bar values run from 0 to totalPages - 1, one step per page index.
        pageSeekBar.setMax(totalPages - 1);

        boolean direction = false;
        if (documentHost != null) {
            direction = documentHost.isSpineRTL();
        }
        // Right-to-left books invert the bar: with 10 pages and page index 2, progress is 10 - 1 -
        // 2 = 7.
        if (direction) {
            pageSeekBar.setProgress(totalPages - 1 - absolutePageNumber);
        } else {
            pageSeekBar.setProgress(absolutePageNumber);
        }

        updatingControls = false;
    }

    /**
     * Each listener below is handed to a view by its field in initViews; the listener class
     * assigned here, not the field name, decides what that control does.
     */
    private OnClickListener backgroundClickListener = new ShowPanelOnClick(this);

    private OnClickListener contentsTabListener = new LibraryOnClick(this);

    private OnClickListener bookmarksTabListener = new ContentsOnClick(this);

    private OnClickListener searchTabListener = new BookmarksOnClick(this);

    // Not added to the tab bar
    private OnClickListener unusedTabListener = new SearchPanelOnClick(this);

    private OnClickListener notesTabListener = new InfoOnClick(this);

    private OnClickListener settingsTabListener = new SettingsOnClick(this);

    private SeekBar.OnSeekBarChangeListener pageSeekListener = new PageSeekBarListener(this);

    private OnClickListener previousPageListener = new PageRightOnClick(this);

    private OnClickListener nextPageListener = new PageLeftOnClick(this);

    private Handler uiHandler = new RedrawHandler(this);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // From here on bookActivity and context are null; setBookActivity can restore the
        // activity, but context is only assigned in the constructors.
        bookActivity = null;
        context = null;
    }

    /**
     * @return the bookActivity
     */
    public BookActivity getBookActivity() {
        return bookActivity;
    }

    /**
     * @param bookActivity the bookActivity to set
     */
    public void setBookActivity(BookActivity bookActivity) {
        // Must be called before showControls or before hiding a visible panel, since both call
        // setTopBarVisibility on it.
        this.bookActivity = bookActivity;
    }
}
