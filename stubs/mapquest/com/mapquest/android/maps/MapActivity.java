// Stand-in for the map SDK's MapActivity (the SDK is a renderer no registry serves): a plain Activity.
package com.mapquest.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
