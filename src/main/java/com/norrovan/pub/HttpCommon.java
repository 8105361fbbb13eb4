/*
 * Sends one HTTP request through HttpURLConnection and returns the status with the whole reply
 * body as bytes in an HttpResponse. It keeps no state between calls. The sign-in calls and the
 * tests' record reads and writes all go through it.
 */
package com.norrovan.pub;

import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 处理HTTP请求的公共类
 */
public class HttpCommon {

	/**
	 * Sends one request: params go into the query string, body is sent when given. Any status,
	 * 404 or 500 included, comes back in the HttpResponse with its body; it is not thrown.
	 */
	public static HttpResponse doHttp(String url, HttpMethodEnum method, Map<String, String> header,
			Map<String, String> params, byte[] body, boolean followRedirects) throws Exception {
		StringBuilder address = new StringBuilder(url);
		if(params != null){
			for(Map.Entry<String, String> param : params.entrySet()){
				// The first param gets "?" and later ones get "&"; a url that already has a query
				// gets "&" for all of them. For example, url "u" with token "a b&c=d" becomes
				// "u?token=a+b%26c%3Dd", so the value's own "&" and "=" can't split the pair.
				address.append(address.indexOf("?") < 0 ? "?" : "&");
				address.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address.toString()).openConnection();
		conn.setRequestMethod(method.name());
		// With false, a 3xx reply comes back as its own status and is not followed.
		conn.setInstanceFollowRedirects(followRedirects);
		if(header != null){
			for(Map.Entry<String, String> entry : header.entrySet()){
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		// The output stream is opened only when there is a body, so calls with a null body send
		// nothing after the headers.
		if(body != null){
			conn.setDoOutput(true);
			try(OutputStream out = conn.getOutputStream()){
				out.write(body);
			}
		}
		// getResponseCode sends the request. From 400 up, getInputStream would throw, so the error
		// stream is read instead. That stream can be null when the reply has no body, and the
		// result is then an empty byte array.
		int statusCode = conn.getResponseCode();
		InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if(in != null){
			try(InputStream reply = in){
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream; with a non-empty buffer it never
				// returns 0, so "> 0" ends the loop only at the end.
				for(int n; (n = reply.read(buffer)) > 0;){
					data.write(buffer, 0, n);
				}
			}
		}
		return new HttpResponse(statusCode, data.toByteArray());
	}

}
