package md.android.parts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marks where a repeated section ends; the section since the matching reprise start is played
 * times times in all.
 */
public class RepriseEnd extends Part {
	private int times;

	public RepriseEnd(int times) {
		this.times = times;
	}

	public int getTimes() {
		return times;
	}

	@Override
	public String getCaption(){
		return ":|| x" + times;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(times);
	}

	/**
	 * Reads back exactly what writeToParcel wrote, one int. A field added to one side must be
	 * added to the other in the same order, or parts after this one in a shared parcel are
	 * misread.
	 */
	private RepriseEnd(Parcel parcel){
		times = parcel.readInt();
	}

	public static final Parcelable.Creator<RepriseEnd> CREATOR = new Parcelable.Creator<RepriseEnd>() {
		@Override
		public RepriseEnd createFromParcel(Parcel source) {
			return new RepriseEnd(source);
		}
		@Override
		public RepriseEnd[] newArray(int size) {
			return new RepriseEnd[size];
		}
	};
}
