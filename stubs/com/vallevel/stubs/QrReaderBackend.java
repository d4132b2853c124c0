/*
 * Stand-in for the app's backend at www.qr-reader3.example, which is not here. A small HTTP server
 * on a loopback port that the app reaches as its HTTP proxy (http.proxyHost / http.proxyPort).
 * register_reader.php?action=REQUESTID issues a new client ID; any other request is a service link
 * whose destination is its "to" parameter: 302 to it for an issued client ID, else 403.
 */
package com.vallevel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each request is added to requests before it is answered, so a test can read the X_HT_ headers
 * the app sent. A client ID counts as issued only while this server object lives. The JVM-wide
 * proxy properties stay set after stop.
 */
public class QrReaderBackend implements HttpHandler {

	private final HttpServer server;
	private final Set<String> issuedIds = Collections.synchronizedSet(new HashSet<String>());
	private int lastId;
	/** Each request served: its URI under "uri" and its X_HT_* headers, upper-cased. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Starts the server and points the JVM's HTTP proxy setting at it. */
	public QrReaderBackend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange p_Exchange) throws IOException {
		URI t_Uri = p_Exchange.getRequestURI();
		Map<String, String> t_Request = new HashMap<String, String>();
		t_Request.put("uri", t_Uri.toString());
		for (String t_Name : p_Exchange.getRequestHeaders().keySet()) {
			if (t_Name.toUpperCase().startsWith("X_HT_")) {
				t_Request.put(t_Name.toUpperCase(), p_Exchange.getRequestHeaders().getFirst(t_Name));
			}
		}
		requests.add(t_Request);
		System.out.println("backend: " + t_Request);
		Map<String, String> t_Query = new HashMap<String, String>();
		if (t_Uri.getRawQuery() != null) {
			for (String t_Pair : t_Uri.getRawQuery().split("&")) {
				String[] t_Parts = t_Pair.split("=", 2);
				t_Query.put(t_Parts[0], t_Parts.length > 1 ? URLDecoder.decode(t_Parts[1], "UTF-8") : "");
			}
		}
		if (t_Uri.getPath().endsWith("/register_reader.php") && "REQUESTID".equals(t_Query.get("action"))) {
			String t_Id;
			synchronized (this) {
				t_Id = "HT" + System.currentTimeMillis() + "-" + (++lastId);
			}
			issuedIds.add(t_Id);
			byte[] t_Body = (t_Id + "\n").getBytes("UTF-8");
			p_Exchange.sendResponseHeaders(200, t_Body.length);
			p_Exchange.getResponseBody().write(t_Body);
		} else if (t_Query.get("to") != null && issuedIds.contains(t_Request.get("X_HT_CLIENTID"))) {
			p_Exchange.getResponseHeaders().set("Location", t_Query.get("to"));
			p_Exchange.sendResponseHeaders(302, -1);
		} else {
			p_Exchange.sendResponseHeaders(403, -1);
		}
		p_Exchange.close();
	}
}
