/*
 * Sends a blocking POST or GET with HttpURLConnection and returns the reply body as text. Both
 * methods encode parameters through encodeParams, use a 5-second connect timeout and a 10-second
 * read timeout, read the reply through readResponse, and disconnect in finally. Any exception
 * becomes null, while an error status still yields its body, or an empty string. Android refuses
 * network calls on the main thread, so callers must run these on another thread.
 */
package com.dravibex.http;

import com.dravibex.utils.FileIOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求工具：返回应答体文本（HTTP 错误状态时返回错误应答体），请求失败返回 null。
 */
public class HttpUtils {

	private static final String ENCODING = "UTF-8";

	/**
	 * POST 请求，参数按 UTF-8 表单编码放在请求体中
	 */
	public static String post(String path, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			byte[] data = encodeParams(params).getBytes(ENCODING);
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + ENCODING);
			// Declaring the exact byte length sends the body unchunked with a Content-Length
			// header. Writing any other number of bytes than data.length makes the write fail.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			// The body must be fully written before readResponse asks for the status, which is the
			// call that completes the exchange.
			out.close();
			return readResponse(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET 请求，参数（可为 null）作为查询串加在路径后
	 */
	public static String get(String path, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			if (query.length() > 0) {
				// Uses '&' when the path already carries a query and '?' otherwise. For example,
				// "/a?x=1" with {y: 2} becomes "/a?x=1&y=2", and "/a" becomes "/a?y=2".
				path = path + (path.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			return readResponse(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeParams(Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs come out in the map's iteration order, so a HashMap gives no fixed order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=');
				// A null value yields "key=" with nothing after it. A null or empty map yields the
				// empty string, which get then leaves off the path.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), ENCODING));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 读取应答体（读完即关闭）；HTTP 错误状态时读取错误应答体
	 */
	private static String readResponse(HttpURLConnection conn) throws Exception {
		InputStream in;
		// Status 400 and above reads the error stream, which is null when there is no error body.
		// In that case the empty string is returned instead of null, so the caller still sees a
		// reply rather than a failed request.
		if (conn.getResponseCode() >= 400) {
			in = conn.getErrorStream();
			if (in == null) {
				return "";
			}
		} else {
			in = conn.getInputStream();
		}
		return FileIOUtils.getString(in);
	}

}
