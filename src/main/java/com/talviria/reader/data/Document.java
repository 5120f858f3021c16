/*
 * Wraps one RMDocumentHost for an ePub or PDF. It loads the file, lays it out for a page size and
 * applies user styles and bookmark highlights. It also answers license and permission queries from
 * the host's first license, and starts loan updates and returns whose results come back through
 * delegate objects built with this document. loadDocument resets the host and state before
 * everything else, so most other methods need a host created first. The listener queue, the
 * activation ID set and the state and loanState codes are shared between the loan calls and those
 * delegates.
 */
package com.talviria.reader.data;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentedex.analytics.common.BookEnums;
import com.zalbelor.rmservices.RMActivation;
import com.zalbelor.rmservices.RMAssetStream;
import com.zalbelor.rmservices.RMContentRecord;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMDocumentHostDelegate;
import com.zalbelor.rmservices.RMEvent;
import com.zalbelor.rmservices.RMLicense;
import com.zalbelor.rmservices.RMLoanReturner;
import com.zalbelor.rmservices.RMLoanReturnerDelegateInterface;
import com.zalbelor.rmservices.RMLoanUpdater;
import com.zalbelor.rmservices.RMLoanUpdaterDelegateInterface;
import com.zalbelor.rmservices.RMLocation;
import com.zalbelor.rmservices.RMLocationRange;
import com.zalbelor.rmservices.RMMouseEvent;
import com.zalbelor.rmservices.RMMouseLocationInfo;
import com.zalbelor.rmservices.RMPermission;
import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.fonts.FontEntry;
import com.talviria.reader.helper.fonts.FontFamily;
import com.talviria.reader.helper.fonts.FontsHelper;
import com.talviria.reader.helper.listeners.LoanReturnListener;
import com.talviria.reader.helper.listeners.LoanUpdateListener;
import com.talviria.reader.utils.DeviceUtils;
import com.talviria.reader.utils.DisplayUtils;

import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

public class Document {
	/**
	 * Load outcome codes read through getState. loadDocument resets the code to STATE_READY, and
	 * applyPassword and authenticate judge success by comparing it after a reload.
	 */
	public static final int STATE_READY = 100;
	public static final int STATE_PASSWORD_REQUIRED = 101;
	public static final int STATE_PASSWORD_INVALID = 102;
	public static final int STATE_ACCESS_DENIED = 103;
	public static final int STATE_LOGIN_FAILED = 104;
	public static final int STATE_UNLOCK_FAILED = 105;
	public static final int STATE_LOAN_EXPIRED = 106;
	public static final int STATE_DRM_ERROR = 107;
	public static final int STATE_LOAD_FAILED = 120;

	/**
	 * loanState starts as LOAN_UNKNOWN. Once it is LOAN_EXPIRED, isLoanExpired returns true and
	 * both loan update methods answer at once without a request.
	 */
	public static final int LOAN_ACTIVE = 300;
	public static final int LOAN_EXPIRED = 301;
	public static final int LOAN_UNKNOWN = 302;

	/**
	 * Also passed to DeviceUtils.getDeviceIdentifier when permissions are matched to this device.
	 */
	static String	LOG_TAG = "BFR.Document";

	RMDocumentHost host;
	String accountId;
	Book book = null;

	LoanReturnListener returnListener;

	/**
	 * 1 when the page is taller than it is wide, 2 otherwise. openBook reloads when this differs
	 * from the new page's orientation.
	 */
	private int orientation = 1;
	private float fontSize = 12;
	private int height = 100;
	private int width = 100;
	private int displayHeight;
	private int displayWidth;
	private boolean landscape;

	// 0 = ePub, 1 = PDF
	private int docType;

	String uri = null;
	private boolean useSettings = true;

	private boolean canCopy = true;
	private boolean canPrint = true;

	private Date expiryDate = null;

	/**
	 * Only the call that brings the list to one entry starts a request; later callers just wait in
	 * the list. Unless the list is emptied again, no later call starts a new request.
	 */
	Vector<LoanUpdateListener> loanUpdateListeners = new Vector<LoanUpdateListener>();
	/**
	 * Reset to zero by every loadDocument.
	 */
	int loanRetries = 0;

	private float scale = 1.0f;

	/**
	 * A LinkedHashSet keeps activation user IDs in the order RMUtils returned them and drops
	 * duplicates. The loan methods rebuild it on each call and take its first entry.
	 */
	LinkedHashSet<String> activationIds = new LinkedHashSet<String>(); 

	int state = STATE_READY;
	int loanState = LOAN_UNKNOWN;

	private String password = "";



	public int getState(){
		return state;
	}
	public int getLoanState(){
		return loanState;
	}

	/**
	 * Rebuilds the host from the last page size, URI and settings flag, replacing the previous
	 * host and resetting state.
	 */
	public void reload()
	{
		loadDocument(this.height, this.width, this.uri, this.useSettings);
	}

	/**
	 * The flag is recomputed from the license on every call, so it follows the current count and
	 * expiration.
	 */
	public boolean canCopy()
	{
		refreshPermissions();
		return this.canCopy;
	}

	public boolean canPrint()
	{
		refreshPermissions();
		return this.canPrint;
	}

	/**
	 * Reports DRM when any license from getLicenses carries a non-empty resource ID. It returns
	 * NO_DRM when there is no host or no license.
	 */
	public BookEnums.DRM_STATE getDrmState(){
		BookEnums.DRM_STATE ret = BookEnums.DRM_STATE.NO_DRM;

		if(host != null){
			RMLicense[] licenses = host.getLicenses();
			if(licenses!=null && licenses.length > 0){
				for(RMLicense l : licenses){
					l.getFlavor(); l.getFulfillmentID();
					String rid = l.getResourceID();
					if(rid!=null && rid.length() > 0){
						ret = BookEnums.DRM_STATE.DRM;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the first loan ID found in the first license from getAllLicenses, or null. host must
	 * already be set, since it is used without a check.
	 */
	public String getPermissionKey(){

		String retval = null;


		RMLicense[] licenses = host.getAllLicenses();
		if(licenses != null){
			if(licenses.length>0){
				// Only the first license is checked
				RMLicense l = licenses[0];
				// Permission kinds are tried in this order. For example, if kind 1 has no loan ID
				// but kind 2 has one, kind 2's ID is returned.
				int[] permissions = {1, 2, 3, 4};

				for(int i:permissions){
					RMPermission[] perms = l.getPermissions(i);
					if(perms!=null && perms.length > 0){
						for(RMPermission p:perms){
							retval = p.getLoanID();


							if(retval!=null) break;
						}
					}
					// Leaves the outer loop as soon as the inner loop has found an ID.
					if(retval!=null) break;
				}
			}
		}

		return retval;
	}

	public boolean isLicensed(){
		return (getPermissionKey()!=null);
	}

	public Date getExpiryDate(){
		return expiryDate;
	}

	/**
	 * The state codes take priority. Otherwise the answer comes from the expiryDate left by the
	 * last refreshPermissions, and it is false if that was null.
	 */
	public boolean isLoanExpired(){
		//rough check first!
		if(this.state == STATE_LOAN_EXPIRED || this.loanState == LOAN_EXPIRED) return true;
		//Next, check the loan date returned from loan check.
		if(this.expiryDate == null){
			return false;
		}
		else {
			return expiryDate.before(new java.util.Date());
		}
	}

	public void enableCopy(){
		RMLicense[] licenses = host.getLicenses();

		if(licenses!=null && licenses.length!=0){
			// Uses one unit of kind 3, the kind that refreshPermissions reads as copy. Nothing
			// happens without a license.
			licenses[0].consume(3, 1);
		}

	}

	public void enablePrint(){
		RMLicense licenses[] = host.getLicenses();

		if(licenses!=null && licenses.length!=0){
			licenses[0].consume(2, 1);
		}
	}



	/**
	 * Clears the copy and print flags and expiryDate, then rebuilds them from the first license
	 * while collecting one text line per finding. The lines are one for kind 1, then one per copy
	 * permission or a single default, then the same for print. With no license it returns an empty
	 * list and both flags stay false.
	 */
	public Vector<String> refreshPermissions(){

		Vector<String> ret = new Vector<String>();

		this.canCopy = false;
		this.canPrint = false;
		this.expiryDate = null;


		RMLicense licenses[] = host.getLicenses();

		if(licenses!=null && licenses.length!=0){

			RMLicense l = licenses[0];

			RMPermission perms[] = l.getPermissions(1);

			if(perms!=null){
				// Starting from the current time means only a future expiration can be chosen. For
				// example, with expirations yesterday and next week the next-week line is kept; if
				// both are past, the default line is added.
				Date latestExpiry = new Date();
				String associatedDevice = null;
				String retval = null;


				for(RMPermission p : perms) {
					// expiryDate is overwritten on every pass, so it ends holding the expiration
					// of the last permission in the array.
					expiryDate = p.getExpiration();
					associatedDevice = p.getDeviceID();
					p.getDeviceType();
					String exp;


					if (expiryDate == null) {
						if (associatedDevice == null) {
							exp = App.loadString(R.string.ba);
						} else {
							exp = String.format(App.loadString(R.string.bb), associatedDevice);
						}
					} else {
						if (associatedDevice == null) {
							exp = String.format(App.loadString(R.string.bd), expiryDate.toString());
						} else {
							exp = String.format(App.loadString(R.string.bc), associatedDevice, expiryDate.toString());
						}
					}

					// Keep the description of the expiry date furthest in the future
					if(expiryDate != null && latestExpiry != null && expiryDate.after(latestExpiry)){
						latestExpiry = expiryDate;
						retval = exp;
					}

				}


				if(retval!=null)
					ret.add(retval);
				else
					ret.add(App.loadString(R.string.ba));
			}



			// Copy permissions
			perms = l.getPermissions(3);
			// With no usable copy permission, a single default line is added and canCopy stays
			// false.
			if (perms == null || perms.length == 0 ||perms[0] == null) {
				ret.add(App.loadString(R.string.hm));
			} else {
				// Each permission overwrites canCopy, so the last one in the array decides the
				// flag while every one adds a line.
				for (RMPermission p : perms) {
					Date expiry = p.getExpiration();
					String deviceID = p.getDeviceID();
					String exp;
					if (expiry == null) {
						if (deviceID == null) {
							if (p.isConsumable()) {
								// limited use, not expiry date, not device dependent
								int c = l.getCurrentCount(3);
								exp = String.format(App.loadString(R.string.aN), c);
								// A counted permission allows copying only while units remain. A
								// current count of 0 gives false.
								this.canCopy = (c>0);
							} else {
								exp = App.loadString(R.string.aJ);
								this.canCopy = true;
							}
						} else {
							// A device-bound permission applies only when its device ID equals
							// this device's identifier.
							this.canCopy = deviceID.equals(DeviceUtils.getDeviceIdentifier(LOG_TAG));
							if (p.isConsumable()) {
								// limited use, not expiry date but device dependent
								int c = l.getCurrentCount(3);
								exp = String.format(App.loadString(R.string.aO), deviceID, c);
								this.canCopy = this.canCopy && (c>0);
							} else {
								exp = String.format(App.loadString(R.string.aK), deviceID);
							}
						}
					} else {
						// With an expiration, the flag comes from comparing it with the current
						// time and, for a device-bound permission, also from the device match.
						this.canCopy = p.getExpiration().before(new Date());
						if (deviceID == null) {
							exp = String.format(App.loadString(R.string.aM), expiry.toString());
						} else {
							exp = String.format(App.loadString(R.string.aL), deviceID, expiry.toString());
							this.canCopy = this.canCopy && deviceID.equals(DeviceUtils.getDeviceIdentifier(LOG_TAG));
						}

					}
					ret.add(exp);
				}
			}


			// Print permissions
			perms = l.getPermissions(2);
			if (perms == null || perms.length == 0 || perms[0] == null) {
				ret.add(App.loadString(R.string.hp));
			} else {
				// Same rules as the copy loop, using kind 2, its own counts and its own strings
				// for canPrint.
				for (RMPermission p : perms) {
					Date expiry = p.getExpiration();
					String deviceID = p.getDeviceID();
					String exp;
					if (expiry == null) {
						if (deviceID == null) {
							if (p.isConsumable()) {
								// limited use, not expiry date, not device dependent
								int c = l.getCurrentCount(2);
								exp = String.format(App.loadString(R.string.aX), c);
								this.canPrint = (c>0);
							} else {
								exp = App.loadString(R.string.aT);
								this.canPrint = true;
							}
						} else {
							this.canPrint = deviceID.equals(DeviceUtils.getDeviceIdentifier(LOG_TAG));
							if (p.isConsumable()) {
								// limited use, not expiry date but device dependent
								int c = l.getCurrentCount(2);
								exp = String.format(App.loadString(R.string.aY), deviceID, c);
								this.canPrint = this.canPrint && (c>0);
							} else {
								exp = String.format(App.loadString(R.string.aU), deviceID);
							}
						}
					} else {
						this.canPrint = p.getExpiration().before(new Date());
						if (deviceID == null) {
							exp = String.format(App.loadString(R.string.aW), expiry.toString());
						} else {
							exp = String.format(App.loadString(R.string.aV), deviceID, expiry.toString());
							this.canPrint = this.canPrint && deviceID.equals(DeviceUtils.getDeviceIdentifier(LOG_TAG));
						}
					}
					ret.add(exp);
				}
			}

			// The book must be set whenever the host has licenses. It stores the latest kind-1
			// expiration from computeEarliestExpiry.
			book.setLoanDate(computeEarliestExpiry());

		}



		return ret;
	}

	/**
	 * Fits the page width into the display width. For example, a displayWidth of 1000 and a
	 * natural width of 800 give 1.25, applied to both axes.
	 */
	public float updateScale()
	{
		// Compute the scale to use to fit the page into the screen.
		double naturalWidth = this.host.naturalWidth();
		float docScale = (float)(this.displayWidth / naturalWidth);
		if (this.scale != docScale)
		{
			this.host.scale(docScale, docScale);
			Log.verbose(LOG_TAG, "scaled to: " + docScale);
		}
		return docScale;
	}

	/**
	 * Writes the CSS as UTF-8 bytes to the cached user style asset. Any failure is logged and
	 * swallowed.
	 */
	public static void saveStyles(String styles){
		try {
			RMAssetStream.cacheAsset(ExtStorageAccess.userStyleFileName, styles.getBytes("UTF-8"));			
		} catch (Exception e) {
			Log.error(LOG_TAG, "can not save styles");
			e.printStackTrace();
		}
	}



	/**
	 * Removes every annotation highlight and re-adds one per bookmark of this book that has both
	 * excerpt anchors, colored with the current highlight setting. An anchor the host cannot
	 * resolve skips that bookmark, and a negative index from addHighlight leaves its color
	 * unchanged.
	 */
	public void loadAnnotations2()
	{
		if (this.host != null && this.book != null)
		{
			this.host.removeAllHighlights(RMDocumentHost.HighlightType.ANNOTATION, 0);


			for (Bookmark bookmark : App.getLibrary().getBookmarks(this.book.getId()))
			{
				if ((bookmark.excerptStart != null) && (bookmark.excerptEnd != null))
				{
					RMLocation start = this.host.getLocationFromBookmark(bookmark.excerptStart);
					RMLocation end = this.host.getLocationFromBookmark(bookmark.excerptEnd);

					if (start == null || end == null){
						Log.warn(LOG_TAG,"loadAnnotations() invalid bookmark location, highlight suppressed");
						continue;
					}
					RMLocationRange r = new RMLocationRange(start, end, this.host);
					int anIndex = this.host.addHighlight(r, RMDocumentHost.HighlightType.ANNOTATION);
					if (anIndex >= 0)
						this.host.changeHighlightColor(RMDocumentHost.HighlightType.ANNOTATION, anIndex, com.talviria.reader.data.BookSettings.getInstance().highlightColor);
				}
			}
		}
		
	}


	public RMDocumentHost getHost() {
		return host;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public float getFontSize() {
		return fontSize;
	}

	public Book getBook() {
		return book;
	}

	public String getUri() {
		return uri;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Only stores the value; applyPassword passes its own argument and does not read this field.
	 */
	public String setPassword(String password) {
		this.password = password;
		return password;
	}

	/**
	 * The only constructor that sets book. forceReload is true, so the file is always loaded.
	 */
	public Document(int height, int width, long bookId) {
		openBook(height, width, bookId, true, true);
		
	}
	public Document(int height, int width, String Uri) {
		loadDocument(height, width, Uri, true);
	}
	public Document(int height, int width, String Uri, boolean userSettings) {
		loadDocument(height, width, Uri, userSettings);
	}
	
	/**
	 * Returns the resource ID of the first license from getAllLicenses. It returns null when there
	 * is no host or no license.
	 */
	public String getLicenseKey(){
		
		String key = null;
		
		//Get the first resource Id associated with our license
		
		if(host!=null){
			RMLicense[] licenses = host.getAllLicenses();
			if(licenses!=null && licenses.length>0){
				RMLicense lic = licenses[0];
				if(lic!=null)
					key = licenses[0].getResourceID();
			}
		}
		
		return key;
		
	}

	/**
	 * Synchronized on this document. It rebuilds the activation IDs and stamps the book's check
	 * date. A known expired loan is answered at once with false. Otherwise the listener is queued,
	 * and only the first queued caller asks the updater for a new token using the first license's
	 * operator URL and resource ID. With no license, the listener is told true.
	 */
	public synchronized void updateLoan(LoanUpdateListener listener){

		this.activationIds.clear();
		List<RMActivation> acts = RMUtils.getActivations();

		for(RMActivation a : acts){
			this.activationIds.add(a.getUserID());
		}

		if(book!=null){
			book.setLoanCheckDate(new Date());
		}

		if(loanState == Document.LOAN_EXPIRED){			
			this.state = Document.STATE_LOAN_EXPIRED;
			listener.onLoanUpdated(false);
		}

		else
		{
			synchronized(loanUpdateListeners)
			{
				loanUpdateListeners.add(listener);
				if (loanUpdateListeners.size() > 1){
					return;
				}
			}


			RMLicense licenses[] = host.getAllLicenses();
			if(licenses!=null && licenses.length!=0 && licenses[0]!=null){
				String operatorUrl = licenses[0].getOperatorURL();
				String resourceId = licenses[0].getResourceID();
				RMLoanUpdater updater   = new RMLoanUpdater(loanUpdaterDelegate);


				if (this.activationIds.size() > 0)
				{
					String activationId = null;
		 
					synchronized (this.activationIds)
					{
						// Removing the chosen ID leaves the remaining activation IDs in the set.
						activationId = this.activationIds.iterator().next();

						this.activationIds.remove(activationId);


					}


					updater.updateLoanTokenUser(operatorUrl, resourceId, activationId);

				}
				else
				{
					updater.updateLoanToken(operatorUrl, resourceId);
				}

			}
			else {
				Log.verbose(LOG_TAG,"updateLoan: No licenses");
				listener.onLoanUpdated(true);
			}
		}
	}


	/**
	 * Same flow as updateLoan, except that the given key replaces an activation ID. A null or
	 * empty key falls back to updateLoanToken, and activationIds is left untouched.
	 */
	synchronized public void updateLoanWithKey(LoanUpdateListener listener, String key){
		if(book!=null){
			book.setLoanCheckDate(new Date());
		}

		if(loanState == Document.LOAN_EXPIRED){			
			this.state = Document.STATE_LOAN_EXPIRED;
			listener.onLoanUpdated(false);
		}
		else {

			synchronized(loanUpdateListeners){
				loanUpdateListeners.add(listener);
				if (loanUpdateListeners.size() > 1){
					return;
				}
			}

			RMLicense licenses[] = host.getAllLicenses();
			if(licenses!=null && licenses.length!=0 && licenses[0]!=null){
				String operatorUrl = licenses[0].getOperatorURL();
				String resourceId = licenses[0].getResourceID();
				RMLoanUpdater updater   = new RMLoanUpdater(loanUpdaterDelegate);

				if (key != null && key.length() >= 1){
					updater.updateLoanTokenUser(operatorUrl, resourceId, key);
				}
				else {
					updater.updateLoanToken(operatorUrl, resourceId);
				}
			}
			else {
				Log.verbose(LOG_TAG,"updateLoan: No licenses");
				listener.onLoanUpdated(true);
			}

		}
	}


	/**
	 * Keeps the listener for the returner delegate, then returns the loan identified by
	 * getPermissionKey. It passes the first activation ID when one exists.
	 */
	public void returnLoan(LoanReturnListener listener){

		this.activationIds.clear();
		List<RMActivation> acts = RMUtils.getActivations();

		for(RMActivation a : acts){
			this.activationIds.add(a.getUserID());
		}

		returnListener = listener;



		RMLoanReturner returner = new RMLoanReturner(loanReturnerDelegate);

		if(this.activationIds.size() > 0){
			String activationId = null;
			synchronized(activationIds){
				activationId = activationIds.iterator().next();
				activationIds.remove(activationId);
			}
			returner.returnLoanUser(getPermissionKey(), activationId);
		}
		else {
			returner.returnLoan(getPermissionKey());
		}

	}

	/**
	 * Sends a synthetic move event to the host and then reads the host's mouse location info for
	 * that point.
	 */
	public RMMouseLocationInfo hoverAt(int mouseX, int mouseY)
	{	
		RMMouseEvent mouseEvent = new RMMouseEvent(RMMouseEvent.EventType.MOVE, 1, EnumSet.noneOf(RMEvent.ModifierFlags.class), mouseX, mouseY);
		this.host.handleEvent(mouseEvent);

		RMMouseLocationInfo locInfo = this.host.getMouseLocationInfo();
		return locInfo;
	}

	public RMMouseLocationInfo clickAt(int mouseX, int mouseY)
	{
		
		RMMouseEvent mouseEvent;
		// A left-button click with count 0. The result is read back from the host after handling,
		// just as in hoverAt.
		mouseEvent = new RMMouseEvent(RMMouseEvent.EventType.CLICK, 0, EnumSet.of(RMEvent.ModifierFlags.LEFT), mouseX, mouseY);
		this.host.handleEvent(mouseEvent);

		Log.error(LOG_TAG,"[tryMouseClickAt] geting last mouse location info");
		RMMouseLocationInfo locInfo = this.host.getMouseLocationInfo();
		Log.error(LOG_TAG,"[tryMouseClickAt] link: " + locInfo.getLinkURL());
		return locInfo;

	}

	/**
	 * Builds a user style sheet from BookSettings and saves it through saveStyles. With user
	 * settings off, it uses black text on a white background with no line height, alignment or
	 * font rules.
	 */
	public static void applyStyles()
	{

		BookSettings settings = BookSettings.getInstance();

		String LineHeight = "";
		float spacing;

		if (settings.userSettingsEnabled)
		{
			spacing =settings.lineSpacing;
			// Maps the setting to a percentage. For example, 3 gives 75 + 15 = 90%, while 5 gives
			// 5 × 20 = 100%.
			if (spacing < 5)
				spacing = 75 + (spacing*5);
			else
				spacing *= 20;
			LineHeight = "line-height: " + spacing + "%;\n";
		}

		String color = toHexColor((settings.userSettingsEnabled ? settings.textColor : Color.BLACK));
		String background = toHexColor((settings.userSettingsEnabled ? settings.bkgColor : Color.WHITE));
		String ta = "";
		String FontFamily = "";

		if (settings.userSettingsEnabled)
		{
			String align = "justify";

			// Alignment codes are 1 left, 2 right and 3 center; any other value is justify.
			if (settings.align == 1)
				align = "left";
			else if (settings.align == 2)
				align = "right";
			else if (settings.align == 3)
				align = "center";

			ta = "\ttext-align: " + align + ";\n";
		}

		// Get which font family the user has set to use

		StringBuilder fontString = new StringBuilder("");

		String fontName = settings.font;

		FontFamily fam = FontsHelper.getFamily(fontName);
		String fontFamName = fontName.replace(" ", "");
		// Spaces are removed to form the CSS family name. "Default", or a name FontsHelper does
		// not know, adds no font-family or @font-face rules.
		if (settings.userSettingsEnabled && !fontFamName.equals("Default") && fam!=null)
		{

			FontFamily = "font-family: " + fontFamName;

			// write the css font style and include the font
			for (FontEntry e : fam.getEntries())
			{

				// One @font-face block per style and weight entry of the family, all under the
				// same family name.
				fontString.append(
					"@font-face {\n" +
					"\tfont-family: " + fontFamName + ";\n" +
					"\tfont-style: " + e.getStyle().toLowerCase() + ";\n" +
					"\tfont-weight: " + e.getWeight().toLowerCase() + ";\n" +
					"\tsrc: url(" + e.getUrl() + ");\n" +
					"}\n\n"

					);
			}
		}

		saveStyles(
			"/*@import url(res:///page-template.xpgt);*/\n\n" +

			fontString + 
			"body {\n" +
			"    background-color: " + background + ";\n" +
			(!FontFamily.equals("") ? "\t" + FontFamily+";\n":"")+
			"    color: " + color + ";\n" +
			"}\n\n" +
			"p {\n" +
			ta + LineHeight+";\n"+
			(!FontFamily.equals("") ? "\t" + FontFamily+";\n":"")+
			"}\n\n\n"+
 			"div {\n" +
			"    color: " + color + ";\n" +
			(!FontFamily.equals("") ? "\t" + FontFamily+";\n":"")+
			"}\n");
	}


	public boolean isNetworkConnected(){
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The lookup goes through the
		// current activity, which must exist.
		ConnectivityManager connectivityMan = (ConnectivityManager) App.getCurrentActivity().getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityMan.getActiveNetworkInfo();

		if((networkInfo!=null) && networkInfo.isConnectedOrConnecting()){
			return true;
		}
		return false;
	}

	/**
	 * Synchronized with the loan update methods. An unlicensed document never needs a check, one
	 * without a book always does, and one that is offline does not.
	 */
	synchronized public boolean needsLoanCheck(){
		if(isLicensed()==false)
			return false;
		// Without a book record the loan is always checked
		if(book == null){
			return true;
		}
		else if(isNetworkConnected()==false){
			return false;
		}

		Date checkDate = book.getLoanCheckDate();

		// Skip the check if the last one was at most 15 minutes ago
		if(checkDate!=null && new java.util.Date().getTime() - checkDate.getTime() <= (900*1000)){
			return false;
		}
		return true;

	}

	/**
	 * Stores the password as metadata on the library record for this URI, if one is found, then
	 * reloads. Success means the reload did not end in STATE_UNLOCK_FAILED.
	 */
	public boolean applyPassword(String password) {
		RMContentRecord cr = App.getLibrary().findRecordByUriString(uri);
		if (cr != null) {
			cr.setMetadata("Rentedex.pdfPassword", password);
		}
		reload();
		boolean changed =  (state != STATE_UNLOCK_FAILED);		
		return changed;
	}

	/**
	 * Stores a hash of the credentials for accountId, then reloads. Success means the reload did
	 * not end in STATE_LOGIN_FAILED.
	 */
	public boolean authenticate(String username, String password) {
		App.getLibrary().findRecordByUriString(uri);
		App.getLibrary().storePassHash(username, password, accountId);
		reload();
		boolean changed =  (state != Document.STATE_LOGIN_FAILED);		
		return changed;
	}

	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * Returns the latest expiration among the first license's kind-1 permissions, or null when
	 * none has one. For example, expirations in 3 and 10 days give the 10-day date.
	 */
	public Date computeEarliestExpiry() {
		Date r = null;

		RMLicense[] licenses = host.getLicenses();
		if(licenses!=null && licenses.length>0){

			RMPermission[] viewPermissions = licenses[0].getPermissions(1);

			if(viewPermissions!=null){
				for(RMPermission p : viewPermissions){
					Date d = p.getExpiration();
					if(r==null && d!=null){
						// first date (or no date!)
						r = new Date(d.getTime());
					}
					else {
						// subsequent date
						if((d!=null) && d.after(r)){
							// latest date
							r.setTime(d.getTime());
						}
					}
				}
			}
		}

		return r;
	}


	/**
	 * getBookById must return a book. A reload happens when forced, for a different book, on an
	 * orientation change or when there is no host yet.
	 */
	private void openBook(int pageHeight, int pageWidth, long bookId, boolean forceReload, boolean userSettings)
	{		
		Book b = App.getLibrary().getBookById(bookId);
		docType = b.getFormat();		

		int o = pageHeight > pageWidth ? 1 : 2;
		if (forceReload || (this.book != b) || (orientation != o) || (this.host == null))
		{
			this.book = b;
			loadDocument(pageHeight, pageWidth, this.book.getUri().toString(), userSettings);
		}
	}


	/**
	 * Only recomputes the display size; the host keeps its page size until the next load.
	 */
	public void setSize(int width, int height) {
		this.height = height;
		this.width = width;
		updateLayout();
	}

	/**
	 * Resets the host, state and retry count, records the page size, URI and settings flag, then
	 * creates a host whose type follows the URI suffix. If the host loaded, or something else
	 * already changed state during its creation, it goes on to lay out, scale and, with settings
	 * on, apply highlights, font size and styles.
	 */
	private void loadDocument(int pageHeight, int pageWidth, String inUri, boolean userSettings)
	{
		if(pageWidth > pageHeight ) landscape = true;
		else landscape = false;

		Log.debug(LOG_TAG, "load Width = " + pageWidth + ", Height = " + pageHeight + ", Calculated Landscape= " + landscape + ", mUseSettings = " + this.useSettings);

		Log.debug(LOG_TAG, "uri= "+inUri);

		this.host = null;
		this.state = Document.STATE_READY;
		this.loanRetries = 0;
 
		this.height = pageHeight;
		this.width = pageWidth;

		this.uri = inUri;
		this.useSettings = userSettings;

		// The suffix test is case-insensitive, so "BOOK.PDF" loads as a PDF and anything else as
		// ePub.
		if (this.uri.toLowerCase().endsWith(".pdf"))
			this.docType = 1;
		else
			this.docType = 0;
		

 
		if (this.useSettings)
		{
			if (pageHeight > pageWidth)
				this.orientation = 1;
			else
				this.orientation = 2;
		}
		String mimeType = (docType == 0) ? "application/epub+zip" : "application/pdf";

		
		this.host = new RMDocumentHost(this.uri, mimeType, pageWidth, pageHeight, this.hostDelegate);
		host.logEnabled = false;

		if (this.host.isLoaded()  == false){
			// Load failure is reported only if state is still READY. A code set while the host was
			// being created is kept, and loading continues.
			if(state == Document.STATE_READY){
				//Document not loaded, no other error reported !
				Log.debug(LOG_TAG,"mDoc.loaded()==false.  Can not load document. Uri= " + inUri);
				this.state = Document.STATE_LOAD_FAILED;
				return;
			}
		}
		else {
			this.state = Document.STATE_READY;
		}

		updateLayout();
		updateScale();



		if (this.useSettings)
		{
			loadAnnotations2();
			// The host's default size is read before applyPageSettings adds the user offset to it.
			this.fontSize = this.host.getDefaultFontSize();
			applyPageSettings();
		}
	}


	/**
	 * For ePub, the display size is the page minus a margin on each side. For example, width 1080
	 * with margin 40 gives 1000. For a PDF, it keeps the page width and scales the natural height
	 * by the same ratio: 612 × 792 on a 1224-wide page gives 0.5 and a height of 1584.
	 */
	public void updateLayout()
	{
		if (this.docType == 0)
		{
			int m = DisplayUtils.computeMargin(this.height, this.width);

			this.setDisplayWidth(this.width-(m*2));
			this.setDisplayHeight(this.height- (m*2));
		}
		else //PDF
		{
			double hostWidth = this.host.naturalWidth();
			double hostHeight = this.host.naturalHeight();
			
			hostWidth = hostWidth/this.width;
 
			double scaledHeight = hostHeight / hostWidth;
			
			int desiredHeight = (int)(this.height);
			int computedHeight = (int)Math.round(scaledHeight);
			
			this.setDisplayWidth(this.width);
			this.setDisplayHeight(computedHeight);

		}
	}

	/**
	 * Does nothing for PDFs. For ePub it writes styles, then sets the font size as the user offset
	 * plus the host default, shrunk by the long side to width ratio when the long side is smaller.
	 * For example, 20 × 600 / 800 gives 15.
	 */
	private void applyPageSettings()
	{
		BookSettings settings = BookSettings.getInstance();

		if (this.docType != 1)
		{
			// Write the user style sheet
			applyStyles();

			// Set font size
			float fontSize = settings.fontSize;
			fontSize += getFontSize();

			float min = DisplayUtils.getConfiguredLongSide();
			float max = DisplayUtils.getConfiguredWidth();

			// Adjust the font size if the current screen size is smaller
			// than the target screen
			if((min < max) && (docType == 0))
			{
				fontSize = fontSize * (min / max);
			}

			host.setDefaultFontSize(fontSize);

			int backgroundColor = Color.WHITE;

			if (settings.userSettingsEnabled)
				backgroundColor = settings.bkgColor;

			if (settings.nightMode)
			{
				BookSettings.toGrayscale(backgroundColor);
			}

			// Show page's number
			host.showPageNumbers(settings.showPageNumber);
		}
	}

	/**
	 * Drops alpha and pads each channel to two hex digits. For example, red 10, green 255 and blue
	 * 0 give "#0aff00".
	 */
	private static String toHexColor(int color)
	{
		String red = ""+Integer.toHexString(Color.red(color));
		String green = ""+Integer.toHexString(Color.green(color));
		String blue = ""+Integer.toHexString(Color.blue(color));

		if (red.length() == 1)
			red = "0"+red;

		if (green.length() == 1)
			green = "0"+green;

		if (blue.length() == 1)
			blue = "0"+blue;

		return "#"+red+green+blue;
	}


	/**
	 * Field initializers run before any constructor body, so this delegate exists when the
	 * constructors call loadDocument.
	 */
	private RMDocumentHostDelegate hostDelegate = new DocumentHostDelegate(this);
	
	/**
	 * The loan updater and returner report results through these delegates, which are given this
	 * document.
	 */
	RMLoanUpdaterDelegateInterface loanUpdaterDelegate = new LoanUpdaterDelegate(this); 
	
	RMLoanReturnerDelegateInterface loanReturnerDelegate = new LoanReturnerDelegate(this);

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}



}
