/*
 * Sends HTTP GET and POST requests through HttpURLConnection, each with 15-second connect and read
 * timeouts, and returns the response body as a string. encodeParams URL-encodes a parameter map
 * into either a query string (used by buildGetUrl) or a form body (used by buildPostBody and
 * post). readResponse reads the body only on status 200. Both request methods return "" when the
 * body was not read and the literal "Disconnet" when any exception occurs, and JsonParser's
 * methods test for that literal.
 */
package com.rensara.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

	/**
	 * Only the values are URL-encoded; keys are appended as given, in the map's iteration order.
	 * For GET the first pair gets "?" and later pairs get "&", so {a=1, b="x y"} gives
	 * "?a=1&b=x+y". For POST every pair gets "&", giving "&a=1&b=x+y". An empty map gives "".
	 */
	private static String encodeParams(HttpMethod httpMethod,
			Map<String, String> param) {
		int i = 0;
		StringBuffer postParamBuffer = new StringBuffer();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			String value = urlEncode(entry.getValue());
			postParamBuffer
					.append(i == 0 && httpMethod == HttpMethod.GET ? "?" : "&")
					.append(entry.getKey()).append("=").append(value);
			i++;
		}
		return postParamBuffer.toString();
	}

	/**
	 * A connect or read timeout, a malformed URL or a failed body read all become "Disconnet". A
	 * non-200 status makes readResponse return null, which becomes "".
	 */
	public static String get(String urlStr) {

		String response = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();
			response = readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "Disconnet";
		}
		return response == null ? "" : response;
	}

	/**
	 * Every parameter is logged before sending. Content-Length is taken from the same byte array
	 * that is written, so the header matches the body.
	 */
	public static String post(String urlStr, Map<String, String> params) {

		EgUtil.log("EGSDK.Http", "posting:" + urlStr);
		for (String key : params.keySet()) {
			EgUtil.log("EGSDK.Http", "key:" + key + "---------value:" + params.get(key));
		}
		byte[] data = buildPostBody(params).getBytes();
		String response = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			// The body must be written before readResponse, because getResponseCode is what
			// completes the request.
			conn.getOutputStream().write(data);
			response = readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			EgUtil.log("EGSDK.Http", "post failed: " + e.toString());
			return "Disconnet";
		}

		return response == null ? "" : response;
	}

	/**
	 * Any status other than 200, including other 2xx codes, returns null without reading the body.
	 * A null result from IoUtils becomes an IOException, which the callers catch and turn into
	 * "Disconnet".
	 */
	private static String readResponse(HttpURLConnection conn)
			throws IOException {
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			String response = IoUtils.readAllLines(conn.getInputStream());
			if (response == null)
				throw new IOException("response body not fully read");
			return response;
		}
		return null;
	}

	public static String buildPostBody(Map<String, String> params) {
		return HttpUtil.encodeParams(HttpMethod.POST, params);
	}

	/**
	 * Null and "" both return "" and are logged as errors. Otherwise the value is UTF-8
	 * form-encoded, so "a b&c" becomes "a+b%26c".
	 */
	public static String urlEncode(String value) {
		String result = null;
		
		if(value == null || value.equals("")){
			EgUtil.log("EGSDK.Http", "toURLEncoded error:" + value);
			return "";
		}
		
		try {
			result = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			EgUtil.log("EGSDK.Http", "toURLEncoded error:" + value + e);
			return "";
		}

		return result;
	}

	/**
	 * The query is appended directly, so urlStr must not already contain a query. For example,
	 * "/p" with {k=v} becomes "/p?k=v".
	 */
	public static String buildGetUrl(String urlStr, Map<String, String> params) {
		String param = encodeParams(HttpMethod.GET, params);
		return urlStr + param;
	}

	/**
	 * Only selects the separator in encodeParams. The actual request method is set separately in
	 * get and post.
	 */
	public static enum HttpMethod {
		GET, POST;
	}
}
