/*
 * Wraps a native document renderer whose handle is kept by RMShadow. Almost every public method
 * passes getHandle() and its arguments to a static native method, then wraps any returned pointer
 * in RMLocation, RMLocationRange, RMTOCItem or a similar wrapper tied to this host. The
 * constructor creates the native host, registers this object with it and starts loading; native
 * code then calls the private report methods, which forward to the optional delegate. Position and
 * page state live on the native side, so display-element queries and getPageImage act on whatever
 * page is current. Registered location and range wrappers are disposed together with the native
 * host in disposeShadow.
 */
package com.zalbelor.rmservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import com.zalbelor.rmservices.RMDisplayElement.RMDisplayElementType;
import com.zalbelor.rmservices.helper.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * \brief The document host handles rendering of a document.
 */
public class RMDocumentHost extends RMShadow
{
  private static String logTag = "BFR.RMDocumentHost";
  /**
   * Receiver of the native callbacks; while it is null, each report method only logs.
   */
  private RMDocumentHostDelegate delegate = null;
  /**
   * Location wrappers added through registerLocation. removePoint and removePoints take them out,
   * and disposeShadow disposes whatever is still listed. Lookups use equals, and remove drops only
   * the first match, so a location registered twice is still listed once after one removal.
   */
  private ArrayList<RMLocation> locations = new ArrayList<RMLocation>();
  /**
   * Range wrappers added through registerRange and released by removeRange or disposeShadow.
   */
  private ArrayList<RMLocationRange> locationRanges = new ArrayList<RMLocationRange>();
  /**
   * Services tag given to the constructor; getDisplayElementData strips it, plus a trailing slash,
   * from element URLs.
   */
  private String basePath;
  
  /**
   * Writes the static RMServices.basePath, which every host shares, not the per-instance basePath
   * field that the constructor sets.
   */
  public static void setServicesTag(String tag){
    RMServices.basePath = tag;
  }

  public RMDocumentHost(String servicesTag, String path, int width, int height) {
    // Without a delegate, native callbacks are only logged.
    this(servicesTag,path,width,height,null);
  }

  public RMDocumentHost(String servicesTag, String path, int width, int height, RMDocumentHostDelegate delegate) {
    // The native host is created first and its handle handed to RMShadow; width and height become
    // the native framebuffer size.
    super(RMDocumentHost.createRMDocumentHost(servicesTag,path,width,height));
    basePath = servicesTag;
    Log.debug(logTag,"Setting delegate to " + delegate);
    this.delegate = delegate;
    // Registration comes after delegate is assigned and before _load, so any callback into this
    // object during or after loading sees the delegate.
    RMDocumentHost._setInstance(getHandle(), this);
    RMDocumentHost._load(getHandle());
  }

  protected void registerLocation(RMLocation rmLocation)
  {
    locations.add(rmLocation);
    Log.error(logTag, "[registerLocation] have "+locations.size()+" locations");
  }

  protected void registerRange(RMLocationRange rmLocationRange){
    locationRanges.add(rmLocationRange);
  }

  public void render(Bitmap bitmap) {
    Log.debug(logTag, "RMDocumentHost.java render " + bitmap.getHeight() + " / " + bitmap.getWidth());
    RMDocumentHost._render(getHandle(), bitmap);
  }

  public void markAllDirty() {
    RMDocumentHost._markAllDirty(getHandle());
  }

  public boolean nextScreen() {
    return RMDocumentHost._nextScreen(getHandle());
  }

  public boolean previousScreen() {
    return RMDocumentHost._previousScreen(getHandle());
  }

  public void setDimension(int width, int height) {
    RMDocumentHost._setDimension(getHandle(), width, height);
  }

  public boolean isLoaded() {
    return RMDocumentHost._loaded(getHandle());
  }

  public boolean isSpineRTL() {
    return RMDocumentHost._isSpineRTL(getHandle());
  }

  public double naturalWidth() {
    return RMDocumentHost._naturalWidth(getHandle());
  }

  public double naturalHeight() {
    return RMDocumentHost._naturalHeight(getHandle());
  }

  public void scale(float minscale, float maxscale) {
    RMDocumentHost._scale(getHandle(), minscale, maxscale);
  }

  public RMLocation getCurrentLocation() {
    // RMLocation.fromPointer wraps the native pointer and ties it to this host; every method here
    // that returns an RMLocation follows the same pattern.
    return RMLocation.fromPointer(RMDocumentHost._getCurrentLocation(getHandle()),this);
  }

  public void navigateToLocation(RMLocation rmLocation) {
    // Only the location's native handle is passed; a null rmLocation throws NullPointerException
    // before native code is reached.
    RMDocumentHost._navigateToLocation(getHandle(), rmLocation.getHandle());
  }

  public int getPageCount() {
    return RMDocumentHost._getPageCount(getHandle());
  }

  public RMLocation getLocationFromPage(int page) {
    return RMLocation.fromPointer(RMDocumentHost._getLocationFromPage(getHandle(), page),this);
  }

  public RMLocation getLocationFromPagePosition(double pagePos) {
    return RMLocation.fromPointer(RMDocumentHost._getLocationFromPagePosition(getHandle(), pagePos),this);
  }

  public String getBookmark() {
    return RMDocumentHost._getBookmark(getHandle());
  }

  public void gotoBookmark(String bookmark) {
    RMDocumentHost._gotoBookmark(getHandle(), bookmark);
  }

  public void gotoBeginning() {
    RMDocumentHost._gotoBeginning(getHandle());
  }

  public void gotoEnd() {
    RMDocumentHost._gotoEnd(getHandle());
  }

  public RMLocation getBeginningLocation() {
    return RMLocation.fromPointer(RMDocumentHost._getBeginningLocation(getHandle()),this);
  }

  public RMLocation getEndLocation() {
    return RMLocation.fromPointer(RMDocumentHost._getEndLocation(getHandle()),this);
  }

  public RMLocation getLocationFromBookmark(String bookmark) {
    return RMLocation.fromPointer(RMDocumentHost._getLocationFromBookmark(getHandle(), bookmark),this);
  }

  public RMLocation hitTest(float x, float y, EnumSet<HitTestFlags> flags)
  {
    // The int casts truncate coordinates toward zero, so (10.9, -0.5) becomes (10, 0);
    // EnumFlags.toFlags folds the flag set into one int.
    return RMLocation.fromPointer(RMDocumentHost._hitTestAt(getHandle(), (int)x, (int)y, EnumFlags.toFlags(flags).intValue()),this);
  }

  public int addHighlight(RMLocationRange range, HighlightType type) {
    // Highlight types reach native code as ordinals (NONE 0, SELECTION 1, ACTIVE 2, ANNOTATION 3),
    // here and in every highlight method, so reordering HighlightType changes the values sent.
    return RMDocumentHost._addHighLight(getHandle(),range.getStart().getHandle(),range.getEnd().getHandle(), type.ordinal());
  }

  public void changeHighlightColor(HighlightType type, int justThis, int theColor) {
    // The color is shifted left one byte and its low byte set to 0xFF, so 0x123456 is sent as
    // 0x123456FF; anything in the top byte of theColor is shifted out.
    RMDocumentHost._changeHighlightColor(getHandle(),type.ordinal(),justThis,theColor<<8|0xFF);
  }

  public int getHighlightColor(HighlightType type, int at) {
    int damp = RMDocumentHost._getHighlightColor(getHandle(),type.ordinal(),at);
    // Red and blue are swapped while the value is rebuilt, and Color.rgb forces full alpha: a
    // native 0x00112233 comes back as 0xFF332211.
    return Color.rgb(Color.blue(damp),Color.green(damp),Color.red(damp));
  }

  public void gotoHighlight(HighlightType type, int at) {
    RMDocumentHost._gotoHighlight(getHandle(),type.ordinal(),at);
  }

  public int getHighlightCount(HighlightType type) {
    return RMDocumentHost._getHighlightCount(getHandle(),type.ordinal());
  }

  public RMLocationRange getHighlightRange(HighlightType type, int at) {
    // Start and end are read with two native calls for the same type and index, then paired into a
    // new range bound to this host.
    RMLocation start = RMLocation.fromPointer(RMDocumentHost._getHighlightStart(getHandle(), type.ordinal(), at),this);
    RMLocation end = RMLocation.fromPointer(RMDocumentHost._getHighlightEnd(getHandle(), type.ordinal(), at),this);
    return new RMLocationRange(start, end, this);
  }

  public void removeHighlight(HighlightType type, int highlightID)
  {
    RMDocumentHost._removeHighlight(getHandle(), type.ordinal(), highlightID);
  }

  public void removeAllHighlights(HighlightType value, int i)
  {
    // Only the type's ordinal reaches native code; the int argument is not passed on.
    RMDocumentHost._removeAllHighlights(getHandle(), value.ordinal());
  }

  public String getTextInRange(RMLocationRange range) {
    return RMDocumentHost._getTextInRange(getHandle(), range.getHandle());
  }

  public RMLocationRange findText(RMLocationRange range, String s, EnumSet<SearchFlags> flags) {
    RMLocationRange found_range = null;
    
    // Any exception thrown by the native search or by wrapping its result is printed and turned
    // into a null return, so callers get null instead of an exception.
    try{
    	Log.debug(logTag, "_findText START");
    	long text_handle = 
    			RMDocumentHost._findText(getHandle(), range.getHandle(), s, EnumFlags.toFlags(flags).intValue());
    	Log.debug(logTag, "_findText END");
    	found_range = 
    			RMLocationRange.fromPointer(text_handle,this);	
    }catch(Exception e){
    	e.printStackTrace();
    	found_range = null;
    }
    
    return found_range;
  }

  public void haltSearch() {
    RMDocumentHost._haltSearch(getHandle());
  }

  public RMContentIterator getContentIterator(RMLocation start) {
    return RMContentIterator.fromHandle(RMDocumentHost._getContentIterator(getHandle(), start.getHandle()), this);
  }

  public void showPageNumbers(boolean show) {
    RMDocumentHost._showPageNumbers(getHandle(), show);
  }

  public String getMetadata(String s) {
    return RMDocumentHost._getMetadata(getHandle(), s);
  }

  public RMTOCItem getTableOfContents() {
    return RMTOCItem.fromHandle(RMDocumentHost._getTableOfContents(getHandle()),this);
  }

  public float getDefaultFontSize() {
    return RMDocumentHost._getDefaultFontSize(getHandle());
  }

  public void setDefaultFontSize(float size) {
    RMDocumentHost._setDefaultFontSize(getHandle(), size);
  }

  public RMLicense[] getLicenses() {
    // The native license cache is refreshed before the count is read, and indexes 0 to count-1 are
    // then read from it; a count of zero yields an empty array.
    RMDocumentHost._updateLicenseCache(getHandle() );
    int numlicenses = RMDocumentHost._getNumberOfLicenses(getHandle() );
    
    RMLicense[] licenseHandles = new RMLicense[numlicenses];

    for (int i = 0; i < numlicenses; ++i)
      licenseHandles[i] = RMLicense.setHandle(RMDocumentHost._getLicenseAt(getHandle() , i));

    return licenseHandles;
  }

  public RMLicense[] getAllLicenses() {
    // Same sequence as getLicenses, but over the full native license list and its own cache.
    RMDocumentHost._updateAllLicenseCache(getHandle());
    int numAllLicenses = RMDocumentHost._getNumberOfAllLicenses(getHandle());
    RMLicense[] licenseHandles = new RMLicense[numAllLicenses];

    for (int i = 0; i < numAllLicenses; ++i)
      licenseHandles[i] = RMLicense.setHandle(RMDocumentHost._getAllLicenseAt(getHandle(), i));

    return licenseHandles;
  }

  public String[] getErrors()
  {
    // Refreshes the error cache, then copies each message by index; the array is a snapshot taken
    // at the time of the call.
    RMDocumentHost._updateErrorListCache(getHandle());
    int numErrors = RMDocumentHost._getNumberOfErrors(getHandle());
    String[] errors = new String[numErrors];

    for(int i=0;i<numErrors;++i)
      errors[i] = RMDocumentHost._getErrorAt(getHandle(), i);

    return errors;
  }

  public int getLinkCount() {
    return RMDocumentHost._getLinkCount(getHandle());
  }

  public RMLink getLink(int number) {
    // All three locations are looked up by the same link number; if any wrapper comes back null,
    // no link is built and null is returned.
    RMLocation start = RMLocation.fromPointer(RMDocumentHost._getLinkStart(getHandle(), number),this);
    RMLocation end = RMLocation.fromPointer(RMDocumentHost._getLinkEnd(getHandle(), number),this);
    RMLocation target = RMLocation.fromPointer(RMDocumentHost._getLinkTarget(getHandle(), number),this);

    RMLink link = null;

    if( start != null && end != null && target != null )
    {
      RMLocationRange range = new RMLocationRange(start, end, this);
      // call getRangeRects in host
      Rect[] rects = getRangeRects(range);
      link = new RMLink(target,rects,range);
     }
  
    return link;
  }  

  public Rect[] getRangeRects(RMLocationRange range)
  {
    // Box rectangles are copied out of the range info, which is disposed before returning, so the
    // Rect array outlives the native data; a range with zero boxes gives an empty array.
    RMRangeInfo rangeInfo = getRangeInfo(range);
    ArrayList<Rect> rects = new ArrayList<Rect>();

    for(int i = 0; i < rangeInfo.getBoxCount(); ++i)
      rects.add(rangeInfo.getBoxRect(i));

    rangeInfo.dispose();

    return rects.toArray(new Rect[rects.size()]);
  }

  /**
   * Returns a bitmap only when the first page is a bare image: exactly one GIF, JPEG or PNG embed
   * and no text element that spans content. Calling it moves the current position to the
   * beginning.
   */
  public Bitmap getPageImage() {
    Bitmap image = null;
    // Wind to start of doc
    gotoBeginning();
    
    // Check if only one image exists. If so, load and return it.
    RMDisplayElement[] elements = getDisplayElementsOfType(RMDisplayElementType.RMDisplayElementEmbed);
    RMDisplayElement[] textElements = getDisplayElementsOfType(RMDisplayElementType.RMDisplayElementText);
    
    // If text is scattered in the page, this isn't a page image and we're not going to show it.
    boolean hasText = false;
    if (textElements != null && textElements.length > 0)
    {
    	for (RMDisplayElement el : textElements) {
            // A text element counts as text only when its start and end locations differ; empty
            // elements whose start equals their end are ignored.
            if (el != null && el.getStartLocation().compareTo(el.getEndLocation()) != 0) {
                // There is text on the page
                hasText = true;
            } 
            // Every text element wrapper is released after the check, whatever its result.
            el.release(this);
        }
    }
    
    // imagecount counts accepted images, imageData keeps the data of the last one, and
    // correctImages stays true only while exactly one has been seen.
    int imagecount = 0;
    RMDisplayElementData imageData = null;
    boolean correctImages = false;
    if (elements != null) {
        for (RMDisplayElement el : elements) {
            RMDisplayElementData dData = getDisplayElementData(el);
            if (dData != null) {
                // Content types are lowercased and matched by substring, so "image/PNG" or
                // "image/jpeg; charset=x" both count.
                String test = dData.getContentType().toLowerCase();
                if (test.contains("image/gif") || test.contains("image/jpeg") || test.contains("image/png") ) {
                	if (imageData != null)
                	{
                		// The previously kept image data is disposed before it is replaced, so at
                		// most one data object is held at a time.
                		imageData.dispose();
                	}
                    imageData = dData;
                    // The first image sets correctImages true; the second and any later one set it
                    // false and release their element, so two JPEGs on one page give no bitmap.
                    if (++imagecount > 1)
                    {
                        correctImages = false;
                        el.release(this);
                    } else
                        correctImages = true;
                    
                } else {
                    // Non-image embeds are released at once, and their data object is not kept.
                    el.release(this);
                }
            }
            
        }
    }  
    // Example: one PNG and only empty text elements give correctImages true and hasText false, so
    // the PNG bytes are loaded and decoded.
    if (correctImages && !hasText) {
        if (imageData != null) {
        	imageData.load();
            byte[] rawBytes = imageData.getdata();
            if (rawBytes != null && rawBytes.length > 0) {
            	// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so image
            	// can still be null here.
            	image = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);   
            }
        }
    }
    else
    {
    	// When no bitmap is built, the last kept image data is disposed here instead.
    	if (imageData != null)
    	{
    		imageData.dispose();
    	}
    }
    
    return image;
  }

  public RMRangeInfo getRangeInfo(RMLocationRange range)
  {
    // Builds range info from the range's start and end handles; getRangeRects disposes the result
    // once it has read the boxes.
    return RMRangeInfo.fromHandle(RMDocumentHost._getRangeInfo(getHandle(), range.getStart().getHandle(), range.getEnd().getHandle()));
  }

  public void setDocumentPassword(String password)
  {
    RMDocumentHost._setDocumentPassword(getHandle(), password);
  }

  public void suppressReports(boolean suppress)
  {
    RMDocumentHost._supressReports(getHandle(), suppress);
  }

  // External callback methods (called from the dll)
  private void requestDocumentPassword()
  {
    Log.debug(logTag, "requestDocumentPassword called");
    // Each report method below is private and is called by native code on the registered instance;
    // with no delegate it only logs.
    if (delegate != null)
      delegate.onPasswordRequested(this);
  }
  private void reportDocumentError(String error)
  {
    Log.debug(logTag, "reportDocumentError called '" + error + "'");
    if (delegate != null)
      delegate.onDocumentError(this, error);
  }
  private void reportRenderingError(String error)
  {
    Log.debug(logTag, "reportRenderingError called '" + error + "'");
    if (delegate != null)
      delegate.onRenderingError(this, error);
  }

  private void reportErrorListChange()
  {
    Log.debug(logTag, "reportErrorListChange called x");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate reportErrorListChange");
      delegate.onErrorListChange(this);
    }
  }

  private void documentNeedsRepaint()
  {
    Log.debug(logTag, "documentNeedsRepaint");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate documentNeedsRepaint");
      delegate.onRepaintNeeded(this);
    }
  }

  private void reportInternalNavigation()
  {
    Log.debug(logTag, "reportInternalNavigation");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate reportInternalNavigation");
      delegate.onInternalNavigation(this);
    }
  }

  private void reportRendererError(String errorDesription)
  {
    Log.debug(logTag, "reportRendererError");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate reportRendererError");
      delegate.onRendererError(this, errorDesription);
    }
  }

  private void reportMouseLocationInfo()
  {
    Log.debug(logTag, "reportMouseLocationInfo");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate reportMouseLocationInfo");
      // Mouse location info is fetched from native code only when a delegate exists to receive it.
      RMMouseLocationInfo mouseLocationInfo = RMMouseLocationInfo.setHandle(RMDocumentHost._getLastMouseLocationInfo(getHandle()));
      delegate.onMouseLocationInfo(this, mouseLocationInfo);
    }
  }

  private void reportDocumentSizeChange()
  {
    Log.debug(logTag, "reportDocumentSizeChanged");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate reportDocumentSizeChanged");
      delegate.onDocumentSizeChange(this);
    }
  }

  private void reportHighlightChange()
  {
    Log.debug(logTag, "reportHighlightChange");
    if (delegate != null)
    {
      Log.debug(logTag, "calling delegate reportHighlightChange");
      delegate.onHighlightChange(this);
    }
  }
  
  public void removePoint( RMLocation l )
  {
	  // The location is removed by equals if it is listed, and disposed either way, even when it
	  // was never registered here.
	  if (locations.contains(l))
		  locations.remove(l);
	  else
		  Log.error(logTag, "[removePoint] Tried to remove point, location not found");
	  
	  l.dispose();
	  
	  Log.error(logTag, "[removePoint] after removal we have "+locations.size()+" locations.");
  }
  
  public void removePoints( List<RMLocation> lst )
  {
	  // Unlike removePoint, this leaves a location that is not in the list undisposed; the count
	  // is logged after each entry.
	  for (RMLocation l : lst) {
		  if (locations.contains(l))
		  {
			  locations.remove(l);
			  l.dispose();
		  }
		  Log.error(logTag, "[removePoint] after removal we have "+locations.size()+" locations.");
	  }
  }
  
  public void removeRange( RMLocationRange range )
  {
  	  // A range is disposed only when it was registered with this host.
  	  if (locationRanges.contains(range))
  	  {
  		  locationRanges.remove(range);
  		  range.dispose();
  	  }
    }
  
  public RMMouseLocationInfo getMouseLocationInfo()
  {
	  // Same native query that reportMouseLocationInfo uses, available without waiting for the
	  // callback.
	  return RMMouseLocationInfo.setHandle(_getLastMouseLocationInfo(getHandle()));
  }
  
  public void handleEvent( RMEvent rme )
  {
    _handleEvent(getHandle(), rme.getHandle());
  }
  
  /**
   * Collector passed to native code by getDisplayElementsOfType. It receives element handles
   * through addDisplayElement and keeps only elements whose type equals elementType.
   */
  public class RMDisplayElementHandler {
      ArrayList<RMDisplayElement> elements;
      RMDisplayElementType elementType;
      RMDocumentHost host;

      public RMDisplayElementHandler(RMDisplayElementType type, RMDocumentHost host) {
          this.elementType = type;
          elements = new ArrayList<RMDisplayElement>();
          this.host = host; 
      }

      public RMDisplayElement[] getElements() {
          return elements.toArray(new RMDisplayElement[elements.size()]);
      }

      public void addDisplayElement(long handle) {
          
    	  // This first wrapper is built only to read the element's type; a matching handle gets a
    	  // second, separate wrapper in the list.
    	  RMDisplayElement thiselem = new RMDisplayElement(handle,host);
          // Should this instance be disposed here?
          
          // This check can generate unnecessary instances of RMDisplayElement
          
          if (thiselem.getType() == elementType)
              elements.add(new RMDisplayElement(handle,host));
    
          
      }
  }
  
  /**
   * The native walk covers only the current page, so the result depends on the last navigation.
   */
  public RMDisplayElement[] getDisplayElementsOfType(RMDisplayElementType type) {

      RMDisplayElementHandler handler = new RMDisplayElementHandler(type,this);
      // type.getValue() selects the elements on the native side, and the handler filters again by
      // type on the Java side.
      RMDocumentHost._getDisplayElementsOfTypeOnCurrentPage(getHandle(), handler, type.getValue());
      return handler.getElements();

  }
  
  public RMDisplayElementData getDisplayElementData(RMDisplayElement element) {
      String elementUrlWithVolume = element.getUrl();
      // remove volume from url.
      String elementUrl = elementUrlWithVolume.replace(basePath+"/","");
     
      // The stream handle for the relative path is paired with the element in a new data object.
      return RMDisplayElementData.create(element, RMDocumentHost._getDisplayElementStream(getHandle(),elementUrl)); // is this realy a handle??
  }
  
  /**
   * Search options with one bit each, so several can be combined in one EnumSet for findText.
   */
  public enum SearchFlags implements EnumFlags.EnumValue
  {
    MATCH_CASE(0x0001),
    BACK(0x0002),
    WHOLE_WORD(0x0004),
    WRAP(0x0008),
    IGNORE_ACCENTS(0x0010);

    private final int flag;

    private SearchFlags(int flag)
    {
      this.flag = flag;
    }

    public final Integer getFlag()
    {
      return this.flag;
    }

    @Override
    public Object getValue()
    {
      return this.getFlag();
    }
  }

  /**
   * Hit-test options with one bit each, passed to hitTest as an EnumSet.
   */
  public enum HitTestFlags implements EnumFlags.EnumValue
  {
    EVENT(0x0001),
    SELECT(0x0002),
    FORCE(0x0004);
    
    private final int flag;

    private HitTestFlags(int flag)
    {
        this.flag = flag;
    }

    public final Integer getFlag()
    {
        return this.flag;
    }

    @Override
    public Object getValue()
    {
        return this.getFlag();
    }
  }

  /**
   * Order matters: the ordinal of each constant is the number sent to native code.
   */
  public enum HighlightType { NONE, SELECTION, ACTIVE, ANNOTATION };

  @Override
  protected void disposeShadow()
  {
    // clean up java locations
	for (RMLocationRange rmrange: locationRanges)
		rmrange.dispose();
	// Registered ranges are disposed first, then locations, and the native host only after all of
	// them.
	for (RMLocation rm : locations)
	  rm.dispose();

	RMDocumentHost._disposeShadow(getHandle());
  }

   /**
    * Creates the native host and returns its handle, which RMShadow keeps for every later call.
    */
   private static native long createRMDocumentHost(String session,String path, int framebufferWidth, int framebufferHeight);

   private static native void _disposeShadow(long instance);

   private static native int _addHighLight(long instance, long locationStart, long locationEnd, int type);
   private static native long _getAllLicenseAt(long instance,int index);
   private static native long _getBeginningLocation(long instance);
   private static native String _getBookmark(long instance);
   private static native long _getContentIterator(long instance, long from);
   private static native long _getCurrentLocation(long instance);
   private static native float _getDefaultFontSize(long instance);
   private static native void _getDisplayElementsOfTypeOnCurrentPage(long instance, RMDisplayElementHandler handler, int type);

   /**
    * Get an element stream. (for embedded files: images, etc)
    * @param instance The RMDocumentHost instance pointer
    * @param path Expects a path here.
    * @return A handle to the element stream.
    */
   private static native long _getDisplayElementStream(long instance, String path);
   
   private static native long _getEndLocation(long instance);
   private static native String _getErrorAt(long instance, int index);
   private static native int _getHighlightColor(long instance, int type, int highlightID);
   private static native int _getHighlightCount(long instance, int value);
   private static native long _getHighlightEnd(long instance, int value, int i);
   private static native long _getHighlightStart(long instance, int value, int i);
   private static native long _getLastMouseLocationInfo(long instance);
   private static native long _getLicenseAt(long instance, int index);   
   private static native int _getLinkCount(long instance);
   private static native long _getLinkEnd(long instance, int linkID);
   private static native long _getLinkStart(long instance, int linkID);
   private static native long _getLinkTarget(long instance, int linkID);
   private static native long _getLocationFromBookmark(long instance, String bookmark);
   private static native long _getLocationFromPage(long instance, int pagenum);
   private static native long _getLocationFromPagePosition(long instance, double nrml);
   private static native String _getMetadata(long instance, String key);
   private static native int _getNumberOfAllLicenses(long instance);
   private static native int _getNumberOfErrors(long instance);   
   private static native int _getNumberOfLicenses(long instance);
   private static native int _getPageCount(long instance);
   private static native long _getRangeInfo(long instance, long locStart, long locEnd);
   private static native long _getTableOfContents(long instance);
   private static native String _getTextInRange(long instance, long rLocRange);
   private static native void _gotoBeginning(long instance);
   private static native void _gotoBookmark(long instance, String bookmark);
   private static native void _gotoEnd(long instance);
   private static native void _gotoHighlight(long instance, int type, int highlightID);
   private static native void _changeHighlightColor(long instance, int i, int justThis, int theColor);
   private static native void _haltSearch(long instance);
   private static native void _handleEvent(long instance, long rmevent);
   private static native long _hitTestAt(long instance, int x, int y, int flags);
   private static native boolean _isSpineRTL(long instance);
   private static native void _load(long instance);
   private static native boolean _loaded(long instance);
   private static native void _markAllDirty(long instance);
   private static native double _naturalHeight(long instance);
   private static native double _naturalWidth(long instance);
   private static native void _navigateToLocation(long instance, long rLocation);
   private static native boolean _nextScreen(long instance);
   private static native boolean _previousScreen(long instance);
   private static native void _removeAllHighlights(long instance, int value);
   private static native void _removeHighlight(long instance, int type, int rhiID);
   private static native void _render(long instance,Bitmap bitmap);
   private static native void _scale(long instance, float minscale, float maxscale);
   private static native void _setDefaultFontSize(long instance, float size);
   private static native void _setDimension(long instance, int framebufferWidth, int framebufferHeight);
   private static native void _setDocumentPassword(long instance, String password);
   /**
    * Links this Java object to the native instance; the constructor calls it before _load.
    */
   private static native void _setInstance(long instance, RMDocumentHost documentHost);

   private static native void _showPageNumbers(long instance, boolean b);
   private static native void _supressReports(long instance,boolean b);
   private static native void _updateAllLicenseCache(long instance);
   private static native void _updateErrorListCache(long instance);
   private static native void _updateLicenseCache(long instance);
   private static native long _findText(long instance, long start, String searchItem, int searchFlags);

}
