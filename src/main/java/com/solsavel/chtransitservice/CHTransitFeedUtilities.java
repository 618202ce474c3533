/*
 * Fetches XML documents from a public transit web feed for one agency, parses them with the DOM
 * API, and writes the extracted values into local database tables through dbobj or into fields of
 * the shared globals object. Each wrapper first clears the tables it owns, builds the query URL
 * and hands it to its matching parser, so a successful call replaces the stored data rather than
 * adding to it. Every parser loads the document the same way, picking the loading path by Android
 * API level. All parsers except the messages one print and rethrow failures as RuntimeException.
 * Preparehtmlschedule reads back what the two schedule parsers stored, so both schedule wrappers
 * must run first for the same route and classes.
 */
package com.solsavel.chtransitservice;

import android.database.Cursor;
import android.os.Build;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CHTransitFeedUtilities {

	/**
	 * Shared state object. Only the messages parser writes to it: MessageText, messagestopslist
	 * and MessagesStopsListCount.
	 */
	CHTransitGlobalVariables globalvariablesobj;
	/**
	 * Database helper. Wrappers call its delete methods before parsing, parsers call its insert
	 * methods, and Preparehtmlschedule opens it and queries it.
	 */
	CHTransitDbUtilities dbobj;

	/**
	 * Keeps both references. Nothing is fetched or cleared until a wrapper is called.
	 */
	public CHTransitFeedUtilities(CHTransitDbUtilities dbutil,
			CHTransitGlobalVariables globalvariablesobj) {

		dbobj = dbutil;
		this.globalvariablesobj = globalvariablesobj;
	}

	/**
	 * Resets the shared message state before fetching. If the fetch or parse fails, the parser's
	 * catch skips the fallback text, so MessageText stays null after this call.
	 */
	public void MessagesRoutesWrapper(String proutetag) {

		globalvariablesobj.MessageText = null;
		globalvariablesobj.messagestopslist.clear();

		// The route tag is appended as given. Only spaces in it are encoded, on the next line.
		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=messages&a=chapel-hill&r="
				+ proutetag;

		// replaceAll treats its first argument as a regex. A single space matches each space, so
		// "Route A" becomes "Route%20A".
		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		MessagesRoutesResultWrapper(FullQueryText, proutetag);

	}

	/**
	 * Scans every route element and handles only those whose tag attribute equals kroutetag,
	 * ignoring case. For each message it records the text and rebuilds the stop list, so the last
	 * message processed wins. Example: messages A (stops X, Y) and B (stop Z) leave MessageText as
	 * B's text and the list as [Z], with count 1. vtext is declared outside the loops, so a
	 * message with no text element keeps the text of the message before it.
	 */
	public void MessagesRoutesResultWrapper(String feedurl, String kroutetag) {
		try {

			String vroutetag = null;
			String vtext = "";

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			// Above API level 7 the parser is given the URL string and opens it itself. At level 7
			// and below the connection is opened through URLConnection and its stream is parsed.
			// Every parser below uses this same split.
			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			// getElementsByTagName returns matching descendants at any depth, in document order,
			// not just direct children.
			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					Element route = (Element) nl.item(i);

					// Under the DOM rules a missing attribute yields an empty string rather than
					// null, so this comparison does not throw. A route without a tag simply fails
					// to match.
					vroutetag = route.getAttribute("tag");

					if (vroutetag.equalsIgnoreCase(kroutetag)) {

						NodeList nlmessage = route
								.getElementsByTagName("message");

						if (nlmessage != null && nlmessage.getLength() > 0) {

							for (int j = 0; j < nlmessage.getLength(); j++) {

								Element message = (Element) nlmessage.item(j);

								NodeList nltext = message
										.getElementsByTagName("text");

								NodeList nlconfigured = message
										.getElementsByTagName("routeConfiguredForMessage");

								if (nltext != null && nltext.getLength() > 0) {

									for (int k = 0; k < nltext.getLength(); k++) {

										Element text = (Element) nltext
												.item(k);

										// Reads the value of the text element's first child node.
										// When a message has several text elements, only the last
										// one's value is kept.
										vtext = text.getFirstChild()
												.getNodeValue();

									}

								}

								// Assigned once per message, so after the loop MessageText holds
								// the last message's text.
								globalvariablesobj.MessageText = vtext;

								// Each message starts its own stop list, which gathers the stops of all its
								// configured groups.
								globalvariablesobj.messagestopslist
										.clear();

								if (nlconfigured != null
										&& nlconfigured.getLength() > 0) {

									for (int k = 0; k < nlconfigured
											.getLength(); k++) {

										Element routeconfigured = (Element) nlconfigured
												.item(k);

										NodeList nlstop = routeconfigured
												.getElementsByTagName("stop");

										if (nlstop != null
												&& nlstop.getLength() > 0) {

											for (int l = 0; l < nlstop
													.getLength(); l++) {

												Element stop = (Element) nlstop
														.item(l);

												// A stop without a title attribute still adds an
												// empty string to the list.
												String vstop = stop
														.getAttribute("title");

												globalvariablesobj.messagestopslist
														.add(vstop);

											}

										}

									}

								}

							}

						}

					}

				}

			}

			// Taken after all routes are processed. If no route matched, the list is still empty
			// from the clear at the start, so the count is 0.
			globalvariablesobj.MessagesStopsListCount = globalvariablesobj.messagestopslist
					.size();

			// vtext starts as "". If no route matched, or the matched messages had no text, the
			// fixed fallback sentence is shown instead. The null check covers a text node whose
			// value is null.
			if (vtext == null || vtext.equalsIgnoreCase("")) {
				globalvariablesobj.MessageText = "No messages published at this time.";
			}

		} catch (Exception rte) {

			rte.printStackTrace();
		}
	}

	/**
	 * Empties the routes table, then fetches the agency's full route list and stores it.
	 * pquerytext can narrow which routes are stored.
	 */
	public void RoutesWrapper(String pquerytext) {

		dbobj.deleteRoutesTab();

		// Takes no route parameter. The URL contains no spaces, so the replace below leaves it
		// unchanged.
		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeList&a=chapel-hill";

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		RoutesResultParser(FullQueryText, pquerytext);

	}

	/**
	 * Each route is handled inside its own try, so one bad route element is skipped and the rest
	 * are still inserted. A fetch or parse failure is rethrown after deleteRoutesTab has already
	 * run, which leaves the routes table empty.
	 */
	public void RoutesResultParser(String feedurl, String querytext) {

		try {

			String vroutetag = null;
			String vroutename = null;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					try {

						Element route = (Element) nl.item(i);

						vroutename = route.getAttribute("title");

						vroutetag = route.getAttribute("tag");

						// With a query, only routes whose name contains it (case-insensitive) are stored
						if (querytext != null
								&& !(querytext.equalsIgnoreCase(""))) {

							// Case-insensitive substring match. Example: title "Blue Line" with
							// query "lin" gives "BLUE LINE".indexOf("LIN") = 5, which is at least
							// 0, so the route is stored.
							String upperroutename = vroutename.toUpperCase();

							int index = upperroutename.indexOf(
									querytext.toUpperCase());

							if (index >= 0) {

								dbobj.insertroutesData(vroutename, vroutetag);

							}

						} else {

							// A null or empty query stores every route.
							dbobj.insertroutesData(vroutename, vroutetag);

						}

					}

					catch (Exception epb) {

						epb.printStackTrace();

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}

	}

	/**
	 * Single-argument overload. It clears only the schedule header table and loads header stops
	 * for every route element in the route's schedule feed, whatever its direction or classes.
	 */
	public void RoutesScheduleWrapper(String proutetag) {

		dbobj.deleteRoutesHeader();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=schedule&a=chapel-hill&r="
				+ proutetag;

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		RoutesScheduleResultHeaderParser(FullQueryText);

	}

	/**
	 * Four-argument overload. It clears only the schedule detail table and loads times just for
	 * the route element that matches the given direction, service class and schedule class.
	 */
	public void RoutesScheduleWrapper(String proutetag, String pdirection,
			String pserviceclass, String pscheduleclass) {

		dbobj.deleteRoutesSchedule();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=schedule&a=chapel-hill&r="
				+ proutetag;

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		RoutesScheduleResultDetailParser(FullQueryText, pdirection,
				pserviceclass, pscheduleclass);

	}

	/**
	 * Each route element in the schedule feed carries its own direction and classes. One header
	 * row is stored per stop in that element's first header, along with those attributes.
	 */
	public void RoutesScheduleResultHeaderParser(String feedurl) {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					try {

						Element route = (Element) nl.item(i);

						String vroutename = route.getAttribute("title");

						String vroutetag = route.getAttribute("tag");

						String vdirection = route.getAttribute("direction");

						String vserviceclass = route
								.getAttribute("serviceClass");

						String vscheduleclass = route
								.getAttribute("scheduleClass");

						// Only the first header element is used. A route element without a header
						// gives a null item, and the resulting exception is caught by the
						// per-route catch, which skips that element.
						NodeList headerstoptag = ((Element) route
								.getElementsByTagName("header").item(0))
								.getElementsByTagName("stop");

						// Each stop has its own try, so a stop with no text child is skipped
						// without losing the rest of the header.
						if (headerstoptag != null && headerstoptag.getLength() > 0) {
							
							for (int j = 0; j < headerstoptag.getLength(); j++) {
								
								try {
									
									Element stop = (Element) headerstoptag.item(j);
									
									String vstoptag = stop.getAttribute("tag");

									// The stop name comes from the element's text content, not
									// from an attribute.
									String vstopname = stop.getFirstChild().getNodeValue();
									
									dbobj.insertroutesheaderData(vroutename, vroutetag, vdirection, vserviceclass, vscheduleclass, vstoptag, vstopname);
									
								} catch (Exception epb) {

									epb.printStackTrace();
									
								}
								
							}
							
						}
						
					}

					catch (Exception epb) {

						epb.printStackTrace();

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}
	}

	/**
	 * Stores one row per stop time for each tr row of the matching route element, tagged with that
	 * row's index.
	 */
	public void RoutesScheduleResultDetailParser(String feedurl, String pdirection, String pserviceclass, String pscheduleclass) {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					try {

						Element route = (Element) nl.item(i);

						String vroutename = route.getAttribute("title");

						String vroutetag = route.getAttribute("tag");

						String vdirection = route.getAttribute("direction");

						String vserviceclass = route.getAttribute("serviceClass");

						String vscheduleclass = route.getAttribute("scheduleClass");
	
						// All three must match, ignoring case. If any parameter is null,
						// equalsIgnoreCase returns false, so every element is skipped and nothing
						// is stored.
						if (!vdirection.equalsIgnoreCase(pdirection)
								|| !vserviceclass.equalsIgnoreCase(pserviceclass)
								|| !vscheduleclass.equalsIgnoreCase(pscheduleclass)) {

							continue;

						}

						// Collects every tr under the route element at any depth, in document
						// order.
						NodeList nltr = route.getElementsByTagName("tr");
						
						if (nltr != null && nltr.getLength() > 0) {
							
							for (int l = 0; l < nltr.getLength(); l++) {
								
								try {
									
									Element tr = (Element) nltr.item(l);
									
									// The row index serves as the block id of the trip
									int vblockid = l;
									
									NodeList trstoptag = tr.getElementsByTagName("stop");
									
									if (trstoptag != null && trstoptag.getLength() > 0) {

										for (int p = 0; p < trstoptag.getLength(); p++) {
											
											try {
												
												Element trstop = (Element) trstoptag.item(p);
												
												String vstoptag = trstop.getAttribute("tag");
												
												// An empty or non-numeric epochTime throws
												// NumberFormatException, and only this stop cell is
												// skipped.
												float vconvepochtime = Float.parseFloat(trstop.getAttribute("epochTime"));
												
												// A stop element with no text child throws here, and
												// the inner catch skips just that cell.
												String vtexttime = trstop.getFirstChild().getNodeValue();
												
												dbobj.insertroutesscheduleData(vroutename, vroutetag, vdirection, vserviceclass, vscheduleclass, vstoptag, vconvepochtime, vtexttime, vblockid);
												
											} catch (Exception etr) {

												etr.printStackTrace();
												
											}
											
										}
										
									}

								} catch (Exception etr) {

									etr.printStackTrace();
									
								}
								
							}
							
						}
						
					}

					catch (Exception epb) {

						epb.printStackTrace();

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}
		
	}

	/**
	 * Builds a complete HTML page: a heading block with the given values, a header row of stop
	 * names, then one row of times per block id. Each of the two queries opens and closes the
	 * database in its own try, so a failure in the first still lets the times be added. sroutename
	 * is only displayed and is not used in the queries.
	 */
	public String Preparehtmlschedule(String sroutename, String sroutetag, String sdirection, String sserviceclass, String sscheduleclass) {
		
		String htmldisplay = "<html>" +
			"<p>" +
		    "<font color=\"green\">" +
		    "<b>" +
		    "Schedule Details" +
		    "</b>" +
		    "<br/>" +
		    "<br/>" +
		    "<b>" +
		    "Route Name : " + sroutename +
		    "</b>" +
		    "<br/>" +
		    "<b>" +
		    "Direction : " + sdirection +
            "</b>" +
            "<br/>" +
            "<b>" +
            "Service Class : " + sserviceclass +
            "</b>" +
            "<br/>" +
            "<b>" +
            "Schedule Class : " + sscheduleclass +
            "</b>" +
		    "<br/>" +
			"</font>" +
			"</p>" +
		    "<table border = \"1\" cellpadding=\"10\" cellspacing=\"2\">" +
		     "<tr>";
		
		try {
			
			dbobj.open();
			
			// Column 6 is read as the stop name. The stop name is the seventh value passed to
			// insertroutesheaderData.
			Cursor curgetstops = dbobj.getroutesheaderData(sroutetag, sdirection, sserviceclass, sscheduleclass);
			
			// The loop runs getCount times with moveToNext, so an empty cursor produces no header
			// cells.
			curgetstops.moveToFirst();
			
			for (int i = 0; i < curgetstops.getCount(); i++) {
				
				String vstopname = curgetstops.getString(6);
				
				htmldisplay = htmldisplay + "<th>" + "<font color=\"blue\">" + vstopname + "</font>" + "</th>";
				
				curgetstops.moveToNext();
				
			}
			
			curgetstops.close();
			
			dbobj.close();
			
		} catch (Exception e) {

			// Closes the database even when the query or a cursor read fails, so the second query
			// can open it again.
			dbobj.close();
			
			e.printStackTrace();
			
		}
		
		// Closes the header row. Every time row opened below comes after it.
		htmldisplay = htmldisplay + "</tr>";
		
		try {
			
			// Starts at -1 so the first record always differs from the previous block id.
			int prevblockid = -1;
			
			dbobj.open();
			
			// Column 7 is read as the time text and column 8 as the block id, matching the eighth
			// and ninth values passed to insertroutesscheduleData.
			Cursor curgettime = dbobj.getroutesscheduleData(sroutetag, sdirection, sserviceclass, sscheduleclass);
			
			curgettime.moveToFirst();
			
			for (int i = 0; i < curgettime.getCount(); i++) {
				
				int currentblockid = curgettime.getInt(8);
				
				String vtexttime = curgettime.getString(7);
				
				// A change of block id starts a new table row
				if (currentblockid != prevblockid && currentblockid > 0) {
					
					// Example with block ids 0, 0, 1 and times a, b, c: a opens "<tr><td>a"
					// through the zero branch, b appends "<td>b", and c closes the row and opens
					// "<tr><td>c". The final "</tr>" after the loop closes the last row. Rows come
					// out right only when records arrive grouped by block id.
					htmldisplay = htmldisplay + "</tr>" + "<tr><td>" + "<font color=\"brown\">" + vtexttime + "</font>" + "</td>";
					
				} else if (currentblockid != prevblockid && currentblockid == 0) {
					
					htmldisplay = htmldisplay + "<tr><td>" + "<font color=\"brown\">" + vtexttime + "</font>" + "</td>";
					
				} else if (currentblockid == prevblockid) {
					
					htmldisplay = htmldisplay + "<td>" + "<font color=\"brown\">" + vtexttime + "</font>" + "</td>";
					
				}
				
				prevblockid = currentblockid;
				
				curgettime.moveToNext();
				
			}
			
			curgettime.close();
			
			dbobj.close();
			
		} catch (Exception e) {
			
			dbobj.close();
			
			e.printStackTrace();
			
		}

		// Closes the last time row, the table and the page.
		htmldisplay = htmldisplay + "</tr>" +
			    "</table>" +
			    "</html>";
		
		return htmldisplay;
		
	}

	/**
	 * Calendar.getTimeInMillis returns epoch milliseconds regardless of the time zone. The same
	 * value goes into the query's t parameter and is logged on every stored vehicle row.
	 */
	public void VehicleTrackingWrapper(String proutetag) {

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());

		long currentdateinmillis = cal.getTimeInMillis();

		dbobj.deletevehicleTracking();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=vehicleLocations&a=chapel-hill&r="
				+ proutetag + "&t=" + currentdateinmillis;

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		VehicleTrackingResultParser(FullQueryText, currentdateinmillis);

	}

	/**
	 * Each attribute is read in its own try, so one missing or unparseable number leaves that
	 * field at its default and the vehicle is still stored. Example: a vehicle without speedKmHr
	 * is stored with speed 0, because Float.parseFloat("") throws and the catch keeps 0.
	 */
	public void VehicleTrackingResultParser(String feedurl, long timestamp) {

		try {

			long vloggedtime = timestamp;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("vehicle");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					Element vehicle = (Element) nl.item(i);

					String vvehicleid = null;
					String vroutetag = null;
					String vpredictable = null;

					float sheading = 0;
					float slatitude = 0;
					float slongitude = 0;
					float ssecssincereport = 0;
					float sspeedkmhr = 0;

					try {

						// String attributes come back as empty strings when they are missing, so
						// these tries around getAttribute keep an empty value rather than null.
						vvehicleid = vehicle.getAttribute("id");

					} catch (Exception se) {

						se.printStackTrace();

					}

					try {

						vroutetag = vehicle.getAttribute("routeTag");

					} catch (Exception se) {

						se.printStackTrace();

					}

					try {

						slatitude = Float.parseFloat(vehicle
								.getAttribute("lat"));

					} catch (Exception se) {

						se.printStackTrace();

					}

					try {

						slongitude = Float.parseFloat(vehicle
								.getAttribute("lon"));

					} catch (Exception se) {

						se.printStackTrace();

					}

					try {

						ssecssincereport = Float.parseFloat(vehicle
								.getAttribute("secsSinceReport"));
						
					} catch (Exception se) {

						se.printStackTrace();

					}

					try {

						vpredictable = vehicle.getAttribute("predictable");

					} catch (Exception se) {

						se.printStackTrace();

					}

					try {

						sheading = Float
								.parseFloat(vehicle.getAttribute("heading"));

					} catch (Exception se) {

						se.printStackTrace();

					}
					
					try {
						
						sspeedkmhr = Float.parseFloat(vehicle.getAttribute("speedKmHr"));
						
					} catch (Exception se) {
						
						se.printStackTrace();
						
					}

					// One row is stored per vehicle element, and all rows from one call share the
					// same logged time.
					dbobj.insertvehicleTracking(vvehicleid, vroutetag,
							slatitude, slongitude, ssecssincereport,
							vpredictable, sheading, sspeedkmhr, vloggedtime);

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}

	}

	/**
	 * Clears all four route-config tables before the full parser refills stops, directions, the
	 * direction list and path points.
	 */
	public void RouteConfigWrapper(String proutetag) {

		dbobj.deleterouteConfigHeader();

		dbobj.deleterouteConfigDetail();

		dbobj.deleteRouteDirectionMix();

		dbobj.deleteRoutePath();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=chapel-hill&r="
				+ proutetag;

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		RouteConfigResultParser(FullQueryText, proutetag);

	}

	/**
	 * Clears the same four tables and adds the terse flag. The terse parser stores no path points,
	 * so the path table stays empty after this call.
	 */
	public void RouteConfigWrapperTerse(String proutetag) {

		dbobj.deleterouteConfigHeader();

		dbobj.deleterouteConfigDetail();

		dbobj.deleteRouteDirectionMix();

		dbobj.deleteRoutePath();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=chapel-hill&r="
				+ proutetag + "&terse";

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		RouteConfigResultParserTerse(FullQueryText, proutetag);

	}

	/**
	 * Clears and refills only the path table. Stop and direction tables are left as they were.
	 */
	public void RouteConfigWrapperOnlyPoint(String proutetag) {

		dbobj.deleteRoutePath();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=chapel-hill&r="
				+ proutetag;

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		RouteConfigResultParserOnlyPoint(FullQueryText, proutetag);

	}

	/**
	 * Stores one row per point in each path, named by the path's index within its route, so the
	 * names go path0, path1 and so on. With several route elements in the document, these names
	 * repeat for each route.
	 */
	public void RouteConfigResultParserOnlyPoint(String feedurl,
			String kroutetag) {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					Element route = (Element) nl.item(i);

					NodeList nlpath = route.getElementsByTagName("path");

					if (nlpath != null && nlpath.getLength() > 0) {

						for (int k = 0; k < nlpath.getLength(); k++) {

							Element path = (Element) nlpath.item(k);

							String vpathname = "path" + Integer.toString(k);

							NodeList nlpoint = path
									.getElementsByTagName("point");

							if (nlpoint != null && nlpoint.getLength() > 0) {

								for (int l = 0; l < nlpoint.getLength(); l++) {

									Element point = (Element) nlpoint.item(l);

									float slatitude, slongitude;
									// Both coordinates start at 0. If lat parses but lon does not,
									// the stored row keeps the parsed latitude with longitude 0.
									slatitude = slongitude = 0;

									try {

										String vlatitude = point
												.getAttribute("lat");
										String vlongitude = point
												.getAttribute("lon");

										slatitude = Float
												.parseFloat(vlatitude);
										slongitude = Float
												.parseFloat(vlongitude);

									} catch (Exception spe) {

									}

									dbobj.insertRoutePath(vpathname, slatitude,
											slongitude);

								}

							}

						}

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}

	}

	/**
	 * Handles each route element in three passes: stops into the config header table, directions
	 * and their stop tags into the detail and mix tables, then path points into the path table.
	 * Rows are keyed by kroutetag, not by the feed's own route tag.
	 */
	public void RouteConfigResultParser(String feedurl, String kroutetag) {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					Element route = (Element) nl.item(i);

					// This list also holds stop elements nested inside direction elements. Those
					// without a title are dropped at the title check below, so only titled stops
					// reach the header table.
					NodeList nlstop = route.getElementsByTagName("stop");
					NodeList nldirection = route
							.getElementsByTagName("direction");
					NodeList nlpath = route.getElementsByTagName("path");

					if (nlstop != null && nlstop.getLength() > 0) {

						for (int j = 0; j < nlstop.getLength(); j++) {

							Element stop = (Element) nlstop.item(j);

							String vstoptitle, vstoptag, vstopid;

							vstoptitle = vstoptag = vstopid = null;

							float slatitude, slongitude;
							slatitude = slongitude = 0;

							try {

								vstoptitle = stop.getAttribute("title");

							} catch (Exception se) {

							}

							try {

								vstoptag = stop.getAttribute("tag");

							} catch (Exception se) {

							}

							try {

								vstopid = stop.getAttribute("stopId");

							} catch (Exception se) {

							}

							try {

								slongitude = Float.parseFloat(stop
										.getAttribute("lon"));

							} catch (Exception se) {

							}

							try {

								slatitude = Float.parseFloat(stop
										.getAttribute("lat"));

							} catch (Exception se) {

							}

							// A missing title comes back as "", so the emptiness check is what
							// filters stops out. Coordinates that failed to parse are stored as 0.
							if (vstoptitle != null
									&& !(vstoptitle.equalsIgnoreCase(""))) {

								dbobj.insertrouteConfigHeader(kroutetag,
										vstoptitle, vstoptag, vstopid,
										slatitude, slongitude);

							}

						}

					}

					if (nldirection != null && nldirection.getLength() > 0) {

						for (int k = 0; k < nldirection.getLength(); k++) {

							Element direction = (Element) nldirection.item(k);

							String vdirectiontitle = null;

							try {

								vdirectiontitle = direction
										.getAttribute("title");

							} catch (Exception se) {

							}

							// Reuses nlstop for this direction's own stop elements. The
							// route-level stop pass is already done by this point.
							nlstop = direction.getElementsByTagName("stop");

							if (nlstop != null && nlstop.getLength() > 0) {

								for (int l = 0; l < nlstop.getLength(); l++) {

									Element stop = (Element) nlstop.item(l);

									String vstoptag = null;

									try {

										vstoptag = stop.getAttribute("tag");

									} catch (Exception se) {

									}

									// One detail row per stop of the direction, in document order.
									// A direction without a title stores an empty title.
									dbobj.insertrouteConfigDetail(kroutetag,
											vdirectiontitle, vstoptag);

								}

							}

							// Stores one mix row per direction, after that direction's stops have
							// been stored.
							dbobj.insertRouteDirectionMix(kroutetag,
									vdirectiontitle);

						}

					}

					if (nlpath != null && nlpath.getLength() > 0) {

						for (int k = 0; k < nlpath.getLength(); k++) {

							Element path = (Element) nlpath.item(k);

							// Same index-based path naming as in the path-only parser.
							String vpathname = "path" + Integer.toString(k);

							NodeList nlpoint = path
									.getElementsByTagName("point");

							if (nlpoint != null && nlpoint.getLength() > 0) {

								for (int l = 0; l < nlpoint.getLength(); l++) {

									Element point = (Element) nlpoint.item(l);

									float slatitude, slongitude;
									slatitude = slongitude = 0;

									try {

										String vlatitude = point
												.getAttribute("lat");
										String vlongitude = point
												.getAttribute("lon");

										slatitude = Float
												.parseFloat(vlatitude);
										slongitude = Float
												.parseFloat(vlongitude);

									} catch (Exception spe) {

									}

									dbobj.insertRoutePath(vpathname, slatitude,
											slongitude);

								}

							}

						}

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}

	}

	/**
	 * Same as the full parser for stops and directions, but it has no path pass, which fits the
	 * path table having been cleared by RouteConfigWrapperTerse.
	 */
	public void RouteConfigResultParserTerse(String feedurl, String kroutetag) {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("route");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					Element route = (Element) nl.item(i);

					NodeList nlstop = route.getElementsByTagName("stop");
					NodeList nldirection = route
							.getElementsByTagName("direction");

					if (nlstop != null && nlstop.getLength() > 0) {

						for (int j = 0; j < nlstop.getLength(); j++) {

							Element stop = (Element) nlstop.item(j);

							String vstoptitle, vstoptag, vstopid;

							vstoptitle = vstoptag = vstopid = null;

							float slatitude, slongitude;
							slatitude = slongitude = 0;

							try {

								vstoptitle = stop.getAttribute("title");

							} catch (Exception se) {

							}

							try {

								vstoptag = stop.getAttribute("tag");

							} catch (Exception se) {

							}

							try {

								vstopid = stop.getAttribute("stopId");

							} catch (Exception se) {

							}

							try {

								slongitude = Float.parseFloat(stop
										.getAttribute("lon"));

							} catch (Exception se) {

							}

							try {

								slatitude = Float.parseFloat(stop
										.getAttribute("lat"));

							} catch (Exception se) {

							}

							if (vstoptitle != null
									&& !(vstoptitle.equalsIgnoreCase(""))) {

								dbobj.insertrouteConfigHeader(kroutetag,
										vstoptitle, vstoptag, vstopid,
										slatitude, slongitude);

							}

						}

					}

					if (nldirection != null && nldirection.getLength() > 0) {

						for (int k = 0; k < nldirection.getLength(); k++) {

							Element direction = (Element) nldirection.item(k);

							String vdirectiontitle = null;

							try {

								vdirectiontitle = direction
										.getAttribute("title");

							} catch (Exception se) {

							}

							nlstop = direction.getElementsByTagName("stop");

							if (nlstop != null && nlstop.getLength() > 0) {

								for (int l = 0; l < nlstop.getLength(); l++) {

									Element stop = (Element) nlstop.item(l);

									String vstoptag = null;

									try {

										vstoptag = stop.getAttribute("tag");

									} catch (Exception se) {

									}

									dbobj.insertrouteConfigDetail(kroutetag,
											vdirectiontitle, vstoptag);

								}

							}

							dbobj.insertRouteDirectionMix(kroutetag,
									vdirectiontitle);

						}

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}

	}

	/**
	 * Clears both the predictions and the messages tables, since the parser refills both from one
	 * response.
	 */
	public void PredictionsWrapper(String proutetag, String pstoptag,
			String proutename, String pstoptitle) {

		dbobj.deletePredictions();

		dbobj.deleteMessages();

		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=chapel-hill&r="
				+ proutetag + "&s=" + pstoptag;

		FullQueryText = FullQueryText.replaceAll(" ", "%20");

		PredictionsResultParser(FullQueryText, proutetag, pstoptag,
				proutename, pstoptitle);

	}

	/**
	 * Stores one row per prediction element under each direction, and one row per message element
	 * of each predictions element. The route tag and stop title stored are the values passed in,
	 * not ones read from the feed.
	 */
	public void PredictionsResultParser(String feedurl, String kroutetag,
			String kstoptag, String kroutename, String kstoptitle) {

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;

			if (Build.VERSION.SDK_INT > 7) {

				dom = db.parse(feedurl);

			} else {

				URL url = new URL(feedurl);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				InputStream inst = urlconnection.getInputStream();
				dom = db.parse(inst);

			}

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("predictions");

			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {

					Element predictions = (Element) nl.item(i);

					NodeList nldirection = predictions
							.getElementsByTagName("direction");

					// Collects every message element under this predictions element, at any depth.
					NodeList nlmessage = predictions
							.getElementsByTagName("message");

					if (nldirection != null && nldirection.getLength() > 0) {

						for (int k = 0; k < nldirection.getLength(); k++) {

							Element direction = (Element) nldirection.item(k);

							String vdirectiontitle = null;

							try {

								vdirectiontitle = direction
										.getAttribute("title");

							} catch (Exception se) {

							}

							NodeList nlprediction = direction
									.getElementsByTagName("prediction");

							if (nlprediction != null
									&& nlprediction.getLength() > 0) {

								for (int l = 0; l < nlprediction.getLength(); l++) {

									Element prediction = (Element) nlprediction
											.item(l);

									String visdeparture = null;
									String vblockid = null;

									// Holds the minutes attribute as an int. It stays 0 when
									// minutes is missing or is not a whole number, for example
									// "5.5".
									int sepochtime = 0;

									try {

										visdeparture = prediction
												.getAttribute("isDeparture");

									} catch (Exception se) {

									}

									try {

										vblockid = prediction
												.getAttribute("vehicle");

									} catch (Exception se) {

									}

									try {

										sepochtime = Integer
												.parseInt(prediction
														.getAttribute("minutes"));

									} catch (Exception se) {

									}

									dbobj.insertPredictions(kroutetag,
											vdirectiontitle, kstoptitle,
											visdeparture, sepochtime, vblockid);

								}

							}

						}

					}

					if (nlmessage != null && nlmessage.getLength() > 0) {

						for (int p = 0; p < nlmessage.getLength(); p++) {

							Element message = (Element) nlmessage.item(p);

							String vtext = null;

							try {

								// Here the text is read from an attribute, while the messages
								// parser above reads it from a child element. A missing attribute
								// stores an empty string.
								vtext = message.getAttribute("text");

							} catch (Exception se) {

							}

							dbobj.insertMessages(kroutetag, kstoptitle, vtext);

						}

					}

				}

			}

		} catch (Exception rte) {

			rte.printStackTrace();
			// Passed on, so the caller can report the failed fetch.
			throw new RuntimeException(rte);

		}
	}

}
