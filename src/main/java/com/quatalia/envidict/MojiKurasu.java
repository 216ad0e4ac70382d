package com.quatalia.envidict;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable word record: id, the word, its short meaning (or "@other" for a reference), the HTML
 * explanation, the English-English HTML and the dictionary type (0 en-vi, 1 vi-en).
 */
public class MojiKurasu implements Parcelable {

	public long id;
	public String ji = "";
	public String mn = "";
	public String jiNoSetsume = "";
	public String mnaa = "";
	public int type;

	public MojiKurasu() {

	}

	public MojiKurasu(long id, String ji, String jiNoSetsume) {
		this.id = id;
		this.ji = ji;
		this.jiNoSetsume = jiNoSetsume;
	}

	public MojiKurasu(long id, String ji, String jiNoSetsume, int type) {
		this(id, ji, jiNoSetsume);
		this.type = type;
	}

	public MojiKurasu(Parcel parcel) {
		readFromParcel(parcel);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly.
		dest.writeLong(id);
		dest.writeString(ji);
		dest.writeString(mn);
		dest.writeString(jiNoSetsume);
		dest.writeString(mnaa);
		dest.writeInt(type);
	}

	private void readFromParcel(Parcel in) {
		id = in.readLong();
		ji = in.readString();
		mn = in.readString();
		jiNoSetsume = in.readString();
		mnaa = in.readString();
		type = in.readInt();
	}

	public static Parcelable.Creator<MojiKurasu> CREATOR = new Parcelable.Creator<MojiKurasu>() {
		public MojiKurasu createFromParcel(Parcel in) {
			return new MojiKurasu(in);
		}

		public MojiKurasu[] newArray(int size) {
			return new MojiKurasu[size];
		}
	};

}
