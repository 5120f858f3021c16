/*
 * Builds a horizontal bar of radio-style tab buttons that behave as one exclusive group. addTab
 * creates a TabButton that either starts an activity with chosen intent flags or forwards to a
 * click listener, adds it as a child view and to the tabs list, and registers the bar for its
 * check changes. When a button becomes checked, onCheckedChanged unchecks the others and calls
 * activate, which is where navigation happens. Each button paints its own drawable and centred
 * label, sized from the bar's width divided by the tabs not GONE. textSize is read when a button
 * is built, so setTextSize must precede the addTab calls it should affect.
 */
package com.talviria.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.talviria.reader.App;
import com.talviria.reader.BookActivity;
import com.talviria.reader.FragmentAlertActivity;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.data.Book;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

import java.util.Vector;

/**
 * TabBar Control
 */
public class TabMenuBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /** TAG */
    private static final String TAG = "TabMenuBar";

    /** collection of buttons */
    protected Vector<TabButton> tabs = new Vector<TabButton>();

    /** TextSize */
    protected int textSize = 14;

    /** context */
    protected Context context;

    /**
     * Constructor
     * 
     * @param context Context
     */
    public TabMenuBar(Context context) {
        // Delegates with null attributes so both constructors share the orientation and background
        // setup.
        this(context, null);
    }

    /**
     * Constructor
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public TabMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the inner TabButton, whose constructor and activate read resources and strings
        // through it.
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.eK);
    }

    /**
     * Uncheck all buttons.
     */
    public void uncheckAll() {
        // Unchecking never runs activate, because onCheckedChanged acts only when isCheck is true.
        for (TabButton tabBtn : tabs) {
            tabBtn.setChecked(false);
        }
    }

    /**
     * Set Text Size
     * 
     * @param textSize textSize
     */
    public void setTextSize(int textSize) {
        // Affects only buttons created after this call, since TabButton reads textSize once in its
        // constructor to size its Paint.
        this.textSize = textSize;
    }

    /**
     * Add a tab
     * 
     * @param label label
     * @param imgResource imgResource
     * @param cls class
     * @param id id
     */
    public void addTab(String label, int imgResource, Class<?> cls, int id) {
        // Non-root default, so the started activity also gets FLAG_ACTIVITY_NO_ANIMATION.
        addTab(label, imgResource, cls, id, false);
    }

    /**
     * Adds a tab button with the label and drawable icon passed in.
     * 
     * @param label label
     * @param imgResource resource
     * @param cls class
     * @param id id
     * @param isRoot If true, the activity is started without FLAG_ACTIVITY_NO_ANIMATION.
     */
    public void addTab(String label, int imgResource, Class<?> cls, int id, boolean isRoot) {
        // imgResource becomes TabButton's index, which its constructor passes to
        // setButtonDrawable(int) as the icon.
        TabButton btn = new TabButton(label, imgResource, cls, id);

        // Both branches clear any activities above an existing instance of the target and reuse it
        // when it is on top. Only non-root tabs also suppress the transition. For example, isRoot
        // false gives CLEAR_TOP | SINGLE_TOP | NO_ANIMATION.
        int flags = isRoot ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        btn.setFlags(flags);

        // Child order and the tabs list match only while every child comes from addTab.
        // onCheckedChanged relies on this when it indexes tabs by child position.
        addView(btn);
        // This registration is what makes the group exclusive and triggers activate on check.
        btn.setOnCheckedChangeListener(this);
        // The bar's onClick is empty, so a click acts only through the check change it causes.
        btn.setOnClickListener(this);
        tabs.add(btn);
    }

    public void addTab(String label, int imgResource, OnClickListener listener, int id) {
        // Like the class variant, this defaults isRoot to false.
        addTab(label, imgResource, listener, id, false);
    }

    /**
     * Adds a tab button with the label and drawable icon passed in.
     * 
     * @param label label
     * @param imgResource resource
     * @param listener listener
     * @param id id
     * @param isRoot If true, the flags set on the button omit FLAG_ACTIVITY_NO_ANIMATION.
     */
    public void addTab(String label, int imgResource, OnClickListener listener, int id, boolean isRoot) {
        // No target class is set, so activate falls through to the listener.
        TabButton btn = new TabButton(label, imgResource, listener, id);

        int flags = isRoot ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        btn.setFlags(flags);

        addView(btn);
        btn.setOnCheckedChangeListener(this);
        btn.setOnClickListener(this);
        tabs.add(btn);
    }

    /**
     * Check a tab
     * 
     * @param id
     */
    public void checkTab(int id) {
        // Stops at the first match, so with duplicate ids only the first tab added is checked. An
        // unknown id changes nothing. A tab that is already checked fires no change, so activate
        // does not run again.
        for (TabButton tabBtn : tabs) {
            if (tabBtn.getTabId() == id) {
                tabBtn.setChecked(true);
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
        // Uncheck events are ignored, which also keeps the loop below from recursing, since it
        // only sets tabs to false.
        if (isCheck) {
            // Counts children but reads tabs by the same index, so any extra child view added to
            // the bar would make the indexes disagree.
            for (int i = 0; i < getChildCount(); i++) {
                TabButton tabBtn = tabs.get(i);
                // View equality is identity, so only the button that was just checked is skipped.
                if (!tabBtn.equals(btn)) {
                    tabBtn.setChecked(false);
                }
            }

            // The cast holds because addTab registers this listener only on TabButton instances.
            TabButton tab = (TabButton) btn;
            // Navigation happens on check, not on click. activate either starts the target
            // activity or calls the tab's listener.
            tab.activate();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Set visibility of a tab
     * 
     * @param tabId tabId
     * @param visible visible
     */
    public void setTabVisible(int tabId, boolean visible) {
        TabButton tab = null;

        // Applies to every tab with this id, not just the first, unlike checkTab.
        for (TabButton tabBtn : tabs) {
            if (tabBtn.getTabId() == tabId) {
                tab = tabBtn;

                if (visible) {
                    tab.setVisibility(View.VISIBLE);
                } else {
                    // A GONE tab drops out of getVisibleTabCount, so the remaining tabs split the
                    // width among fewer in onDraw.
                    tab.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * setBackgroundAlpha
     * 
     * @param alpha expressed between 0 and 255.
     */
    public void setBackgroundAlpha(int alpha) {
        // Relies on the background set in the constructor. Alpha runs from 0, which is
        // transparent, to 255, which is opaque.
        getBackground().setAlpha(alpha);
    }

    /*
     * TabButton inner class.
     */
    class TabButton extends RadioButton {
        /** data */
        private int tabId = -1;
        private String label = "";
        /**
         * Intent flags that activate uses when starting targetClass, chosen by addTab from isRoot.
         */
        private int flags = 0;
        /**
         * Holds a drawable resource id for setButtonDrawable, not a position in the bar.
         */
        private int index = 0;

        /** background */
        private Drawable background = null;

        /** listener */
        private OnClickListener clickListener;

        /**
         * When non-null, activate starts this activity and never uses clickListener.
         */
        private Class<?> targetClass;

        /**
         * Label paint. Its size is fixed at construction and its color is reset on each draw.
         */
        private Paint textPaint;

        /**
         * TabButton
         * 
         * @param label label
         * @param index index
         * @param listener listener
         * @param id id
         */
        public TabButton(String label, int index, OnClickListener listener, int id) {
            this(label, index, null, listener, id);
        }

        /**
         * TabButton
         * 
         * @param label label
         * @param index index
         * @param activityClass activityClass
         * @param id id
         */
        public TabButton(String label, int index, Class<?> activityClass, int id) {
            this(label, index, activityClass, null, id);
        }

        /**
         * TabButton
         * 
         * @param label label
         * @param index index
         * @param targetClass targetClass
         * @param clickListener clickListener
         * @param id id
         */
        private TabButton(String label, int index, Class<?> targetClass, OnClickListener clickListener, int id) {
            // Uses the bar's context field, since the bar creates each TabButton as an inner
            // instance.
            super(context);
            this.tabId = id;
            this.clickListener = clickListener;
            this.targetClass = targetClass;
            this.index = index;
            this.label = label;

            textPaint = new Paint();
            // Starts in the color drawLabel uses for the checked state.
            textPaint.setColor(context.getResources().getColor(R.color.aw));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Scales textSize by display density and truncates. For example, 14 at density 1.5
            // gives 21.0, then 21 px.
            textPaint.setTextSize((int) (textSize * DisplayUtils.getDisplayMetrics2().density));
            textPaint.setAntiAlias(true);

            // CompoundButton.setButtonDrawable(int) loads the resource and calls the overridden
            // setButtonDrawable(Drawable) below, which stores it as background.
            setButtonDrawable(this.index);
            // FILL_PARENT width with weight 1 gives each tab an equal share of the horizontal bar.
            // The height follows setMinHeight from the drawable.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            setLayoutParams(params);
        }

        /**
         * setFlags
         * 
         * @param flags int
         */
        public void setFlags(int flags) {
            // Set by addTab right after construction, before any check can call activate.
            this.flags = flags;
        }

        /**
         * activate
         */
        public void activate() {
            // Activity tabs take priority over a listener.
            if (targetClass != null) {
                // Exact class comparison, so reselecting the tab of the screen already shown
                // starts nothing.
                if (!getContext().getClass().equals(targetClass)) {

                    Book book = App.getLibrary().getCurrentBook();

                    // if the file is not loaded and user clicks the read tab, show a warning
                    if (targetClass.equals(BookActivity.class)) {
                        // Without a current book, the BookActivity tab shows a message instead of
                        // navigating. One text is used when the library has no books, and another
                        // when books exist but none is current.
                        if (book == null) {
                            boolean noBooks = App.getLibrary().getBooks().size() == 0;

                            // The message goes to App's current activity, which may differ from
                            // this button's context. Only the two alert activity types can show
                            // it, and any other is logged.
                            Activity activity = App.getCurrentActivity();
                            String title = context.getString(R.string.hj);
                            String msg;
                            if (noBooks)
                                msg = context.getString(R.string.hi);
                            else
                                msg = context.getString(R.string.hk);
                            if (activity instanceof FragmentAlertActivity) {
                                FragmentAlertActivity fagmentActivity;
                                fagmentActivity = (FragmentAlertActivity) activity;
                                fagmentActivity.showFragmentMessage(title, msg, null, true);
                            } else if (activity instanceof SherlockFragmentAlertActivity) {
                                SherlockFragmentAlertActivity fagmentActivity;
                                fagmentActivity = (SherlockFragmentAlertActivity) activity;
                                fagmentActivity.showFragmentMessage(title, msg, null, true);
                            } else {
                                Log.error(TAG, "[gotoActivity] unable to show activity " + targetClass + " because [" + title + ":" + msg + "]");
                            }

                            // Returns without starting BookActivity, and the tab stays checked.
                            return;
                        }
                    }

                    // Starts the target from the button's own context with the flags chosen in
                    // addTab.
                    Intent intent = new Intent(getContext(), targetClass);
                    intent.setFlags(flags);
                    getContext().startActivity(intent);
                }
            } else if (clickListener != null) {
                // Passes the button itself as the clicked view.
                clickListener.onClick(this);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.widget.CompoundButton#setButtonDrawable(android.graphics.drawable.Drawable)
         */
        @SuppressWarnings("deprecation")
        @Override
        public void setButtonDrawable(Drawable d) {
            // A null drawable keeps the previous background, and only the drawable state is
            // refreshed.
            if (d != null) {
                // Detaches the old drawable so it stops invalidating or scheduling on this view.
                if (background != null) {
                    background.setCallback(null);
                    unscheduleDrawable(background);
                }
                d.setCallback(this);
                d.setState(getDrawableState());
                // Matches the view's visibility without restarting any animation, because restart
                // is false.
                d.setVisible(getVisibility() == VISIBLE, false);
                background = d;
                background.setState(null);
                // Makes the button at least as tall as the drawable, the height that onDraw
                // paints.
                setMinHeight(background.getIntrinsicHeight());
            }
            // Leads to drawableStateChanged, which pushes the current state onto background.
            refreshDrawableState();
        }

        /**
         * getTabId
         * 
         * @return tabId
         */
        public int getTabId() {
            return tabId;
        }

        /**
         * getLabel
         * 
         * @return label
         */
        public String getLabel() {
            return label;
        }

        /**
         * getVisibleTabCount
         * 
         * @return number of children of the parent that are not GONE
         */
        protected int getVisibleTabCount() {
            // Assumes the parent is a ViewGroup. INVISIBLE children still count, and the result is
            // 0 only when every child is GONE.
            ViewGroup parent = ((ViewGroup) getParent());
            int visCount = parent.getChildCount();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).getVisibility() == GONE) {
                    visCount--;
                }
            }

            return visCount;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.CompoundButton#onDraw(android.graphics.Canvas)
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Does not call super, so this background and label replace RadioButton's own drawing.
            if (background != null) {
                // Only BOTTOM and CENTER_VERTICAL move the drawable, and any other gravity leaves
                // y at 0. For example, a view height of 100 with a drawable of 60, centred, gives
                // y = 20.
                int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                int height = background.getIntrinsicHeight();

                int y = 0;
                switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
                }

                ViewGroup parent = ((ViewGroup) getParent());
                int visCount = getVisibleTabCount();
                // visCount is at least 1 here, because a tab that is drawing is not GONE.
                int width = parent.getWidth() / visCount;
                // Adds the division remainder. For example, a width of 1000 over 3 tabs gives 333
                // + 1 = 334, and each tab paints from its own left edge to that width.
                int lastWidth = width + parent.getWidth() % visCount;

                background.setBounds(0, y, lastWidth, y + height);
                background.draw(canvas);
                // The label is centred in the painted width by the CENTER-aligned paint, with its
                // baseline 10 dp above the drawable's bottom. For example, y 0, height 60 and
                // density 2 give a baseline of 40.
                drawLabel(canvas, lastWidth / 2, y + height - (int) (10 * DisplayUtils.getDisplayMetrics2().density));
            }
        }

        /**
         * drawLabel
         * 
         * @param Canvas canvas
         * @param int x
         * @param int y
         */
        private void drawLabel(Canvas canvas, int x, int y) {
            // The color is chosen from the checked state on every draw, so a check change only
            // needs the invalidate in drawableStateChanged.
            if (isChecked()) {
                int color = context.getResources().getColor(R.color.aw);
                textPaint.setColor(color);
            } else {
                int color = context.getResources().getColor(R.color.av);
                textPaint.setColor(color);
            }
            canvas.drawText(label, x, y, textPaint);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.CheckBox#drawableStateChanged()
         */
        @Override
        protected void drawableStateChanged() {
            if (background != null) {
                // Copies the pressed and checked state onto background and redraws, without
                // calling super.
                int[] myDrawableState = getDrawableState();
                background.setState(myDrawableState);
                invalidate();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.view.View#verifyDrawable(android.graphics.drawable.Drawable)
         */
        @Override
        protected boolean verifyDrawable(Drawable who) {
            // Also accepts background, so the invalidations and scheduling it sends after
            // setCallback(this) are honoured by this view.
            return super.verifyDrawable(who) || (who == background);
        }
    }
}
