/*
 * Sets a proximity alert for one stop, whose name, coordinates and return context arrive as intent
 * extras. On Save, setProximityAlert parses the radius and starts a location listener. It then
 * records the alert in the database, reads back an id and registers a broadcast PendingIntent with
 * LocationManager; CHTransitProximityIntentReceiver receives that broadcast later. ActivityFlag
 * from the intent decides where Back returns. The options menu either toggles the menu fragment
 * (API 11 and up) or offers the same entries itself, loading routes through PrepareRouteData.
 * onDestroy removes the listener if one was started.
 */
package com.solsavel.chtransitservice;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class CHTransitProximityAlertActivity extends Activity {

	private CHTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	private EditText Radiuset;
	private Button savebt;

	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();

	/**
	 * Passed back to the alert-location screen when Back is pressed with ActivityFlag 0.
	 */
	private String FavQuery;
	/**
	 * Passed back with RouteTag, RouteName and RouteDirection to the stop-loading screen when Back
	 * is pressed with ActivityFlag 1.
	 */
	private String StopQuery;
	private String RouteTag;
	private String RouteName;
	private String RouteDirection;

	private String kstopname;
	/**
	 * Missing extras default to 0, so without them the alert would be centred at latitude 0,
	 * longitude 0.
	 */
	private float klat;
	private float klon;
	private int kpid;
	/**
	 * Starts as the intent's value and drives the Back handler. On API 10 and below, the route
	 * menu entries overwrite it with 0, 1 or 2 to choose the PrepareRouteData destination.
	 */
	private int ActivityFlag;
	/**
	 * Sent as the "proximityid" extra. The receiver adds 63000 to it for the notification id and
	 * deletes the database row with it.
	 */
	private int proximitynotificationid;
	
	private LocationManager lm;
	
	private String radiusetvalue;
	private String ServiceProvider;
	private Criteria criteria;

	private MyLocationListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximityalert_layout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Each extra is read once. A string extra that is absent stays null and is forwarded
		// unchanged by the Back handler.
		FavQuery = getIntent().getStringExtra("BrowseFavQuery");
		kstopname = getIntent().getStringExtra("StopName");
		klat = getIntent().getFloatExtra("Latitude", 0);
		klon = getIntent().getFloatExtra("Longitude", 0);
		kpid = getIntent().getIntExtra("PKID", 0);
		ActivityFlag = getIntent().getIntExtra("ActivityFlag", 0);

		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		RouteDirection = getIntent().getStringExtra("RouteDirection");

		StopQuery = getIntent().getStringExtra("BrowseStopQuery");

		Radiuset = (EditText) findViewById(R.id.paradiusedittext);
		savebt = (Button) findViewById(R.id.pasavebutton);
		savebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setProximityAlert();
			}
		});
	}

	private void setProximityAlert() {
		radiusetvalue = Radiuset.getText().toString();

		// getText().toString() yields a string, so the empty-string test is what rejects a blank
		// field.
		if ((radiusetvalue != null) && !(radiusetvalue.equalsIgnoreCase(""))) {
			try {
				// Parsing comes first, so input such as "abc", "5.5" or "12 " throws here and
				// lands in the catch before any listener or database work.
				int radiusinint = Integer.parseInt(radiusetvalue);

				lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// One listener for the screen, so a second Save renews its request instead of
				// adding another; onDestroy removes it.
				if (locationListener == null) locationListener = new MyLocationListener();
				criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setSpeedRequired(false);
				criteria.setCostAllowed(true);
				// With enabledOnly true, no enabled matching provider gives null, and
				// requestLocationUpdates then throws into the failure toast.
				ServiceProvider = lm.getBestProvider(criteria, true);
				// Asks for fixes at most every 60000 ms (one minute) and only after 10 m of
				// movement. The listener's callbacks do nothing with them.
				lm.requestLocationUpdates(ServiceProvider, 60000, 10,
						locationListener);
				
				// This local helper shadows the dbnew field, which only PrepareRouteData assigns.
				CHTransitDbUtilities dbnew = new CHTransitDbUtilities(this);

				// The row is inserted before the max-id query is read. The first column of that
				// cursor's first row becomes the id that travels with the broadcast.
				dbnew.insertProximityAlertRow(kstopname);
				dbnew.open();
				Cursor curmaxid = dbnew.getmaxidProximityAlert();
				curmaxid.moveToFirst();

				proximitynotificationid = curmaxid.getInt(0);
				curmaxid.close();
				dbnew.close();

				// The receiver rebuilds this action and these two extras to find and remove the
				// alert, so both sides must change together.
				Intent intent = new Intent(
						"com.solsavel.CHTransitProximityIntentReceiver");
				intent.putExtra("StopName", kstopname);
				intent.putExtra("proximityid", proximitynotificationid);
				PendingIntent proximityIntent = PendingIntent.getBroadcast(
						this, 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				// The radius is in metres and the alert expires after 14400000 ms, which is four
				// hours. For example, entering 150 fires when the device comes within 150 m of
				// (klat, klon).
				lm.addProximityAlert(klat, klon, radiusinint, 14400000,
						proximityIntent);

				Toast.makeText(
						getApplicationContext(),
						"Proximity Alert successfully set for Stop : "
								+ kstopname, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Failed to set proximity alert", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}

		} else {
			Toast.makeText(getApplicationContext(),
					"Please enter a radius", Toast.LENGTH_SHORT).show();

		}

	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// lm is assigned just before the listener in setProximityAlert, so a non-null listener
		// means lm is set. If Save never ran, nothing was registered.
		if (locationListener != null) lm.removeUpdates(locationListener);
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Receives the updates requested in setProximityAlert. Every callback is empty, so fixes and
	 * provider changes are ignored.
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// API 11 and up get a single always-shown action item that toggles the menu fragment.
		// Older versions inflate the full XML menu, whose entries MenuChoice handles below.
		if (Build.VERSION.SDK_INT > 10) {
			CreateMenu(menu);
		} else {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu) {
		// Group, id and order are all 0. MenuChoice does not check the id on these versions, so
		// selecting it just toggles the fragment.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) {

		if (Build.VERSION.SDK_INT > 10) {
			// Before the first toggle no fragment has this tag, so isVisible throws
			// NullPointerException. The catch then adds a fresh fragment, which makes it the
			// normal first-open path.
			CHTransitMenuFragmentActivity menufragment = (CHTransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try {
				if (menufragment.isVisible()) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					// After removal the tag finds nothing, so the next toggle goes through the
					// catch again.
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} else {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					// A tagged fragment that exists but is hidden is not reused; a new one is
					// added under the same tag.
					CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,
							"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			} catch (Exception e) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
				CHTransitMenuFragmentActivity menufragmt = new CHTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,
						"MENU_FRAGMENT");
				fragmentTransaction.commit();
			}
			return true;
		} else {
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.rtarrivals:
				// This replaces the intent's value, so a later Back press with 2 matches neither
				// branch and is consumed without navigating.
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();
				return true;
			case R.id.managefavorites:
				Intent i = new Intent(
						"com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				return true;
			case R.id.viewfavorites:
				Intent a = new Intent(
						"com.solsavel.CHTransitDisplayMapActivity");
				startActivity(a);
				return true;
			case R.id.setproximityalert:
				Intent b = new Intent(
						"com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(b);
				finish();
				return true;
			case R.id.routeschedule:
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(this);
				prod.execute();
				return true;
			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(this);
				pd.execute();
				return true;
			case R.id.exit:
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				// Ends the process right after the home screen and finish() have been requested.
				System.exit(0);
				return true;
			default:
				return false;

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: 0 returns to alert-location selection with FavQuery, 1 returns
		// to the stop list with the route extras, and any other value stays on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ActivityFlag == 0) {
				Intent i = new Intent(
						"com.solsavel.CHTransitSelectAlertLocationActivity");
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();
			} else if (ActivityFlag == 1) {
				Intent i = new Intent(
						"com.solsavel.CHTransitLoadStopsActivity");
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", RouteDirection);
				startActivity(i);
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the route list in the background and opens the screen chosen by ActivityFlag, the same
	 * way as the menu fragment's task. Here the activity is the dialog context and finish() ends
	 * this activity.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private CHTransitProximityAlertActivity activityref;
		private String task = "Success";

		// constructor to activity object
		public PrepareRouteData(CHTransitProximityAlertActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			// Loading Dialogue Prep

			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				try {
					// Stored in the dbnew field, separate from the local helper setProximityAlert
					// creates.
					dbnew = new CHTransitDbUtilities(
							CHTransitProximityAlertActivity.this);
					CHTransitFeedUtilities feedparse = new CHTransitFeedUtilities(
							dbnew, gvref);
					feedparse.RoutesWrapper(null);
				} catch (Exception e) {
					e.printStackTrace();
					task = "Failure";
				}
			} catch (Throwable e) {
				task = "Failure";
			}
			return task;
		}

		@Override
		protected void onProgressUpdate(Object... params) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the result is checked, so it also closes on failure.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			if (!result.equals("Success")) {
				Toast.makeText(getApplicationContext(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				return;
			}
			// Values other than 0, 1 and 2 open nothing and keep this activity running.
			if (ActivityFlag == 0) {
				Intent i = new Intent(
						"com.solsavel.CHTransitRouteSelectionActivity");
				startActivity(i);
				finish();
			} else if (ActivityFlag == 1) {
				Intent i = new Intent(
						"com.solsavel.CHTransitVehicleTrackActivity");
				startActivity(i);
				finish();
			} else if (ActivityFlag == 2) {
				Intent i = new Intent(
						"com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}
		}
	}
}
