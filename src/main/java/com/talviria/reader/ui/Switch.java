package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.talviria.reader.R;

// Simple toggle switch button for the controls
public class Switch extends ToggleButton {
 
    // ToggleButton helper for creating a switch view
    public Switch(Context context) { this(context, null); }
 
    // ToggleButton helper for creating a switch view
    public Switch(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.buttonStyleToggle); }
 
    // ToggleButton helper for creating a switch view
    public Switch(Context context, AttributeSet attrs, int defStyle) {
        // The default style is buttonStyleToggle, so the toggle behaves as usual and only its
        // background is replaced.
        super(context, attrs, defStyle);
 
        // use the switch graphic as the background
        setBackgroundResource(R.drawable.gI);
    }
}
