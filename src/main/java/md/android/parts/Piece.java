/*
 * Holds the settings of one playable section: a name, a repeat count, a tempo in bpm, a time
 * signature as numerator over denominator, and an accent flag. Setters change fields in place,
 * getCaption renders them as one line, and writeToParcel with the private Parcel constructor moves
 * an instance across a Parcel, the two needing the same field order.
 */
package md.android.parts;

import android.os.Parcel;
import android.os.Parcelable;

public class Piece extends Part {
	private String name;
	private int times;
	private int tempo;
	private int signatureNumerator;
	private int signatureDenominator;
	private boolean emphasize;//провоцировать акцент или не провоцировать
	
	public Piece(String name, int times, int tempo, int signatureNumerator, int signatureDenominator, boolean emphasize) {
		this.name = name;
		this.times = times;
		this.tempo = tempo;
		this.signatureNumerator = signatureNumerator;
		this.signatureDenominator = signatureDenominator;
		this.emphasize = emphasize;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public int getSignatureNumerator() {
		return signatureNumerator;
	}

	public void setSignatureNumerator(int signatureNumerator) {
		this.signatureNumerator = signatureNumerator;
	}

	public int getSignatureDenominator() {
		return signatureDenominator;
	}

	public void setSignatureDenominator(int signatureDenominator) {
		this.signatureDenominator = signatureDenominator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEmphasize() {
		return emphasize;
	}

	public void setEmphasize(boolean emphasize) {
		this.emphasize = emphasize;
	}
	
	public String getCaption(){
		// For name "Intro", times 4, tempo 120, 3/4 and emphasize true this yields "Intro x4
		// 120bpm 3/4 emp"; with emphasize false the suffix is dropped.
		return name + " x" + times + " " + tempo + "bpm " + signatureNumerator + "/" + signatureDenominator
				+ ((emphasize)?" emp":"");
	}
	
	//PARCELABLE
	private Piece(Parcel parcel){
		// Reads fields in exactly the order writeToParcel writes them; reordering either side
		// shifts values into the wrong fields.
		name = parcel.readString();
		times = parcel.readInt();
		tempo = parcel.readInt();
		signatureNumerator = parcel.readInt();
		signatureDenominator = parcel.readInt();
		
		// The flag comes back as a one-element array to match the single-element array written by
		// writeToParcel.
		boolean[] empArr = new boolean[1];
		parcel.readBooleanArray(empArr);
		emphasize = empArr[0];
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeInt(times);
		parcel.writeInt(tempo);
		parcel.writeInt(signatureNumerator);
		parcel.writeInt(signatureDenominator);
		
		parcel.writeBooleanArray(new boolean[]{emphasize});
	}
	
	//CreatorINNER
	public static final Parcelable.Creator<Piece> CREATOR = new Parcelable.Creator<Piece>() {

		@Override
		public Piece createFromParcel(Parcel source) {
			// Parcel readers rebuild instances through the private constructor here.
			return new Piece(source);
		}

		@Override
		public Piece[] newArray(int size) {
			return new Piece[size];
		}
	};
}
