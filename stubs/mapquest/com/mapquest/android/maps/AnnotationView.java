// Stand-in for the map SDK's AnnotationView: the bubble over a tapped marker; it keeps the item it shows.
package com.mapquest.android.maps;

public class AnnotationView {

	private final MapView mapView;
	private OverlayItem shown;

	public AnnotationView(MapView mapView) {
		this.mapView = mapView;
	}

	public void showAnnotationView(OverlayItem item) {
		shown = item;
	}

	public OverlayItem getShownItem() {
		return shown;
	}
}
