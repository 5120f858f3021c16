package com.talviria.reader.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.talviria.reader.R;
import com.talviria.reader.utils.DisplayUtils;

/**
 * Acts as a radio group of toggle buttons: checking one item unchecks the others, and a checked
 * item cannot be unchecked by tapping it.
 */
public class SegmentedBar extends LinearLayout implements
    CompoundButton.OnCheckedChangeListener {

    // Style constants
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALT = 1;
    
    public static final int TEXT_SIZE_SP = 12;
    public static final int BORDER_WIDTH = 1;
    public static final int MIN_ITEM_WIDTH_DP = 31;
    
    // Text item paddings
    public static final int PADDING_LEFT = DisplayUtils.dpToPx(10);
    public static final int PADDING_RIGHT = DisplayUtils.dpToPx(10);
    public static final int PADDING_LEFT_SELECTED = DisplayUtils.dpToPx(14);
    public static final int PADDING_RIGHT_SELECTED = DisplayUtils.dpToPx(13);
    public static final int PADDING_TOP = DisplayUtils.dpToPx(0);
    public static final int PADDING_BOTTOM = DisplayUtils.dpToPx(0);
    
    private int itemMinWidth = 75;
    private int style = STYLE_DEFAULT;
    
    private Context context;
    private float density;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    
    public SegmentedBar(Context context) {
        this(context, null);
    }
    
    public SegmentedBar(Context context, AttributeSet attrs) {
        super(context, attrs);        
        this.context = context;
        setOrientation(HORIZONTAL);

        density = DisplayUtils.getDisplayMetrics().density;
    }

    // Set segmented bar's display style.    
    public void setStyle(int style) {
        this.style = style;
    }
    
    // Add a text button to this segmented bar.
    public SegmentedBarItem addTextItem(String text) {
        // The view id is the item's child index, so checkById and checkByIndex agree as long as
        // items are only appended.
        SegmentedBarItem mButton = new SegmentedBarItem(context, text, getChildCount());
        addView(mButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        // Styling depends on the item's position, so it has to run after addView.
        updateItemBackground(mButton);
        return mButton;
    }

    // Add an icon button to this segmented bar.
    public SegmentedBarItem addIconItem(int iconResourceId) {
        SegmentedBarItem mButton = new SegmentedBarItem(context, iconResourceId, getChildCount());
        addView(mButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
        updateItemBackground(mButton);
        return mButton;        
    }
    
    // Select by view ID
    public void checkById(int viewId) {
        for (int i = 0; i < getChildCount(); i++) {
            SegmentedBarItem child = (SegmentedBarItem)getChildAt(i);
            if(child.getId() == viewId) child.setChecked(true);
        }
    }

    // Select by view index
    public void checkByIndex(int index) {
        // Throws if the index has no child, because getChildAt returns null there.
        SegmentedBarItem child = (SegmentedBarItem)getChildAt(index);
        child.setChecked(true);
    }

    // Get checked item View id.
    public int getCheckedId() {
        for (int i = 0; i < getChildCount(); i++) {
            SegmentedBarItem child = (SegmentedBarItem)getChildAt(i);
            if (child.isChecked()) return child.getId();
        }
        // Returns -1 when no item is checked, which includes an empty bar.
        return -1;
    }
    
    // Get currently checked item.
    public SegmentedBarItem getCheckedItem() {
        SegmentedBarItem child;
        for (int i = 0; i < getChildCount(); i++) {
            child = (SegmentedBarItem)getChildAt(i);
            if (child.isChecked()) return child;
        }
        return null;
    }
    
    // Get checked item index.
    public int getCheckedIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            SegmentedBarItem child = (SegmentedBarItem)getChildAt(i);
            if(child.isChecked()) return i;
        }
        return -1;
    }
    
    // Set the checked change listener. 
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
    }
    
    // Set a minimum width for each segmented bar item.
    public void setItemMinWidth(int w) {
        itemMinWidth = w;
    }
    
    // Get segmented bar item minimal width.
    public int getItemMinWidth() {
        return itemMinWidth;
    }

    // Listener for checkbox changes.
    @Override
    public void onCheckedChanged(CompoundButton mButton, boolean isChecked) {
        for (int i = 0; i < getChildCount(); i++) {
            SegmentedBarItem child = (SegmentedBarItem)getChildAt(i);
            // Only a check event unchecks the siblings; unchecks are neither propagated nor
            // reported to the listener.
            if(isChecked && child.getId() != mButton.getId()) {
                if(child.isChecked()) child.setChecked(false);
            }
        }
        
        if(checkedListener != null && isChecked) {
            checkedListener.onCheckedChanged(mButton, isChecked);
        }
    }
    
    // Update an item's resource background based on its position within the bar.
    private void updateItemBackground(SegmentedBarItem mButton) {        
        int index = indexOfChild(mButton);
        // Each new item is styled as the last one; from the third item on, the old last item
        // becomes a middle item. For example, with three items the styles are first, default and
        // last.
        switch(index) {
            case 0:
                mButton.applyFirstStyle();
                break;
            case 1:
                mButton.applyLastStyle();
                break;
            default:
                mButton.applyLastStyle();
                ((SegmentedBarItem)getChildAt(index - 1)).applyDefaultStyle();
        }
    }

    // Inner class to represent an item within the segmented bar.
    public class SegmentedBarItem extends ToggleButton {
 
        // This item's icon drawable
        private Drawable iconDrawable;
        
        // Create a text item at the given index.
        public SegmentedBarItem(Context context, String text, int viewId) {
            super(context);
            
            setOnCheckedChangeListener(SegmentedBar.this);
            setId(viewId);            
         
            setText(text);
            setTextSize(TEXT_SIZE_SP);
            setTextOn(text);
            setTextOff(text);
            setMaxLines(1);
            
            setTextColor(SegmentedBar.this.context.getResources().getColor(R.color.T));
            applyDefaultStyle();

            // Force button to not be smaller than minimum width pixel value       
            setMinimumWidth((int) (density * itemMinWidth));
            setMinimumWidth((int) (density * MIN_ITEM_WIDTH_DP));
            setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
        }
        
        // Create an icon item at the given index.
        public SegmentedBarItem(Context context, int iconResourceId, int viewId) {
            super(context);
            
            setOnCheckedChangeListener(SegmentedBar.this);
            setId(viewId);

            iconDrawable = SegmentedBar.this.context.getResources().getDrawable(iconResourceId);
            // Unchecked icons are drawn at half opacity (128), and setChecked switches them to
            // fully opaque.
            iconDrawable.setAlpha(128);
            setButtonDrawable(iconDrawable);
                        
            setText("");
            setTextOn("");
            setTextOff("");                        
            applyDefaultStyle();

            // Force button to not be smaller than minimum width pixel value       
            setMinimumWidth((int) (density * itemMinWidth));
            setMinimumWidth((int) (density * MIN_ITEM_WIDTH_DP));
        }

        // Update text color and icon alpha on selection change.
        @Override
        public void setChecked(boolean isChecked) {
            if(isChecked) {
                setTextColor(SegmentedBar.this.context.getResources().getColor(R.color.S));
            } else {
                setTextColor(SegmentedBar.this.context.getResources().getColor(R.color.T));
            }
            
            if (iconDrawable != null)
                iconDrawable.setAlpha(isChecked ? 0xff : 0x80);
            
            super.setChecked(isChecked);
        }
        
        // A checked item can't be unchecked by toggling.
        @Override
        public void toggle() {
            // Once checked, a tap leaves the item as it is, so one item always stays selected.
            if(!isChecked()) super.toggle();
        }

        // Change look of object to look like left-most segmented bar member.
        public void applyFirstStyle() {
            switch(style) {
                case STYLE_ALT: 
                    setBackgroundResource(R.drawable.fA);
                    break;
                default:
                    setBackgroundResource(R.drawable.fu);
                    
                    // shift text padding
                    setPadding(PADDING_LEFT_SELECTED, PADDING_TOP,
                               PADDING_RIGHT, PADDING_BOTTOM);
            }
        }
        
        // Change look of object to default look.
        public void applyDefaultStyle() {
            switch(style) {
                case STYLE_ALT:
                    setBackgroundResource(R.drawable.fw);
                    break;
            default:
                setBackgroundResource(R.drawable.ft);
            }
        }
        
        // Change look of object to look like right-most segmented bar member.
        public void applyLastStyle() {
          switch(style) {
          case STYLE_ALT:
              setBackgroundResource(R.drawable.fE);
              break;
          default:
              setBackgroundResource(R.drawable.fv);
              
              // shift text padding
              setPadding(PADDING_LEFT, PADDING_TOP,
                         PADDING_RIGHT_SELECTED, PADDING_BOTTOM);
          }
        }
    }

}
