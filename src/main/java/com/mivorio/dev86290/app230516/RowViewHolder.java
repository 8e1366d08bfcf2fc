package com.mivorio.dev86290.app230516;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a list row's child views on the row's tag, so recycled rows skip findViewById; any field
 * can be null if the layout lacks that id.
 */
final class RowViewHolder {
    TextView titleView;
    TextView descriptionView;
    TextView statusView;
    TextView dateView;
    ImageView markerView;
}
