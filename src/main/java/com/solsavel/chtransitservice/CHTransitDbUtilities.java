/*
 * Keeps an Android SQLite store of transit data: routes, route schedules, route configuration
 * stops and directions, predictions, messages, vehicle positions, route path points, favorite
 * locations, proximity alerts and departure reminders. Every write method takes the shared Lock
 * monitor, calls open(), runs one insert or delete, then calls close() on the shared database
 * field. Read methods use that field directly without opening it, so the caller must call open()
 * first and must call it again after any write, because the write ends by closing the connection.
 * Several reads page through results by returning only rows whose _id is above a given id.
 */
package com.solsavel.chtransitservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Read cursors come from the single shared database field, so each stays valid only while that
 * connection is open, and the caller is responsible for closing it.
 */
public class CHTransitDbUtilities {
	/**
	 * File name of the SQLite database in the app's storage; every table and the view below live
	 * in this one file.
	 */
	private static final String DATABASE_NAME = "CHTransitServicePro.db";
	/**
	 * Null until open() is first called; close() leaves the reference in place, so after a close
	 * it points at a closed connection until open() runs again.
	 */
	private SQLiteDatabase database;
	private DatabaseOpenHelper databaseOpenHelper;
	/**
	 * Monitor for every write method. Because it is a string literal, it is the interned instance,
	 * so any other code that synchronizes on the same literal shares this lock.
	 */
	public static String Lock="dblock";
	final Context ctx;
	/**
	 * Building the helper does not touch the file; the database is created or upgraded on the
	 * first getWritableDatabase() call in open(). Version 2 is the schema version, and raising it
	 * runs onUpgrade, which discards all stored rows.
	 */
	public CHTransitDbUtilities(Context ctx) {
		this.ctx = ctx;
		databaseOpenHelper = new DatabaseOpenHelper(ctx, DATABASE_NAME, null,
				2);

	}

	/**
	 * Gets the helper's writable connection, which creates the schema on first use; the helper can
	 * hand back an already open instance. It throws SQLException if the database cannot be opened.
	 */
	public void open() throws SQLException {
		database = databaseOpenHelper
				.getWritableDatabase();

	}

	/**
	 * Guards against close() being called before any open(), when the field is still null.
	 */
	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Creates the schema on first open and rebuilds it when the version number changes.
	 */
	private class DatabaseOpenHelper extends SQLiteOpenHelper {
		public DatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table gets an autoincrement _id. The paging queries below rely on it rising
			// with insertion order, so rows read with "_id > n" come back in the order they were
			// written.
			String createQuery1 = "CREATE TABLE routes"
					+ "(_id integer primary key autoincrement,"
					+ "routename TEXT,routetag TEXT);";
			db.execSQL(createQuery1);
			
			String createQuery2 = "CREATE TABLE proximityalert"
				+ "(_id integer primary key autoincrement,stopname TEXT);";
			db.execSQL(createQuery2);
			
			String createQuery3 = "CREATE TABLE favoritelocation"
				+ "(_id integer primary key autoincrement,stopname TEXT,latitude float,longitude float);";
			db.execSQL(createQuery3);
			
			String createQuery4 = "CREATE TABLE routedetailheader"
				+ "(_id integer primary key autoincrement,routename TEXT,routetag TEXT,direction TEXT,serviceclass TEXT,scheduleclass TEXT,stoptag TEXT,stopname TEXT);";
			db.execSQL(createQuery4);
			
			String createQuery5 = "CREATE TABLE routedetailschedule"
				+ "(_id integer primary key autoincrement,routename TEXT,routetag TEXT,direction TEXT,serviceclass TEXT,scheduleclass TEXT,blockid integer,stoptag TEXT,epochtime float,texttime TEXT);";
			db.execSQL(createQuery5);
			
			String createQuery6 = "CREATE TABLE vehicletracking"
				+ "(_id integer primary key autoincrement,vehicleid TEXT,routetag TEXT,latitude float,longitude float,secssincereport float,predictable TEXT,heading float,speedkmhr float,loggedtime float);";
			db.execSQL(createQuery6);
			
			String createQuery7 = "CREATE TABLE routeconfigheader"
				+ "(_id integer primary key autoincrement,routetag TEXT,stoptitle TEXT,stoptag TEXT,stopid TEXT,latitude float,longitude float);";
			db.execSQL(createQuery7);
			
			String createQuery8 = "CREATE TABLE routeconfigdetail"
				+ "(_id integer primary key autoincrement,routetag TEXT,directiontitle TEXT,stoptag TEXT);";
			db.execSQL(createQuery8);
			
			String createQuery9 = "CREATE TABLE predictions"
				+ "(_id integer primary key autoincrement,routetag TEXT,stoptitle TEXT,directiontitle TEXT,isdeparture TEXT,epochtime integer,blockid TEXT);";
			db.execSQL(createQuery9);
			
			String createQuery10 = "CREATE TABLE messages"
				+ "(_id integer primary key autoincrement,routetag TEXT,stoptitle TEXT,message TEXT);";
			db.execSQL(createQuery10);
			
			// The alerttime and remindertime columns hold the long values passed to
			// insertDeparturesReminderRow; deleteBackloggedReminders compares alerttime against a
			// millisecond time.
			String createQuery11 = "CREATE TABLE departuresreminder"
				+ "(_id integer primary key autoincrement,agencyname TEXT,routename TEXT,directionname TEXT,stopname TEXT,alerttime LONG,remindertime LONG,vehicleid TEXT,isdeparture TEXT);";
			db.execSQL(createQuery11);
			
			String createQuery13 = "CREATE TABLE routepathdetails"
				+ "(_id integer primary key autoincrement,pathname TEXT,latitude float,longitude float);";
			db.execSQL(createQuery13);
			
			// The view keeps one row per route, stop and direction in predictions, carrying the
			// largest _id in that group. For example, rows 1 (R,S,North), 2 (R,S,South) and 3
			// (R,S,North) give (South,2) and (North,3), ordered by that id. This lets
			// getdistinctpredictionsDirection page directions by id.
			String createQuery12 = "CREATE VIEW vw_pred_direction"
				+ " AS SELECT a.routetag AS routetag,a.stoptitle AS stoptitle,a.directiontitle AS directiontitle,a._id AS _id FROM"
				+ " (SELECT routetag,stoptitle,directiontitle,max(_id) as _id from predictions group by routetag,stoptitle,directiontitle) a order by a._id;";
			db.execSQL(createQuery12);
			
			String createQuery14 = "CREATE TABLE routedirectionmix"
				+ "(_id integer primary key autoincrement,routetag TEXT,directiontitle TEXT);";
			db.execSQL(createQuery14);
			
			

		}

		/**
		 * Ignores both version numbers. It drops every table and the view, then recreates them, so
		 * favorites, alerts and reminders are all lost on any version change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			db.execSQL("DROP TABLE IF EXISTS routes");
			db.execSQL("DROP TABLE IF EXISTS proximityalert");
			db.execSQL("DROP TABLE IF EXISTS favoritelocation");
			db.execSQL("DROP TABLE IF EXISTS routedetailheader");
			db.execSQL("DROP TABLE IF EXISTS routedetailschedule");
			db.execSQL("DROP TABLE IF EXISTS vehicletracking");
			db.execSQL("DROP TABLE IF EXISTS routeconfigheader");
			db.execSQL("DROP TABLE IF EXISTS routeconfigdetail");
			db.execSQL("DROP TABLE IF EXISTS predictions");
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS departuresreminder");
			db.execSQL("DROP TABLE IF EXISTS routepathdetails");
			db.execSQL("DROP VIEW IF EXISTS vw_pred_direction");
			db.execSQL("DROP TABLE IF EXISTS routedirectionmix");
			this.onCreate(db);

		}
	}

	/**
	 * Returns a single row; its value is NULL when the table has no rows. Needs a prior open().
	 */
	public Cursor getmaxidProximityAlert() {
		return database.rawQuery("SELECT MAX(_id) from proximityalert",null);
	}
	
	public void insertProximityAlertRow(String pstopname) {
		// Sequence shared by every write: build values, take the lock, open, write, close. Holding
		// the lock across open and close keeps two writers from closing each other's connection
		// mid-statement.
		synchronized(Lock){
		ContentValues newalert = new ContentValues();
		newalert.put("stopname",pstopname);
		open();
		try {
			database.insert("proximityalert", null, newalert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		}		
	}
	
	/**
	 * The id is concatenated into the where clause. Any exception is swallowed without logging, so
	 * a failed delete is silent.
	 */
	public void deleteProximityAlert(int pid){
		synchronized(Lock){
		open();
		try {
			database.delete("proximityalert",
					"_id = "+ pid, null);
		} catch (Exception e) {

		}
		close();
		}
	}
	
	/**
	 * Paging read: pass 0 for all rows, since autoincrement ids start at 1. Passing the last _id
	 * seen returns the next rows; with pid 10 you get _id 11 onward, in _id order.
	 */
	public Cursor getFavoriteLocation(int pid) {
		return database.query("favoritelocation", new String[] {
				"_id", "stopname","latitude","longitude" }, "_id > "+pid, null,
				null, null, "_id");
	}
	
        /**
         * Substring search: the name is wrapped in % on both sides. SQLite LIKE ignores ASCII
         * case, and any % or _ typed by the user acts as a wildcard.
         */
        public Cursor getFavoriteLocationByName(String pstopname,int pid) {
		return database.query("favoritelocation", new String[] {
				"_id", "stopname","latitude","longitude" }, "_id > "+pid+" and stopname LIKE ?", new String[] {"%"+pstopname+"%"},
				null, null, "_id");
	}
	
	
	/**
	 * Single-row count of all favorites; the caller reads column 0.
	 */
	public Cursor getCountFavoriteLocation() {
		return database.rawQuery("SELECT COUNT(_id) from favoritelocation",null);
	}
	
        public Cursor getCountFavoriteLocationByName(String pstopname) {
		// Exact match, unlike the LIKE search above. String.valueOf on a null String yields the
		// text "null", so a null argument matches a stop literally named "null" instead of failing
		// to bind. The same applies to every String.valueOf argument in this class.
		return database.rawQuery("SELECT COUNT(_id) from favoritelocation where stopname = ?",new String[] {String.valueOf(pstopname)});
	}
	
	/**
	 * An id of 0 removes every favorite. Any other id removes only that row, and an unknown id
	 * removes nothing. Exceptions are swallowed silently.
	 */
	public void deleteFavoriteLocation(int pid){
		synchronized(Lock){
		open();
		try {
			if(pid==0){database.delete("favoritelocation",
					null, null);}
			else
			{database.delete("favoritelocation",
			"_id = "+ pid, null);}
		} catch (Exception e) {

		}
		close();
		}
	}
	
	public void insertFavoriteLocation(String pstopname,float plat,float plon) {
		synchronized(Lock){
		ContentValues newfav = new ContentValues();
		newfav.put("stopname",pstopname);
		newfav.put("latitude", plat);
		newfav.put("longitude", plon);
		open();
		try {
			database.insert("favoritelocation", null, newfav);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		}		
	}
	
         /**
          * A null or empty name means no filter; equalsIgnoreCase("") is only an emptiness test.
          * Otherwise it does a substring LIKE match on routename, combined with the _id paging
          * bound.
          */
         public Cursor getroutesData(int pid,String proutename) {
             if(proutename!=null && !proutename.equalsIgnoreCase(""))
				{return database.query("routes", new String[] {
				"routename", "routetag","_id" }, "_id > "+pid+" and routename like ?", new String[] {"%"+proutename+"%"},
				null, null, "_id");
				}
else{return database.query("routes", new String[] {
				"routename", "routetag","_id" }, "_id > "+pid, null,
				null, null, "_id");}
		}
    
	public Cursor getroutesCount() {
		return database.rawQuery("SELECT COUNT(_id) from routes",null);
	}
	
	/**
	 * Empties the routes table. Because _id is autoincrement, ids after a reload continue above
	 * the old ones rather than restarting at 1.
	 */
	public void deleteRoutesTab(){
		synchronized(Lock){
		open();
		try {
			database.delete("routes",
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();}
	}
	
	public void insertroutesData(String proutename, String proutetag) {
		synchronized(Lock){
		ContentValues newroute = new ContentValues();
		newroute.put("routename",proutename);
		newroute.put("routetag", proutetag);
		open();
		try {
			database.insert("routes", null, newroute);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();
		}		
	}
	
	/**
	 * Stop list for one exact combination of route tag, direction, service class and schedule
	 * class, in insertion order. All four values must match exactly.
	 */
	public Cursor getroutesheaderData(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
		return database.query("routedetailheader", new String[] {
				"routename", "routetag","direction","serviceclass","scheduleclass","stoptag","stopname","_id" }, "routetag = ? and direction=? and serviceclass=? and scheduleclass=?", new String[] {String.valueOf(proutetag),String.valueOf(pdirection),String.valueOf(pserviceclass),String.valueOf(pscheduleclass)},
				null, null, "_id");
	}

         /**
          * Same filter as getroutesheaderData, so the single count row matches the number of rows
          * that method returns.
          */
         public Cursor getroutesheaderCount(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
		 return database.rawQuery("SELECT COUNT(_id) from routedetailheader where routetag = ? and direction=? and serviceclass=? and scheduleclass=?", new String[] {String.valueOf(proutetag),String.valueOf(pdirection),String.valueOf(pserviceclass),String.valueOf(pscheduleclass)});
	}    

         public void deleteRoutesHeader() {
                synchronized(Lock){
                open();
                try {
            		database.delete("routedetailheader",
            				null, null);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
                close();
                }
         }

         public void insertroutesheaderData(String proutename, String proutetag,String pdirection,String pserviceclass,String pscheduleclass,String pstoptag,String pstopname) {
    		synchronized(Lock){
    		ContentValues newroute = new ContentValues();
    		newroute.put("routename",proutename);
    		newroute.put("routetag", proutetag);
                newroute.put("direction", pdirection);
                newroute.put("serviceclass", pserviceclass);
                newroute.put("scheduleclass", pscheduleclass);
                newroute.put("stoptag", pstoptag);
                newroute.put("stopname", pstopname);
    		open();
    		try {
    			database.insert("routedetailheader", null, newroute);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}

    	public void deleteRoutesSchedule() {
            	synchronized(Lock){
            	open();
            	try {
        		database.delete("routedetailschedule",
        				null, null);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	close();
            	}
    	}

         /**
          * The Float epoch time goes through ContentValues.put(String, Float), so a null value is
          * stored as NULL. blockid is the grouping key used by the schedule reads below.
          */
         public void insertroutesscheduleData(String proutename, String proutetag,String pdirection,String pserviceclass,String pscheduleclass,String pstoptag,Float pepochtime,String ptexttime,int pblockid) {
    		synchronized(Lock){
    		ContentValues newroute = new ContentValues();
    		newroute.put("routename",proutename);
    		newroute.put("routetag", proutetag);
                newroute.put("direction", pdirection);
                newroute.put("serviceclass", pserviceclass);
                newroute.put("scheduleclass", pscheduleclass);
                newroute.put("stoptag", pstoptag);
                newroute.put("epochtime", pepochtime);
                newroute.put("texttime", ptexttime);
                newroute.put("blockid", pblockid);
    		open();
    		try {
    			database.insert("routedetailschedule", null, newroute);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}

         /**
          * Sorted by blockid first, then _id, so all stop times of one block come out together, in
          * the order they were inserted.
          */
         public Cursor getroutesscheduleData(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
   		return database.query("routedetailschedule", new String[] {
   				"routename", "routetag","direction","serviceclass","scheduleclass","stoptag","epochtime","texttime","blockid","_id" }, "routetag = ? and direction=? and serviceclass=? and scheduleclass=?", new String[] {String.valueOf(proutetag),String.valueOf(pdirection),String.valueOf(pserviceclass),String.valueOf(pscheduleclass)},
   				null, null, "blockid,_id");
   	}
         
         /**
          * Counts distinct blocks, not rows. For example, 3 blocks with 10 stop times each hold 30
          * rows, and this returns 3.
          */
         public Cursor getroutesschedulerowCount(String proutetag,String pdirection,String pserviceclass,String pscheduleclass) {
   		return database.rawQuery("SELECT COUNT(distinct blockid) from routedetailschedule where routetag = ? and direction=? and serviceclass=? and scheduleclass=?", new String[] {String.valueOf(proutetag),String.valueOf(pdirection),String.valueOf(pserviceclass),String.valueOf(pscheduleclass)});
   	}  

          /**
           * Reads directions from routedetailheader, not from the schedule table, so only
           * directions whose headers have been inserted appear. No ORDER BY is given.
           */
          public Cursor getroutesscheduleDirection(String proutetag) {
    		return database.rawQuery("SELECT distinct direction from routedetailheader where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
	  
    	 /**
    	  * Count partner of getroutesscheduleDirection; it uses the same table and filter, so the
    	  * two agree.
    	  */
    	 public Cursor getroutesscheduleDirectionCount(String proutetag) {
    		return database.rawQuery("SELECT COUNT(distinct direction) from routedetailheader where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
    	 
    	 /**
    	  * Like the direction lookups, service classes come from the header table for the one
    	  * route tag.
    	  */
    	 public Cursor getroutesscheduleServiceClass(String proutetag) {
    		return database.rawQuery("SELECT distinct serviceclass from routedetailheader where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
            
    	public Cursor getroutesscheduleServiceClassCount(String proutetag) {
    		return database.rawQuery("SELECT COUNT(distinct serviceclass) from routedetailheader where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
            
    	/**
    	 * Distinct schedule classes for the route, again taken from routedetailheader.
    	 */
    	public Cursor getroutesscheduleClass(String proutetag) {
    		return database.rawQuery("SELECT distinct scheduleclass from routedetailheader where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
            
    	public Cursor getroutesscheduleClassCount(String proutetag) {
    		return database.rawQuery("SELECT COUNT(distinct scheduleclass) from routedetailheader where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
            
    	public Cursor getvehicleTrackingData(String proutetag) {
    		return database.query("vehicletracking", new String[] {
    				"vehicleid", "routetag","latitude","longitude","secssincereport","predictable","heading","speedkmhr","loggedtime","_id" }, "routetag = ?", new String[] {String.valueOf(proutetag)},
    				null, null, "_id");
    	}

    	/**
    	 * Always one row: column 0 is the row count for the route and column 1 is the latest
    	 * loggedtime. Column 1 is NULL when the route has no rows.
    	 */
    	public Cursor getaggVehicleTrackingData(String proutetag) {
    		return database.rawQuery("SELECT COUNT(*),MAX(loggedtime) from vehicletracking where routetag = ?", new String[] {String.valueOf(proutetag)});
    	}  
            
    	/**
    	 * Clears positions for all routes at once, not just one route.
    	 */
    	public void deletevehicleTracking() {
     	synchronized(Lock){
     	open();
     	try {
 		database.delete("vehicletracking",
 				null, null);
 	} catch (Exception e) {
 		e.printStackTrace();
 	}
 	close();
     	}
 }
    	
    	/**
    	 * ploggedtime is a long stored into a column declared float. SQLite's REAL affinity stores
    	 * it as a double.
    	 */
    	public void insertvehicleTracking(String pvehicleid, String proutetag,float platitude,float plongitude,float psecssincereport,String ppredictable,float pheading,float pspeedkmhr,long ploggedtime) {
    		synchronized(Lock){
    		ContentValues newvehicle = new ContentValues();
    		newvehicle.put("vehicleid",pvehicleid);
    		newvehicle.put("routetag", proutetag);
    		newvehicle.put("latitude", platitude);
    		newvehicle.put("longitude", plongitude);
    		newvehicle.put("secssincereport", psecssincereport);
    		newvehicle.put("predictable", ppredictable);
    		newvehicle.put("heading", pheading);
    		newvehicle.put("speedkmhr", pspeedkmhr);
    		newvehicle.put("loggedtime", ploggedtime);
    		open();
    		try {
    			database.insert("vehicletracking", null, newvehicle);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	public void deleterouteConfigHeader() {
         	synchronized(Lock){
         	open();
         	try {
     		database.delete("routeconfigheader",
     				null, null);
     	} catch (Exception e) {
     		e.printStackTrace();
     	}
     	close();
         	}
     }

    	public void insertrouteConfigHeader(String proutetag, String pstoptitle,String pstoptag,String pstopid,float platitude,float plongitude) {
    		synchronized(Lock){
    		ContentValues newrouteheader = new ContentValues();
    		newrouteheader.put("routetag",proutetag);
    		newrouteheader.put("stoptitle", pstoptitle);
    		newrouteheader.put("stoptag", pstoptag);
    		newrouteheader.put("stopid", pstopid);
    		newrouteheader.put("latitude", platitude);
    		newrouteheader.put("longitude", plongitude);
    		open();
    		try {
    			database.insert("routeconfigheader", null, newrouteheader);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	/**
    	 * A null or empty stop tag returns every stop of the route. Otherwise it returns only
    	 * stops with that exact tag, in _id order.
    	 */
    	public Cursor getrouteConfigHeader(String proutetag,String pstoptag) {
    		if(pstoptag!=null && !pstoptag.equalsIgnoreCase(""))
    		{
    			return database.query("routeconfigheader", new String[] {
        				"routetag", "stoptitle","stoptag","stopid","latitude","longitude","_id" }, "routetag = ? and stoptag=?", new String[] {String.valueOf(proutetag),pstoptag},
        				null, null, "_id");
    		}
    		else
    		{
    			return database.query("routeconfigheader", new String[] {
        				"routetag", "stoptitle","stoptag","stopid","latitude","longitude","_id" }, "routetag = ?", new String[] {String.valueOf(proutetag)},
        				null, null, "_id");	
    		}
    		
    	}
    	
    	public void deleterouteConfigDetail() {
        	synchronized(Lock){
        	open();
        	try {
    		database.delete("routeconfigdetail",
    				null, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	close();
        	}
    }

    	public void insertrouteConfigDetail(String proutetag, String pdirectiontitle,String pstoptag) {
    		synchronized(Lock){
    		ContentValues newroutedetail = new ContentValues();
    		newroutedetail.put("routetag",proutetag);
    		newroutedetail.put("directiontitle", pdirectiontitle);
    		newroutedetail.put("stoptag", pstoptag);
    		open();
    		try {
    			database.insert("routeconfigdetail", null, newroutedetail);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	
    	/**
    	 * Joins detail rows (b) to header rows (a) on route tag and stop tag, adding stop title,
    	 * id and position to each stop of one direction. Paging uses b._id. An empty or null title
    	 * skips the LIKE filter. There is no ORDER BY, so row order is whatever SQLite produces.
    	 */
    	public Cursor getrouteConfigDetail(String proutetag,String pdirection,int pid,String pstoptitle) {
    		if(pstoptitle!=null && !pstoptitle.equalsIgnoreCase(""))
    		{return database.rawQuery("SELECT b._id,b.routetag,b.directiontitle,b.stoptag,a.stoptitle,a.stopid,a.latitude,a.longitude from routeconfigdetail b,routeconfigheader a where a.routetag=b.routetag and a.stoptag=b.stoptag and b.routetag = ? and b.directiontitle=? and b._id > "+pid+" and a.stoptitle like ?",new String[] {String.valueOf(proutetag),String.valueOf(pdirection),"%"+pstoptitle+"%"});}
    		else
    		{return database.rawQuery("SELECT b._id,b.routetag,b.directiontitle,b.stoptag,a.stoptitle,a.stopid,a.latitude,a.longitude from routeconfigdetail b,routeconfigheader a where a.routetag=b.routetag and a.stoptag=b.stoptag and b.routetag = ? and b.directiontitle=? and b._id > "+pid,new String[] {String.valueOf(proutetag),String.valueOf(pdirection)});}
    		
    	}
    	
/**
 * Four branches, chosen by whether direction and title are empty. An empty direction drops the
 * direction filter, and an empty title drops the LIKE. DISTINCT merges stops that share the same
 * title and coordinates, such as one stop listed under several directions.
 */
public Cursor getrouteConfigDetailMap(String proutetag,String pdirection,String pstoptitle) {
    		if(pdirection!=null && !pdirection.equalsIgnoreCase(""))
    		{if(pstoptitle!=null && !pstoptitle.equalsIgnoreCase(""))
    		{return database.rawQuery("SELECT distinct a.stoptitle,a.latitude,a.longitude from routeconfigdetail b,routeconfigheader a where a.routetag=b.routetag and a.stoptag=b.stoptag and b.routetag = ? and b.directiontitle=? and a.stoptitle like ?",new String[] {String.valueOf(proutetag),pdirection,"%"+pstoptitle+"%"});}
    		else
    		{return database.rawQuery("SELECT distinct a.stoptitle,a.latitude,a.longitude from routeconfigdetail b,routeconfigheader a where a.routetag=b.routetag and a.stoptag=b.stoptag and b.routetag = ? and b.directiontitle=?",new String[] {String.valueOf(proutetag),pdirection});}
    		}
    		else
    		{if(pstoptitle!=null && !pstoptitle.equalsIgnoreCase(""))
    		{return database.rawQuery("SELECT distinct a.stoptitle,a.latitude,a.longitude from routeconfigdetail b,routeconfigheader a where a.routetag=b.routetag and a.stoptag=b.stoptag and b.routetag = ? and a.stoptitle like ?",new String[] {String.valueOf(proutetag),"%"+pstoptitle+"%"});}
    		else{return database.rawQuery("SELECT distinct a.stoptitle,a.latitude,a.longitude from routeconfigdetail b,routeconfigheader a where a.routetag=b.routetag and a.stoptag=b.stoptag and b.routetag = ?",new String[] {String.valueOf(proutetag)});}
    		}
    		}

/**
 * Pages route directions by _id above pid for one route tag. No ORDER BY is given.
 */
public Cursor getdistinctrouteConfigDirection(String proutetag,int pid) {
		return database.rawQuery("SELECT directiontitle,_id from routedirectionmix where _id > "+pid+" and routetag=?",new String[] {String.valueOf(proutetag)});
}

    	public void deletePredictions() {
        	synchronized(Lock){
        	open();
        	try {
    		database.delete("predictions",
    				null, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	close();
        	}
    }
    	
    	/**
    	 * pepochtime arrives as a float and is stored in the integer-declared epochtime column.
    	 * blockid is kept as text here, unlike the integer blockid of the schedule table.
    	 */
    	public void insertPredictions(String proutetag,String pdirectiontitle,String pstoptitle,String pisdeparture,float pepochtime,String pblockid) {
    		synchronized(Lock){
    		ContentValues newprediction = new ContentValues();
    		newprediction.put("routetag",proutetag);
    		newprediction.put("directiontitle", pdirectiontitle);
    		newprediction.put("stoptitle", pstoptitle);
    		newprediction.put("isdeparture", pisdeparture);
    		newprediction.put("epochtime", pepochtime);
    		newprediction.put("blockid", pblockid);
    		open();
    		try {
    			database.insert("predictions", null, newprediction);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	/**
    	 * Queries the view, so each direction appears once, with the id of its most recent
    	 * prediction. Paging compares that id with pid. An optional substring filter applies to
    	 * the direction title.
    	 */
    	public Cursor getdistinctpredictionsDirection(String proutetag,String pstoptitle,int pid,String pdirectiontitle) {
    		if(pdirectiontitle!=null && !pdirectiontitle.equalsIgnoreCase(""))
    		{
    			return database.rawQuery("SELECT distinct directiontitle,_id from vw_pred_direction where routetag = ? and stoptitle=? and _id > "+pid+" and directiontitle like ?",new String[] {String.valueOf(proutetag),String.valueOf(pstoptitle),"%"+pdirectiontitle+"%"}); 
    		}
    		else
    		{
    			return database.rawQuery("SELECT distinct directiontitle,_id from vw_pred_direction where routetag = ? and stoptitle=? and _id > "+pid,new String[] {String.valueOf(proutetag),String.valueOf(pstoptitle)});
    		}
    		
    	}
    	
    	/**
    	 * All prediction rows for one exact route, direction and stop, in insertion order.
    	 */
    	public Cursor getpredictionsDetail(String proutetag,String pdirectiontitle,String pstoptitle) {
    		return database.query("predictions", new String[] {
    				 "isdeparture","epochtime","blockid","_id" }, "routetag = ? and directiontitle=? and stoptitle=?", new String[] {String.valueOf(proutetag),String.valueOf(pdirectiontitle),String.valueOf(pstoptitle)},
    				null, null, "_id");	
    	}
    	
    	public void deleteMessages() {
        	synchronized(Lock){
        	open();
        	try {
    		database.delete("messages",
    				null, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	close();
        	}
    }
    	
    	public void insertMessages(String proutetag,String pstoptitle,String pmessage) {
    		synchronized(Lock){
    		ContentValues newmessage = new ContentValues();
    		newmessage.put("routetag",proutetag);
    		newmessage.put("message", pmessage);
    		newmessage.put("stoptitle", pstoptitle);
    		open();
    		try {
    			database.insert("messages", null, newmessage);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	/**
    	 * Messages for one exact route tag and stop title, in insertion order.
    	 */
    	public Cursor getMessages(String proutetag,String pstoptitle) {
    		return database.query("messages", new String[] {
    				 "message","_id" }, "routetag = ? and stoptitle=?", new String[] {String.valueOf(proutetag),String.valueOf(pstoptitle)},
    				null, null, "_id");	
    	}
    	
    	/**
    	 * Removes one reminder by id; an unknown id deletes nothing.
    	 */
    	public void deleteDeparturesReminderRow(int pid){
    		synchronized(Lock){
    		open();
    		try {
    			database.delete("departuresreminder",
    			"_id = "+ pid, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}
    	}
    	
    	/**
    	 * Adds a reminder row. The two long times are stored as given, with no check on their
    	 * order or range.
    	 */
    	public void insertDeparturesReminderRow(String pagencyname, String proutename,String pdirectionname,String pstopname,long palerttime,long premindertime,String pvehicleid,String pisdeparture) {
    		synchronized(Lock){
    		ContentValues newreminder = new ContentValues();
    		newreminder.put("agencyname",pagencyname);
    		newreminder.put("routename",proutename);
    		newreminder.put("directionname", pdirectionname);
    		newreminder.put("alerttime", palerttime);
    		newreminder.put("remindertime", premindertime);
    		newreminder.put("stopname", pstopname);
    		newreminder.put("vehicleid", pvehicleid);
    		newreminder.put("isdeparture", pisdeparture);
    		open();
    		try {
    			database.insert("departuresreminder", null, newreminder);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
       	/**
       	 * Every reminder with no filter, in insertion order; a prior open() is required.
       	 */
       	public Cursor getDeparturesReminderData() {
          	return database.query("departuresreminder", new String[] {
          			"agencyname", "routename","directionname","stopname","alerttime","remindertime","_id","vehicleid","isdeparture"}, null, null,
          			null, null, "_id");
          	}

      	/**
      	 * Points of one named path in insertion order, which is the order insertRoutePath was
      	 * called for that name.
      	 */
      	public Cursor getRoutePathData(String ppathname) {
    		return database.query("routepathdetails", new String[] {
    				"_id", "pathname","latitude","longitude" }, "pathname=?", new String[] {String.valueOf(ppathname)},
    				null, null, "_id");
    	}
    	
        /**
         * One row per distinct path name stored in routepathdetails.
         */
        public Cursor getdistinctRoutePath() {
        	return database.rawQuery("SELECT distinct pathname from routepathdetails",null);
    	}
        
     /**
      * Appends one point. Points of the same pathname are read back by getRoutePathData in the
      * order they were inserted.
      */
     public void insertRoutePath(String ppathname,float platitude,float plongitude) {
    		synchronized(Lock){
    		ContentValues newpath = new ContentValues();
    		newpath.put("pathname",ppathname);
    		newpath.put("latitude", platitude);
    		newpath.put("longitude", plongitude);
    		open();
    		try {
    			database.insert("routepathdetails", null, newpath);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	
    	
    	/**
    	 * Clears all path points for every path name.
    	 */
    	public void deleteRoutePath() {
    		synchronized(Lock){
    		open();
    		try {
    			database.delete("routepathdetails",
    					null, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();}
    	}
    	
    	/**
    	 * Adds one route and direction pair read by getdistinctrouteConfigDirection. Duplicate
    	 * pairs are not prevented.
    	 */
    	public void insertRouteDirectionMix(String proutetag,String pdirectiontitle) {
    		synchronized(Lock){
    		ContentValues newpath = new ContentValues();
    		newpath.put("routetag",proutetag);
    		newpath.put("directiontitle", pdirectiontitle);
    		open();
    		try {
    			database.insert("routedirectionmix", null, newpath);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();
    		}		
    	}
    	
    	
    	
    	/**
    	 * Empties the route and direction pairs for all routes.
    	 */
    	public void deleteRouteDirectionMix() {
    		synchronized(Lock){
    		open();
    		try {
    			database.delete("routedirectionmix",
    					null, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		close();}
    	}
    	
    	
    /**
     * A null or empty direction drops the direction filter, so matching reminders for every
     * direction of that agency, route and stop are returned.
     */
    public Cursor getSpecificDeparturesReminderData(String pagencyname, String proutename,String pdirectionname,String pstopname) {
    	if(pdirectionname!=null && !pdirectionname.equalsIgnoreCase(""))
    	{
    		return database.query("departuresreminder", new String[] {
     			"agencyname", "routename","directionname","stopname","alerttime","remindertime","_id","vehicleid","isdeparture" }, "agencyname=? and routename=? and directionname=? and stopname=?", new String[] {String.valueOf(pagencyname),String.valueOf(proutename),pdirectionname,String.valueOf(pstopname)},
     			null, null, "_id");
    	}
    	else{
    	return database.query("departuresreminder", new String[] {
     			"agencyname", "routename","directionname","stopname","alerttime","remindertime","_id","vehicleid","isdeparture" }, "agencyname=? and routename=? and stopname=?", new String[] {String.valueOf(pagencyname),String.valueOf(proutename),String.valueOf(pstopname)},
     			null, null, "_id");
    	}
     	}

    /**
     * Deletes reminders whose alerttime is strictly below the given time. With 1000, a row at 999
     * is removed and a row at 1000 is kept. Exceptions are swallowed without logging.
     */
    public void deleteBackloggedReminders(long pcurrentdateinmillis){
		synchronized(Lock){
		open();
		try {
			database.delete("departuresreminder",
					"alerttime < "+ pcurrentdateinmillis, null);
		} catch (Exception e) {

		}
		close();
		}
	}
    
}
