/*
 * Adapts an RMContentRecord to the abstract Book model by keeping every book property as string
 * metadata under fixed keys on that record. Getters query the record on every call and hold no
 * cached copy; they parse the text into numbers, dates or booleans and fall back to a default
 * (empty string, -1, 0, 100 or null) when a value is absent. Setters turn values back into text
 * and write them. Display getters prefer the user-set "meta" title, author and publisher over the
 * DC values, and cover and image-state lookups go through App's library using the same record. The
 * two last-server setters share one update-time key.
 */
package com.talviria.reader.data;

import android.net.Uri;

import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

import java.util.Date;

public class BookNew extends Book {
    /**
     * These three keys are read and written only by the last-server methods at the end of the
     * class; both last-server setters overwrite the update-time key.
     */
    public static final String KEY_LAST_SERVER_LOCATION = "Rentedex.lastServerLocation";
    public static final String KEY_LAST_SERVER_CFI = "Rentedex.lastServerCfi";
    public static final String KEY_LAST_SERVER_UPDATE_TIME = "Rentedex.lastServerUpdateTime";
    public static final String KEY_IMAGE_STATE = "Rentedex.imageState";
    /**
     * getStatus tests only whether this key is present, so its stored value is never parsed.
     */
    public static final String KEY_LOADING_COMPLETE = "Rentedex.loadingComplete";
    public static final String KEY_CHANGE_KEY = "Rentedex.changeKey";
    public static final String KEY_LOAN_STATE = "Rentedex.loanState";
    public static final String KEY_CHECKSUM = "Rentedex.checksum";
    public static final String KEY_LOAN_STATE_DUPLICATE = "Rentedex.loanState";
    public static final String KEY_LOAN_EXPIRED_LEGACY = "Rentedex.loanExpiredLegacy";

    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_EPUB = "application/epub+zip";

    /**
     * When this key is absent, getSource returns "Unknown".
     */
    public static final String KEY_SOURCE = "Rentedex.source";
    /**
     * Holds the access type as decimal text. It is a different key from KEY_DC_CREATOR, which
     * holds the author.
     */
    public static final String KEY_CREATOR = "Rentedex.creator";
    public static final String KEY_BOOK_READ_TIME = "Rentedex.bookReadTime";
    public static final String KEY_PAGE_READ_TIME = "Rentedex.pageReadTime";
    public static final String KEY_FIRST_OPEN_TIME = "Rentedex.bookFirstOpenTime";
    public static final String KEY_IS_MANUAL = "Rentedex.is_manual";
    public static final String KEY_EXTERNAL_ID = "EXTERNAL_ID_KEY";
    /**
     * When these meta values are non-empty, the display getters return them in place of the
     * matching DC values.
     */
    public static final String KEY_META_TITLE = "Rentedex.metatitle";
    public static final String KEY_META_CREATOR = "Rentedex.metacreator";
    public static final String KEY_META_PUBLISHER = "Rentedex.metapublisher";
    public static final String KEY_ACQUISITION_METHOD = "Rentedex.acquisition_method";

    public static final String TAG = "BookNew";

    public static final String KEY_DC_IDENTIFIER = "DC.identifier";
    public static final String KEY_DC_TITLE = "DC.title";
    public static final String KEY_DC_CREATOR = "DC.creator";
    public static final String KEY_DC_PUBLISHER = "DC.publisher";
    public static final String KEY_DC_IMAGE = "DC.image";
    public static final String KEY_DC_FORMAT = "DC.format";

    /**
     * The id is stored as decimal text, and KEY_DATE holds epoch milliseconds as decimal text.
     */
    public static final String KEY_ID = "Rentedex.id";
    public static final String KEY_DATE = "Rentedex.date";

    public static final String KEY_LAST_LOCATION = "Rentedex.lastLocation";
    public static final String KEY_LAST_POSITION = "Rentedex.lastPosition";
    public static final String KEY_LAST_CFI = "Rentedex.lastCfi";
    public static final String KEY_LOAN_CHECK_DATE = "Rentedex.loanCheckDate";

    public static final String KEY_PDF_PASSWORD = "Rentedex.pdfPassword";

    /**
     * The only state in the object: every property lives in this record, so two BookNew wrappers
     * around the same record see each other's writes.
     */
    private RMContentRecord contentRecord;

    /**
     * Reads the id and title only so they can be logged. Any Exception from these lookups is
     * printed rather than thrown, so construction goes ahead whatever the record's metadata holds.
     */
    public BookNew(RMContentRecord cr) {
        contentRecord = cr;

        try {
            final String idStr = contentRecord.getMetadata(KEY_ID);
            Log.debug(TAG, "idStr=" + idStr);

            final String title = contentRecord.getMetadata(KEY_DC_TITLE);
            Log.debug(TAG, "title=" + title);

            if (null == cr) {
                Log.error(TAG, "Called with null RMContentRecord");
            }

            // The exact text "-1" is the same value getId returns for a missing id, which makes
            // such a record equal to every book that has no id.
            if (null != idStr && "-1".contentEquals(idStr)) {
                Log.warn(TAG, "RMContentRecord contains invalid ID " +  idStr + " " + title);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getIdentifier() {
        return contentRecord.getMetadata(KEY_DC_IDENTIFIER);
    }

    @Override
    public boolean equals(Object obj) {
        // Books compare equal only by id; two records without an id both report -1 and count as
        // equal. Any object other than a BookNew is not equal.
        return obj instanceof BookNew && ((BookNew) obj).getId() == getId();
    }

    @Override
    public long getId() {
        // Trace: "42" gives 42; null or "" keeps -1; "4x" prints the NumberFormatException and
        // also gives -1.
        long bookId = -1;

        try {
            final String idStr = contentRecord.getMetadata(KEY_ID);

            if (null != idStr && idStr.length() > 0)
                bookId = Long.parseLong(idStr);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return bookId;
    }

    @Override
    public void setId(long id) {
        try {
            Log.debug(TAG, "setID from '" + contentRecord.getMetadata(KEY_ID) + "' to '" + id + "'");
            // Written as decimal text so that getId can parse it back; setId(-1) produces the same
            // id a missing key does.
            contentRecord.setMetadata(KEY_ID, "" + id);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDisplayTitle() {
        // Trace: meta "" with DC "Emma" gives "Emma"; meta "E." gives "E."; both absent gives "".
        String title = contentRecord.getMetadata(KEY_META_TITLE);

        if (null == title || title.length() < 1) {
            title = contentRecord.getMetadata(KEY_DC_TITLE);
        }

        if (null == title) {
            title = "";
        }

        return title;
    }

    @Override
    public String getTitle() {
        // Reads only the DC title and ignores any meta title; null becomes "" so callers can use
        // the result without a null check.
        String title = contentRecord.getMetadata(KEY_DC_TITLE);
        if (null == title) {
            title = "";
        }

        return title;
    }

    @Override
    public String getSource() {
        String source = contentRecord.getMetadata(KEY_SOURCE);

        if (null == source)
            source = "Unknown";

        return source;
    }

    @Override
    public void setTitle(String title) {
        contentRecord.setMetadata(KEY_DC_TITLE, title);
    }

    @Override
    public String getDisplayAuthor() {
        String author = contentRecord.getMetadata(KEY_META_CREATOR);

        if (null == author || author.length() < 1) {
            author = contentRecord.getMetadata(KEY_DC_CREATOR);
        }

        if (null == author) {
            author = "";
        }

        return author;
    }

    @Override
    public String getAuthor() {
        String author = contentRecord.getMetadata(KEY_DC_CREATOR);

        if (null == author) {
            author = "";
        }

        return author;
    }

    @Override
    public void setAuthor(String author) {
        contentRecord.setMetadata(KEY_DC_CREATOR, author);
    }

    @Override
    public String getChecksum() {
        String checksum = contentRecord.getMetadata(KEY_CHECKSUM);

        if (null == checksum) {
            checksum = "";
        }

        return checksum;
    }

    @Override
    public void setChecksum(String checksum) {
        contentRecord.setMetadata(KEY_CHECKSUM, checksum);
    }

    @Override
    public int getFormat() {
        String format = contentRecord.getMetadata(KEY_DC_FORMAT);

        // Matching is case-insensitive and by substring, so "application/pdf" or "PDF" gives
        // FORMAT_PDF, while null or any other text gives FORMAT_EPUB.
        if (format == null || !format.toLowerCase().contains("pdf"))
            return FORMAT_EPUB;

        return FORMAT_PDF;
    }

    @Override
    public void setFormat(int format) {
        String mime = MIME_EPUB;

        // Any value other than FORMAT_EPUB, for example 5, stores the PDF MIME type, which
        // getFormat then reads back as FORMAT_PDF.
        if (format != FORMAT_EPUB)
            mime = MIME_PDF;

        contentRecord.setMetadata(KEY_DC_FORMAT, mime);
    }

    @Override
    public String getImageState() {
        // The state is worked out by the library from the record rather than read from this
        // object's metadata.
        return App.getLibrary().getImageState(contentRecord);
    }

    @Override
    public String getCoverUrl() {
        // An explicit DC.image value wins; only when it is absent does the library supply a
        // full-size image path.
        String imageUrl = contentRecord.getMetadata(KEY_DC_IMAGE);

        if(null == imageUrl)
            imageUrl = App.getLibrary().getImagePath(contentRecord);

        return imageUrl;
    }

    @Override
    public String getThumbnailUrl() {
        // Same DC.image value as getCoverUrl when set, so cover and thumbnail match; otherwise the
        // library's light image path is used.
        String thumbnailUrl = contentRecord.getMetadata(KEY_DC_IMAGE);

        if(null == thumbnailUrl)
            thumbnailUrl = App.getLibrary().getLightImagePath(contentRecord);

        return thumbnailUrl;
    }

    @Override
    public void setCoverUrl(String coverUrl) {
        contentRecord.setMetadata(KEY_DC_IMAGE, coverUrl);
    }

    @Override
    public Date getDate() {
        Date date = null;
        // An absent or empty value gives null. Text that isn't a long lets Long.parseLong's
        // NumberFormatException reach the caller.
        String value = contentRecord.getMetadata(KEY_DATE);

        if (null != value && value.length() > 0) {
            long millis = Long.parseLong(value);
            date = new Date(millis);
        }

        return date;
    }

    @Override
    public Date getLastModified() {
        // The record's last-read date serves as the book's last-modified date.
        return contentRecord.getLastReadDate();
    }

    @Override
    public Date getLoanDate() {
        Date loanDate = null;
        // The loan date is kept as epoch milliseconds under the loanState key; absent or empty
        // gives null.
        final String value = contentRecord.getMetadata(KEY_LOAN_STATE);

        if (null != value && value.length() > 0) {
            long millis = Long.parseLong(value);
            loanDate = new Date(millis);
        }

        return loanDate;
    }

    @Override
    public void setLoanDate(Date date) {
        // A null date writes "", which getLoanDate reads back as null.
        if (null != date)
            contentRecord.setMetadata(KEY_LOAN_STATE, "" + date.getTime());
        else
            contentRecord.setMetadata(KEY_LOAN_STATE, "");
    }

    @Override
    public boolean isLoanExpired() {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent key or
        // any other text means not expired.
        return Boolean.parseBoolean(contentRecord.getMetadata(KEY_LOAN_EXPIRED_LEGACY));
    }

    @Override
    public void setLoanExpired(boolean isExpired) {
        contentRecord.setMetadata(KEY_LOAN_EXPIRED_LEGACY, "" + isExpired);
    }

    @Override
    public String getPath2() {
        // Returns only the path part of the record's URL.
        return contentRecord.getUrl().getPath();
    }

    @Override
    public Uri getUri() {
        return contentRecord.getUrl();
    }

    @Override
    public void setUnusedValue(String unusedValue) {

    }

    /**
     * Only presence matters: any stored value, even an empty one, counts as ready.
     */
    @Override
    public int getStatus() {
        // Library marks loadingComplete only when the Document reached STATE_READY.
        return (contentRecord.getMetadata(KEY_LOADING_COMPLETE) != null) ? Document.STATE_READY : 0;
    }

    @Override
    public String getRecordValue() {
        // Returns the record's last-read bookmark, the same slot setFileName writes.
        return contentRecord.getLastReadBookmark();
    }

    @Override
    public void setFileName(String fileName) {
        contentRecord.setLastReadBookmark(fileName);
    }

    @Override
    public double getLastPosition() {
        // Defaults to 0.0. An absent key makes Double.parseDouble throw NullPointerException and
        // text such as "abc" throws NumberFormatException; both are caught and the default is
        // kept.
        double lastPosition = 0.0;
        String value = contentRecord.getMetadata(KEY_LAST_POSITION);

        try {
            lastPosition = Double.parseDouble(value);
        }
        catch (NumberFormatException ne) {
            // Do nothing.
        }
        catch (NullPointerException pe) {
            // Do nothing.
        }

        return lastPosition;
    }

    @Override
    public void setLastPosition(double position) {
        // Double.toString writes text such as "0.5", which getLastPosition parses back exactly.
        contentRecord.setMetadata(KEY_LAST_POSITION, Double.toString(position));
    }

    @Override
    public String getLastCfi() {
        return contentRecord.getMetadata(KEY_LAST_CFI);
    }

    @Override
    public void setLastCfi(String cfi) {
        contentRecord.setMetadata(KEY_LAST_CFI, cfi);
    }

    @Override
    public String getDisplayPublisher() {
        // Same fallback as getDisplayTitle, using the meta publisher and then the DC publisher,
        // with "" when both are absent.
        String publisher = contentRecord.getMetadata(KEY_META_PUBLISHER);

        if (null == publisher || publisher.length() < 1) {
            publisher = contentRecord.getMetadata(KEY_DC_PUBLISHER);
        }

        if (null == publisher) {
            publisher = "";
        }

        return publisher;
    }

    @Override
    public String getPublisher() {
        String publisher = contentRecord.getMetadata(KEY_DC_PUBLISHER);

        if (null == publisher) {
            publisher = "";
        }

        return publisher;
    }

    @Override
    public void setPublisher(String publisher) {
        contentRecord.setMetadata(KEY_DC_PUBLISHER, publisher);
    }

    @Override
    public Date getLoanCheckDate() {
        Date d = null;
        // Absent or empty gives null; stored as epoch milliseconds by setLoanCheckDate.
        final String value = contentRecord.getMetadata(KEY_LOAN_CHECK_DATE);

        if (null != value && value.length() > 0) {
            long millis = Long.parseLong(value);
            d = new Date(millis);
        }

        return d;
    }

    @Override
    public void setLoanCheckDate(Date d) {
        // d must be non-null, because its time is read directly.
        contentRecord.setMetadata(KEY_LOAN_CHECK_DATE, "" + d.getTime());
    }

    @Override
    public String getAcquisitionMethod() {
        return contentRecord.getMetadata(KEY_ACQUISITION_METHOD);
    }

    @Override
    public void setAcquisitionMethod(String method) {
        contentRecord.setMetadata(KEY_ACQUISITION_METHOD, method);
    }

    /**
     * Gets the {@link Book}'s access type if one is set on the book.
     * @return The access type, 100 if not set or not a number.
     */
    @Override
    public int getAccessType() {
        // Trace: "3" gives 3; absent gives 100 with nothing logged; "abc" logs the text and gives
        // 100.
        String creator = contentRecord.getMetadata(BookNew.KEY_CREATOR);

        if (null != creator) {
            try {
                return Integer.parseInt(creator);
            }
            catch (NumberFormatException e) {
                Log.error(TAG, "[getAccess] unknown access type: " + creator);
            }
        }

        return 100;
    }

    /**
     * Sets the {@link Book}'s access type.
     * @param accessType The access type.
     */
    @Override
    public void setAccessType(int accessType) {
        contentRecord.setMetadata(BookNew.KEY_CREATOR, "" + accessType);
    }

    @Override
    public long getBookReadTime() {
        long bookSecondsRead = 0;
        // Defaults to 0. An absent key makes Long.parseLong(null) throw NumberFormatException,
        // which is logged and leaves 0.
        String seconds = contentRecord.getMetadata(KEY_BOOK_READ_TIME);

        try {
            bookSecondsRead = Long.parseLong(seconds);
        }
        catch (NumberFormatException e) {
            Log.errorWithException(TAG, "[getBookSecondsRead] book seconds read was invalid", e);
        }

        return bookSecondsRead;
    }

    @Override
    public void setBookReadTime(long value) {
        contentRecord.setMetadata(KEY_BOOK_READ_TIME, "" + value);
    }

    @Override
    public long getPageReadTime() {
        long pageSecondsRead = 0;
        // Same parsing and default as getBookReadTime, applied to the per-page key.
        String seconds = contentRecord.getMetadata(KEY_PAGE_READ_TIME);

        try {
            pageSecondsRead = Long.parseLong(seconds);
        }
        catch (NumberFormatException e) {
            Log.errorWithException(TAG, "[getBookSecondsRead] current page read seconds was invalid", e);
        }

        return pageSecondsRead;
    }

    @Override
    public void setPageReadTime(long value) {
        contentRecord.setMetadata(KEY_PAGE_READ_TIME, "" + value);
    }

    @Override
    public void setMetaTitle(String value) {
        // A null value is stored as "", and getDisplayTitle treats an empty meta title as unset
        // and falls back to the DC title.
        if (null == value)
            contentRecord.setMetadata(KEY_META_TITLE, "");
        else
            contentRecord.setMetadata(KEY_META_TITLE, value);
    }

    @Override
    public void setMetaAuthor(String value) {
        if (null == value)
            contentRecord.setMetadata(KEY_META_CREATOR, "");
        else
            contentRecord.setMetadata(KEY_META_CREATOR, value);
    }

    @Override
    public void setMetaPublisher(String value) {
        if (null == value)
            contentRecord.setMetadata(KEY_META_PUBLISHER, "");
        else
            contentRecord.setMetadata(KEY_META_PUBLISHER, value);
    }

    @Override
    public double getLastServerLocation() {
        String value = contentRecord.getMetadata(KEY_LAST_SERVER_LOCATION);
        // Defaults to -1.0 when the key is absent or its text can't be parsed; parse failures are
        // logged with the text.
        Double result = -1.0;

        if(null != value) {
            try {
                result = Double.parseDouble(value);
            }
            catch (NumberFormatException nfe) {
                Log.errorWithException(TAG, "[getLastServerLoc] Failed to convert string value '" + value + "' to float ", nfe);
            }
            catch (Exception e) {
                Log.errorWithException(TAG, "[getLastServerLoc] Failed to convert string value '" + value + "' to float ", e);
            }
        }

        return result;
    }

    @Override
    public String getLastServerCfi() {
        return contentRecord.getMetadata(KEY_LAST_SERVER_CFI);
    }

    @Override
    public long getLastServerUpdateTime() {
        String value = contentRecord.getMetadata(KEY_LAST_SERVER_UPDATE_TIME);
        // -1 means no server update time has been stored or the stored text couldn't be parsed.
        Long result = (long) -1;

        if(null != value) {
            try {
                result = Long.parseLong(value);
            }
            catch (NumberFormatException nfe) {
                Log.errorWithException(TAG, "[getLastServerLoc] Failed to convert string value '" + value + "' to float", nfe);
            }
            catch (Exception e) {
                Log.errorWithException(TAG, "[getLastServerLoc] Failed to convert string value '" + value + "' to float", e);
            }
        }

        return result;
    }

    @Override
    public void setLastServerLocation(double value, long lastUpdateTime) {
        // The location and its update time are written together; setLastServerCfi writes the same
        // time key, so the stored time belongs to whichever of the two was called last.
        contentRecord.setMetadata(KEY_LAST_SERVER_LOCATION, "" + value);
        contentRecord.setMetadata(KEY_LAST_SERVER_UPDATE_TIME, "" + lastUpdateTime);
    }

    @Override
    public void setLastServerCfi(String cfi, long lastUpdateTime) {
        contentRecord.setMetadata(KEY_LAST_SERVER_CFI, "" + cfi);
        contentRecord.setMetadata(KEY_LAST_SERVER_UPDATE_TIME, "" + lastUpdateTime);
    }

    @Override
    public long getFirstOpenTime() {
        String value = contentRecord.getMetadata(KEY_FIRST_OPEN_TIME);
        // -1 means the first open time was never stored or couldn't be parsed.
        Long result = (long) -1;

        if(null != value) {
            try {
                result = Long.parseLong(value);
            }
            catch (NumberFormatException nfe) {
                Log.errorWithException(TAG, "[getLastServerLoc] Failed to convert string value '" + value + "' to float", nfe);
            }
            catch (Exception e) {
                Log.errorWithException(TAG, "[getLastServerLoc] Failed to convert string value '" + value + "' to float", e);
            }
        }

        return result;
    }

    @Override
    public void setFirstOpenTime(long value) {
        contentRecord.setMetadata(KEY_FIRST_OPEN_TIME, "" + value);
    }
}
