/*
 * Carries one book's reading position between sync components: book id, numeric position, location
 * string, percent, note, device identity, two timestamps and an UpdateState. The three ordinary
 * constructors fill any field they don't take with -1 or an empty string. copy(), and so clone(),
 * rebuilds the packet through the full constructor and then restores modifiedTime. The Parcel
 * constructor and writeToParcel must handle the same eleven fields in the same order.
 * userBookTitle, accountName and bookEndLocation are not part of the parcel.
 */
package com.talviria.reader.booksync;

import android.os.Parcel;
import android.os.Parcelable;

public class BookPositionPacket implements Parcelable {

    private static final String TAG = "BookPositionPacket";

    public static final int KIND_SYNC = 1;
    public static final int KIND_RESET = 3;

    /**
     * Written to the parcel with name() and read back with valueOf, so renaming a constant makes
     * parcels written under the old name unreadable.
     */
    public static enum UpdateState {
        OLD_DATA, NEW_DATA, QUEUED, FLUSH
    }

    private int deviceType;
    /**
     * Both stay 0 unless set; copy() carries modifiedTime over but leaves saveTime at 0.
     */
    private long saveTime, modifiedTime;
    private String
            bookId, positionLocation, deviceName, deviceId,
            note;
    private double position, positionPercent;
    private UpdateState updateState;
    // Sent with a push; nothing in the app fills them yet, so they go out as null and -1.
    private String userBookTitle, accountName;
    private double bookEndLocation = -1;


    /**
     * Delegates to copy() rather than super.clone(), so the clone has saveTime 0.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Position and percent start at -1 and location and note at an empty string. These are the
     * same defaults the second constructor uses for the fields it does not take.
     */
    public BookPositionPacket(String bookId, UpdateState state, int deviceType, String deviceName, String deviceId) {
        this.bookId = bookId;
        this.position = -1;
        this.positionLocation = "";
        this.positionPercent = -1;
        this.note = "";
        this.updateState = state;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public BookPositionPacket(String bookId, double position, UpdateState state, int deviceType, String deviceName,
                              String deviceId) {
        this.bookId = bookId;
        this.position = position;
        this.positionLocation = "";
        this.positionPercent = -1;
        this.note = "";
        this.updateState = state;
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    /**
     * The only constructor that sets every field copy() needs; the name parameter becomes
     * deviceName, and saveTime and modifiedTime stay 0.
     */
    public BookPositionPacket(String bookId, double position, String positionLocation,
                              double positionPercent, UpdateState updateState, int deviceType,
                              String name, String deviceId, String note) {
        this.bookId = bookId;
        this.position = position;
        this.positionLocation = positionLocation;
        this.positionPercent = positionPercent;
        this.note = note;
        this.updateState = updateState;
        this.deviceType = deviceType;
        this.deviceName = name;
        this.deviceId = deviceId;
    }

    public String getBookId() {
        return bookId;
    }

    public double getPosition() {
        return position;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPosition(double position) {
        this.position = position;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public UpdateState getUpdateState() {
        return updateState;
    }

    public void setUpdateState(UpdateState updateState) {
        this.updateState = updateState;
    }

    public String getPositionLocation() {
        return positionLocation;
    }

    public void setPositionLocation(String positionLocation) {
        this.positionLocation = positionLocation;
    }

    public double getPositionPercent() {
        return positionPercent;
    }

    public void setPositionPercent(double positionPercent) {
        this.positionPercent = positionPercent;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    public String getUserBookTitle() {
        return this.userBookTitle;
    }

    public double getBookEndLocation() {
        return this.bookEndLocation;
    }

    public String getAccountName() {
        return this.accountName;
    }

    /**
     * Fields are passed as references, but Strings are immutable and the enum constant is shared,
     * so later setter calls on either packet don't affect the other.
     */
    public BookPositionPacket copy() {
        BookPositionPacket pos = new BookPositionPacket(bookId, position, positionLocation,
                positionPercent, updateState, deviceType, deviceName, deviceId, note);
        pos.setModifiedTime(modifiedTime);
        return pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later field is read from the wrong bytes.
     */
    public BookPositionPacket(Parcel in) {
        this.bookId = in.readString();
        this.position = in.readDouble();
        this.positionLocation = in.readString();
        this.positionPercent = in.readDouble();
        this.modifiedTime = in.readLong();
        // valueOf throws IllegalArgumentException if the string is not a constant name of
        // UpdateState.
        this.updateState = UpdateState.valueOf(in.readString());
        this.deviceType = in.readInt();
        this.saveTime = in.readLong();
        this.deviceName = in.readString();
        this.deviceId = in.readString();
        this.note = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookId);
        dest.writeDouble(this.position);
        dest.writeString(this.positionLocation);
        dest.writeDouble(positionPercent);
        dest.writeLong(modifiedTime);
        // name() needs a non-null updateState, so a packet must have a state before it is
        // parcelled.
        dest.writeString(this.updateState.name());
        dest.writeInt(this.deviceType);
        dest.writeLong(this.saveTime);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceId);
        dest.writeString(this.note);
    }

    /**
     * Android finds this static field by name when it rebuilds packets; the creator calls the
     * Parcel constructor above.
     */
    public static final Parcelable.Creator<BookPositionPacket> CREATOR = new BookPositionPacketCreator();

}
