/*
 * Runs the library screen: it loads the book list from App.getLibrary(), shows it as a cover grid
 * or a title list, and stores the chosen view and sort in Prefs under "lib_view" and "lib_sort".
 * onResume reloads the data, reapplies view and sort, and attaches the library change and load
 * listeners. onPause, onStop and onDestroy detach those listeners again. reloadFromLibrary must
 * run before sort, because sort notifies the two adapters it creates. On creation a version check
 * may copy a bundled manual into the imports folder; onPostResume then scans storage when the list
 * is empty or that upgrade ran.
 */
package com.talviria.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.data.Settings;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.ValueSelectFragment;
import com.talviria.reader.helper.AssetFileInfo;
import com.talviria.reader.helper.BackgroundSwitcher;
import com.talviria.reader.helper.FileTools;
import com.talviria.reader.helper.InitializeHelper;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.listeners.ChangeListener;
import com.talviria.reader.helper.listeners.LoadListener;
import com.talviria.reader.libraryactivity.BookListAdapter;
import com.talviria.reader.libraryactivity.ImageAdapter;
import com.talviria.reader.sdimport.ImportCompleteListener;
import com.talviria.reader.sdimport.SdCardImporter;
import com.talviria.reader.ui.MainTabBar;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** This class displays the library screen. */
public class LibraryActivity extends SherlockFragmentAlertActivity
    implements ProgressSpinnerDisplay, ImportCompleteListener
{
    /**
     * Intent extra key checked only in processIntentExtras: when a new intent carries it, an SD
     * card import starts, and the extra is removed afterwards.
     */
    public static final String KEY_IMPORT_SD = "import_from_sd";
    private View topLevelView;
    /** Main source of data driving this activity. */
    Vector < Book >              mData            = new Vector < Book > ();
    
    /** Flag for edit mode */
    boolean                      mEditMode        = false;
    
    /** Listener for database changes. */
    private ChangeListener       mContentChangeListener     = new LibraryChangeListener( this, false );
    
    /** Adapter providing the list view of the books. */
    BookListAdapter              mListAdapter;
    
    /** Adapter providing the cover grid of the books. */
    ImageAdapter                 mGridAdapter;
    
    /** Context of this activity. */
    private Context              mContext;
    
    /** Application settings wrapper. */
    private Settings             mSettings;
    
    /** Cover view layout. */
    private GridView             mGrid;
    
    /** Title list view. */
    private ListView             mList;
    
    /** The text indicating that no books are in Library */
    TextView                     mEmptyListIndicator;
    
    boolean                      mDoCloudLoginNow           = false;
    
    /** Listener receiving updates about asynchronous database loading */
    private LoadListener         loadListener               = new LibraryLoadListener( this );
    
    /**
     * Log tag passed to every Log and Dump call here and to InitializeHelper.initialize.
     */
    private static final String  TAG                        = "BFR.LibraryActivity";
    
    /**
     * Dialog id understood by setProgressDialogVisibility; any other id is ignored there.
     */
    private static final int     PROGRESS_LOAD_BOOKS        = 1;

    
    /**
     * Item id given to the menu entry added by code in onCreateOptionsMenu; onOptionsItemSelected
     * matches it to open FileShareActivity.
     */
    private static final int     TRANSFER_MENU_ITEM         = 0;

    private static final int     LOAD_FILES_ITEM            = 1;
    
    /**
     * The four sort mode strings are compared case-insensitively in sort, which stores them in
     * "lib_sort" as 0 (RECENT), 1 (TITLE), 2 (AUTHOR) and 3 (EXPIRATION); restoreSort and both
     * menu callbacks use the same numbers.
     */
    private static final String  SORT_RECENT                = "RECENT";
    
    private static final String  SORT_TITLE                 = "TITLE";
    
    private static final String  SORT_AUTHOR                = "AUTHOR";
    
    private static final String  SORT_EXPIRATION            = "EXPIRATION";
    
    /**
     * Set by doBookUpgrades when the installed version differs from the last completed one and a
     * bundled manual was found; while true, every onPostResume starts a storage scan.
     */
    private boolean              mUpgradeManuals            = false;
    
    /**
     * Comparators used by sort, one per mode; each is built with this activity as its argument.
     */
    private Comparator < Book >  mDateComp                  = new BookDateComparator( this );
    
    private Comparator < Book >  mTitleComp                 = new TitleComparator( this );
    
    private Comparator < Book >  mAuthorComp                = new AuthorComparator( this );
    
    private Comparator < Book >  mExpirationComp            = new DateComparator( this );

    
    private Button               mSortSwitcher;
    
    private CompoundButton       mCoverOption;
    
    private String[]             mSortLabels;
    
    private String[]             mSortValues;
    
    /**
     * Shows or hides the blocking progress dialog for the given id; ids other than
     * PROGRESS_LOAD_BOOKS do nothing. The dialog's title comes from a string resource and its
     * message is empty.
     */
    private void setProgressDialogVisibility( final int id, final boolean visible )
    {
        switch ( id )
        {
            case PROGRESS_LOAD_BOOKS:
                if ( visible )
                {
                    showProgressDialog( mContext.getString( R.string.fB ), "", true, false );
                }
                else
                {
                    hideProgressDialog();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onResumeFragments()
    {
        // Removes any leftover fragment tagged "progress" before fragments resume.
        // commitAllowingStateLoss lets the commit go through even if instance state was already
        // saved, where a plain commit would throw.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // shutdown import spinner
        Fragment iSpinner = fm.findFragmentByTag( "progress" );
        if ( iSpinner != null )
        {
            ft.remove( iSpinner );
        }
        
        ft.commitAllowingStateLoss();
        // The removal is queued before super.onResumeFragments, so the transaction runs as
        // fragments come back.
        super.onResumeFragments();
    }
    
    /** Asks the user to confirm the deletion of a book.
     * 
     * @param aBook
     *            book to be deleted. */
    final void deleteBook( final Book aBook )
    {
        // The listener performs the delete only if the user confirms. The second button gets a
        // null listener, so choosing it only closes the message.
        final DeleteBookClickListener deleteListener = new DeleteBookClickListener( this, aBook );
        try
        {
            // Any exception from building or showing the message is printed and swallowed, so the
            // book is simply not deleted.
            showFragmentMessage( getString( R.string.cW ), getString( R.string.cV ), getString( R.string.cU ),
                    deleteListener, getString( R.string.bR ), null, false );
            
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
        
    }
    
    /** @return the list of data books */
    public Vector < Book > getData()
    {
        // Returns the live vector, not a copy; sort reorders it in place, and reloadFromLibrary
        // replaces it.
        return mData;
    }
    
    /** @return the grid view of the covers */
    public GridView getGrid()
    {
        return mGrid;
    }
    
    /** @return the edit mode on/off state */
    public boolean isEditMode()
    {
        return mEditMode;
    }
    
    /** Generic Android method. Called when the app is first initialized. */
    @Override
    public void onCreate( final Bundle aSavedInstance )
    {
        // In case we don't have an external storage device, present error.
        final String extState = Environment.getExternalStorageState();
        // Without mounted external storage an error screen is started in a new task and this
        // activity finishes. finish() does not stop this method, so super.onCreate below still
        // runs, as the framework requires.
        if ( !extState.equals( Environment.MEDIA_MOUNTED ) )
        {
            final Intent errIntent = new Intent(this, ErrorActivity.class);
            errIntent.putExtra( "key_err_msg", getString( R.string.er ) );
            errIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity( errIntent );
            finish();
        }
        try
        {
            super.onCreate( aSavedInstance );
            // This lookup runs before setContentView, so it may return null; onWindowFocusChanged
            // looks the view up again in that case.
            topLevelView = findViewById( R.id.cX );
            mContext = this;
            mSettings = new Settings();
            Log.debug( TAG, "onCreate" );
            // Cache the current activity
            App.setCurrentActivity( this );
            
            // Library-wide initialization must happen before the layout is set and before
            // doBookUpgrades reads App.getLibrary().
            InitializeHelper.initialize( TAG, this, getApplicationContext(), App.loadString( R.string.ir ) );
            
            // Apply content
            setContentView( R.layout.aH );
            BackgroundSwitcher.applyBackground( getString( R.string.fY ), getString( R.string.fW ),
                    getString( R.string.fX ), getOrientation(), this );
            
            // Get instances of the Cover and List view
            mGrid = (GridView) findViewById( R.id.bq );
            // Set the grid column number
            final int orientation = getOrientation();
            // Three cover columns in portrait and four otherwise; onConfigurationChanged applies
            // the same rule when the device rotates.
            final int columns = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
            mGrid.setNumColumns( columns );
            
            // Clean up former grid adapter
            if ( mGridAdapter != null )
            {
                // An adapter left from an earlier use is detached so it stops receiving updates
                // before a new one is created.
                mGridAdapter.detach();
            }
            
            // Configure the grid
            mGrid.setClickable( true );
            // Grid and list taps go to separate listener classes built with this activity; they
            // look books up through its accessors.
            mGrid.setOnItemClickListener( new BookItemClickListener(this) );
            
            // Get a reference to the view of list mode
            mList = (ListView) findViewById( android.R.id.list );
            mEmptyListIndicator = (TextView) findViewById( R.id.bI );
            // Two parallel string arrays for sort labels and sort values, loaded once here.
            mSortLabels = getResources().getStringArray( R.array.e );
            mSortValues = getResources().getStringArray( R.array.f );
            
            // Configure the list
            mList.setOnItemClickListener( new ListItemClickListener(this) );
            
            // The app is booting the first time
            if ( !Prefs.contains2( "lib_view" ) )
            {
                // First launch only: the presence of "lib_view" marks an initialized install, so
                // cover mode and sort 0 (RECENT) are written once and user choices are kept
                // afterwards.
                Prefs.setString( "lib_view", Prefs.ListDisplayMode.COVER.name() );
                Prefs.setInt( "lib_sort", 0 );
            }
            
        }
        catch ( final Exception e )
        {
            // A failure anywhere in setup is only logged, so later code must cope with null fields
            // such as mContext and mSettings.
            Log.errorWithException( TAG, "[onCreate] We crashed during onCreate... ", e );
        }
        // Runs outside the try, so the manual version check happens even when setup failed part
        // way.
        doBookUpgrades();
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        try
        {
            final MenuInflater inflater = getSupportMenuInflater();
            // Inflates the menu resource, then adds the transfer entry in code with id
            // TRANSFER_MENU_ITEM and no group or order.
            inflater.inflate( R.menu.f, menu );
            menu.add( Menu.NONE, TRANSFER_MENU_ITEM, Menu.NONE, R.string.menu_transfer );
            // Sets each item's visibility and check state from the visible layout and the stored
            // sort index; onPrepareOptionsMenu repeats the same rules on every refresh.
            for ( int i = 0; i < menu.size(); i++ )
            {
                final com.actionbarsherlock.view.MenuItem item = menu.getItem( i );
                
                switch ( item.getItemId() )
                {
                    case R.id.dE:
                    {
                        // The entry for the mode already on screen is hidden, so only the other
                        // mode can be chosen; example: in cover mode dE is hidden and dF stays
                        // visible.
                        if ( getDisplayMode().equals( Prefs.ListDisplayMode.COVER ) )
                        {
                            item.setVisible( false );
                        }
                        else
                        {
                            item.setChecked( true );
                        }
                        break;
                    }
                    case R.id.dF:
                    {
                        if ( getDisplayMode().equals( Prefs.ListDisplayMode.LIST ) )
                        {
                            item.setVisible( false );
                        }
                        else
                        {
                            item.setChecked( true );
                        }
                        break;
                    }
                    case R.id.dP:
                    {
                        // Each sort entry is checked only when "lib_sort" holds its index: dP 0,
                        // dQ 1, dN 2, dO 3.
                        if ( Prefs.getInt2( "lib_sort" ) == 0 )
                        {
                            item.setChecked( true );
                        }
                        else
                        {
                            item.setChecked( false );
                        }
                        break;
                    }
                    case R.id.dQ:
                    {
                        if ( Prefs.getInt2( "lib_sort" ) == 1 )
                        {
                            item.setChecked( true );
                        }
                        else
                        {
                            item.setChecked( false );
                        }
                        
                        break;
                    }
                    case R.id.dN:
                    {
                        if ( Prefs.getInt2( "lib_sort" ) == 2 )
                        {
                            item.setChecked( true );
                        }
                        else
                        {
                            item.setChecked( false );
                        }
                        
                        break;
                    }
                    case R.id.dO:
                    {
                        if ( Prefs.getInt2( "lib_sort" ) == 3 )
                        {
                            item.setChecked( true );
                        }
                        else
                        {
                            item.setChecked( false );
                        }
                        
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        catch ( final Resources.NotFoundException e )
        {
            e.printStackTrace();
        }
        // Returning true shows the menu even when the inflate threw Resources.NotFoundException
        // and was only printed.
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // Called again after every supportInvalidateOptionsMenu, which
        // switchViews(ListDisplayMode) triggers, so hidden and checked states follow the current
        // mode. Example: with "lib_sort" = 2 only dN is checked.
        for ( int i = 0; i < menu.size(); i++ )
        {
            final com.actionbarsherlock.view.MenuItem item = menu.getItem( i );
            
            switch ( item.getItemId() )
            {
                case R.id.dE:
                {
                    if ( getDisplayMode().equals( Prefs.ListDisplayMode.COVER ) )
                    {
                        item.setVisible( false );
                    }
                    else
                    {
                        item.setChecked( true );
                    }
                    break;
                }
                case R.id.dF:
                {
                    if ( getDisplayMode().equals( Prefs.ListDisplayMode.LIST ) )
                    {
                        item.setVisible( false );
                    }
                    else
                    {
                        item.setChecked( true );
                    }
                    break;
                }
                case R.id.dP:
                {
                    if ( Prefs.getInt2( "lib_sort" ) == 0 )
                    {
                        item.setChecked( true );
                    }
                    else
                    {
                        item.setChecked( false );
                    }
                    break;
                }
                case R.id.dQ:
                {
                    if ( Prefs.getInt2( "lib_sort" ) == 1 )
                    {
                        item.setChecked( true );
                    }
                    else
                    {
                        item.setChecked( false );
                    }
                    
                    break;
                }
                case R.id.dN:
                {
                    if ( Prefs.getInt2( "lib_sort" ) == 2 )
                    {
                        item.setChecked( true );
                    }
                    else
                    {
                        item.setChecked( false );
                    }
                    
                    break;
                }
                case R.id.dO:
                {
                    if ( Prefs.getInt2( "lib_sort" ) == 3 )
                    {
                        item.setChecked( true );
                    }
                    else
                    {
                        item.setChecked( false );
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected( com.actionbarsherlock.view.MenuItem item )
    {
        try
        {
            switch ( item.getItemId() )
            {
                case R.id.dE:
                {
                    // switchViews also invalidates the menu, so dE is hidden right after this
                    // selection and dF shows again.
                    switchViews( Prefs.ListDisplayMode.COVER );
                    item.setChecked( true );
                    
                    break;
                }
                case R.id.dF:
                {
                    switchViews( Prefs.ListDisplayMode.LIST );
                    item.setChecked( true );
                }
                    break;
                case R.id.dP:
                {
                    // sort stores the new index in "lib_sort", and onPrepareOptionsMenu later
                    // reads it back to set the check marks.
                    sort( SORT_RECENT );
                    item.setChecked( true );
                }
                    break;
                case R.id.dQ:
                {
                    sort( SORT_TITLE );
                    item.setChecked( true );
                }
                    break;
                case R.id.dN:
                {
                    sort( SORT_AUTHOR );
                    item.setChecked( true );
                }
                    break;
                case R.id.dO:
                {
                    sort( SORT_EXPIRATION );
                    item.setChecked( true );
                }
                    break;
                case R.id.dz:
                    // Enters edit mode and starts the delete action mode through toggleEditMode.
                    toggleEditMode( true );
                    break;
                case TRANSFER_MENU_ITEM:
                    // Selected through the item added in onCreateOptionsMenu; opens the file
                    // sharing screen.
                    startActivity( new Intent( this, com.talviria.reader.transfer.FileShareActivity.class ) );
                    break;
                case R.id.dC:
                {
                    // The progress dialog is shown before the import starts; the import handler is
                    // expected to reach onImportComplete, which hides it again.
                    setProgressDialogVisibility( PROGRESS_LOAD_BOOKS, true );
                    SdCardImporter importer = new SdCardImporter(this, this);
                    importer.startImport( new LibrarySdImportHandler(this, importer) );
                    
                }
                // Reached by fall-through from dC as well; it only breaks.
                default:
                    break;
            }
        }
        catch ( final Exception e )
        {
            // If any handler throws, the exception is printed and the load dialog is hidden, so a
            // failed import start does not leave it on screen.
            e.printStackTrace();
            try
            {
                setProgressDialogVisibility( PROGRESS_LOAD_BOOKS, false );
            }
            catch ( final Exception e1 )
            {
                Log.error( TAG, "Failed to close the progress dialog!!" );
                e1.printStackTrace();
            }
        }
        // Always reports the item as handled, whatever its id.
        return true;
    }
    
    /** Unregisters the listeners and saves the display mode when the activity
     * is backgrounded. */
    @Override
    public void onPause()
    {
        super.onPause();
        // Listeners stay attached only between onResume and onPause, so library events during the
        // pause do not touch this activity's views.
        App.getLibrary().removeChangeListener( mContentChangeListener );
        App.getLibrary().removeLoadListener( loadListener );
        // Hides the floating fragment list before the activity leaves the foreground.
        hideFloatingFragmentList();
        // Save last Display State
        Prefs.setString( "lib_view", getDisplayMode().name() );
        
    }
    
    @Override
    public void onStop()
    {
        // Unregister the listener
        App.getLibrary().removeChangeListener( mContentChangeListener );
        // Removed here again as on onPause; onResume adds them back.
        App.getLibrary().removeLoadListener( loadListener );
        super.onStop();
    }
    
    /** Clean up. */
    @Override
    public void onDestroy()
    {
        // Unregister application data change listener.
        App.getLibrary().removeChangeListener( mContentChangeListener );
        App.getLibrary().removeLoadListener( loadListener );
        // Removes all listeners.
        if ( mGridAdapter != null )
        {
            // Detaching stops the grid adapter's updates; mData is then nulled, which onPostResume
            // treats like an empty library.
            mGridAdapter.detach();
        }
        mData = null;
        super.onDestroy();
    }
    
    /** Generic Android method. Called when all other life cycle events were
     * handled and we are ready to take user input. */
    @Override
    public void onPostResume()
    {
        // Runs after onResume, which has already reloaded mData, so the size check below sees the
        // current library.
        super.onPostResume();
        
        // If the library is empty or the manuals must be upgraded...
        if ( mData == null || mData.size() == 0 || mUpgradeManuals )
        {
            // Display the progress dialog.
            setProgressDialogVisibility( PROGRESS_LOAD_BOOKS, true );
            
            // A scan runs when no books were loaded or when doBookUpgrades copied a new manual;
            // the application context is used for the importer here.
            final SdCardImporter importer = new SdCardImporter(getApplicationContext(), this);
            LibrarySdImportRetryHandler handler = new LibrarySdImportRetryHandler(this, importer);
            try
            {
                // The handler may retry; if the call throws, onImportComplete(false) still reloads
                // the list and hides the dialog that was just shown.
                importer.scanAndImport( true, 1, handler );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                onImportComplete( false );
            }
        }
    }
    
    /** Generic Android method. Called when the activity has been brought back
     * or started by the user. */
    @Override
    public void onResume()
    {
        try
        {
            // Default button text for the sign-in dialog; only the sync-allowed branches below
            // replace it.
            int button = R.string.Q;
            final String showDialog = Prefs.getString2( "application_has_asked_to_authenticate" );
            // The first branch runs once the user was asked before or at least one device
            // activation exists. Otherwise the sign-in dialog is shown once and the flag is
            // stored, so the next resume takes the first branch.
            if ( ( ( showDialog != null ) && ( showDialog.equalsIgnoreCase( "true" ) ) )
                    || RMUtils.getActivationCount() >= 1 )
            {
                final String licenseAllowsCloudSync = getString( R.string.jQ );
                // Cloud handling only applies when the string resource jQ reads "TRUE" in any
                // letter case.
                if ( ( licenseAllowsCloudSync != null ) && ( licenseAllowsCloudSync.equalsIgnoreCase( "TRUE" ) ) )
                {
                    final String hasSyncEntitlement = getString( R.string.bA );
                    final String cloudAskToActivate = Prefs.getString2( "applicaton_has_asked_to_activate_cloud" );
                    // With the sync entitlement and no cloud login, cloud authentication starts
                    // only when activations exist; otherwise, if cloud activation was never asked
                    // and no login exists, the cloud login fragment may appear.
                    if ( ( hasSyncEntitlement != null ) && ( hasSyncEntitlement.equalsIgnoreCase( "true" ) )
                            && !RentedexCloudTools.hasCloudLogin() )
                    {
                        if ( RMUtils.getActivationCount() > 0 )
                        {
                            RentedexCloudTools.authenticateWithCloud( this, false, mAuthResponse, true );
                        }
                    }
                    else if ( ( cloudAskToActivate == null || !cloudAskToActivate.equalsIgnoreCase( "true" ) )
                            && !RentedexCloudTools.hasCloudLogin() )
                    {
                        final LibraryAuthResponse unauthCloudSignIn = new LibraryAuthResponse(this);
                        final String showCloudLogin = getString( R.string.hF );
                        // The cloud login fragment is shown only when resource hF reads "true".
                        if ( ( showCloudLogin != null ) && ( showCloudLogin.equalsIgnoreCase( "true" ) ) )
                        {
                            showCloudLoginFragment( unauthCloudSignIn, false, false );
                        }
                    }
                }
            }
            else
            {
                // Display auth dialog if user was never prompted and no
                // device is activated
                final String drm = getString( R.string.az );
                final String isLibrarySyncAllowed = getString( R.string.jQ );
                int dialogTitle;
                int description;
                
                // Four dialog variants: a non-empty drm string picks one pair of texts, an empty
                // one the other, and within each pair the sync flag decides; only the sync
                // variants change the button text.
                if ( ( drm != null ) && ( drm.length() > 0 ) )
                {
                    if ( ( isLibrarySyncAllowed != null ) && ( isLibrarySyncAllowed.equalsIgnoreCase( "true" ) ) )
                    {
                        dialogTitle = R.string.ko;
                        description = R.string.km;
                        button = R.string.kk;
                    }
                    else
                    {
                        dialogTitle = R.string.kn;
                        description = R.string.kl;
                    }
                }
                else
                {
                    if ( ( isLibrarySyncAllowed != null ) && ( isLibrarySyncAllowed.equalsIgnoreCase( "true" ) ) )
                    {
                        dialogTitle = R.string.V;
                        description = R.string.T;
                        button = R.string.R;
                    }
                    else
                    {
                        dialogTitle = R.string.U;
                        description = R.string.S;
                    }
                }
                // The stored flag is set right after the dialog is shown, so it is not shown again
                // even if the user dismisses it.
                showSingleSigninFragment( dialogTitle, description, button, mAuthResponse, false, true );
                
                Prefs.setString( "application_has_asked_to_authenticate", "true" );
                if ( ( isLibrarySyncAllowed != null ) && ( isLibrarySyncAllowed.equalsIgnoreCase( "TRUE" ) ) )
                {
                    // The key is read and written with this exact spelling in onResume and
                    // onAuthorizationRequired; all uses must match.
                    Prefs.setString( "applicaton_has_asked_to_activate_cloud", "true" );
                }
            }
            
            // super.onResume runs after the authentication checks, so any dialog is requested
            // before the activity fully resumes.
            super.onResume();
            
            // Cache the current activity
            App.setCurrentActivity( this );
            // Records this screen as the last one opened, so other code reading this key can
            // return here.
            Prefs.setString( "application_last_open_activity", LibraryActivity.class.getName() );
            Log.debug( TAG, "onResume" );
            
            // Dump diagnostic information
            Dump.dumpContext( TAG, getApplicationContext(), this );
            Dump.dumpMemoryInfoByPid( TAG, getApplicationContext(), this );
            // Set the tab style for this activity
            final MainTabBar mainTabs = (MainTabBar) findViewById( R.id.dl );
            // Tab 0 is marked as the current tab.
            mainTabs.checkTab( 0 );
            
            // Restore edit mode to default.
            mEditMode = false;
            
            // Re-load the data.
            reloadFromLibrary();
            
            // Switch view mode as needed
            final String listStyleValue = Prefs.getString2( "lib_view" );
            // A missing "lib_view" falls back to cover mode. A stored value that is no enum name
            // makes valueOf throw, and the outer catch then skips the sort restore and listener
            // registration below.
            if ( listStyleValue == null )
            {
                switchViews( Prefs.ListDisplayMode.COVER );
            }
            else
            {
                switchViews( Prefs.ListDisplayMode.valueOf( listStyleValue ) );
            }
            
            // Switch sort as needed
            restoreSort();
            
            // Listen to database changes and update the display accordingly.
            App.getLibrary().addChangeListener( mContentChangeListener );
            
            // Listen to asynch database loading
            App.getLibrary().addLoadListener( loadListener );
            
            // Logs activation state after listeners are attached; any exception above is printed
            // and leaves the screen partly set up.
            Dump.dumpActivationState( TAG );
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onNewIntent( Intent intent )
    {
        // Extras are handled before the superclass sees the intent.
        processIntentExtras( intent );
        super.onNewIntent( intent );
    }
    
    private void processIntentExtras( Intent intent )
    {
        if ( intent.hasExtra( KEY_IMPORT_SD ) )
        {
            // Shows the load dialog, then starts an import whose handler scans storage. Removing
            // the extra stops the same intent object from starting a second import.
            setProgressDialogVisibility( PROGRESS_LOAD_BOOKS, true );
            SdCardImporter importer = new SdCardImporter(mContext, this);
            importer.startImport( new LibrarySdImportScanHandler(this, importer) );
            intent.removeExtra( KEY_IMPORT_SD );
            Prefs.setString( "application_last_open_activity", LibraryActivity.class.getName() );
        }
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        
        // On rotation the background is chosen again for the new orientation and the grid switches
        // between 3 and 4 columns.
        final String imageBackground = getString( R.string.fY );
        final String portraitImageKey = getString( R.string.fW );
        final String landscapeImageKey = getString( R.string.fX );
        
        final int orientation = getOrientation();
        BackgroundSwitcher.applyBackground( imageBackground, portraitImageKey, landscapeImageKey, orientation, this );
        final int columns = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
        mGrid.setNumColumns( columns );
        // New adapters are built first, and restoreSort then re-sorts with them in place.
        reloadFromLibrary();
        restoreSort();
    }
    
    /** Will be invoked multiple times during this activity life cycle. */
    @Override
    public void onWindowFocusChanged( final boolean aHasFocus )
    {
        // Retries the lookup that may have failed in onCreate before the content view existed.
        if ( topLevelView == null )
        {
            topLevelView = findViewById( R.id.cX );
        }
        final int h = topLevelView.getHeight();
        final int w = topLevelView.getWidth();
        Log.debug( TAG, "onWindowFocusChanged hasFocus / H x W = " + aHasFocus + " / " + h + " x " + w );
        
        // The measured height goes to App.setOrientation and the width to App.setDensity, as these
        // calls stand; the method runs on every focus change, so the values follow the latest
        // layout.
        App.setOrientation( h );
        App.setDensity( w );
        Dump.dumpMemoryStats( TAG );
    }
    
    /** Launches a given book for viewing. Displays the reader activity.
     * 
     * @param aBook */
    final void openBook( final Book aBook )
    {
        Log.debug( TAG, "openBook" );
        // A null book is ignored after the debug log.
        if ( aBook != null )
        {
            try
            {
                Log.info( TAG, "openBook " + aBook.getId() + " " + aBook.getTitle() );
                // Make the book being adopted by the application
                App.getLibrary().setCurrentBook( aBook );
                // Display the reader activity
                final Intent intent = new Intent( this, BookActivity.class );
                // The book is set as current in the library first, because the reader opens
                // without the book in the intent; the extra is only a reload flag.
                intent.putExtra( "bfr.key_do_reload", true );
                startActivity( intent );
            }
            catch ( final Exception e )
            {
                e.printStackTrace();
            }
        }
    }
    
    /** Loads a list of books from the local storage and updates the UI. */
    final int reloadFromLibrary()
    {
        // Stays 0 when anything below throws, even if books were already loaded; example: five
        // books loaded and an adapter constructor throws, so the result is 0.
        int size = 0;
        Log.debug( TAG, "reloadFromLibrary" );
        
        try
        {
            mData = App.getLibrary().getBooks();
            Log.debug( TAG, "reloadFromLibrary mData.size()= " + mData.size() );
            // The "no books" text is shown exactly when the loaded list is empty.
            if ( mData.size() == 0 )
            {
                mEmptyListIndicator.setVisibility( View.VISIBLE );
            }
            else
            {
                mEmptyListIndicator.setVisibility( View.GONE );
            }
            
            scanForUninitializedBooks( mData );
            
            // Refresh the list
            mListAdapter = new BookListAdapter( this, R.layout.K, R.id.fi, mData );
            // The list adapter wraps mData directly, so sort's in-place reordering shows up once
            // the adapter is invalidated.
            mList.setAdapter( mListAdapter );
            
            // Refresh the grid
            if ( mGridAdapter != null )
            {
                // The old grid adapter is detached before it is replaced, so only one adapter
                // stays attached.
                mGridAdapter.detach();
            }
            mGridAdapter = new ImageAdapter( this );
            mGrid.setAdapter( mGridAdapter );
            size = mData.size();
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
        return size;
    }
    
    /** Logs the state of each book. For every book whose image state is not
     * "complete" the library document is set again.
     * 
     * @param aData
     *            the books to check
     * @return true if such a book was found */
    private boolean scanForUninitializedBooks( final Vector < Book > aData )
    {
        Log.debug( TAG, "_Scan_For_UnInitialized_Books" );
        // The size is read once; the loop assumes the vector does not change while it runs.
        final int dc = aData.size();
        boolean foundUninit = false;
        for ( int n = 0; n < dc; n++ )
        {
            final Book b = aData.get( n );
            Log.debug( TAG, "Book              " + n + " = " + b );
            Log.debug( TAG, "getBookFilePath   " + n + " = " + b.getPath2() );
            Log.debug( TAG, "getImagePath      " + n + " = " + b.getCoverUrl() );
            // The image state must not be null, because contentEquals is called on it; a null
            // makes this throw, and reloadFromLibrary's catch then leaves the adapters unchanged.
            Log.debug( TAG, "getImageState     " + n + " = " + b.getImageState() );
            Log.debug( TAG, "getLightImagePath " + n + " = " + b.getThumbnailUrl() );
            Log.debug( TAG, "getLastReadDate   " + n + " = " + b.getLastModified() );
            Log.debug( TAG, "getLastReadDate   " + n + " = " + b.getLastModified() );
            
            // The image state is compared against "complete" here. Any other
            // value causes the library's document to be set again, once per such book.
            if ( b.getImageState().contentEquals( "complete" ) == false )
            {
                // The library's document is read and set back once per incomplete book; example:
                // states complete, pending, complete give one call and return true.
                final Document doc = App.getLibrary().getDocument();
                App.getLibrary().setDocument( doc );
                foundUninit = true;
            }
            
        }
        return foundUninit;
    }
    
    /** Sets the edit mode flag.
     * 
     * @param aVal
     *            set to true to enable, false to disable */
    public void setEditMode( final boolean aVal )
    {
        mEditMode = aVal;
    }
    
    public void restoreSort()
    {
        // get the stored value
        final int storedSort = Prefs.getInt2( "lib_sort" );
        
        // Maps the stored index to a mode; any value other than 1 to 3 sorts by RECENT, and sort
        // then rewrites "lib_sort" to 0, so a stored 7 becomes 0.
        switch ( storedSort )
        {
            case 1:
                sort( SORT_TITLE );
                break;
            case 2:
                sort( SORT_AUTHOR );
                break;
            case 3:
                sort( SORT_EXPIRATION );
                break;
            case 0:
            default:
                sort( SORT_RECENT );
                break;
        }
    }
    
    /** Sorts the list of books and saves the mode choice in preferences.
     * 
     * @param sortMode
     *            one of "RECENT", "TITLE", "AUTHOR" or "EXPIRATION". Anything
     *            else sorts like "RECENT" */
    public void sort( final String sortMode )
    {
        // Case-insensitive matching, so "title" works like "TITLE"; unknown strings follow the
        // RECENT branch and store 0.
        if ( sortMode.equalsIgnoreCase( SORT_RECENT ) )
        {
            Collections.sort( mData, mDateComp );
            Prefs.setInt( "lib_sort", 0 );
        }
        else if ( sortMode.equalsIgnoreCase( SORT_TITLE ) )
        {
            Collections.sort( mData, mTitleComp );
            Prefs.setInt( "lib_sort", 1 );
        }
        else if ( sortMode.equalsIgnoreCase( SORT_AUTHOR ) )
        {
            Collections.sort( mData, mAuthorComp );
            Prefs.setInt( "lib_sort", 2 );
        }
        else if ( sortMode.equalsIgnoreCase( SORT_EXPIRATION ) )
        {
            Collections.sort( mData, mExpirationComp );
            Prefs.setInt( "lib_sort", 3 );
        }
        else
        {
            Collections.sort( mData, mDateComp );
            Prefs.setInt( "lib_sort", 0 );
        }
        
        // Invalidate the adapter views
        mListAdapter.notifyDataSetInvalidated();
        mGridAdapter.notifyDataSetInvalidated();
    }
    
    /** Invoked when the top bar mode switch is pressed
     * 
     * @param aBtn
     *            the button pressed */
    public void switchViews( final CompoundButton aBtn )
    {
        final LinearLayout coverLayout = (LinearLayout) findViewById( R.id.br );
        final LinearLayout listLayout = (LinearLayout) findViewById( R.id.dc );
        
        // Compared by reference: only mCoverOption shows the cover layout, and any other button
        // shows the list. Unlike the enum overload, this does not refresh the options menu.
        if ( aBtn == mCoverOption )
        {
            coverLayout.setVisibility( View.VISIBLE );
            listLayout.setVisibility( View.GONE );
        }
        else
        {
            coverLayout.setVisibility( View.GONE );
            listLayout.setVisibility( View.VISIBLE );
        }
        
    }
    
    /** @return the current library display mode */
    public Prefs.ListDisplayMode getDisplayMode()
    {
        // The display mode is read from what is on screen, not from Prefs, so it is correct only
        // after a switchViews call.
        final LinearLayout coverLayout = (LinearLayout) findViewById( R.id.br );
        if ( coverLayout.getVisibility() == View.VISIBLE )
        {
            return Prefs.ListDisplayMode.COVER;
        }
        else
        {
            return Prefs.ListDisplayMode.LIST;
        }
    }
    
    /** Switches between the grid and the list views.
     * 
     * @param aMode
     *            the new display mode */
    public void switchViews( final Prefs.ListDisplayMode aMode )
    {
        final LinearLayout coverLayout = (LinearLayout) findViewById( R.id.br );
        final LinearLayout listLayout = (LinearLayout) findViewById( R.id.dc );
        
        // Set the layouts based on the requested mode
        if ( aMode == Prefs.ListDisplayMode.COVER )
        { // Turn off the list layout
            // Exactly one of the two layouts is visible after either branch, which getDisplayMode
            // relies on.
            coverLayout.setVisibility( View.VISIBLE );
            listLayout.setVisibility( View.GONE );
        }
        else
        {
            coverLayout.setVisibility( View.GONE );
            listLayout.setVisibility( View.VISIBLE );
        }
        // Refreshes the menu so onPrepareOptionsMenu hides the entry for the new mode.
        supportInvalidateOptionsMenu();
    }
    
    /** Switches edit mode ON or OFF and refreshes the list and grid. Starts the
     * delete action mode when edit mode is switched on.
     * 
     * @param aOn
     *            set to true to enter edit mode, and false to exit edit mode. */
    final void toggleEditMode( final boolean aOn )
    {
        Log.debug( TAG, "toggleEditMode" );
        try
        {
            mEditMode = aOn;
            if ( mEditMode )
            {
                // The delete action mode is started only when entering edit mode; leaving edit
                // mode here does not finish an action mode that is still open.
                startActionMode( mDeleteModeCallback );
            }
            // The list adapter gets the flag directly, and both views are redrawn.
            mListAdapter.setEditMode( mEditMode );
            mGridAdapter.notifyDataSetChanged();
            mListAdapter.notifyDataSetChanged();
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
    }
    
    /** Listener for list sort change events.
     * 
     * @see ValueSelectFragment.OnValueSelectedListener */
    ValueSelectFragment.OnValueSelectedListener mSortModeSelected = new SortOrderSelectListener(this);
    
    /** Listener for the login response.
     * 
     * @see AuthenticationResponse */
    AuthenticationResponse mAuthResponse = new LibraryCloudAuthResponse(this);
    
    /** Replaces the manual when the installed version differs from the one
     * whose upgrade was last completed. */
    private void doBookUpgrades()
    {
        AssetFileInfo afi = null;
        
        // Reset first, so each call decides afresh whether onPostResume must scan.
        mUpgradeManuals = false;
        // Get the current version stored in preferences and compare this with
        // the installed verison
        if ( mSettings == null )
        {
            // mSettings can be null if onCreate's setup threw before creating it.
            mSettings = new Settings();
        }
        final String formerVersion = ( mSettings != null ) ? mSettings.getCompletedUpdateVersion() : null;
        // Get the current version from the package manager
        String newVersion = null;
        try
        {
            // If onCreate failed before assigning mContext, this throws NullPointerException, and
            // that catch ends the method without recording any version.
            final String packageName = mContext.getPackageName();
            newVersion = mContext.getPackageManager().getPackageInfo( packageName, 0 ).versionName;
        }
        catch ( final PackageManager.NameNotFoundException e1 )
        {
            // When the package name cannot be found, newVersion stays null and the upgrade still
            // runs; null is then stored as the completed version.
            Log.errorWithException( TAG, "[doBookUpgrades] Trouble checking for updated books! ", e1 );
        }
        catch ( final NullPointerException e1 )
        {
            Log.errorWithException( TAG, "[doBookUpgrades] Trouble checking for updated books! ", e1 );
            return;
        }
        // No upgrade only when both versions are known and equal; example: stored "2.1" and
        // installed "2.2" run the upgrade and store "2.2", so the next launch skips it. A first
        // run with no stored version also upgrades.
        if ( ( newVersion != null ) && ( formerVersion != null ) && newVersion.equals( formerVersion ) )
        {
            return;
        }
        mUpgradeManuals = true;
        final String hasManual = mContext.getString( R.string.hH );
        // The existing manual is taken from the library's manual record, or else found by the book
        // id in resource hH and marked with "Rentedex.is_manual" = "YES".
        RMContentRecord manual = App.getLibrary().getManualRecord();
        if ( manual != null )
        {}
        else
        {
            manual = App.getLibrary().findRecordByBookId( hasManual );
            if ( manual != null )
            {
                manual.setMetadata( "Rentedex.is_manual", "YES" );
                Log.verbose( TAG, "[doBookUpgrades]  MARKED " + manual.getMetadata( "DC.title" ) + " AS MANUAL!" );
            }
            else
            {
                Log.verbose( TAG, "[doBookUpgrades] doBookUpgrades -- No Existing Manual!! " );
            }
        }
        
        try
        {
            // Looks up the bundled manual under "books/manual"; an IOException leaves afi null,
            // which cancels the upgrade flag below.
            afi = FileTools.getAssetFileInfo( "books/manual", App.getInstance() );
            
        }
        catch ( final IOException e )
        {
            Log.errorWithException( TAG, "[doBookUpgrades] Unable to find manual in asset directory", e );
            
        }
        if ( afi != null )
        {
            if ( manual != null )
            {
                try
                {
                    // The old manual is deleted by its numeric "Rentedex.id"; a missing id is only
                    // logged, and a non-numeric id throws, is caught and logged, and the copy
                    // below still happens.
                    final String id = manual.getMetadata( "Rentedex.id" );
                    if ( id != null )
                    {
                        
                        final long l_id = Long.parseLong( id );
                        App.getLibrary().deleteBookById( l_id, null );
                    }
                    else
                    {
                        Log.verbose( TAG, "[doBookUpgrades] Unable to delete existing manual!! [no id]" );
                    }
                    
                }
                catch ( final Exception e1 )
                {
                    Log.errorWithException( TAG, "[doBookUpgrades] Failed to delete old manual!", e1 );
                }
                final String newManual = afi.fileName;
                Log.verbose( TAG, "[doBookUpgrades] NEW MANUAL NAME = " + newManual );
                // Copies the bundled manual into the imports folder, where the scan started from
                // onPostResume picks it up; both branches copy, and only the first deletes an old
                // manual first.
                FileTools.copyAsset( TAG, App.getInstance(), newManual, "books/manual", ExtStorageAccess.getImportsPath() );
            }
            else
            {
                final String newManual = afi.fileName;
                Log.verbose( TAG, "[doBookUpgrades] NEW MANUAL NAME = " + newManual );
                FileTools.copyAsset( TAG, App.getInstance(), newManual, "books/manual", ExtStorageAccess.getImportsPath() );
            }
        }
        else
        {
            Log.verbose( TAG, "[doBookUpgrades] No Manual Found!! " );
            // With no bundled manual, no scan is requested, but the version is still marked
            // complete below.
            mUpgradeManuals = false;
        }
        
        // Marks this version done, so the next launch skips the upgrade unless the installed
        // version changes.
        mSettings.setCompletedUpdateVersion( newVersion );
    }
    
    /** Called when an import has finished. */
    @Override
    public void onImportComplete( final boolean aImported )
    {
        Log.debug( TAG, "[onImportComplete] Import Completed, dialog should close! " + aImported );
        // Reload comes before restoreSort because sort needs the adapters that reloadFromLibrary
        // builds; the dialog is hidden last, whether or not anything was imported.
        reloadFromLibrary();
        restoreSort();
        setProgressDialogVisibility( PROGRESS_LOAD_BOOKS, false );
    }
    
    /** Listener for authorization and cloud sync errors. */
    @Override
    public void onAuthorizationRequired()
    {
        Log.verbose( TAG, "[onAuthorizationRequired] BEGIN" );
        final String drm = getString( R.string.az );
        final String isLibrarySyncAllowed = getString( R.string.jQ );
        
        // Each branch below assigns all three ids; the choice follows the same drm and sync tests
        // as the first-run dialog in onResume, with different texts.
        int descriptionId = 1;
        int buttontextId = 1;
        int titleId = 1;
        if ( ( drm != null ) && ( drm.length() > 0 ) )
        {
            if ( ( isLibrarySyncAllowed != null ) && ( isLibrarySyncAllowed.equalsIgnoreCase( "true" ) ) )
            {
                titleId = R.string.kM;
                descriptionId = R.string.kK;
                buttontextId = R.string.kI;
            }
            else
            {
                titleId = R.string.kL;
                descriptionId = R.string.kJ;
                buttontextId = R.string.kH;
            }
        }
        else
        {
            if ( ( isLibrarySyncAllowed != null ) && ( isLibrarySyncAllowed.equalsIgnoreCase( "true" ) ) )
            {
                titleId = R.string.aw;
                descriptionId = R.string.au;
                buttontextId = R.string.as;
            }
            else
            {
                titleId = R.string.av;
                descriptionId = R.string.at;
                buttontextId = R.string.ar;
            }
        }
        showSingleSigninFragment( titleId, descriptionId, buttontextId, mAuthResponse, false, true );
        // Sets the same flags as onResume's first-run branch, so the first-run dialog is not shown
        // again on later resumes.
        Prefs.setString( "application_has_asked_to_authenticate", "true" );
        if ( ( isLibrarySyncAllowed != null ) && ( isLibrarySyncAllowed.equalsIgnoreCase( "TRUE" ) ) )
        {
            Prefs.setString( "applicaton_has_asked_to_activate_cloud", "true" );
        }
        Log.verbose( TAG, "[onAuthorizationRequired] END" );
    }
    
    @Override
    public void showSpinnerProgress()
    {
        // Both spinner callbacks from ProgressSpinnerDisplay delegate to the fragment progress
        // indicator, which is separate from the load dialog.
        setFragmentProgressVisibility( true );
    }
    
    @Override
    public void hideSpinnerProgress()
    {
        setFragmentProgressVisibility( false );
    }

    /** Listener for list edit mode (contextual) */
    private ActionMode.Callback mDeleteModeCallback = new DeleteModeCallback( this );
}
