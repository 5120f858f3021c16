/*
 * Drives the contextual action bar for the zoomed image in BookActivity. Creating the mode
 * inflates the menu and shows the rotate item on Honeycomb and later. It also shows or hides the
 * two items that trigger shareImageZoom and addImageZoomToGallery, depending on whether copying is
 * allowed, and preparing the mode repeats that check. Clicks are forwarded to the activity as
 * zoom-scale, rotate, share, gallery and note actions. Ending the mode hides the zoom fragment and
 * clears mImageZoomMode.
 */
package com.talviria.reader;

import android.os.Build;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talviria.reader.data.Document;

final class ImageZoomActionModeCallback implements ActionMode.Callback {
    private final BookActivity activity;
    /**
     * At creation, copy permission is read from this document; onPrepareActionMode reads the
     * library's current document instead.
     */
    private final Document document;

    ImageZoomActionModeCallback(final BookActivity activity, final Document document) {
        this.activity = activity;
        this.document = document;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuItem myMenuItem;
        MenuInflater inflater = activity.getSupportMenuInflater();
        inflater.inflate(R.menu.e, menu);
        // Below Honeycomb, the rotate item keeps whatever visibility the menu resource gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            myMenuItem = menu.findItem(R.id.dJ);
            //rotate item
            if (myMenuItem != null) {
                myMenuItem.setVisible(true);
            }
        }

        // Each item is looked up by id and null-checked, so a menu without one of these items is
        // skipped rather than failing.
        if (!document.canCopy()) {
            //disable copy restricted
            myMenuItem = menu.findItem(R.id.dM);
            if (myMenuItem != null) {
                myMenuItem.setVisible(false);
            }
            myMenuItem = menu.findItem(R.id.dB);
            if (myMenuItem != null) {
                myMenuItem.setVisible(false);
            }
        } else {
            myMenuItem = menu.findItem(R.id.dM);
            if (myMenuItem != null) {
                myMenuItem.setVisible(true);
            }
            myMenuItem = menu.findItem(R.id.dB);
            if (myMenuItem != null) {
                myMenuItem.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Runs again whenever the mode is invalidated, so the copy-dependent items follow the
        // library's current document.
        if (!App.getLibrary().getDocument().canCopy()) {
            //disable copy restricted
            MenuItem myMenuItem = menu.findItem(R.id.dM);
            if (myMenuItem != null) {
                myMenuItem.setVisible(false);
            }
            myMenuItem = menu.findItem(R.id.dB);
            if (myMenuItem != null) {
                myMenuItem.setVisible(false);
            }
        } else {
            MenuItem myMenuItem = menu.findItem(R.id.dM);
            if (myMenuItem != null) {
                myMenuItem.setVisible(true);
            }
            myMenuItem = menu.findItem(R.id.dB);
            if (myMenuItem != null) {
                myMenuItem.setVisible(true);
            }
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every click is reported as handled, including ids that match no case.
        switch (item.getItemId()) {
            case R.id.dR:
                // Three items set fixed zoom scales of 1f, 2f and 4f.
                activity.setImageZoomScale(2f);
                break;
            case R.id.dJ:
                activity.rotateImageZoom();
                break;
            case R.id.dM:
                activity.shareImageZoom();
                break;
            case R.id.dB:
                activity.addImageZoomToGallery();
                break;
            case R.id.dH:
                activity.setImageZoomScale(1f);
                break;
            case R.id.ds:
                activity.addImageZoomNote();
                break;
            case R.id.dA:
                activity.setImageZoomScale(4f);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Hides the zoom fragment, then nulls the activity's mImageZoomMode reference.
        activity.hideImageZoomFragment(true);
        activity.mImageZoomMode = null;
    }
}
