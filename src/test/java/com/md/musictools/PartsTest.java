/*
 * Writes four parts one after another into one parcel, reads them back in order with each class's
 * creator, and checks each part's class and caption.
 */
package com.md.musictools;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import md.android.parts.Part;
import md.android.parts.Piece;
import md.android.parts.RepriseEnd;
import md.android.parts.RepriseStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	@Test
	public void eachPartComesBackWholeThroughAParcel() {
		Part[] parts = { new Piece("Intro 2", 7, 133, 5, 16, false), new Piece("Coda", 1, 60, 1, 1, true),
				new RepriseStart(), new RepriseEnd(9) };
		Parcelable.Creator<?>[] creators = { Piece.CREATOR, Piece.CREATOR, RepriseStart.CREATOR, RepriseEnd.CREATOR };
		Parcel parcel = Parcel.obtain();
		for (Part part : parts) {
			part.writeToParcel(parcel, 0);
		}
		parcel.setDataPosition(0);
		for (int i = 0; i < parts.length; i++) {
			Part back = (Part) creators[i].createFromParcel(parcel);
			assertEquals(parts[i].getClass(), back.getClass());
			assertEquals(parts[i].getCaption(), back.getCaption());
		}
		// Reading must end exactly where writing ended, since a creator that read too little or
		// too much would shift every part after it.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
		parcel.recycle();
	}
}
