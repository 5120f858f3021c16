/*
 * Builds the reader's analytics payloads: a header-only AnalyticsFile describing app, locale and
 * device, and one RentedexAnalyticsEvent per kind of user action, each wrapped in a
 * ParcelableEvent. Builders fill events through add with the private key constants. String and
 * enum inputs are skipped when null, booleans and numbers are always written, and enums are stored
 * as their ordinal. Two pairs of helpers compare and combine events that already exist: UserActive
 * events by day and total time, and DocumentProgressTripwire events by identifier and percent
 * read.
 */
package com.talviria.reader.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.rentedex.analytics.common.AnalyticsFile;
import com.rentedex.analytics.common.AnalyticsProperty;
import com.rentedex.analytics.common.RentedexAnalyticsEvent;
import com.rentedex.analytics.common.BookEnums;
import com.talviria.reader.R;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.booksync.AuthToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticFactory {
    /**
     * The public constants are the event names passed to each event's constructor, and the
     * comparison helpers match on them ignoring case.
     */
    public static final String acquisitionEvent = "Acquisition";
    /**
     * The private constants are property keys inside events. Some builders pass the equal literals
     * "acquisitionMethod", "identifier", "publisher" and "creator" instead, and both spellings
     * reach the same key.
     */
    private static final String acquisitionMethodKey = "acquisitionMethod";
    public static final String annotationAddEvent = "AnnotationAdd";
    public static final String annotationDeleteEvent = "AnnotationDelete";
    public static final String annotationUpdateEvent = "AnnotationUpdate";
    private static final String appVersionKey = "appVersion";
    private static final String chapterKey = "chapter";
    private static final String chapterStartKey = "chapterStartLocation";
    public static final String cloudLoginEvent = "CloudLogin";
    private static final String countryCodeKey = "countryCode";
    private static final String creatorKey = "creator";
    private static final String dayKey = "day";
    private static final String deviceModelKey = "deviceModel";
    private static final String deviceSizeKey = "deviceSize";
    private static final String deviceSystemNameKey = "deviceSystemName";
    public static final String documentProgressTripwireEvent = "DocumentProgressTripwire";
    public static final String documentReadBeginEvent = "DocumentReadBegin";
    public static final String documentReadEndEvent = "DocumentReadEnd";
    private static final String drmStateKey = "drmState";
    private static final String endLocationKey = "endLocation";
    private static final String fileFormatKey = "fileFormat";
    private static final String firstReadDateKey = "firstReadDate";
    public static final String highlightEvent = "Highlight";
    private static final String highlightedStringKey = "highlightedString";
    private static final String identifierKey = "identifier";
    private static final String isLoanKey = "isLoan";
    private static final String languageKey = "language";
    private static final String loanStateKey = "loanState";
    public static final String locationEvent = "Location";
    private static final String logTag = "AnalyticFactory";
    private static final String osVersionKey = "osVersion";
    public static final String pageTurnEvent = "PageTurn";
    private static final String percentReadKey = "percentRead";
    private static final String publisherKey = "publisher";
    private static final String readingProgressKey = "readingProgress";
    /**
     * Matches the schema version 2 that createAnalyticsFile writes as a literal.
     */
    private static final int schemaVersionNumber = 2;
    public static final String searchEvent = "Search";
    private static final String searchTermKey = "searchTerm";
    public static final String shareEvent = "Share";
    private static final String startLocationKey = "startLocation";
    private static final String timeSpentKey = "timeSpent";
    private static final String titleKey = "title";
    private static final String totalTimeSpentKey = "totalTimeSpentInApp";
    public static final String userActiveEvent = "UserActive";

    /**
     * Builds the file only when a stored login token with a non-null access token exists.
     * Otherwise it returns null, so every caller must handle a null file. It throws
     * NameNotFoundException if the app's own package info cannot be read, and IOException as
     * declared.
     */
    public static AnalyticsFile createAnalyticsFile(Context context) throws PackageManager.NameNotFoundException, IOException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Locale currentDefault = Locale.getDefault();
        AnalyticsFile analyticsFile = null;
        AnalyticsFile analyticsFile2 = new AnalyticsFile();
        analyticsFile2.setSchemaVersion(2);
        // The access token text becomes the file's user guid, and its presence alone decides
        // whether any headers are built.
        AuthToken token = RentedexCloudTools.readLoginToken();
        String userGuidToken = null;
        if (token != null) {
            userGuidToken = token.getAccessToken();
        }
        if (userGuidToken != null) {
            analyticsFile2.setUserGuidToken(userGuidToken);
            analyticsFile2.setAnalyticsAccount(context.getString(R.string.be));
            // getOffset(0) is the default zone's offset at the epoch instant, in milliseconds, so
            // it does not track the offset in effect now. Dividing by 60000 gives minutes; for
            // example, 3600000 ms becomes 60.
            analyticsFile2.setUtcOffset(TimeZone.getDefault().getOffset(0) / 60000);
            if (!(packageInfo == null || packageInfo.versionName == null)) {
                analyticsFile2.addHeader(appVersionKey, packageInfo.versionName);
            }
            // Locale.getCountry and getLanguage return an empty string when unset, not null, so
            // these checks can still add an empty header.
            if (!(currentDefault == null || currentDefault.getCountry() == null)) {
                analyticsFile2.addHeader(countryCodeKey, currentDefault.getCountry());
            }
            if (!(currentDefault == null || currentDefault.getLanguage() == null)) {
                analyticsFile2.addHeader(languageKey, currentDefault.getLanguage());
            }
            // Model, system name and OS release are added without null checks.
            analyticsFile2.addHeader(deviceModelKey, Build.MODEL);
            analyticsFile2.addHeader(deviceSystemNameKey, "Android");
            analyticsFile2.addHeader(osVersionKey, Build.VERSION.RELEASE);
            DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            // Screen diagonal in inches: each pixel dimension is divided by its dpi, then the two
            // are combined with Pythagoras. For example, 1080 px at 400 xdpi gives 2.7 in and 1920
            // px at 400 ydpi gives 4.8 in, so sqrt(7.29 + 23.04) is about 5.51, stored as a Float.
            analyticsFile2.addHeader(deviceSizeKey, Float.valueOf((float) Math.sqrt(Math.pow((double) (((float) dm.widthPixels) / dm.xdpi), 2.0d) + Math.pow((double) (((float) dm.heightPixels) / dm.ydpi), 2.0d))));
            analyticsFile = analyticsFile2;
        }
        return analyticsFile;
    }

    /**
     * True only when both events are UserActive and their day strings are equal ignoring case.
     * Each must carry a day property with a String value; a missing one makes the lookup null and
     * the comparison throws.
     */
    public static boolean isSameUserActiveDay(RentedexAnalyticsEvent first, RentedexAnalyticsEvent second) {
        if (first.getEventName().equalsIgnoreCase(userActiveEvent) && second.getEventName().equalsIgnoreCase(userActiveEvent)) {
            AnalyticsProperty day1 = (AnalyticsProperty) first.getProperties().get(dayKey);
            AnalyticsProperty day2 = (AnalyticsProperty) second.getProperties().get(dayKey);
            if (((String) day1.getPropertyValue()).equalsIgnoreCase((String) day2.getPropertyValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the incoming event's total time to toMerge in place; for example, 120 and 45 leave
     * toMerge at 165. The day is not checked here, so pairing with isSameUserActiveDay is up to
     * the caller, and incoming is left unchanged.
     */
    public static void mergeUserActiveTime(RentedexAnalyticsEvent toMerge, RentedexAnalyticsEvent incoming) {
        if (toMerge.getEventName().equalsIgnoreCase(userActiveEvent) && incoming.getEventName().equalsIgnoreCase(userActiveEvent)) {
            AnalyticsProperty time1 = (AnalyticsProperty) toMerge.getProperties().get(totalTimeSpentKey);
            AnalyticsProperty time2 = (AnalyticsProperty) incoming.getProperties().get(totalTimeSpentKey);
            // Both values must be Integer; a missing property or a value of another type throws
            // here.
            time1.setPropertyValue(Integer.valueOf(((Integer) time1.getPropertyValue()).intValue() + ((Integer) time2.getPropertyValue()).intValue()));
            toMerge.getProperties().put(totalTimeSpentKey, time1);
        }
    }

    /**
     * Two tripwires match when their identifiers are equal ignoring case and their percent-read
     * Integers are equal. Both events need an identifier and a percentRead property;
     * createDocumentProgressTripwireEvent omits identifier when it is null, and such an event
     * makes this throw.
     */
    public static boolean isSameProgressTripwire(RentedexAnalyticsEvent event1, RentedexAnalyticsEvent event2) {
        if (!event1.getEventName().equalsIgnoreCase(documentProgressTripwireEvent) || !event2.getEventName().equalsIgnoreCase(documentProgressTripwireEvent)) {
            return false;
        }
        String identifer1 = (String) ((AnalyticsProperty) event1.getProperties().get("identifier")).getPropertyValue();
        String identifer2 = (String) ((AnalyticsProperty) event2.getProperties().get("identifier")).getPropertyValue();
        Integer pr1 = (Integer) ((AnalyticsProperty) event1.getProperties().get(percentReadKey)).getPropertyValue();
        Integer pr2 = (Integer) ((AnalyticsProperty) event2.getProperties().get(percentReadKey)).getPropertyValue();
        if (identifer1.equalsIgnoreCase(identifer2) && pr1.equals(pr2)) {
            return true;
        }
        return false;
    }

    /**
     * Raises toKeep's percent read to the incoming one when it is higher, and otherwise leaves it
     * alone. For example, 40 kept and 60 incoming yields 60, while 60 kept and 40 incoming stays
     * 60. Non-tripwire events are ignored.
     */
    public static void keepHigherPercentRead(RentedexAnalyticsEvent toKeep, RentedexAnalyticsEvent incoming) {
        if (!toKeep.getEventName().equalsIgnoreCase(documentProgressTripwireEvent) || !incoming.getEventName().equalsIgnoreCase(documentProgressTripwireEvent)) {
            return;
        }
        AnalyticsProperty pr1 = (AnalyticsProperty) toKeep.getProperties().get(percentReadKey);
        AnalyticsProperty pr2 = (AnalyticsProperty) incoming.getProperties().get(percentReadKey);
        Integer prVal1 = (Integer) pr1.getPropertyValue();
        Integer prVal2 = (Integer) pr2.getPropertyValue();
        if (prVal1.intValue() < prVal2.intValue()) {
            pr1.setPropertyValue(prVal2);
            toKeep.getProperties().put(percentReadKey, pr1);
        }
    }

    /**
     * Captures one page turn with reading position and timing. Chapter, title, identifier, format,
     * DRM, publisher and creator are omitted when null. The loan flag, first-read date, chapter
     * start, time spent and progress are always written.
     */
    public static ParcelableEvent createPageTurnEvent(long occurred, String chapter, String title, boolean loan, long startDate, double chapterStart, int timeSpent, double readProgress, String identifier, BookEnums.FILE_FORMAT ff, BookEnums.DRM_STATE drm, String publisher, String creator) {
        RentedexAnalyticsEvent pageTurn = new RentedexAnalyticsEvent(occurred, pageTurnEvent);
        if (chapter != null) {
            pageTurn.add(chapterKey, chapter);
        }
        if (title != null) {
            pageTurn.add(titleKey, title);
        }
        pageTurn.add(isLoanKey, Boolean.valueOf(loan));
        pageTurn.add(firstReadDateKey, Long.valueOf(startDate));
        pageTurn.add(chapterStartKey, Double.valueOf(chapterStart));
        pageTurn.add(timeSpentKey, Integer.valueOf(timeSpent));
        pageTurn.add(readingProgressKey, Double.valueOf(readProgress));
        if (identifier != null) {
            pageTurn.add(identifierKey, identifier);
        }
        if (ff != null) {
            // Storing the ordinal ties recorded values to the enum's declaration order; reordering
            // BookEnums constants changes what is sent.
            pageTurn.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        if (drm != null) {
            pageTurn.add(drmStateKey, Integer.valueOf(drm.ordinal()));
        }
        if (publisher != null) {
            pageTurn.add("publisher", publisher);
        }
        if (creator != null) {
            pageTurn.add("creator", creator);
        }
        return new ParcelableEvent(pageTurn);
    }

    /**
     * Records how a book was acquired. All other object inputs are optional, but drm is
     * dereferenced without a check, so it must be non-null.
     */
    public static ParcelableEvent createAcquisitionEvent(long occurred, String creator, String identifier, String publisher, String title, BookEnums.ACQUISITION_METHOD am, BookEnums.FILE_FORMAT ff, BookEnums.DRM_STATE drm, boolean loan) {
        RentedexAnalyticsEvent acquisition = new RentedexAnalyticsEvent(occurred, acquisitionEvent);
        if (creator != null) {
            acquisition.add("creator", creator);
        }
        if (identifier != null) {
            acquisition.add("identifier", identifier);
        }
        if (publisher != null) {
            acquisition.add("publisher", publisher);
        }
        if (title != null) {
            acquisition.add(titleKey, title);
        }
        if (am != null) {
            acquisition.add("acquisitionMethod", Integer.valueOf(am.ordinal()));
        }
        if (ff != null) {
            acquisition.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        acquisition.add(drmStateKey, Integer.valueOf(drm.ordinal()));
        acquisition.add(isLoanKey, Boolean.valueOf(loan));
        return new ParcelableEvent(acquisition);
    }

    /**
     * A search event carries the term and book descriptors. The loan flag is always present and
     * every other value only when non-null.
     */
    public static ParcelableEvent createSearchEvent(long occurred, String title, boolean loan, String searchTerm, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        RentedexAnalyticsEvent search = new RentedexAnalyticsEvent(occurred, searchEvent);
        if (title != null) {
            search.add(titleKey, title);
        }
        search.add(isLoanKey, Boolean.valueOf(loan));
        if (searchTerm != null) {
            search.add(searchTermKey, searchTerm);
        }
        if (identifier != null) {
            search.add(identifierKey, identifier);
        }
        if (ff != null) {
            search.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        if (publisher != null) {
            search.add("publisher", publisher);
        }
        if (creator != null) {
            search.add("creator", creator);
        }
        return new ParcelableEvent(search);
    }

    /**
     * This and the following create methods differ only in the event name handed to
     * annotationEventHelper; all share one property set.
     */
    public static ParcelableEvent createAnnotationAddEvent(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, annotationAddEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    /**
     * Produces the same AnnotationAdd event as createAnnotationAddEvent, with the same name and
     * the same properties.
     */
    public static ParcelableEvent createAnnotationAddEventCopy(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, annotationAddEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    public static ParcelableEvent createAnnotationUpdateEvent(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, annotationUpdateEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    public static ParcelableEvent createAnnotationDeleteEvent(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, annotationDeleteEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    public static ParcelableEvent createShareEvent(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, shareEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    public static ParcelableEvent createHighlightEvent(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, highlightEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    public static ParcelableEvent createLocationEvent(long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        return annotationEventHelper(new RentedexAnalyticsEvent(occurred, locationEvent), occurred, chapter, title, loan, chapterStart, startLocation, endLocation, highlightedString, identifier, ff, publisher, creator);
    }

    /**
     * Fills a pre-named event with the annotation property set and wraps it. The loan flag,
     * chapter start, start location and end location are always written. The highlighted text and
     * descriptor fields appear only when non-null. The occurred argument is not written again
     * here, because the event already carries it from its constructor.
     */
    private static ParcelableEvent annotationEventHelper(RentedexAnalyticsEvent createdEvent, long occurred, String chapter, String title, boolean loan, double chapterStart, double startLocation, double endLocation, String highlightedString, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        if (chapter != null) {
            createdEvent.add(chapterKey, chapter);
        }
        if (title != null) {
            createdEvent.add(titleKey, title);
        }
        createdEvent.add(isLoanKey, Boolean.valueOf(loan));
        createdEvent.add(chapterStartKey, Double.valueOf(chapterStart));
        createdEvent.add(startLocationKey, Double.valueOf(startLocation));
        createdEvent.add(endLocationKey, Double.valueOf(endLocation));
        if (highlightedString != null) {
            createdEvent.add(highlightedStringKey, highlightedString);
        }
        if (identifier != null) {
            createdEvent.add(identifierKey, identifier);
        }
        if (ff != null) {
            createdEvent.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        if (publisher != null) {
            createdEvent.add("publisher", publisher);
        }
        if (creator != null) {
            createdEvent.add("creator", creator);
        }
        return new ParcelableEvent(createdEvent);
    }

    /**
     * Read-begin and read-end events carry the same properties and differ only in their event
     * name.
     */
    public static ParcelableEvent createDocumentReadBeginEvent(long occurred, String title, boolean loan, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        RentedexAnalyticsEvent readbegin = new RentedexAnalyticsEvent(occurred, documentReadBeginEvent);
        if (title != null) {
            readbegin.add(titleKey, title);
        }
        readbegin.add(isLoanKey, Boolean.valueOf(loan));
        if (identifier != null) {
            readbegin.add(identifierKey, identifier);
        }
        if (ff != null) {
            readbegin.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        if (publisher != null) {
            readbegin.add("publisher", publisher);
        }
        if (creator != null) {
            readbegin.add("creator", creator);
        }
        return new ParcelableEvent(readbegin);
    }

    public static ParcelableEvent createDocumentReadEndEvent(long occurred, String title, boolean loan, String identifier, BookEnums.FILE_FORMAT ff, String publisher, String creator) {
        RentedexAnalyticsEvent readend = new RentedexAnalyticsEvent(occurred, documentReadEndEvent);
        if (title != null) {
            readend.add(titleKey, title);
        }
        readend.add(isLoanKey, Boolean.valueOf(loan));
        if (identifier != null) {
            readend.add(identifierKey, identifier);
        }
        if (ff != null) {
            readend.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        if (publisher != null) {
            readend.add("publisher", publisher);
        }
        if (creator != null) {
            readend.add("creator", creator);
        }
        return new ParcelableEvent(readend);
    }

    /**
     * The day is formatted as yyyy-MM-dd in the device's default time zone, so one instant can
     * produce different day strings in different zones. This string is what isSameUserActiveDay
     * compares. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static ParcelableEvent createUserActiveEvent(long occurred, int timeSpentInApp, Date day) {
        RentedexAnalyticsEvent userActive = new RentedexAnalyticsEvent(occurred, userActiveEvent);
        userActive.add(totalTimeSpentKey, Integer.valueOf(timeSpentInApp));
        userActive.add(dayKey, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day));
        return new ParcelableEvent(userActive);
    }

    /**
     * A login event carries only its timestamp and name, with no properties.
     */
    public static ParcelableEvent createCloudLoginEvent(long occurred) {
        return new ParcelableEvent(new RentedexAnalyticsEvent(occurred, cloudLoginEvent));
    }

    /**
     * percentRead and the loan flag are always written, so keepHigherPercentRead can rely on
     * percentRead. Identifier is added only when non-null, yet isSameProgressTripwire needs it.
     */
    public static ParcelableEvent createDocumentProgressTripwireEvent(long occurred, String title, boolean loan, String identifier, BookEnums.FILE_FORMAT ff, int percentRead, String publisher, String creator) {
        RentedexAnalyticsEvent complete = new RentedexAnalyticsEvent(occurred, documentProgressTripwireEvent);
        if (ff != null) {
            complete.add(fileFormatKey, Integer.valueOf(ff.ordinal()));
        }
        complete.add(percentReadKey, Integer.valueOf(percentRead));
        if (creator != null) {
            complete.add("creator", creator);
        }
        if (publisher != null) {
            complete.add("publisher", publisher);
        }
        if (identifier != null) {
            complete.add("identifier", identifier);
        }
        if (title != null) {
            complete.add(titleKey, title);
        }
        complete.add(isLoanKey, Boolean.valueOf(loan));
        return new ParcelableEvent(complete);
    }
}
