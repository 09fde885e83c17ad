package com.ai.configcentre;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Scanner;

/**
 * STAND-IN for the config-centre server that cfg.properties names (config_server), which can't be
 * had here. It answers each POST of a form field "condition" ({DOMAIN, MODULE, FILENAME}) with
 * {CODE:0, RESULT:{DATALIST:[...]}}: the rows of its own data file, stubs/config-centre.json, that
 * match the posted DOMAIN, MODULE and FILENAME. Started with a port (default 8090) on 127.0.0.1.
 */
public class ConfigCentreServer {

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			JSONObject condition = new JSONObject();
			try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
				for (String field : (in.hasNext() ? in.next() : "").split("&")) {
					if (field.startsWith("condition=")) {
						condition = JSONObject.parseObject(URLDecoder.decode(field.substring(10), "UTF-8"));
					}
				}
			}
			JSONArray rows = new JSONArray();
			try (InputStream data = ConfigCentreServer.class.getResourceAsStream("/config-centre.json")) {
				JSONArray table = JSONArray.parseObject(data, JSONArray.class);
				for (int i = 0; i < table.size(); i++) {
					JSONObject row = table.getJSONObject(i);
					if (row.getString("DOMAIN").equals(condition.getString("DOMAIN")) && row.getString("MODULE").equals(condition.getString("MODULE"))
							&& row.getString("FILENAME").equals(condition.getString("FILENAME"))) {
						rows.add(row);
					}
				}
			}
			JSONObject result = new JSONObject();
			result.put("DATALIST", rows);
			JSONObject answer = new JSONObject();
			answer.put("CODE", 0);
			answer.put("RESULT", result);
			byte[] body = answer.toJSONString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("config centre on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
