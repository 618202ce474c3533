/*
 * Holds fixed strings for the app: the agency identifier, its display name and its store listing
 * address.
 */
package com.solsavel.chtransitservice;

public class ProjectConstant
{
	/** Agency name. */
	public static final String Agency_Name           = "chapel-hill";
	public static final String App_Name           = "ChapelHill Transit";

	public static final String App_Link           = "https://play.google.com/store/apps/details?id=com.solsavel.chtransitservice&hl=en";
}
