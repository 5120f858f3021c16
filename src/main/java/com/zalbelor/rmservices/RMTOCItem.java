package com.zalbelor.rmservices;

/*
 * This is a shadow implementation for the RMTOCItem.
 * 
 */

/**
 * <code>RMTOCItem</code> Shadow Java class that represents one Table of Contents navigation point.
 * Tables of Contents can consist of <code>RMTOCItem</code> trees, each representing a section of the book.
 */
public class RMTOCItem extends RMShadow {

  /** The local cache of the document host*/
  private RMDocumentHost host;

  /**
   * Private so instances come only from fromHandle, which maps a zero handle to null.
   */
  private RMTOCItem(long nativeHandle, RMDocumentHost host) {

    super(nativeHandle);
    this.host = host;
  }

  /**
   * Creates a new <code>RMTOCItem</code> Java object based on the native handle parameter.
   *
   * @param nativeHandle the handle to the native TOC item.
   * @param host the document host
   *
   * @return the newly created Shadow object, or null if the handle is zero.
   */
  public static RMTOCItem fromHandle(long nativeHandle,RMDocumentHost host) {

    RMTOCItem area = null;

    if (nativeHandle != 0L) {
      area = new RMTOCItem(nativeHandle, host);
    }
    return area;
  }

  /**
   * Retrieves the title of the this item, e.g. "Chapter 2".
   * 
   * @return A <code>String</code> that contains a user-readable title for this
   *         <code>RMTOCItem</code>
   */
  public String getTitle(){
    return _title(getHandle());
  }

  /**
   * Retrieves the children  <code>RMTOCItem</code> objects, or null if there are none.
   * 
   */
  public RMTOCItem[] getChildren() {

    RMTOCItem[] children;
    int childCount = getChildCount();
    // No children yields null, not an empty array, so callers must check for null.
    if (childCount <= 0) {
      children= null;
    } else {
      children= new RMTOCItem[childCount];
      RMTOCItem child = null;
      for (int i=0;i<childCount;i++) {
        // Each child is a new shadow object that owns its own native handle and shares this item's
        // host.
        child = getChild(i);
        children[i] = child;
      }
    }
    return children;
  }

  /**
   * Retrieves the number of the this item's children  <code>RMTOCItem</code> objects.
   * 
   */
  public int getChildCount() {
    return _getNumberOfChildren(getHandle());
  }

  /**
   * Retrieves this item's children  <code>RMTOCItem</code> at the specified <code>index</code>.
   * 
   */
  public RMTOCItem getChild(int index) {
    
    // May return null when the native call gives a zero handle for the index.
    return fromHandle(_getChildAtIndex(getHandle(),index),this.host);
  }

  
  
  /**
   * Retrieves the content location  <code>RMLocation</code> objects for the accessing the associated content.
   * 
   */
  public RMLocation getLocation() {

    return RMLocation.fromPointer(_getLocation(getHandle()), this.host);

  }
    
  @Override
  protected void disposeShadow() {
    _disposeShadow(getHandle());
  }

  /**
   * Unlike the other natives this one is an instance method, though it still takes the handle
   * explicitly.
   */
  private native long _getLocation(long nativeHandle);

  private static native int _getNumberOfChildren(long nativeHandle);
  private static native long _getChildAtIndex(long nativeHandle,int index);
  private static native String _title(long nativeHandle);

  private static native void _disposeShadow(long nativeHandle);
  
}
