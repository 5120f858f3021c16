/*
 * Parcel creator for single search results: createFromParcel rebuilds one through
 * SerializedSearchResult's Parcel constructor, and newArray returns an array of the given size
 * with every slot null.
 */
package com.talviria.reader.bookactivity;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchResultCreator implements Parcelable.Creator<SerializedSearchResult> {
	@Override
	public SerializedSearchResult createFromParcel(Parcel in) {
		return readResult(in);
	}
	@Override
	public SerializedSearchResult[] newArray(int size) {
		return newResultArray(size);
	}
	public SerializedSearchResult readResult(Parcel in)
	{
		return new SerializedSearchResult(in);
	}
	public SerializedSearchResult[] newResultArray(int size)
	{
		return new SerializedSearchResult[size];
	}
}
