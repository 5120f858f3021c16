package com.zalbelor.rmservices;

import android.graphics.Rect;

/**
 * Shadow Java class that represents a native RMRangeInfo object.
 */
public class RMRangeInfo extends RMShadow {

    public RMRangeInfo(long nativeHandle) {
        super(nativeHandle);
    }

    /**
     * Instantiates a shadow object for the specified native handle.
     *
     * @param nativeHandle The native handle for the shadow object
     * @return the shadow object, or null if the handle is zero
     */
    public static RMRangeInfo fromHandle(long nativeHandle) {
        // A zero handle yields null instead of reaching the RMShadow constructor, which would
        // throw NullPointerException.
        RMRangeInfo rmRangeInfo = null;
        if (nativeHandle != 0) {
            rmRangeInfo = new RMRangeInfo(nativeHandle);
        }
        return rmRangeInfo;
    }

    /**
     * The number of boxes in the RangeInfo
     * @return Number of boxes
     */
    public int getBoxCount() {
        // Like every accessor here, this throws NullPointerException once the shadow has been
        // disposed, because getHandle() rejects a zero handle.
        return _getBoxCount(getHandle());
    }

    /**
     * Returns the bounds of the specified RangeInfo Box
     *
     * @param boxIdx the 0-based box index
     * @return Rect containing the bounds of the RangeInfo Box
     */
    public Rect getBoxRect(int boxIdx) {
        // Each coordinate is fetched by its own native call, so a box index outside 0 to
        // getBoxCount() - 1 is passed to native code unchecked.
        return new Rect(_getXMin(getHandle(), boxIdx),
                _getYMin(getHandle(), boxIdx),
                _getXMax(getHandle(), boxIdx),
                _getYMax(getHandle(), boxIdx));
    }

    @Override
    protected void disposeShadow() {
        _disposeShadow(getHandle());
    }

    private static native void _disposeShadow(long nativeHandle);

    private static native int _getBoxCount(long nativeHandle);

    private static native int _getXMin(long nativeHandle, int boxIdx);

    private static native int _getXMax(long nativeHandle, int boxIdx);

    private static native int _getYMin(long nativeHandle, int boxIdx);

    private static native int _getYMax(long nativeHandle, int boxIdx);
}
