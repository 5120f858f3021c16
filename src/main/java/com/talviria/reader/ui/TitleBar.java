package com.talviria.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviria.reader.R;

/**
 * TitleBar
 */
public class TitleBar extends LinearLayout {

    /**
     * TitleBar
     * 
     * @param context context
     */
    public TitleBar(Context context) {
        super(context);
    }

    /**
     * TitleBar
     * 
     * @param context context
     * @param attrs attrs
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setLeftButtonVisible
     * 
     * @param visible boolean
     */
    public void setLeftButtonVisible(boolean visible) {
        // GONE frees the space, so the remaining children can take it.
        getLeftButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * setCenterButtonVisible
     * 
     * @param visible boolean
     */
    public void setCenterButtonVisible(boolean visible) {
        getCenterButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * setRightButtonVisible
     * 
     * @param visible boolean
     */
    public void setRightButtonVisible(boolean visible) {
        getRightButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * setLeftButtonEnabled
     * 
     * @param enabled boolean
     */
    public void setLeftButtonEnabled(boolean enabled) {
        getLeftButton().setEnabled(enabled);
    }

    /**
     * setCenterButtonEnabled
     * 
     * @param enabled boolean
     */
    public void setCenterButtonEnabled(boolean enabled) {
        getCenterButton().setEnabled(enabled);
    }

    /**
     * setRightButtonEnabled
     * 
     * @param enabled boolean
     */
    public void setRightButtonEnabled(boolean enabled) {
        getRightButton().setEnabled(enabled);
    }

    /**
     * setLeftButtonText
     * 
     * @param text text
     */
    public void setLeftButtonText(String text) {
        getLeftButton().setText(text);
    }

    /**
     * setCenterButtonText
     * 
     * @param text text
     */
    public void setCenterButtonText(String text) {
        getCenterButton().setText(text);
    }

    /**
     * setRightButtonText
     * 
     * @param text text
     */
    public void setRightButtonText(String text) {
        getRightButton().setText(text);
    }

    /**
     * setTitleText
     * 
     * @param text text
     */
    public void setTitleText(String text) {
        getTitleView().setText(text);
    }

    /**
     * setLeftButtonClickListener
     * 
     * @param listener listener
     */
    public void setLeftButtonClickListener(OnClickListener listener) {
        getLeftButton().setOnClickListener(listener);
    }

    /**
     * setCenterButtonClickListener
     * 
     * @param listener listener
     */
    public void setCenterButtonClickListener(OnClickListener listener) {
        getCenterButton().setOnClickListener(listener);
    }

    /**
     * setRightButtonClickListener
     * 
     * @param listener listener
     */
    public void setRightButtonClickListener(OnClickListener listener) {
        getRightButton().setOnClickListener(listener);
    }

    /**
     * setBackgroundAlpha
     * 
     * @param alpha expressed between 0 and 255.
     */
    public void setBackgroundAlpha(int alpha) {
        // Throws if no background is set on this bar.
        getBackground().setAlpha(alpha);
    }

    /**
     * getLeftButton
     * 
     * @return Button
     */
    private Button getLeftButton() {
        // Each getter looks up the child by id on every call. It returns null, and the setters
        // throw, when the inflated layout lacks that id.
        return (Button) findViewById(R.id.cV);
    }

    /**
     * getCenterButton
     * 
     * @return Button
     */
    private Button getCenterButton() {
        return (Button) findViewById(R.id.am);
    }

    /**
     * getRightButton
     * 
     * @return Button
     */
    private Button getRightButton() {
        return (Button) findViewById(R.id.ev);
    }

    /**
     * getTitleView
     * 
     * @return TextView
     */
    private TextView getTitleView() {
        return (TextView) findViewById(R.id.fi);
    }

}
