/*
 * Keeps two static maps of book position packets keyed by book id: one for positions waiting to be
 * pushed to the server and one for pull requests. enqueuePacket and enqueuePull add or update
 * entries, the count methods and list getters read them, and markOldData, drainNewDataPackets and
 * sendServerLocation set entries to OLD_DATA once they are handled. Every method locks the map it
 * touches, and all but hasQueuedPackets also lock the class. sendServerLocation turns a server
 * token into a NEW_DATA packet sent over a Messenger with MSG_LOCATION_SYNC.
 */
package com.talviria.reader.bluefirecloud;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.talviria.reader.booksync.BookPositionPacket;
import com.talviria.reader.booksync.PageResultToken;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.helper.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookSyncQueue {
    private static final String TAG = "BookSyncQueue";

    /**
     * Push entries by book id; the stored packet is the result of copy(), and later calls change
     * it in place. An entry counts as pending while it is FLUSH or NEW_DATA.
     */
    private static HashMap<String, BookPositionPacket> pendingPackets = new HashMap<String, BookPositionPacket>();
    /**
     * Pull entries by book id; NEW_DATA means a pull is waiting, and OLD_DATA means it was drained
     * or answered.
     */
    private static HashMap<String, BookPositionPacket> queuedPullPackets = new HashMap<String, BookPositionPacket>();

    // A FLUSH packet only changes the state of a known packet that is not OLD_DATA.
    public static synchronized void enqueuePacket(final BookPositionPacket freshPacket) {
        synchronized (pendingPackets) {
            if (pendingPackets.containsKey(freshPacket.getBookId())) {
                final BookPositionPacket target = pendingPackets.get(freshPacket.getBookId());
                // For example, a stored NEW_DATA entry that receives a FLUSH becomes FLUSH and
                // keeps its position. A FLUSH for an OLD_DATA entry falls through to the position
                // check below.
                if (freshPacket.getUpdateState() == BookPositionPacket.UpdateState.FLUSH
                        && target.getUpdateState() != BookPositionPacket.UpdateState.OLD_DATA) {
                    target.setUpdateState(freshPacket.getUpdateState());
                } else if (target.getPosition() != freshPacket.getPosition()) {
                    target.setPosition(freshPacket.getPosition());
                    target.setPositionLocation(freshPacket.getPositionLocation());
                    target.setUpdateState(freshPacket.getUpdateState());
                }
            } else if (freshPacket.getUpdateState() != BookPositionPacket.UpdateState.FLUSH) {
                // A FLUSH for a book with no entry is dropped. The map holds the result of copy(),
                // not the caller's object.
                pendingPackets.put(freshPacket.getBookId(), freshPacket.copy());
            }
        }
    }

    public static synchronized void enqueuePull(final BookPositionPacket freshPacket) {
        synchronized (queuedPullPackets) {
            if (queuedPullPackets.containsKey(freshPacket.getBookId())) {
                final BookPositionPacket target = queuedPullPackets.get(freshPacket.getBookId());
                // A repeat pull for a known book only sets it back to NEW_DATA; the stored
                // packet's other fields are kept.
                target.setUpdateState(BookPositionPacket.UpdateState.NEW_DATA);
            } else {
                queuedPullPackets.put(freshPacket.getBookId(), freshPacket.copy());
            }
        }
    }

    /**
     * Gives the sum of countPendingPackets and countPendingPulls, taking each map's lock in turn.
     */
    public static synchronized int countAllPending() {
        int count = 0;

        synchronized (pendingPackets) {
            for (final BookPositionPacket packet : pendingPackets.values()) {
                final BookPositionPacket.UpdateState updateState = packet.getUpdateState();
                if ((updateState == BookPositionPacket.UpdateState.FLUSH)
                        || (updateState == BookPositionPacket.UpdateState.NEW_DATA))
                    count++;
            }
        }

        synchronized (queuedPullPackets) {
            for (final BookPositionPacket packet : queuedPullPackets.values()) {
                if (packet.getUpdateState() == BookPositionPacket.UpdateState.NEW_DATA)
                    count++;
            }
        }

        return count;
    }

    public static synchronized int countPendingPackets() {
        int count = 0;
        synchronized (pendingPackets) {
            for (final BookPositionPacket packet : pendingPackets.values()) {
                final BookPositionPacket.UpdateState updateState = packet.getUpdateState();
                if ((updateState == BookPositionPacket.UpdateState.FLUSH)
                        || (updateState == BookPositionPacket.UpdateState.NEW_DATA))
                    count++;
            }
            return count;
        }
    }

    public static synchronized int countPendingPulls() {
        int count = 0;
        synchronized (queuedPullPackets) {
            for (final BookPositionPacket packet : queuedPullPackets.values()) {
                if (packet.getUpdateState() == BookPositionPacket.UpdateState.NEW_DATA)
                    count++;
            }
            return count;
        }
    }

    /**
     * Gives copies of each NEW_DATA pull and marks the stored ones OLD_DATA, so a second call with
     * no new pulls in between gives an empty list.
     */
    public static synchronized List<BookPositionPacket> drainNewDataPackets() {
        final List<BookPositionPacket> resultPackets = new ArrayList<BookPositionPacket>();
        synchronized (queuedPullPackets) {
            for (final BookPositionPacket packet : queuedPullPackets.values()) {
                if (packet.getUpdateState() == BookPositionPacket.UpdateState.NEW_DATA) {
                    resultPackets.add(packet.copy());
                    packet.setUpdateState(BookPositionPacket.UpdateState.OLD_DATA);
                }
            }
            return resultPackets;
        }
    }

    /**
     * Only the argument's book id is used; a book with no push entry is ignored.
     */
    public static synchronized void markOldData(BookPositionPacket packet) {
        synchronized (pendingPackets) {
            if (pendingPackets.containsKey(packet.getBookId())) {
                pendingPackets.get(packet.getBookId()).setUpdateState(BookPositionPacket.UpdateState.OLD_DATA);
            }
        }
    }

    /**
     * Answers the pull for the packet's book: it is marked OLD_DATA, and the location from the
     * token is sent to bookUpdateMessenger when both positions are valid.
     */
    public static synchronized void sendServerLocation(BookPositionPacket packet,
                                                       Token token, Messenger bookUpdateMessenger) {
        synchronized (queuedPullPackets) {
            if (queuedPullPackets != null) {
                // Pulls are stored by book id, so the pull for this book is looked up by it.
                if (queuedPullPackets.containsKey(packet.getBookId())) {
                    final BookPositionPacket target = queuedPullPackets.get(packet.getBookId());
                    // A pull that is already OLD_DATA is skipped, so each pull leads to at most
                    // one message.
                    if (target.getUpdateState() != BookPositionPacket.UpdateState.OLD_DATA) {
                        target.setUpdateState(BookPositionPacket.UpdateState.OLD_DATA);
                        // These -1 values stay when the token is null or not a PageResultToken,
                        // and then no message is sent.
                        long timeStamp = -1L;
                        String deviceName = null;
                        double serverLoc = -1;
                        if (token != null) {
                            if (token instanceof PageResultToken) {
                                serverLoc = ((PageResultToken) token).getServerLocation();
                                timeStamp = ((PageResultToken) token).getSaveDate();
                                deviceName = ((PageResultToken) token).getDeviceName();
                                Log.info(TAG, "[SYNC LOCATION] serverLoc: " + serverLoc);
                            } else {
                                Log.warn(TAG, "[SYNC LOCATION] Wrong token type: "
                                        + token.getType());
                            }
                        }

                        // For example, packet position 4.0 with server location 57.5 sends a
                        // message; a position or server location of -1 sends nothing, but the pull
                        // stays OLD_DATA.
                        if (packet.getPosition() > -1 && serverLoc > -1) {
                            // The new packet takes the device name from the token and the device
                            // id from the caller's packet.
                            final BookPositionPacket nPkt = new BookPositionPacket(
                                    packet.getBookId(), serverLoc,
                                    BookPositionPacket.UpdateState.NEW_DATA,
                                    3, deviceName, packet.getDeviceId());
                            nPkt.setSaveTime(timeStamp);
                            // With no messenger the pull is still marked OLD_DATA, so that server
                            // location is lost.
                            if (bookUpdateMessenger != null) {
                                final Message m = Message.obtain();
                                m.what = RentedexCloudService.MSG_LOCATION_SYNC;
                                final Bundle b = new Bundle();

                                if (nPkt != null) {
                                    Log.info(TAG, "[SYNC LOCATION] putting location in MSG bundle: "
                                                    + nPkt.getPosition());
                                    b.putParcelable(RentedexCloudService.bookPositionPacketKey,
                                            nPkt);
                                }

                                m.setData(b);
                                try {
                                    // A RemoteException is only logged; the pull is already
                                    // OLD_DATA and is not sent again.
                                    bookUpdateMessenger.send(m);
                                } catch (RemoteException remEx) {
                                    Log.info(TAG, "[rBookLocationSync] Failed to notify bookactivity of the current server page state");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A book with no push entry reads as NEW_DATA.
     */
    public static synchronized BookPositionPacket.UpdateState getUpdateState(
            final BookPositionPacket packet) {
        synchronized (pendingPackets) {
            if (pendingPackets.containsKey(packet.getBookId())) {
                return pendingPackets.get(packet.getBookId()).copy().getUpdateState();
            }
            return BookPositionPacket.UpdateState.NEW_DATA;
        }
    }

    /**
     * Only QUEUED entries count here, not NEW_DATA or FLUSH; ServiceStopHandler calls this to
     * decide whether the service may stop.
     */
    public static boolean hasQueuedPackets() {
        synchronized (pendingPackets) {
            for (final BookPositionPacket packet : pendingPackets.values()) {
                if (packet.getUpdateState() == BookPositionPacket.UpdateState.QUEUED) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * NEW_DATA entries are added as copies in map order, while FLUSH entries are the stored
     * objects inserted at index 0. A FLUSH entry found later ends up ahead of one found earlier,
     * and changing a returned FLUSH packet changes the queue.
     */
    public static synchronized List<BookPositionPacket> getPendingPackets() {
        final List<BookPositionPacket> result = new ArrayList<BookPositionPacket>();
        synchronized (pendingPackets) {
            // FLUSH packets go to the front of the list
            for (final BookPositionPacket packet : pendingPackets.values()) {
                if (packet.getUpdateState() == BookPositionPacket.UpdateState.NEW_DATA) {
                    result.add(packet.copy());
                } else if (packet.getUpdateState() == BookPositionPacket.UpdateState.FLUSH) {
                    result.add(0, packet);
                }

            }
        }
        return result;
    }

    /**
     * Returns the stored FLUSH objects themselves, in reverse of map iteration order.
     */
    public static synchronized List<BookPositionPacket> getFlushPackets() {
        final List<BookPositionPacket> result = new ArrayList<BookPositionPacket>();
        synchronized (pendingPackets) {
            for (final BookPositionPacket packet : pendingPackets.values()) {
                if (packet.getUpdateState() == BookPositionPacket.UpdateState.FLUSH) {
                    result.add(0, packet);
                }

            }
        }
        return result;
    }
}
