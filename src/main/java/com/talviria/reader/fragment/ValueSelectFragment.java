/*
 * Single-choice list of labels taken from the arguments Bundle, with a parallel array of values.
 * mValues and mSelectedItem are package-visible for ValueSelectItemClickListener, which receives
 * this fragment. Callers register an OnValueSelectedListener, a back action that cancelFragment
 * posts and a runnable that onDetach posts.
 */
package com.talviria.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talviria.reader.App;
import com.talviria.reader.R;

public class ValueSelectFragment extends Fragment {

    private static final String TAG = "ValueSelectFragment";
    
    public static final String LIST_VALUE_ITEMS = "bfr.list_value_items";
    public static final String LIST_DISPLAY_ITEMS = "bfr.list_display_items";

    private ListView mListView;
    
    private ArrayAdapter<String> mAdapter;
    
    OnValueSelectedListener mOnValueSelectedListener = null;
    
    private String[] mLabels = null;
    /**
     * Package-private so the item click listener can read the value for a position. It must line
     * up index for index with mLabels.
     */
    String[] mValues = null;    

    private Runnable mRunOnBack;
    private Runnable mRunOnDetach; 
    
    int mSelectedItem;
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aV, container, false);
        
        mListView = (ListView) v.findViewById(R.id.eM);
        
        mLabels = getArguments().getStringArray(LIST_DISPLAY_ITEMS);
        mValues = getArguments().getStringArray(LIST_VALUE_ITEMS);

        Context ctx2 = inflater.getContext();                                                    
        mAdapter = new ArrayAdapter<String>(ctx2, R.layout.aS, mLabels);
        mListView.setAdapter(mAdapter);

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
        mListView.setOnItemClickListener(new ValueSelectItemClickListener(this));
        return v;
    }
    
    public void runOnDetach(Runnable r) {
    	mRunOnDetach = r;
    }
    
    @Override
    public void onDetach() {
    	// The detach runnable is posted through App.runOnUiThread with 1, not the 0 used for the
    	// back action, and this happens before the superclass detach runs.
    	if (mRunOnDetach != null) {
    		App.runOnUiThread(mRunOnDetach, 1);
    	}
    	super.onDetach();
    }
    
    public void setOnBackAction(Runnable r) {
        mRunOnBack = r;
    }
    
    public void cancelFragment() {
        if (mRunOnBack != null) {
           App.runOnUiThread(mRunOnBack, 0);
        }
    }
    
    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        mOnValueSelectedListener = listener;
    }
    
    /**
     * Receives the chosen position together with its value string.
     */
    public static interface OnValueSelectedListener {
        void onValueSelected(int position, String value);
    }
}
