package com.sample.app;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video API server the app calls, which can't be had here. It serves the list,
 * thumbnails, play pages and the Flash download page from videos.tsv (id, title, subtitle,
 * thumbnail file) and the PNG files beside it. Run alone: java stubs/VideoApiStub.java PORT
 */
public class VideoApiStub implements HttpHandler {
	final HttpServer server;
	final File dir;

	public VideoApiStub(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Video API stub at " + new VideoApiStub(Integer.parseInt(args[0]), new File("stubs")).base());
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = "text/html; charset=utf-8";
		String text = null;
		byte[] body = null;
		if (name.equals("zv.index.jsp")) {
			StringBuilder json = new StringBuilder();
			for (String[] video : catalogue()) {
				json.append(json.length() == 0 ? "" : ",").append("{\"id\":\"").append(escape(video[0]))
						.append("\",\"title\":\"").append(escape(video[1])).append("\",\"subtitle\":\"")
						.append(escape(video[2])).append("\",\"thumbUrl\":\"")
						.append(video[3].isEmpty() ? "" : base() + video[3]).append("\",\"thumbVersion\":1}");
			}
			type = "application/json; charset=utf-8";
			text = "{\"videos\":[" + json + "]}";
		} else if (name.equals("zv.play.jsp")) {
			for (String[] video : catalogue()) {
				if (video[0].equals(param(query, "vd_id"))) {
					text = "<html><body><h1>" + video[1] + "</h1><p>" + video[2] + "</p></body></html>";
				}
			}
		} else if (name.equals("get_flash.jsp")) {
			text = "<html><body>Flash Player for Android SDK " + param(query, "sdk") + "</body></html>";
		} else if (name.endsWith(".png") && new File(dir, name).isFile()) {
			type = "image/png";
			body = Files.readAllBytes(new File(dir, name).toPath());
		}
		if (text != null) {
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.sendResponseHeaders(200, body.length);
		}
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private List<String[]> catalogue() throws IOException {
		List<String[]> videos = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, "videos.tsv").toPath(), StandardCharsets.UTF_8)) {
			videos.add(line.split("\t", -1));
		}
		return videos;
	}

	private static String param(String query, String name) {
		for (String pair : String.valueOf(query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
