/*
 * Builds a menu of tappable text views for the host activity. Three entries (routes, vehicle
 * tracking, real-time arrivals) store a choice in ActivityFlag and start PrepareRouteData, which
 * loads the route list off the UI thread behind a progress dialog and then opens the screen that
 * ActivityFlag selects. The other entries open their screens at once, and Exit goes to the home
 * screen and ends the process. Every navigation except the map entry also finishes the host
 * activity, so Back does not return to it.
 */
package com.solsavel.chtransitservice;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class CHTransitMenuFragmentActivity extends Fragment {
	private CHTransitGlobalVariables gvref = new CHTransitGlobalVariables();
	/**
	 * Created in PrepareRouteData.onPreExecute and dismissed in its onPostExecute; the task
	 * reaches it through activityref.
	 */
	private ProgressDialog dialog;
	/**
	 * Replaced with a new helper on the background thread each time a route load runs.
	 */
	private CHTransitDbUtilities dbnew;
	/**
	 * Chooses where a successful route load leads: 0 opens route selection, 1 vehicle tracking, 2
	 * real-time route selection. It is read only in onPostExecute, so it must be set before
	 * execute().
	 */
	private int ActivityFlag = 0;

	private TextView ManageFavLoc;
	private TextView SelRoutes;
	private TextView VehicleTracking;
	private TextView MapViewbt;
	private TextView RouteSchedules;
	private TextView ProximityAlert;
	private TextView Exit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When inflating the fragment layout, set attachToRoot to false
		View v = inflater.inflate(R.layout.menufragment_layout, container,
				false);

		SelRoutes = (TextView) v.findViewById(R.id.realtimearrivaltextView);
		SelRoutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three loading entries run the same load; only this value decides the
				// destination.
				ActivityFlag = 2;
				PrepareRouteData prd = new PrepareRouteData(
						CHTransitMenuFragmentActivity.this);
				prd.execute();

			}
		});

		ManageFavLoc = (TextView) v
				.findViewById(R.id.managefavoritelocationtextView);
		ManageFavLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						"com.solsavel.CHTransitManageFavoriteLocationsActivity");
				startActivity(i);
				// The host activity is finished after the next screen starts, so Back from there
				// does not come back here.
				getActivity().finish();
			}
		});

		MapViewbt = (TextView) v.findViewById(R.id.viewfavoritelocationstextView);
		MapViewbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						"com.solsavel.CHTransitDisplayMapActivity");
				// Unlike the other entries, the host activity is kept, so Back returns to it.
				startActivity(i);
			}
		});

		ProximityAlert = (TextView) v.findViewById(R.id.setproximityalerttextView);
		ProximityAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						"com.solsavel.CHTransitSelectAlertLocationActivity");
				startActivity(i);
				getActivity().finish();
			}
		});

		RouteSchedules = (TextView) v.findViewById(R.id.routescheduletextView);
		RouteSchedules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFlag = 0;
				PrepareRouteData prd = new PrepareRouteData(
						CHTransitMenuFragmentActivity.this);
				prd.execute();
			}
		});

		VehicleTracking = (TextView) v.findViewById(R.id.vehicletrackingtextView);
		VehicleTracking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityFlag = 1;
				PrepareRouteData prd = new PrepareRouteData(
						CHTransitMenuFragmentActivity.this);
				prd.execute();
			}
		});

		Exit = (TextView) v.findViewById(R.id.exittextView);
		Exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home intent needs FLAG_ACTIVITY_NEW_TASK to start the launcher in its own
				// task rather than this app's.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				getActivity().finish();
				// Ends the whole process right after the home screen and finish() have been
				// requested.
				System.exit(0);
			}
		});

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Runs CHTransitFeedUtilities.RoutesWrapper(null) on a background thread with a new database
	 * helper and gvref, then navigates according to the fragment's ActivityFlag. The result is the
	 * string "Success" or "Failure".
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private CHTransitMenuFragmentActivity activityref;
		private String task = "Success";

		// constructor to activity object
		public PrepareRouteData(CHTransitMenuFragmentActivity activityref) {
			this.activityref = activityref;
		}

		/**
		 * getActivity() supplies the dialog's context, so the task must be started while the
		 * fragment is attached.
		 */
		@Override
		protected void onPreExecute() {
			// Loading Dialogue Prep

			activityref.dialog = new ProgressDialog(getActivity());
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// Any failure makes the result "Failure", and onPostExecute then stays on this screen.
			try {
				try {
					dbnew = new CHTransitDbUtilities(getActivity());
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
			// The dialog is closed before the result is checked, so it also closes when the load
			// fails.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			if (!result.equals("Success")) {
				Toast.makeText(getActivity(), "Failed to load Route List", Toast.LENGTH_SHORT).show();
				return;
			}
			// Values other than 0, 1 and 2 open nothing and leave the host activity running.
			if (ActivityFlag == 0) {
				Intent i = new Intent(
						"com.solsavel.CHTransitRouteSelectionActivity");
				startActivity(i);
				getActivity().finish();
			} else if (ActivityFlag == 1) {
				Intent i = new Intent(
						"com.solsavel.CHTransitVehicleTrackActivity");
				startActivity(i);
				getActivity().finish();
			} else if (ActivityFlag == 2){
				Intent i = new Intent(
						"com.solsavel.CHTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				getActivity().finish();
			}
		}
	}
}
