package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state: the superclass state followed by one int.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new SlidingPanelSavedStateCreator();

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		this.savedValue = in.readInt();
	}

	/**
	 * The byte argument only selects this overload; it is ignored.
	 */
	SlidingPanel$SavedState(Parcel in, byte b) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the reading constructor: superclass state first, then the int.
		super.writeToParcel(out, flags);
		out.writeInt(this.savedValue);
	}
}
