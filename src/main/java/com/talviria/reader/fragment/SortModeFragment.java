/*
 * List fragment that shows display labels taken from its arguments Bundle and reads the parallel
 * value array into mValues. Callers attach the item click handler and a back action after the view
 * is created.
 */
package com.talviria.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.talviria.reader.App;
import com.talviria.reader.R;

public class SortModeFragment extends ListFragment {

    public static final String LIST_VALUE_ITEMS = "bfr.list_value_items";
    public static final String LIST_DISPLAY_ITEMS = "bfr.list_display_items";

    private String[] mLabels = null;
    private String[] mValues = null;

    private Runnable mRunOnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLabels = getArguments().getStringArray(LIST_DISPLAY_ITEMS);
        mValues = getArguments().getStringArray(LIST_VALUE_ITEMS);

        Context ctx2 = inflater.getContext();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx2, R.layout.aO, mLabels);

        // The list layout comes from ListFragment itself; only the rows use R.layout.aO.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setListAdapter(adapter);
        return view;
    }

    /**
     * getListView() works only after onCreateView has returned, so call this once the view exists.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    public void setOnBackAction(Runnable r) {
        mRunOnBack = r;
    }

    /**
     * Posts the back action through App.runOnUiThread with 0; if no action was set, nothing
     * happens.
     */
    public void cancelFragment() {
        if (mRunOnBack != null) {
            App.runOnUiThread(mRunOnBack, 0);
        }
    }
}
