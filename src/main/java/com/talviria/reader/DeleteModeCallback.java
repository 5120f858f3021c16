package com.talviria.reader;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Contextual "delete books" mode of the library, started by toggleEditMode(true). While it is
 * shown a tapped book asks for deletion (LibraryActivity.deleteBook); closing the mode leaves
 * edit mode.
 */
final class DeleteModeCallback implements ActionMode.Callback {
    private final LibraryActivity activity;

    DeleteModeCallback(final LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(activity.getString(R.string.cW));
        return true;
    }

    /**
     * Returning false means the menu is never changed after creation.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The mode adds no menu items of its own, so no click is handled here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // However the mode closes, edit mode is left with it.
        activity.toggleEditMode(false);
    }
}
