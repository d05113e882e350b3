/*
 * Reprise-start marker carrying no data: it shows the caption "||:" and writes nothing to a
 * Parcel, so the creator just builds a fresh instance.
 */
package md.android.parts;

import android.os.Parcel;
import android.os.Parcelable;

public class RepriseStart extends Part {
	
	public RepriseStart() {}
	
	@Override
	public String getCaption(){
			return "||:";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {}
	
	/**
	 * Reads nothing, matching the empty writeToParcel.
	 */
	private RepriseStart(Parcel parcel){}
	
	public static final Parcelable.Creator<RepriseStart> CREATOR = new Parcelable.Creator<RepriseStart>() {
		@Override
		public RepriseStart createFromParcel(Parcel source) {
			return new RepriseStart(source);
		}
		@Override
		public RepriseStart[] newArray(int size) {
			return new RepriseStart[size];
		}
	};
}
