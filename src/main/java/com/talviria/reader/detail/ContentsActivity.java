package com.talviria.reader.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talviria.reader.App;
import com.talviria.reader.LibraryActivity;
import com.talviria.reader.R;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.TOCItem;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMTOCItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of contents of the open book, in reading order with nested entries indented. Choosing an
 * entry moves the book there and returns to where the screen was opened from: the book
 * ("book_detail_origin" 1) or the library (0).
 */
public class ContentsActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ContentsActivity";
    private static final String INDENT = "    ";

    private final List<TOCItem> mItems = new ArrayList<TOCItem>();
    private Document mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contents);

        mDocument = App.getLibrary().getDocument();
        // Only a ready document with a host has a table to read; otherwise the list stays empty
        // and the empty-state view is shown.
        if (mDocument != null && mDocument.getHost() != null && mDocument.getState() == Document.STATE_READY) {
            addEntries(mDocument.getHost().getTableOfContents(), 0);
        }
        Log.debug(TAG, "onCreate " + mItems.size() + " entries");

        List<String> titles = new ArrayList<String>();
        for (TOCItem item : mItems) {
            titles.add(item.title);
        }
        ListView list = (ListView) findViewById(R.id.contents_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        if (mItems.isEmpty()) {
            list.setVisibility(View.GONE);
            findViewById(R.id.contents_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the children of the node depth first; entries without a location are left out but
     * their children are kept.
     */
    private void addEntries(RMTOCItem node, int depth) {
        // The node passed in is never listed itself, only its descendants. A null node or a leaf
        // ends the recursion.
        if (node == null || node.getChildCount() <= 0) {
            return;
        }
        RMTOCItem[] children = node.getChildren();
        if (children == null) {
            return;
        }
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            indent.append(INDENT);
        }
        for (RMTOCItem child : children) {
            RMLocation location = child.getLocation();
            if (location != null) {
                // The indent is part of the stored title, so the list shows titles as they are.
                // For example, depth 2 gives eight spaces before the title.
                mItems.add(new TOCItem(indent + child.getTitle(), location.getBookmark(), location.getPagePosition()));
            }
            // This recurses even when the entry itself was skipped, so children of an entry with
            // no location still appear, one level deeper.
            addEntries(child, depth + 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from mItems in the same order, so the list position indexes mItems
        // directly.
        TOCItem item = mItems.get(position);
        RMDocumentHost host = mDocument.getHost();
        // The bookmark is resolved again on click. If it gives no location, the book stays where
        // it was but the screen still closes.
        RMLocation location = host.getLocationFromBookmark(item.bookmark);
        if (location != null) {
            host.navigateToLocation(location);
        }
        returnToOrigin();
    }

    @Override
    public void onBackPressed() {
        // Back goes the same way as choosing an entry, so opened from the library it starts the
        // library again rather than just finishing.
        returnToOrigin();
    }

    private void returnToOrigin() {
        // From the book, the book screen is still below this one; from the library it is not.
        if (Prefs.getInt2(Prefs.KEY_BOOK_DETAIL_ORIGIN) != Prefs.DETAIL_ORIGIN_1) {
            startActivity(new Intent(this, LibraryActivity.class));
        }
        finish();
    }
}
