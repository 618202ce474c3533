// Stand-in for the map SDK's MapView: a plain view that keeps its zoom, centre and overlays; it draws no map.
package com.mapquest.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();
	private boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Zoom level and centre the map was last given. */
	public static class MapController {
		private int zoom;
		private GeoPoint center;

		public void setZoom(int zoom) {
			this.zoom = zoom;
		}

		public int getZoom() {
			return zoom;
		}

		public void setCenter(GeoPoint center) {
			this.center = center;
		}

		public GeoPoint getCenter() {
			return center;
		}
	}
}
