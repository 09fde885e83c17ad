package com.ai.sso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * example/WEB-INF/web.xml in an embedded Jetty on a loopback port, and a client that keeps the
 * cookies it is given, as a browser does.
 */
public class ExampleApp {
	public final Server server = new Server();
	public final WebAppContext context = new WebAppContext();
	/** the example web app at "/"; a test may add a context of its own before start */
	public final ContextHandlerCollection contexts = new ContextHandlerCollection(context);
	public final Map<String, String> cookies = new LinkedHashMap<String, String>();
	public int status;
	public String location;
	public List<String> setCookies;

	public ExampleApp() {
		ServerConnector connector = new ServerConnector(server);
		// Loopback only; no port is set, so Jetty picks a free one at start and call reads it
		// back.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// basedir names the project directory when set; otherwise the example folder is looked for
		// one level up.
		String example = System.getProperty("basedir", "..") + "/example";
		context.setResourceBase(example);
		context.setDescriptor(example + "/WEB-INF/web.xml");
		context.setContextPath("/");
		// The web app loads shared classes from the test classpath first instead of its own
		// copies.
		context.setParentLoaderPriority(true);
		server.setHandler(contexts);
	}

	public ExampleApp start() throws Exception {
		server.start();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Sends the request (a POST when there is a body) and answers the body; headers come as name, value pairs. */
	public String call(String path, String json, String... headers) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Redirects are not followed, so tests can check status and Location.
		conn.setInstanceFollowRedirects(false);
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			// Sends the kept cookies in insertion order, joined with "; ".
			cookie.append(cookie.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
		}
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		// headers must come in name, value pairs; an odd count throws.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (json != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(json.getBytes("UTF-8"));
			}
		}
		status = conn.getResponseCode();
		location = conn.getHeaderField("Location");
		setCookies = conn.getHeaderFields().get("Set-Cookie");
		if (setCookies != null) {
			for (String header : setCookies) {
				for (HttpCookie c : HttpCookie.parse(header)) {
					// Max-Age=0 deletes the cookie, as a browser would; a cookie without Max-Age
					// parses as -1 and is kept.
					if (c.getMaxAge() == 0) {
						cookies.remove(c.getName());
					} else {
						cookies.put(c.getName(), c.getValue());
					}
				}
			}
		}
		// Error statuses carry their body on the error stream, which may be null.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
		}
		// Trimmed, so a trailing newline from the server does not affect comparisons.
		return body.toString("UTF-8").trim();
	}

	/** Logs in through the example's /sso/login with the default vercode. */
	public String login(String userCode, String passWord) throws Exception {
		// Values are pasted into the JSON unescaped, so they must not hold quotes or backslashes.
		return call("/sso/login", "{\"userCode\":\"" + userCode + "\",\"passWord\":\"" + passWord + "\",\"vercode\":\"example_example\"}");
	}
}
