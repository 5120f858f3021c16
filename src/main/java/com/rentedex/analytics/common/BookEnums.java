/*
 * Groups the fixed value sets that describe a book and its use: device size, DRM and loan state,
 * file format, acquisition method and time-range buckets.
 */
package com.rentedex.analytics.common;

public class BookEnums {
    public static enum DEVICE_SIZE {
        SMALL, MEDIUM, LARGE
    }

    public static enum DRM_STATE {
        NO_DRM, DRM
    }

    public static enum FILE_FORMAT {
        PDF, EPUB2, EPUB3
    }


    public static enum ACQUISITION_METHOD {
        INTERNAL_DOWNLOAD, SIDELOAD, EXTERNAL_DOWNLOAD
    }

    public static enum LOAN_STATE {
        NO_LOAN, LOAN
    }

    public static enum TIME_RANGE {
        ZEROTOFIFTEEN, FIFTEENTOSIXTY, SIXTYTOONEHUNDREDTWENTY, ONEHUNDREDTWENTYTOTHREEHUNDREDSIXTY, THREEHUNDREDSIXTYPLUS
    }
}
