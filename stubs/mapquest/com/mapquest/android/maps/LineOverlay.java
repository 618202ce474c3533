// Stand-in for the map SDK's LineOverlay: a line through the points it is given, in the given paint.
package com.mapquest.android.maps;

import android.graphics.Paint;

import java.util.List;

public class LineOverlay extends Overlay {

	private final Paint paint;
	private List<GeoPoint> data;

	public LineOverlay(Paint paint) {
		this.paint = paint;
	}

	public void setData(List<GeoPoint> data) {
		this.data = data;
	}

	public List<GeoPoint> getData() {
		return data;
	}

	public Paint getPaint() {
		return paint;
	}
}
