/*
 * Blocking HTTP for background threads. doGet and doPost both go through request, which opens a
 * connection with ten-second connect and read timeouts and the caller's headers. It writes a UTF-8
 * body only for POST and reads the whole reply as UTF-8 text. Replies with status 400 or higher
 * come from the error stream and are still returned with their code, so callers must check
 * getStatusCode; only an IOException yields null.
 */
package com.galtevel.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HTTP over HttpURLConnection. doGet and doPost answer null when no answer came.
 */
public class HttpRequest {

	private static final int TIMEOUT = 10000;

	public static class HttpHeader {
		/**
		 * Insertion order is kept, so headers are set in the order they were added; adding the
		 * same key again replaces its value.
		 */
		private final Map<String, String> properties = new LinkedHashMap<String, String>();

		public void addProperty(String key, String value) {
			properties.put(key, value);
		}
	}

	public static class HttpResponse {
		private final int statusCode;
		private final String content;

		HttpResponse(int statusCode, String content) {
			this.statusCode = statusCode;
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}

	/**
	 * Only opens and configures the connection, without sending anything; the method stays GET
	 * unless the caller changes it, which request does for POST.
	 */
	public static HttpURLConnection doGetAsHttpURLConnection(String url, HttpHeader header) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (header != null) {
			for (Map.Entry<String, String> e : header.properties.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		return conn;
	}

	public static HttpResponse doGet(String url, HttpHeader header) {
		return request(url, null, header);
	}

	public static HttpResponse doPost(String url, String body, HttpHeader header) {
		return request(url, body, header);
	}

	private static HttpResponse request(String url, String body, HttpHeader header) {
		HttpURLConnection conn = null;
		try {
			conn = doGetAsHttpURLConnection(url, header);
			// A null body is what makes the call a GET; an empty string still sends a POST with
			// zero bytes.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = conn.getResponseCode();
			// For error statuses getInputStream throws, so the error stream is read instead; it
			// can be null when there is no body, which leaves the content null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			return new HttpResponse(status, in == null ? null : read(in));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both success and failure, after the content is already in memory.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// The loop stops at end of stream (-1). The bytes are decoded only once at the end, so a
		// UTF-8 character split across two reads stays intact.
		while ((n = in.read(b)) > 0) {
			buffer.write(b, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
