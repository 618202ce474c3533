// Stand-in for the map SDK's DefaultItemizedOverlay: a list of markers sharing one icon. onTap(index)
// stands for a finger on a marker: it focuses that marker and calls the tap listener.
package com.mapquest.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DefaultItemizedOverlay extends Overlay {

	private final Drawable marker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private int lastFocusedIndex = -1;
	private OverlayTapListener tapListener;

	public DefaultItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	public void setTapListener(OverlayTapListener listener) {
		tapListener = listener;
	}

	public boolean onTap(int index, MapView mapView) {
		lastFocusedIndex = index;
		if (tapListener != null) {
			tapListener.onTap(items.get(index).getPoint(), mapView);
		}
		return true;
	}
}
