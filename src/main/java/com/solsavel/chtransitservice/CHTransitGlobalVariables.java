package com.solsavel.chtransitservice;

import java.util.ArrayList;

/**
 * Holds shared route, stop, departure and message data as public, mutable fields. The lists start
 * empty.
 */
public class CHTransitGlobalVariables {
	
	//ArrayList to maintain route details for a given agency
	public ArrayList<String[]> routedetailslist = new ArrayList<String[]>();
	
	//ArrayList to maintain stop details for a given route
	public ArrayList<String[]> stopsdetailslist = new ArrayList<String[]>();
	
	//ArrayList to maintain departure details
	public ArrayList<String[]> alldepartureslist = new ArrayList<String[]>();
	
	//ArrayList to maintain list of system messages for a given route
	public ArrayList<String> messagestopslist = new ArrayList<String>();
	
	/**
	 * Both stay 0.0 until something assigns them.
	 */
	public double latitude,longitude;
	
	public String MessageText;
	
	public int InitializeMessage;
	
	public int MessagesStopsListCount;
	
    public String MY_LOCATION_FILTER = "MY_LOCATION_FILTER";
    
}
