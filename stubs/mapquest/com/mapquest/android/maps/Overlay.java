// Stand-in for the map SDK's Overlay: something laid over a MapView; a tap on it goes to its listener.
package com.mapquest.android.maps;

public abstract class Overlay {

	public interface OverlayTapListener {
		void onTap(GeoPoint pt, MapView mapView);
	}
}
