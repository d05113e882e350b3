/*
 * Parcelable base type whose subclasses each supply a one-line caption.
 */
package md.android.parts;

import android.os.Parcelable;

public abstract class Part implements Parcelable {
	public abstract String getCaption();
}
