/*
 * Carries a record of an id, three strings v1, v2 and v3, and content text as a Parcelable so it
 * can travel in an Intent or Bundle. writeToParcel and readFromParcel must handle the fields in
 * the same order, id first, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.quatalia.envidict;

import android.os.Parcel;
import android.os.Parcelable;

public class KanjiKurasu implements Parcelable {

	public String v1 = "";
	public String v2 = "";
	public String v3 = "";
	public long id;
	public String conTent = "";

	// Constructor
	public KanjiKurasu() {

	}

	// Constructor that takes a Parcel and gives you an object populated with it's values
	public KanjiKurasu(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(v1);
		dest.writeString(v2);
		dest.writeString(v3);
		dest.writeString(conTent);
	}

	private void readFromParcel(Parcel in) {
		id = in.readLong();
		v1 = in.readString();
		v2 = in.readString();
		v3 = in.readString();
		conTent = in.readString();
	}

	/**
	 * Android finds this static field by the name CREATOR when it unparcels the class.
	 */
	public static Parcelable.Creator<KanjiKurasu> CREATOR = new Parcelable.Creator<KanjiKurasu>() {
		public KanjiKurasu createFromParcel(Parcel in) {
			return new KanjiKurasu(in);
		}

		public KanjiKurasu[] newArray(int size) {
			return new KanjiKurasu[size];
		}
	};

}
