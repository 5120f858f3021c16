package com.talviria.reader.bluefirecloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.rentedex.analytics.common.AnalyticsFile;
import com.rentedex.analytics.common.RentedexAnalyticsEvent;
import com.talviria.reader.R;
import com.talviria.reader.analytics.AnalyticFactory;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.analytics.ParcelableEvent;
import com.talviria.reader.booksync.BookPositionPacket;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.helper.Log;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This Service handles analytics event files and book position sync
 */
public class RentedexCloudService extends Service {
    /**
     * Extra keys the service reads from its start intent; senders must use these exact strings.
     */
    public static final String eventDataKey = "bfr.bundle_key_event_data";
    public static final String bookPositionPacketKey = "bfr.bundle_key_book_position_packet";
    public static final String bookUpdateMessengerKey = "bfr.bundle_key_book_update_messenger";
    public static final String flushMessengerKey = "bfr.bundle_key_flush_messenger";
    public static final String pageResultTokenKey = "bfr.bundle_key_page_result_token";
    public static final String errorTokenKey = "bfr.bundle_key_error_token";
    public static final String userNeedsLoginIntent = "bfr.user_needs_to_login_intent";
    public static final String msgBookUpdate = "bfr.msg_book_update";

    private static final String TAG = "RentedexCloudService";

    /**
     * A sync type of 1 queues a push and anything else queues a pull, so these values must stay in
     * step with BookPositionPacket.getSyncType().
     */
    public static final int TYPE_PUSH = 1;
    public static final int MSG_LOCATION_SYNC = 3;

    /**
     * Guards against starting a second event write; while true, new events wait in eventQueue.
     */
    boolean isEventBusy;

    Handler handler;
    boolean isPushRunning;
    boolean isPullRunning;
    boolean isDestroyed;
    ArrayList<ParcelableEvent> eventQueue;

    private final Runnable newDataRunner = new PageSyncPushTask(this);
    private final Runnable flushRunner = new ImmediatePushTask(this);
    private final Runnable pullRunner = new PagePullTask(this);
    private final Runnable eventFileRunner = new EventWriteTask(this);

    ParcelableEvent pendingEvent = null;
    Context context = null;
    Messenger bookUpdateMessenger = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.info(TAG, "[onCreate] BEGIN");
        // ServiceStopHandler reads the busy flags, so it must exist before any runner thread
        // starts.
        handler = new ServiceStopHandler(this);
        pendingEvent = null;
        eventQueue = new ArrayList<ParcelableEvent>();
        isEventBusy = false;
        isPushRunning = false;
        isPullRunning = false;
        isDestroyed = false;
        context = this;
        super.onCreate();
        Log.info(TAG, "[onCreate] END");
    }

    @Override
    public void onDestroy() {
        Log.info(TAG, "[onDestroy] BEGIN");
        isDestroyed = true;
        Log.info(TAG, "[onDestroy] END");
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.info(TAG, "[onStartCommand] BEGIN");
        Log.info(TAG, "[SYNC LOCATION] onStartCommand -- Begin");
        // intent should never be null, maybe if we have been restarted after a crash, however.

        if (intent != null) {
            // Both extras may be absent, and each one is handled on its own, so one intent can
            // carry an event and a position packet together.
            ParcelableEvent eventData = intent.getParcelableExtra(eventDataKey);
            BookPositionPacket bookPacket = intent.getParcelableExtra(bookPositionPacketKey);
            // The messenger is kept only when the extra is present, so a later intent without it
            // leaves the earlier one in place.
            if (intent.hasExtra(bookUpdateMessengerKey))
                bookUpdateMessenger = (Messenger)intent.getParcelableExtra(bookUpdateMessengerKey);

            // update event data.. this requires a file write
            if ( eventData != null ) {
                // While a write is running, the event is queued here instead of starting a second
                // writer thread.
                if ( isEventBusy ) {
                    eventQueue.add(eventData);
                }
                else {
                    pendingEvent = eventData;
                    // Busy from here, not from when the thread runs, so the next event waits.
                    isEventBusy = true;
                    new Thread(eventFileRunner).start();
                }
            }
            // else just flush the queues, with an empty event write
            else if ( intent.hasExtra(flushMessengerKey) )
            {
                // A flush with an empty queue clears pendingEvent; the writer then has no event to
                // add.
                if ( !isEventBusy ) {
                    if ( eventQueue == null || eventQueue.size() < 1 )
                        pendingEvent = null;
                    isEventBusy = true;
                    new Thread(eventFileRunner).start();
                }
            }

            // update BookLocation
            if ( bookPacket != null ) {

                // Type 1 is a push of the local position; every other type is a pull from the
                // server.
                if ( bookPacket.getDeviceType() == TYPE_PUSH )
                {
                    // The packet is queued before the thread starts, so the runner always finds
                    // it.
                    BookSyncQueue.enqueuePacket(bookPacket);
                    // flush, go ahead and try to push now
                    if ( bookPacket.getUpdateState() == BookPositionPacket.UpdateState.FLUSH ) {
                        new Thread(flushRunner).start();
                    }

                    // if there is data waiting to be pushed, do it as soon as it is updated
                    else if ( bookPacket.getUpdateState() == BookPositionPacket.UpdateState.NEW_DATA ) {
                        // The isPushRunning check is not atomic with the thread start, so two
                        // intents that arrive close together can both start a runner.
                        if ( !isPushRunning ) {
                            new Thread(newDataRunner).start();
                        }
                        else
                            Log.info(TAG, "[onStartCommand] (SYNC) runner thread already exists... skipping");
                    }
                }
                else  {
                    Log.info(TAG, "[onStartCommand] queing sync pull...");
                    // Pulls for a book that is already queued only re-mark it NEW_DATA, so
                    // repeated requests do not grow the queue.
                    BookSyncQueue.enqueuePull(bookPacket);

                    if ( !isPullRunning ) {
                        new Thread(pullRunner).start();
                    }
                    else
                        Log.info(TAG,"[onStartCommand] (SYNC) runner thread already exists... skipping");
                }
            }
            else
                Log.info(TAG, "[onStartCommand] (SYNC)\u3000STARTED SERVICE WITH NULL BPP!!!");
        }
        else
            Log.info(TAG, "[onStartCommand] (SYNC) STARTED SERVICE WITH NULL INTENT!!!");

        Log.info(TAG, "[onStartCommand] END");
        // START_STICKY restarts the service after it is killed, but with a null intent, which the
        // check above handles.
        return START_STICKY;
    }

    /**
     * Submits the top event file in the submit queue for sending off to the cloud
     * service for processing
     */
    synchronized static void pushNextEventFile(Context context)
    {
        // The send runs through a scheduled callback with no delay, not on the calling thread.
        RentedexCloudTools.scheduleCallback(new PushFileTask(context), null, 0L, false, context);
    }

    /**
     * Builds a queue of events that need to be sent out.
     * @param context the activating context
     */
    synchronized static void pushPendingEventFiles(Context context)
    {
        // A null list means nothing to send and no push is scheduled; an empty list still
        // schedules one, which then finds nothing to send.
        List<String> sealedFiles = AnalyticUtils.listSealedFiles(context);
        if ( sealedFiles != null )
        {
            EventFilePushQueue.enqueueFiles(sealedFiles);
            pushNextEventFile(context);
        }
    }

    /**
     * Writes the event out to its storage file. If we are able to write the file, we will then
     * queue the pending event files and send them out.
     * @param pevent the event to be written out
     * @param context the activating context
     * @throws PackageManager.NameNotFoundException if we can't get application meta data
     * @throws IOException if we can't write out to disk
     */
    synchronized static void writeEventOut(ParcelableEvent pevent, Context context)
            throws PackageManager.NameNotFoundException, IOException
    {
        AnalyticsFile analyticsFile = null;
        Log.info(TAG, "[writeEventOut] BEGIN");
        // get our cached event file name and load it from disk
        String cacheFileName = AnalyticUtils.selectCacheFile(context);

        // New events are added to the cache file if it exists; otherwise a fresh analytics file is
        // created.
        if ( AnalyticUtils.isFilePresent(cacheFileName) )
            analyticsFile = AnalyticUtils.readAnalyticsFile(cacheFileName);
        else
            analyticsFile = AnalyticFactory.createAnalyticsFile(context);

        if ( analyticsFile != null && pevent != null )
        {
            RentedexAnalyticsEvent eventData = pevent.getEvent();

            /*
             * If the active event is a UserActive event, then
             * check to see if there is a matching user active event already stored.
             * If there is, merge the new event into it.
             */
            boolean merged = false;
            // A UserActive event for the same day is merged into the stored one and not appended,
            // so the file keeps one entry per day.
            if ( eventData.getEventName().equalsIgnoreCase("UserActive")){
                List<RentedexAnalyticsEvent> events = analyticsFile.getEventList();
                if ( events != null ) {
                    for ( RentedexAnalyticsEvent evt : events ) {
                        if (evt.getEventName().equalsIgnoreCase("UserActive"))
                        {
                            if ( AnalyticFactory.isSameUserActiveDay(evt, eventData) ){
                                AnalyticFactory.mergeUserActiveTime(evt, eventData);
                                merged = true;
                            }
                        }
                    }
                }
            }
            // For a matching tripwire only the higher percent read is kept, so replaying an older
            // event cannot lower the stored progress.
            if ( eventData.getEventName().equalsIgnoreCase("DocumentProgressTripwire"))
            {
                List<RentedexAnalyticsEvent> events = analyticsFile.getEventList();
                if ( events != null ) {
                    for ( RentedexAnalyticsEvent evt : events ) {
                        if (evt.getEventName().equalsIgnoreCase("DocumentProgressTripwire"))
                        {
                            if ( AnalyticFactory.isSameProgressTripwire(evt, eventData) ){
                                AnalyticFactory.keepHigherPercentRead(evt, eventData);
                                merged = true;
                            }
                        }
                    }
                }
            }

            /*
             * If nothing was merged, accept the new event into the event stream.
             */
            if ( !merged )
                analyticsFile.addEvent(eventData);

        }
        // When pevent is null no file is written, but the pending files are still pushed, so a
        // flush with no event sends them.
        if (analyticsFile != null)
        {
            // write out the file to disk
            if (pevent != null)
                AnalyticUtils.saveAnalyticsFile(analyticsFile, cacheFileName);

            // push the current event file queue onto the processing queue.
            pushPendingEventFiles(context);
        }
        Log.info(TAG, "[writeEventOut] END");
    }

    /**
     * Posts the event file matching the given file name to the event url.
     * This method works in a synchronous way.
     *
     * An EventFormatException is thrown when the server answers with code 500.
     *
     * An EventServerException is thrown when there is no data to send or the server
     * answers with any other code than 200 that is not handled otherwise.
     *
     * A BrokenTokenException is thrown on login exceptions (codes 400, 401 and 403).
     *
     * @param fileName name of the file being sent
     * @param token the authentication token
     * @param context activating context
     * @throws EventFormatException
     * @throws EventServerException
     * @throws BrokenTokenException
     */
    public static synchronized void sendEventFile(String fileName, String token, Context context)
        throws IOException, EventFormatException, EventServerException, BrokenTokenException
    {
        try
        {
            Log.info(TAG, "[sendEventFile] posting file name: " + fileName);
            // The token is set on the file before it is sealed, so the sealed bytes carry the
            // current token.
            AnalyticUtils.setUserGuidToken(fileName, token);
            HttpClient client = new DefaultHttpClient();
            String eventPostUrl = context.getString(R.string.analytics_event_post_url, RentedexCloudTools.getCloudBaseUrl(context));
            Log.info(TAG, "[sendEventFile] eventPostUrl = " + eventPostUrl);
            HttpPost post = null;
            try {
                post = new HttpPost(eventPostUrl);
            }
            catch ( IllegalArgumentException iae ) {
                Log.errorWithException(TAG, "[sendEventFile] invalid url format: " + eventPostUrl,iae);
                // The IllegalArgumentException is rethrown unchecked; PushFileTask catches it and
                // moves on to the next file.
                throw iae;
            }
            File sendFile = new File(ExtStorageAccess.getAnalyticsPath() + fileName);

            // A null result from sealing is treated as a server error, so the caller skips this
            // file and keeps it on disk.
            byte [] rawDat = AnalyticUtils.sealFile(sendFile, context);
            if ( rawDat == null )
            {
                Log.warn(TAG, "[sendEventFile] Send failed because we are trying to send null data, are we connected?");
                throw new EventServerException("Data we are sending appears to be null, are we connected to the internet?");
            }
            Log.info(TAG, "WRITING OUT: (" + rawDat.length + ") " + rawDat);
            post.setEntity(new ByteArrayEntity(rawDat));

            Log.info(TAG, "[sendEventFile] about to POST for file: " + fileName);
            HttpResponse response = client.execute(post);
            Log.info(TAG, "[sendEventFile] finished POST have response: " + fileName);
            // The body is read before the status check so that the error messages can include it.
            String responseBody = EntityUtils.toString(response.getEntity());
            int responseCode = response.getStatusLine().getStatusCode();
            Log.info(TAG, "[sendEventFile] repsonse code: " + responseCode);
            // The order matters: 500 is a format error, 400, 401 and 403 are token errors, and
            // every other status besides 200 is a server error.
            if ( responseCode == 500 )
            {
                Log.warn(TAG,"[sendEventFile] Send failed! " + responseBody);
                throw new EventFormatException("Encountered Exception while sending file: " + responseBody);
            }
            else if ( responseCode == 400 || responseCode == 401 || responseCode == 403 )
            {
                Log.warn(TAG,"[sendEventFile] Send failed with code: " + responseCode + " body: " + responseBody);
                throw new BrokenTokenException("Encountered a login exception: " + responseBody);
            }
            else if ( responseCode != 200 )
            {
                Log.warn(TAG,"[sendEventFile] Send failed with code: " + responseCode + " body: " + responseBody);
                throw new EventServerException("Encountered Unknown exception on server: " + responseBody);
            }
            Log.info(TAG, "[sendEventFile] RESPONSE OBJECT: " + responseBody);
        }
        catch ( UnknownHostException e )
        {
            Log.errorWithException(TAG, "[sendEventFile] Failed to retrieve host for data send! ", e);
            throw e;
        }
        catch ( ClientProtocolException e )
        {
            Log.errorWithException(TAG, "[sendEventFile] Failed to init client for data send! ", e);
            throw e;
        }
        catch ( IOException e)
        {
            Log.errorWithException(TAG, "[sendEventFile] Failed to send analytic data over web! ", e);
            throw e;
        }
    }

    /**
     * Push and pull each clear their own running flag only when their queue is empty; the handler
     * then stops the service if no work is left.
     */
    final void killMeIfYouNeedTo() {
        if ( BookSyncQueue.countPendingPackets() <= 0 ) {
            Log.info(TAG,"[page post] Killing current thread");
            isPushRunning = false;
            handler.handleMessage(null);
        }
        else
            Log.info(TAG,"[killMeIfYouNeedTo] Skipped killing location push service. Packets Remaining: " + BookSyncQueue.countPendingPackets());

        if ( BookSyncQueue.countPendingPulls() <= 0 ) {
            Log.info(TAG,"[page post] Killing current thread");
            isPullRunning = false;
            handler.handleMessage(null);
        }
        else
            Log.info(TAG,"[killMeIfYouNeedTo] Skipped killing location pull service. Packets Remaining: " + BookSyncQueue.countPendingPulls());
    }
}
