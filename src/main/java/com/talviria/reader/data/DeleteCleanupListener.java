package com.talviria.reader.data;

import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.App;
import com.talviria.reader.helper.listeners.DeleteListener;

import java.io.File;

/**
 * Special case DeleteListener to clean up files.
 */
class DeleteCleanupListener extends DeleteListener {

    /**
     * The owning library.
     */
    final Library library;
    /**
     * The main file to clean up.
     */
    final File primaryFile;
    /**
     * The secondary file to clean up.
     */
    final File secondaryFile;
    /**
     * The third file to clean up.
     */
    final File tertiaryFile;
    /**
     * The next listener that should be called.
     */
    final DeleteListener nextListener;

    /**
     * Create a new cleanup listener
     * @param library the owning library
     * @param strictMode flag passed on to the delete listener
     * @param primaryFile the primary file to delete
     * @param secondaryFile the secondary file to delete
     * @param tertiaryFile the tertiary file to delete
     * @param nextListener the next listener to call
     */
    DeleteCleanupListener(final Library library, final boolean strictMode, final File primaryFile,
            final File secondaryFile, final File tertiaryFile,
            final DeleteListener nextListener) {
        super(strictMode);
        this.library = library;
        this.primaryFile = primaryFile;
        this.secondaryFile = secondaryFile;
        this.tertiaryFile = tertiaryFile;
        this.nextListener = nextListener;
    }

    @Override
    public void onContentDeleted(final RMContentRecord rec) {
        // Unregisters itself first so the cleanup runs only once even if further deletions are
        // reported.
        App.getLibrary().removeDeleteListener(this);
        // Each file is checked separately; the delete results are ignored, and all three files
        // must be non-null.
        if (primaryFile.exists()) {
            primaryFile.delete();
        }
        if (secondaryFile.exists()) {
            secondaryFile.delete();
        }
        if (tertiaryFile.exists()) {
            tertiaryFile.delete();
        }
        // Chains to the next listener only after the local files are gone.
        if (nextListener != null) {
            nextListener.onContentDeleted(rec);
        }
    }
}
