// Stand-in for the transit feed server the app reads (its public XML feed cannot be reached here).
// A small HTTP server on 127.0.0.1 that answers the feed commands the app sends (routeList,
// routeConfig with and without terse, schedule, predictions, vehicleLocations, messages) from its
// own data file, transit-data.xml. start() also points Java's HTTP proxy at it, so the app's URLs
// stay as written.
package feedstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransitFeedServer {

	private static final int PREDICTIONS_PER_DIRECTION = 3;

	private final HttpServer server;
	private final Element feed;

	private TransitFeedServer(HttpServer server, Element feed) {
		this.server = server;
		this.feed = feed;
	}

	/** Starts the server on a free loopback port and sets http.proxyHost / http.proxyPort to it. */
	public static TransitFeedServer start() throws Exception {
		Document data;
		try (InputStream in = TransitFeedServer.class.getResourceAsStream("transit-data.xml")) {
			data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		TransitFeedServer feedServer = new TransitFeedServer(http, data.getDocumentElement());
		http.createContext("/service/publicXMLFeed", feedServer::handle);
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(http.getAddress().getPort()));
		return feedServer;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange exchange) {
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = answer(query);
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>" + body + "</body>\n")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw == null) {
			return query;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			query.put(name, value);
		}
		return query;
	}

	private String answer(Map<String, String> query) {
		// A request for another agency, an unknown route or an unknown command gets an empty body
		// here, whereas the public feed answers with an Error element.
		if (!feed.getAttribute("agency").equals(query.get("a"))) {
			return "";
		}
		String command = String.valueOf(query.get("command"));
		if (command.equals("routeList")) {
			return routeList();
		}
		Element route = route(query.get("r"));
		if (route == null) {
			return "";
		}
		switch (command) {
		case "routeConfig":
			return routeConfig(route, query.containsKey("terse"));
		case "schedule":
			return schedule(route);
		case "predictions":
			return predictions(route, query.get("s"));
		case "vehicleLocations":
			// t, the time of the poll, is epoch milliseconds: a whole number, or no answer
			Long.parseLong(query.get("t"));
			return vehicleLocations(route);
		case "messages":
			return messages(route);
		default:
			return "";
		}
	}

	private String routeList() {
		StringBuilder xml = new StringBuilder();
		for (Element route : children(feed, "route")) {
			xml.append("<route").append(attr("tag", route)).append(attr("title", route)).append("/>");
		}
		return xml.toString();
	}

	private String routeConfig(Element route, boolean terse) {
		StringBuilder xml = new StringBuilder("<route" + attr("tag", route) + attr("title", route) + ">");
		for (Element stop : children(route, "stop")) {
			xml.append("<stop").append(attr("tag", stop)).append(attr("title", stop)).append(attr("lat", stop))
					.append(attr("lon", stop)).append(attr("stopId", stop)).append("/>");
		}
		for (Element direction : children(route, "direction")) {
			xml.append("<direction").append(attr("title", direction)).append(">");
			for (String tag : words(direction.getAttribute("stops"))) {
				xml.append("<stop tag=\"").append(escape(tag)).append("\"/>");
			}
			xml.append("</direction>");
		}
		if (!terse) {
			for (Element path : children(route, "path")) {
				xml.append("<path>");
				for (String point : words(path.getAttribute("points"))) {
					String[] latLon = point.split(",");
					xml.append("<point lat=\"").append(latLon[0]).append("\" lon=\"").append(latLon[1]).append("\"/>");
				}
				xml.append("</path>");
			}
		}
		return xml.append("</route>").toString();
	}

	private String schedule(Element route) {
		StringBuilder xml = new StringBuilder();
		for (Element schedule : children(route, "schedule")) {
			List<String> stopTags = directionStops(route, schedule.getAttribute("direction"));
			xml.append("<route").append(attr("tag", route)).append(attr("title", route))
					.append(" direction=\"").append(escape(schedule.getAttribute("direction"))).append("\"")
					.append(attr("serviceClass", schedule)).append(attr("scheduleClass", schedule)).append(">");
			xml.append("<header>");
			for (String tag : stopTags) {
				xml.append("<stop tag=\"").append(escape(tag)).append("\">")
						.append(escape(stop(route, tag).getAttribute("title"))).append("</stop>");
			}
			xml.append("</header>");
			int block = 0;
			for (Element trip : children(schedule, "trip")) {
				xml.append("<tr blockID=\"").append(block++).append("\">");
				List<String> times = words(trip.getTextContent());
				for (int i = 0; i < times.size() && i < stopTags.size(); i++) {
					long epochTime = LocalTime.parse(times.get(i)).toSecondOfDay() * 1000L;
					xml.append("<stop tag=\"").append(escape(stopTags.get(i))).append("\" epochTime=\"")
							.append(epochTime).append("\">").append(times.get(i)).append("</stop>");
				}
				xml.append("</tr>");
			}
			xml.append("</route>");
		}
		return xml.toString();
	}

	/** Next trips at the stop, per direction that serves it: minutes from now, today or else tomorrow. */
	private String predictions(Element route, String stopTag) {
		Element stop = stop(route, stopTag);
		if (stop == null) {
			return "";
		}
		int now = LocalTime.now().toSecondOfDay();
		StringBuilder xml = new StringBuilder("<predictions" + attr("routeTag", route) + " stopTag=\""
				+ escape(stopTag) + "\" stopTitle=\"" + escape(stop.getAttribute("title")) + "\">");
		for (Element direction : children(route, "direction")) {
			List<String> stopTags = words(direction.getAttribute("stops"));
			int position = stopTags.indexOf(stopTag);
			if (position < 0) {
				continue;
			}
			List<int[]> upcoming = new ArrayList<>();
			for (Element schedule : children(route, "schedule")) {
				if (!schedule.getAttribute("direction").equals(direction.getAttribute("title"))) {
					continue;
				}
				List<String> vehicles = words(schedule.getAttribute("vehicles"));
				int trip = 0;
				for (Element tr : children(schedule, "trip")) {
					List<String> times = words(tr.getTextContent());
					int at = LocalTime.parse(times.get(position)).toSecondOfDay();
					int wait = at >= now ? at - now : at + 86400 - now;
					upcoming.add(new int[] { wait, Integer.parseInt(vehicles.get(trip++ % vehicles.size())) });
				}
				break;
			}
			if (upcoming.isEmpty()) {
				continue;
			}
			upcoming.sort((a, b) -> Integer.compare(a[0], b[0]));
			xml.append("<direction").append(attr("title", direction)).append(">");
			for (int[] next : upcoming.subList(0, Math.min(PREDICTIONS_PER_DIRECTION, upcoming.size()))) {
				// Each prediction here has only minutes, isDeparture and vehicle, with minutes
				// rounded up (a 61 s wait gives 2). The public feed's predictions also carry
				// seconds, epochTime and direction and trip tags.
				xml.append("<prediction minutes=\"").append((next[0] + 59) / 60).append("\" isDeparture=\"")
						.append(position == 0).append("\" vehicle=\"").append(next[1]).append("\"/>");
			}
			xml.append("</direction>");
		}
		for (Element message : children(route, "message")) {
			xml.append("<message").append(attr("text", message)).append("/>");
		}
		return xml.append("</predictions>").toString();
	}

	private String vehicleLocations(Element route) {
		StringBuilder xml = new StringBuilder();
		for (Element vehicle : children(route, "vehicle")) {
			xml.append("<vehicle").append(attr("id", vehicle)).append(attr("tag", "routeTag", route))
					.append(attr("lat", vehicle)).append(attr("lon", vehicle)).append(attr("secsSinceReport", vehicle))
					.append(attr("predictable", vehicle)).append(attr("heading", vehicle))
					.append(attr("speedKmHr", vehicle)).append("/>");
		}
		return xml.append("<lastTime time=\"").append(System.currentTimeMillis()).append("\"/>").toString();
	}

	private String messages(Element route) {
		StringBuilder xml = new StringBuilder("<route" + attr("tag", route) + ">");
		for (Element message : children(route, "message")) {
			xml.append("<message><text>").append(escape(message.getAttribute("text"))).append("</text>");
			List<String> stopTags = words(message.getAttribute("stops"));
			if (!stopTags.isEmpty()) {
				xml.append("<routeConfiguredForMessage").append(attr("tag", route)).append(">");
				for (String tag : stopTags) {
					xml.append("<stop tag=\"").append(escape(tag)).append("\" title=\"")
							.append(escape(stop(route, tag).getAttribute("title"))).append("\"/>");
				}
				xml.append("</routeConfiguredForMessage>");
			}
			xml.append("</message>");
		}
		return xml.append("</route>").toString();
	}

	private Element route(String tag) {
		for (Element route : children(feed, "route")) {
			if (route.getAttribute("tag").equals(tag)) {
				return route;
			}
		}
		return null;
	}

	private static Element stop(Element route, String tag) {
		for (Element stop : children(route, "stop")) {
			if (stop.getAttribute("tag").equals(tag)) {
				return stop;
			}
		}
		return null;
	}

	private static List<String> directionStops(Element route, String title) {
		for (Element direction : children(route, "direction")) {
			if (direction.getAttribute("title").equals(title)) {
				return words(direction.getAttribute("stops"));
			}
		}
		return new ArrayList<>();
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getParentNode() == parent) {
				found.add((Element) nodes.item(i));
			}
		}
		return found;
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<>();
		for (String word : text.trim().split("\\s+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	private static String attr(String name, Element from) {
		return attr(name, name, from);
	}

	private static String attr(String from, String as, Element element) {
		return " " + as + "=\"" + escape(element.getAttribute(from)) + "\"";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
