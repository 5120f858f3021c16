package com.talviria.reader;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.app.SearchManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.view.ActionMode;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.bookactivity.ControlPanel;
import com.talviria.reader.bookactivity.SerializedSearchResult;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.Library;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMSDKLowResourceException;
import com.talviria.reader.helper.RMSelection;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.ui.PageSwitcher;
import com.talviria.reader.ui.SelectionHover;
import com.talviria.reader.utils.DeviceUtils;
import com.zalbelor.rmservices.RMActivation;
import com.zalbelor.rmservices.RMDisplayElementData;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The reading screen. It shows the library's current book one page at a time in a page switcher
 * (previous, current and next page are kept rendered), turns pages on taps, swipes, the panel
 * buttons and the seek bar, shows or hides the control panel, handles text selection, and keeps
 * the reading position in the book record. Locked books (password, pass hash, licence, loan,
 * activation) get the app's own prompts instead of a page.
 */
public class BookActivity extends SherlockFragmentAlertActivity {
    private static final String TAG = "BookActivity";

    /** Render targets of renderBitmap: the previous, current and next page slot. */
    static final int RENDER_PREV = 100;
    static final int RENDER_CURRENT = 200;
    static final int RENDER_NEXT = 300;

    /** Device name sent with every cloud position packet. */
    static String DEVICE_MODEL = Build.MODEL;

    Book mBook;
    Document mDocument;
    Context mContext;
    boolean mForceReloadOnLayout = false;
    boolean mIsVisible = false;
    /** 1 while a message that sends the user back to the library is shown. */
    int handlerState = 0;

    View mMainView;
    PageSwitcher mPageSwitcher;
    ControlPanel mControlPanel;
    SelectionHover mSelectionHover;
    View mBrightnessOverlay;

    GestureDetector mGestureDetector;
    ActionMode mImageZoomMode;
    String mNextPageLoc;

    // selection state
    boolean mSelecting = false;
    boolean mWordSelected = false;
    boolean mIsDraggingStartSelector = false;
    boolean mIsDraggingEndSelector = false;
    boolean mWidgetHit = false;
    RMLocation mSelectionStart;
    RMLocation mSelectionEnd;

    /** Activation user names the loan check still has to try. */
    final Set<String> mUserSet = new LinkedHashSet<String>();

    /** Cloud position replies: what=3 for a pull, what=1 for a push. */
    final Handler positionPostResultHandler = new PositionResultHandler(this);

    final View.OnClickListener onClickGoToLibrary = new OpenLibraryClickListener(this);

    // Runnables of the sign-in prompt, posted by BookAuthResponse.
    final Runnable mAuthOnCancel = new FinishActivityRunnable(this);
    final Runnable mOnAuthSuccess = new ReloadBookRunnable(this);
    final Runnable mAuthOnMissing = new AuthMissingRunnable(this);

    /**
     * Created with the activity on the main thread, so delayed renders run on that thread too.
     */
    private final Handler mHandler = new Handler();
    private SerializedSearchResult mPendingSearchResult;
    private String mBookHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "onCreate");
        mContext = this;
        // Set again in onResume, so the app's current activity is this screen whenever it is
        // shown.
        App.setCurrentActivity(this);

        // The action bar shows with the controls over the page, so the page size never changes.
        requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.reader);
        mMainView = findViewById(R.id.ar);
        mPageSwitcher = (PageSwitcher) findViewById(R.id.reader_page_switcher);
        mControlPanel = (ControlPanel) findViewById(R.id.reader_control_panel);
        mSelectionHover = (SelectionHover) findViewById(R.id.reader_selection_hover);
        mBrightnessOverlay = findViewById(R.id.reader_brightness_overlay);

        mControlPanel.setBookActivity(this);
        mSelectionHover.setActivity(this);

        mPageSwitcher.init(this, BookSettings.getInstance().theme);
        mPageSwitcher.setAnimationEnabled(false);
        mGestureDetector = new GestureDetector(this, new PageGestureListener(this));
        mPageSwitcher.setOnTouchListener(new PageTouchListener(this));

        mMainView.setFocusable(true);
        mMainView.setFocusableInTouchMode(true);
        // The Menu key reaches MenuKeyListener through onKeyDown only: a key listener on the view would
        // also get the key-up and toggle the panel back.
        mMainView.requestFocus();

        // A fresh screen always loads the book once it has been laid out.
        mForceReloadOnLayout = true;
        setTopBarVisibility(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads its extras from getIntent, so the new intent replaces the old one here.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.debug(TAG, "onResume");
        mIsVisible = true;
        App.setCurrentActivity(this);
        // Recorded on every resume as the last screen opened.
        Prefs.setString("application_last_open_activity", BookActivity.class.getName());

        Intent intent = getIntent();
        // The reload flag asks for a new load even when the same book is current.
        boolean reload = intent.getBooleanExtra("bfr.key_do_reload", false);
        SerializedSearchResult searchResult = intent.getParcelableExtra("bfr.key_search_result");
        // The extras are handled once; a later resume (e.g. back from a detail screen) keeps the
        // page the reader is on.
        intent.removeExtra("bfr.key_do_reload");
        intent.removeExtra("bfr.key_search_result");
        if (searchResult != null) {
            mPendingSearchResult = searchResult;
        }

        Book current = App.getLibrary().getCurrentBook();
        // Having no current book counts as a change, so the layout path runs and loadCurrentBook
        // shows the library message.
        boolean bookChanged = mBook == null || current == null || current.getId() != mBook.getId();
        // While the "back to the library" message is up, the same book is not loaded again.
        if (handlerState == 1 && !reload && !bookChanged) {
            return;
        }
        // The book is loaded only after the view has been laid out, because dealWithNewDimensions
        // does nothing while the page switcher has no width or height.
        if (reload || bookChanged || mForceReloadOnLayout || !canAccessDocument()) {
            // The flag is set here too, so a further resume that comes before it is cleared also
            // waits for the layout.
            mForceReloadOnLayout = true;
            mMainView.getViewTreeObserver().addOnGlobalLayoutListener(new BookLayoutListener(this));
            mMainView.requestLayout();
        } else {
            // It is the same book and it is still readable, so settings and brightness are applied
            // again and the pages redrawn without reloading the document.
            loadBookSettings();
            adjustBrightness();
            // The search hit is applied before the redraw, so the pages are rendered at the hit.
            if (mPendingSearchResult != null) {
                showSearchResult();
            }
            refreshPages();
        }
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        // Pausing flushes the cloud position queue, unlike the saves on each page turn.
        savePosition(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops render runnables still waiting on their delay, so none of them runs after the page
        // views are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mPageSwitcher != null) {
            mPageSwitcher.destroyViews(this);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new page size is only known after the next layout.
        mMainView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return new MenuKeyListener(this).onKey(mMainView, keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------------
    // Loading
    // ------------------------------------------------------------------

    /**
     * Loads the library's current book; with force a new Document is built. Returns true when the
     * book is open and its page is drawn; otherwise the matching prompt is shown.
     */
    boolean loadCurrentBook(boolean force) {
        Log.debug(TAG, "loadCurrentBook " + force);
        Library library = App.getLibrary();
        mBook = library.getCurrentBook();
        if (mBook == null) {
            mDocument = null;
            handlerState = 1;
            // A blank 1x1 page takes the place of the last book's pages behind the message.
            mPageSwitcher.configureBitmaps(1, 1, mPageSwitcher.getWidth(), mPageSwitcher.getHeight(),
                    BookSettings.getInstance().theme);
            // An empty library and a library without a current book get different texts.
            boolean noBooks = library.getBooks().size() == 0;
            showFragmentMessage(getString(R.string.hj), getString(noBooks ? R.string.hi : R.string.hk),
                    onClickGoToLibrary, false);
            return false;
        }
        // With force a new Document is built; otherwise the library's existing one is reused.
        Document document = force ? library.loadDocument() : library.getDocument();
        mDocument = document;
        // checkAccessStatus shows the prompt for a document that is not ready and sets
        // handlerState itself where it needs to.
        if (document == null || !checkAccessStatus(document)) {
            // No page of another book stays on screen behind the prompt.
            mPageSwitcher.configureBitmaps(1, 1, mPageSwitcher.getWidth(), mPageSwitcher.getHeight(),
                    BookSettings.getInstance().theme);
            if (document == null) {
                handlerState = 1;
                showFragmentMessage(getString(R.string.eq), getString(R.string.reader_load_failed),
                        new BookFinishClickListener(this), false);
            }
            return false;
        }
        // Cleared so that the guard in onResume no longer skips this book.
        handlerState = 0;
        // The cached cloud hash belongs to the previous book; getBookHash computes it again for
        // this one.
        mBookHash = null;

        // The document is sized before any location is looked up or rendered, so positions and
        // pages match the current screen.
        dealWithNewDimensions(true);
        // A pending search hit wins over the saved position. restoreSavedPosition redraws the
        // pages itself.
        if (mPendingSearchResult != null) {
            showSearchResult();
            refreshPages();
        } else {
            restoreSavedPosition(document.getHost());
        }

        // A licensed book has its loan checked at most every 15 minutes, trying each activation.
        if (document.needsLoanCheck()) {
            // Every access to mUserSet in this class holds its lock. The linked set keeps the
            // activations' order and keeps each user name once.
            synchronized (mUserSet) {
                mUserSet.clear();
                for (RMActivation activation : RMUtils.getActivations()) {
                    mUserSet.add(activation.getUserID());
                }
            }
            verifyLoan(document);
        }

        // Usage analytics: reading of this book begins.
        AnalyticUtils.reportBookEvent(mBook, null, this);

        // Asks the cloud for the position stored by other devices.
        String hash = getBookHash();
        // Without a hash the book is not synced with the cloud.
        if (hash != null) {
            App.runOnUiThread(new PageSyncRunnable(this, hash), 0);
        }
        return true;
    }

    /**
     * Shows the prompt for a document that cannot be read. Returns true when it can be read.
     */
    boolean checkAccessStatus(Document document) {
        int state = document.getState();
        Log.debug(TAG, "[checkAccessStatus] state " + state);
        switch (state) {
            case Document.STATE_READY:
                return true;
            // All three password states share one prompt. Unlock asks for the password, and the
            // second button uses BookFinishClickListener.
            case Document.STATE_PASSWORD_REQUIRED:
            case Document.STATE_PASSWORD_INVALID:
            case Document.STATE_UNLOCK_FAILED:
                showFragmentMessage(getString(R.string.eq), getString(R.string.reader_password_required),
                        getString(R.string.reader_unlock), new BookPasswordClickListener(this),
                        getString(R.string.bR), new BookFinishClickListener(this), false);
                return false;
            case Document.STATE_LOGIN_FAILED:
                // Unlike the password prompt, the second button here goes back to the library.
                showFragmentMessage(getString(R.string.eq), getString(R.string.reader_passhash_required),
                        getString(R.string.reader_unlock), new PassHashClickListener(this),
                        getString(R.string.bR), onClickGoToLibrary, false);
                return false;
            case Document.STATE_DRM_ERROR:
                // The device is not activated: the sign-in decides whether the book is reloaded.
                showSingleSigninFragment(R.string.av, R.string.at, R.string.ar, new BookAuthResponse(this), false, true);
                return false;
            // For this state and the ones below, handlerState 1 keeps onResume from opening the
            // same book behind the message.
            case Document.STATE_LOAN_EXPIRED:
                handlerState = 1;
                showFragmentMessage(getString(R.string.eq), getString(R.string.he), onClickGoToLibrary, false);
                return false;
            case Document.STATE_ACCESS_DENIED:
                handlerState = 1;
                showFragmentMessage(getString(R.string.eq), getString(R.string.reader_access_denied),
                        onClickGoToLibrary, false);
                return false;
            default:
                handlerState = 1;
                showFragmentMessage(getString(R.string.eq), getString(R.string.reader_load_failed),
                        new BookFinishClickListener(this), false);
                return false;
        }
    }

    boolean canAccessDocument() {
        // Every render, navigation and save below is guarded by this check, which needs a
        // document, a host and the ready state.
        return mDocument != null && mDocument.getHost() != null
                && mDocument.getState() == Document.STATE_READY;
    }

    /**
     * true reloads the book's document; false only redraws the page.
     */
    void reloadCurrentBook(boolean reloadDocument) {
        if (reloadDocument) {
            // A document reload is posted instead of being run inside the caller.
            App.runOnUiThread(new ReloadBookRunnable(this), 0);
        } else {
            drawCurrent(false);
        }
    }

    /**
     * Checks the loan with the next activation user name still in mUserSet.
     */
    void verifyLoan(Document document) {
        String user = null;
        synchronized (mUserSet) {
            // When no user name is left, the check runs with null.
            if (!mUserSet.isEmpty()) {
                user = mUserSet.iterator().next();
            }
        }
        // The progress dialog is shown here; this method does not hide it.
        setProgressDialogVisibility(1, true);
        document.updateLoanWithKey(new LoanVerifyListener(this, document), user);
    }

    /**
     * Progress dialog 1 is the loan check.
     */
    void setProgressDialogVisibility(int which, boolean visible) {
        if (visible) {
            showProgressDialog(getString(R.string.reader_loan_check), null, true, false);
        } else {
            hideProgressDialog();
        }
    }

    // ------------------------------------------------------------------
    // Passwords
    // ------------------------------------------------------------------

    void getPassword() {
        getSingleTextValue(getString(R.string.reader_password_title), getString(R.string.reader_password_required),
                getString(R.string.hG), getString(R.string.bR), new BookPasswordEntryCallback(this));
    }

    /**
     * Applies the document password typed by the user; a wrong one prompts again.
     */
    void applyPassword(String password) {
        if (mDocument != null && mDocument.applyPassword(password)) {
            // Loads without force, so the document that was just unlocked is kept instead of a new
            // one being built.
            loadCurrentBook(false);
        } else if (mDocument != null) {
            // A wrong password leaves the document locked, so the prompt for its state is shown
            // again.
            checkAccessStatus(mDocument);
        }
    }

    void getPassHash() {
        getPasswordHash(new BookPassHashCallback(this));
    }

    void getPassHashClick(String user, String passphrase) {
        if (mDocument != null && mDocument.authenticate(user, passphrase)) {
            // As in applyPassword, success keeps the authenticated document and failure shows the
            // prompt again.
            loadCurrentBook(false);
        } else if (mDocument != null) {
            checkAccessStatus(mDocument);
        }
    }

    // ------------------------------------------------------------------
    // Layout and settings
    // ------------------------------------------------------------------

    /**
     * Sizes the document to the page switcher and gives the page slots that size.
     */
    void dealWithNewDimensions(boolean canAccess) {
        int width = mPageSwitcher.getWidth();
        int height = mPageSwitcher.getHeight();
        Log.debug(TAG, "dealWithNewDimensions " + width + "x" + height + " " + canAccess);
        // Before the first layout the switcher is 0 by 0, and then nothing is sized.
        if (!canAccess || width <= 0 || height <= 0) {
            return;
        }
        // The order matters. The document gets the view size, the host gets the document's display
        // size (which can differ), the scale follows, and only then are the slots sized.
        mDocument.setSize(width, height);
        RMDocumentHost host = mDocument.getHost();
        host.setDimension(mDocument.getDisplayWidth(), mDocument.getDisplayHeight());
        mDocument.updateScale();
        mPageSwitcher.configureBitmaps(mDocument.getDisplayWidth(), mDocument.getDisplayHeight(), width, height,
                BookSettings.getInstance().theme);
    }

    void loadBookSettings() {
        BookSettings settings = BookSettings.getInstance();
        settings.loadSettings();
        // The orientation lock of the settings (-1 = unlocked), as the settings screens apply it.
        setRequestedOrientation(settings.orientationSetting);
        mPageSwitcher.refreshPages(settings.theme);
        if (settings.screensaverLock) {
            // While this flag is set, the screen does not turn off during reading.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Redraws all pages for the current size and settings.
     */
    void adjustBookLayout() {
        mPageSwitcher.applyBackground(BookSettings.getInstance().theme);
        refreshPages();
        if (mControlPanel.isShowing()) {
            mControlPanel.updateControls();
        }
    }

    void adjustBrightness() {
        BookSettings.applyBrightnessOverlay(mBrightnessOverlay);
    }

    public void setTopBarVisibility(boolean visible) {
        setActionBarVisibility(visible);
    }

    public void showSearchPanel() {
        startActivity(new Intent(this, SearchBookActivity.class));
    }

    /** The device's search key opens the search in this book. */
    @Override
    public boolean onSearchRequested() {
        showSearchPanel();
        return true;
    }

    static void switchToSoftwareLayer(PageSwitcher pageSwitcher) {
        pageSwitcher.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    /**
     * Renders the document's current screen into the slot of the target (RENDER_PREV,
     * RENDER_CURRENT or RENDER_NEXT) and marks the slot ready with the screen's bookmark.
     */
    void renderBitmap(int target) {
        if (!canAccessDocument()) {
            return;
        }
        RMDocumentHost host = mDocument.getHost();
        int width = mDocument.getDisplayWidth();
        int height = mDocument.getDisplayHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = slotBitmap(target);
        // A missing slot, or one whose size differs from the display size, is resized before
        // rendering.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            try {
                if (target == RENDER_PREV) {
                    mPageSwitcher.resizePrevBitmap(width, height);
                } else if (target == RENDER_NEXT) {
                    mPageSwitcher.resizeNextBitmap(width, height);
                } else {
                    mPageSwitcher.resizeCurrentBitmap(width, height);
                }
            } catch (OutOfMemoryError e) {
                // The page switcher refuses a neighbour page when memory is short; that page is
                // then drawn when it becomes the current one.
                Log.error(TAG, "[renderBitmap] no memory for page " + target);
                return;
            }
            // The bitmap is fetched again because resizing can give the slot a new bitmap.
            bitmap = slotBitmap(target);
        }
        if (bitmap == null) {
            return;
        }
        // The slot is cleared to the theme background, or to white without user settings, before
        // the engine draws, so no pixels of an earlier page remain.
        bitmap.eraseColor(BookSettings.getInstance().userSettingsEnabled
                ? BookSettings.getInstance().bkgColor : android.graphics.Color.WHITE);
        host.render(bitmap);
        RMLocation location = host.getCurrentLocation();
        // The key is the bookmark of the host's location after rendering; a null location leaves
        // the slot's key null.
        String key = location == null ? null : location.getBookmark();
        if (target == RENDER_PREV) {
            mPageSwitcher.reassignPrevBitmap();
            mPageSwitcher.setPrevKey(key);
        } else if (target == RENDER_NEXT) {
            mPageSwitcher.reassignNextBitmap();
            mPageSwitcher.setNextKey(key);
        } else {
            mPageSwitcher.reassignCurrentBitmap();
            mPageSwitcher.setCurrentKey(key);
        }
    }

    private Bitmap slotBitmap(int target) {
        if (target == RENDER_PREV) {
            return mPageSwitcher.getPrevBitmap();
        } else if (target == RENDER_NEXT) {
            return mPageSwitcher.getNextBitmap();
        }
        return mPageSwitcher.getCurrentBitmap();
    }

    /**
     * Label of a location: the page number of the page count.
     */
    String getCurrentLocationLabel(RMLocation location, int target) {
        if (location == null || !canAccessDocument()) {
            return "";
        }
        int count = mDocument.getHost().getPageCount();
        // Page positions are 0-based and can have a fraction: position 4.6 of 120 pages reads as
        // page 5 of 120.
        return String.format(getString(R.string.hQ), (int) location.getPagePosition() + 1, count);
    }

    /** Renders the current page now (delay 0) or after the delay in milliseconds. */
    void drawCurrent(int delay) {
        if (delay <= 0) {
            // A delay of 0 renders on the calling thread and updates the label at once. A delayed
            // render leaves the label as it is.
            new RenderCurrentPageRunnable(this).run();
            if (canAccessDocument()) {
                mPageSwitcher.setLocationLabel(getCurrentLocationLabel(mDocument.getHost().getCurrentLocation(), RENDER_CURRENT));
            }
        } else {
            mHandler.postDelayed(new RenderCurrentPageRunnable(this), delay);
        }
    }

    /**
     * Redraws the current page, e.g. after a bookmark or highlight changed it; with force the
     * engine is asked to lay the page out again first.
     */
    public void drawCurrent(boolean force) {
        if (force && canAccessDocument()) {
            // Makes the engine lay out the page again before it is rendered.
            mDocument.getHost().markAllDirty();
        }
        drawCurrent(0);
    }

    void drawNext(int delay) {
        if (delay <= 0) {
            new DrawNextPageRunnable(this).run();
        } else {
            mHandler.postDelayed(new DrawNextPageRunnable(this), delay);
        }
    }

    void drawPrev(int delay) {
        if (delay <= 0) {
            new BookRenderTask(this).run();
        } else {
            mHandler.postDelayed(new BookRenderTask(this), delay);
        }
    }

    /** Renders all three pages around the document's current screen. */
    void refreshPages() {
        if (!canAccessDocument()) {
            return;
        }
        // The current page is rendered first, then the next and previous slots.
        drawCurrent(0);
        drawNext(0);
        drawPrev(0);
        if (mControlPanel.isShowing()) {
            mControlPanel.updateControls();
        }
    }

    private String currentBookmark() {
        RMLocation location = mDocument.getHost().getCurrentLocation();
        return location == null ? "" : location.getBookmark();
    }

    // ------------------------------------------------------------------
    // Page turning
    // ------------------------------------------------------------------

    /** Turns towards the left edge: the next page, or the previous one in a right-to-left book. */
    public void pageTurnLeft() {
        if (canAccessDocument() && mDocument.getHost().isSpineRTL()) {
            pagePrev();
        } else {
            pageNext();
        }
    }

    /** Turns towards the right edge: the previous page, or the next one in a right-to-left book. */
    public void pageTurnRight() {
        if (canAccessDocument() && mDocument.getHost().isSpineRTL()) {
            pageNext();
        } else {
            pagePrev();
        }
    }

    void pageNext() {
        if (!canAccessDocument()) {
            return;
        }
        // The selection of the old page is dropped and its highlight cleared before the page
        // turns.
        releaseSelection();
        clearSelection(true);
        // At the end of the book the host does not move, so nothing is shown or saved.
        if (!mDocument.getHost().nextScreen()) {
            return;
        }
        // The pre-rendered next page is only used when it shows the screen now current.
        mPageSwitcher.updateNextKey(currentBookmark());
        mPageSwitcher.showNext(new BookPageNextTask(this));
        pageChanged();
    }

    void pagePrev() {
        if (!canAccessDocument()) {
            return;
        }
        releaseSelection();
        clearSelection(true);
        if (!mDocument.getHost().previousScreen()) {
            return;
        }
        mPageSwitcher.updatePrevKey(currentBookmark());
        mPageSwitcher.showPrev(new BookSwitchPageRunnable(this));
        pageChanged();
    }

    /**
     * Jumps to a 0-based page.
     */
    public void setPage(int page) {
        if (!canAccessDocument()) {
            return;
        }
        RMDocumentHost host = mDocument.getHost();
        RMLocation location = host.getLocationFromPage(page);
        // When the host gives no location for the page, nothing changes.
        if (location != null) {
            host.navigateToLocation(location);
            refreshPages();
            pageChanged();
        }
    }

    private void pageChanged() {
        if (mControlPanel.isShowing()) {
            mControlPanel.updateControls();
        }
        // Every page turn stores the position and sends it to the cloud without a flush.
        savePosition(false);
        // Usage analytics: the screen now shown, from its start to the start of the next one.
        if (canAccessDocument() && mBook != null) {
            RMDocumentHost host = mDocument.getHost();
            RMLocation start = host.getCurrentLocation();
            if (start != null) {
                AnalyticUtils.reportLocationEvent(mBook, start,
                        host.getLocationFromPage((int) start.getPagePosition() + 1), null, this, host);
            }
        }
    }

    // ------------------------------------------------------------------
    // Reading position
    // ------------------------------------------------------------------

    /**
     * Stores the current location in the book record and sends it to the cloud. On pause the
     * cloud queue is flushed.
     */
    void savePosition(boolean flush) {
        if (!canAccessDocument() || mBook == null) {
            return;
        }
        RMDocumentHost host = mDocument.getHost();
        RMLocation location = host.getCurrentLocation();
        if (location == null) {
            return;
        }
        String bookmark = location.getBookmark();
        double position = location.getPagePosition();
        // The bookmark and the page position are both kept, so restoreSavedPosition can fall back
        // on the number when the bookmark gives no location.
        mBook.setLastCfi(bookmark);
        mBook.setLastPosition(position);

        String hash = getBookHash();
        if (hash != null) {
            int count = host.getPageCount();
            // This is the share of the book read, as a fraction: position 50 of 200 pages gives
            // 0.25. A page count of 0 gives 0.0 instead of the NaN or infinity of a double
            // division.
            double percent = count > 0 ? position / count : 0.0;
            if (flush) {
                // Both posts run on the calling thread. Only the paused save sends the book
                // identifier; the other sends the percent and the device identifier.
                new PostBookPositionRunnable(this, hash, mBook.getIdentifier(), position, bookmark).run();
            } else {
                new BookPositionPostTask(this, hash, position, bookmark, percent,
                        DeviceUtils.getDeviceIdentifier(TAG)).run();
            }
        }
    }

    /**
     * Goes to the position stored in the book record, then draws the pages.
     */
    void restoreSavedPosition(RMDocumentHost host) {
        if (mBook != null && host != null) {
            String bookmark = mBook.getLastCfi();
            RMLocation location = null;
            // The lookup order is bookmark, then page position, then the beginning. A position of
            // 0 is the beginning already and is not looked up.
            if (bookmark != null && bookmark.length() > 0) {
                location = host.getLocationFromBookmark(bookmark);
            }
            if (location == null && mBook.getLastPosition() > 0) {
                location = host.getLocationFromPagePosition(mBook.getLastPosition());
            }
            if (location != null) {
                host.navigateToLocation(location);
            } else {
                host.gotoBeginning();
            }
        }
        // The pages are redrawn even when no position could be restored.
        refreshPages();
    }

    /** The cloud id of the book, or null when it cannot be computed. */
    private String getBookHash() {
        // A hash that fails stays null and is computed again on the next call.
        if (mBookHash == null && mBook != null) {
            try {
                mBookHash = RentedexCloudTools.getBookHash(mBook);
            } catch (Exception e) {
                Log.errorWithException(TAG, "[getBookHash] no hash for the book", e);
            }
        }
        return mBookHash;
    }

    /**
     * Goes to the search hit handed over by the search screen and highlights it.
     */
    private void showSearchResult() {
        SerializedSearchResult result = mPendingSearchResult;
        // Cleared first, so a hit is used at most once, even when it cannot be applied.
        mPendingSearchResult = null;
        if (result == null || !canAccessDocument() || mBook == null) {
            return;
        }
        RMDocumentHost host = mDocument.getHost();
        RMLocationRange range = result.toRange(host, mBook.getFormat());
        if (range != null && range.getStart() != null) {
            host.navigateToLocation(range.getStart());
            // Only one search hit stays marked, because earlier active highlights are removed
            // first.
            host.removeAllHighlights(RMDocumentHost.HighlightType.ACTIVE, 0);
            host.addHighlight(range, RMDocumentHost.HighlightType.ACTIVE);
        }
    }

    // ------------------------------------------------------------------
    // Touch and selection
    // ------------------------------------------------------------------

    /**
     * Remembers whether the touch is on the selection hover, so the page does not react to it.
     */
    void handleWidgetHitDetect(int x, int y) {
        mWidgetHit = mSelectionHover.getVisibility() == View.VISIBLE
                && mSelectionHover.getBounds().contains(x, y);
    }

    /** Ends a selection drag: the hover is shown over the selected text. */
    void handleActionUp(int x, int y) {
        // The drag flags end with every touch up, whether or not a selection was being made.
        mIsDraggingStartSelector = false;
        mIsDraggingEndSelector = false;
        if (!mSelecting) {
            return;
        }
        mSelecting = false;
        if (!canAccessDocument() || mSelectionStart == null || mSelectionEnd == null) {
            return;
        }
        try {
            Point top = RMSelection.getTopPoint(mSelectionStart, mSelectionEnd, mDocument.getHost(), false);
            if (top == null) {
                // Without selection rectangles, the hover opens at the touch point.
                top = new Point(x, y);
            }
            mSelectionHover.showAt(top);
            mSelectionHover.setVisibility(View.VISIBLE);
        } catch (RMSDKLowResourceException e) {
            Log.errorWithException(TAG, "[handleActionUp] no selection rectangles", e);
        }
    }

    /** Starts a selection with the word at the point (long press). */
    void startSelection(int x, int y) {
        if (!canAccessDocument()) {
            return;
        }
        RMLocation location = RMSelection.locationAt(x, y);
        if (location == null) {
            return;
        }
        RMLocationRange word = RMSelection.rangeOfWordNear(location, mDocument.getHost());
        if (word == null) {
            return;
        }
        mSelectionStart = word.getStart();
        mSelectionEnd = word.getEnd();
        mSelecting = true;
        mWordSelected = true;
        showSelection();
    }

    /** Moves the end of the selection to the point. */
    void markSelectionContinue(int x, int y) {
        if (!canAccessDocument() || mSelectionStart == null) {
            return;
        }
        RMLocation location = RMSelection.locationAt(x, y);
        // The end only moves past the start; a drag to a point before the start is ignored.
        if (location != null && location.compareTo(mSelectionStart) > 0) {
            mSelectionEnd = location;
            showSelection();
        }
    }

    private void showSelection() {
        RMDocumentHost host = mDocument.getHost();
        Rect[] rects = host.getRangeRects(new RMLocationRange(mSelectionStart, mSelectionEnd, host));
        mPageSwitcher.setHighlightRects(rects == null ? null : Arrays.asList(rects));
    }

    public RMLocation getSelectionStart() {
        return mSelectionStart;
    }

    public RMLocation getSelectionEnd() {
        return mSelectionEnd;
    }

    /** Drops the selected range. */
    public void releaseSelection() {
        mSelecting = false;
        mWordSelected = false;
        mIsDraggingStartSelector = false;
        mIsDraggingEndSelector = false;
        mSelectionStart = null;
        mSelectionEnd = null;
    }

    /** Removes the selection highlight from the page; with redraw the page is shown again. */
    public void clearSelection(boolean redraw) {
        mPageSwitcher.setHighlightRects(null);
        mPageSwitcher.clearHighlightRects();
        if (redraw) {
            mPageSwitcher.invalidate();
        }
    }

    private String selectedText() {
        if (!canAccessDocument() || mSelectionStart == null || mSelectionEnd == null) {
            return null;
        }
        RMDocumentHost host = mDocument.getHost();
        return host.getTextInRange(new RMLocationRange(mSelectionStart, mSelectionEnd, host));
    }

    public void showSelectMoreMenu() {
        setSelectMoreListVisibility(true);
    }

    void setSelectMoreListVisibility(boolean visible) {
        if (visible) {
            String[] items = {getString(R.string.reader_copy), getString(R.string.reader_share)};
            showListFragmentAlert(getString(R.string.reader_selection), null, 1, items, true,
                    new SelectionMenuClickListener(this));
        } else {
            hideListFragmentAlert();
        }
    }

    /** Copies the selected text, if the book's licence allows copying. */
    void copySelection() {
        String text = selectedText();
        if (text == null) {
            return;
        }
        // Copy and share are both refused when the licence does not allow copying.
        if (!mDocument.canCopy()) {
            showFragmentMessage(getString(R.string.eq), getString(R.string.reader_copy_denied));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(mBook == null ? "" : mBook.getTitle(), text));
        mDocument.enableCopy();
    }

    /** Shares the selected text, if the book's licence allows copying. */
    void shareSelection() {
        String text = selectedText();
        if (text == null) {
            return;
        }
        if (!mDocument.canCopy()) {
            showFragmentMessage(getString(R.string.eq), getString(R.string.reader_copy_denied));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.reader_share)));
        mDocument.enableCopy();
    }

    /** Looks the selected text up. */
    public void defineSelection() {
        String text = selectedText();
        if (text == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // White space around the selection is left out of the query.
        intent.putExtra(SearchManager.QUERY, text.trim());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.errorWithException(TAG, "[defineSelection] nothing can look the word up", e);
        }
    }

    /**
     * A tap on a web link opens it; on the outer thirds it turns the page; in the middle it shows or
     * hides the controls.
     */
    void handleTap(int x, int y) {
        // The checks run in this order. A touch on the hover, an open hover, a link and an open
        // panel each stop the tap before it can turn a page.
        if (mWidgetHit) {
            return;
        }
        if (mSelectionHover.getVisibility() == View.VISIBLE) {
            mSelectionHover.dismiss();
            return;
        }
        // A tap on a link is a click for the engine; a web link opens in the in-app browser.
        String link = canAccessDocument() ? mDocument.clickAt(x, y).getLinkURL() : null;
        if (link != null) {
            startActivity(new Intent(this, ExternalLinkActivity.class).setData(android.net.Uri.parse(link)));
            return;
        }
        if (mControlPanel.isShowing()) {
            mControlPanel.hideControls(true);
            return;
        }
        // These are the tap zones: at a width of 900, x below 300 turns right, x above 600 turns
        // left, and 300 to 600 toggles the panel.
        int width = mPageSwitcher.getWidth();
        if (x < width / 3) {
            // A tap on the left third turns right, which is the previous page unless the book is
            // right-to-left.
            pageTurnRight();
        } else if (x > width * 2 / 3) {
            pageTurnLeft();
        } else {
            mControlPanel.toggle();
        }
    }

    /**
     * Opens the image under the point in the zoom layer, with its action mode.
     */
    void showImageZoom(int x, int y) {
        if (!canAccessDocument()) {
            return;
        }
        RMDisplayElementData data = RMUtils.imageElementAtPoint(mDocument.getHost(), new PointF(x, y), 0);
        if (data == null) {
            return;
        }
        Bitmap bitmap = RMUtils.decodeElementBitmap(data);
        // The zoom and its action mode open only when the image could be decoded.
        if (bitmap != null) {
            showImageZoomFragment(true, bitmap, currentBookmark());
            mImageZoomMode = startActionMode(new ImageZoomActionModeCallback(this, mDocument));
        }
    }
}
