/*
 * Rebuilds SlidingPanel.SavedState from a parcel through its parcel-and-byte constructor, and
 * makes typed arrays of it, as the Parcelable framework requires of a creator.
 */
package com.mivorio.dev86290.app230516;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for SlidingPanel.SavedState.
 */
final class SlidingPanelSavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
	@Override
	public final SlidingPanel.SavedState createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in, (byte) 0);
	}

	@Override
	public final SlidingPanel.SavedState[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
