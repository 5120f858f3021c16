package com.talviria.reader.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for the credential item.
 */
final class CredentialItemCreator implements Parcelable.Creator {

    /**
     * Raw Creator contract; delegates so the created objects are CredentialItem.
     */
    @Override
    public Object createFromParcel(Parcel source) {
        return createCredentialItem(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newCredentialItemArray(size);
    }

    /**
     * Create a credential item from the given parcel.
     *
     * @param source the parcel to use
     * @return the credential item created
     */
    public CredentialItem createCredentialItem(Parcel source) {
        return new CredentialItem(source);
    }

    /**
     * Create an array of credential items.
     *
     * @param size the size to create
     * @return the credential array created
     */
    public CredentialItem[] newCredentialItemArray(int size) {
        return new CredentialItem[size];
    }
}
