package com.norrovan.struct;

import java.nio.charset.StandardCharsets;

/**
 * Status code and body of one HTTP reply.
 */
public class HttpResponse {

	private int statusCode;
	private byte[] body;

	public HttpResponse(int statusCode, byte[] body){
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode(){
		return statusCode;
	}

	/**
	 * The body as UTF-8 text; it can be read any number of times.
	 */
	public String getString(){
		return new String(body, StandardCharsets.UTF_8);
	}

}
