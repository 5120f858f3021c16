package com.talviria.reader.data;

import android.net.Uri;

import java.util.Date;

/**
 * Reader-facing view of a stored book record. Getters for title, author and publisher come in two
 * kinds: the plain form returns the stored field, the Display form prefers an override value set
 * through the setMeta methods.
 */
public abstract class Book {

    /**
     * Values returned by getFormat and accepted by setFormat; any value other than FORMAT_EPUB is
     * treated as PDF when stored.
     */
    public static final int FORMAT_EPUB = 0;
    public static final int FORMAT_PDF = 1;

    // Acquisition method values
    public static final String SOURCE_ACSM_INT_DOWNLOAD = "DOWNLOAD_AND_FULFILL_ACSM_INT";
    /**
     * These strings are persisted as the acquisition method, so existing records keep whatever
     * spelling was written; changing a constant stops matching stored values.
     */
    public static final String SOURCE_ACSM_EXT_DOWNLOAD = "DOWNLOAD_AND_FULFILL_ACSM_EXT";
    public static final String SOURCE_ACSM_SIDELOAD = "SIDELOAD_ASCM";
    public static final String SOURCE_SIDELOAD_FILE = "SIDELOAD_FILE";
    public static final String SOURCE_STORE_UPLOAD = "STORE_UPLOAD_FILE";
    public static final String SOURCE_STORE_UPLOAD_FULFILL = "STORE_UPLOAD_FULFILL_FILE";
    public static final String SOURCE_REDIRECT_ACSM_INT = "REDIRECT_ASCM_DOWNLOAD_INT";
    public static final String SOURCE_REDIRECT_ACSM_EXT = "REDIRECT_ASCM_DOWNLOAD_EXT";
    public static final String SOURCE_DOWNLOAD_FILE_INT = "DOWNLOAD_FILE_INT";
    public static final String SOURCE_DOWNLOAD_FILE_EXT = "DOWNLOAD_FILE_EXT";

    public abstract long getId();
    public abstract void setId(long id);
    public abstract String getTitle();
    public abstract void setTitle(String title);
    /**
     * Returns the meta title when it is non-empty, otherwise the plain title.
     */
    public abstract String getDisplayTitle();
    public abstract String getAuthor();
    public abstract void setAuthor(String author);
    public abstract String getDisplayAuthor();
    public abstract String getSource();
    public abstract String getAcquisitionMethod();
    public abstract void setAcquisitionMethod(String method);
    public abstract String getChecksum();
    public abstract void setChecksum(String checksum);
    public abstract String getCoverUrl();
    public abstract void setCoverUrl(String coverUrl);
    public abstract String getThumbnailUrl();
    public abstract Date getDate();
    public abstract Date getLastModified();
    public abstract Date getLoanDate();
    public abstract void setLoanDate(Date date);
    /**
     * Expiry is stored as a flag of its own, separate from the loan date.
     */
    public abstract boolean isLoanExpired();
    public abstract void setLoanExpired(boolean isExpired);
    public abstract String getIdentifier();
    public abstract String getPath2();
    public abstract Uri getUri();
    public abstract void setUnusedValue(String unusedValue);
    public abstract int getAccessType();
    public abstract void setAccessType(int accessType);
    public abstract int getFormat();
    /**
     * Document.STATE_READY (100) once the book's metadata has loaded, 0 before.
     */
    public abstract int getStatus();
    public abstract void setFormat(int format);
    public abstract String getPublisher();
    public abstract String getDisplayPublisher();
    public abstract void setPublisher(String publisher);
    public abstract Date getLoanCheckDate();
    public abstract void setLoanCheckDate(Date d);

    /**
     * Gets the state of the book's cover image.
     * @return The image state, "complete" once the cover is downloaded.
     */
    public abstract String getImageState();

    /**
     * Stores the given value as the record's last-read bookmark.
     * @param fileName The value to store.
     */
    public abstract void setFileName(String fileName);

    /**
     * Get the value of an opaque String field of the record.
     * @return value of the record's bookmark field
     */
    public abstract String getRecordValue();

    /**
     * Gets the last position of the book.
     * @return The position.
     */
    public abstract double getLastPosition();

    /**
     * Sets the last position of the book.
     * @param position The last position.
     */
    public abstract void setLastPosition(double position);

    /**
     * Gets the last CFI location of the book.
     * @return The CFI location.
     */
    public abstract String getLastCfi();

    /**
     * Sets the last CFI location of the book.
     * @param cfi The CFI location.
     */
    public abstract void setLastCfi(String cfi);

    /**
     * Gets the time(seconds) of how long the book has been read for.
     * @return The number of seconds.
     */
    public abstract long getBookReadTime();

    /**
     * Sets the time(seconds) of how long the book has been read for.
     * @param value The number of seconds.
     */
    public abstract void setBookReadTime(long value);

    /**
     * Gets the time(seconds) of how long the book has been read for on the same page.
     * @return The number of seconds.
     */
    public abstract long getPageReadTime();

    /**
     *  Sets the time(seconds) of how long the book has been read for on the same page.
     * @param value The number of seconds.
     */
    public abstract void setPageReadTime(long value);

    /**
     * The setMeta values back the Display getters; an empty value makes those getters fall back to
     * the plain field.
     */
    public abstract void setMetaTitle(String value);
    public abstract void setMetaAuthor(String value);
    public abstract void setMetaPublisher(String value);
    public abstract double getLastServerLocation();
    public abstract String getLastServerCfi();
    public abstract long getLastServerUpdateTime();
    /**
     * Each server position setter also writes the shared server update time, so the last call of
     * either one sets it.
     */
    public abstract void setLastServerLocation(double value, long lastUpdateTime);
    public abstract void setLastServerCfi(String cfi, long lastUpdateTime);
    public abstract long getFirstOpenTime();
    public abstract void setFirstOpenTime(long value);
}
