package com.norrovan.pub;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the sign-in service and reading of an app's config JSON.
 */
public class CiaUtils {

	private static final String CIA_URL = "http://localhost:8080/cia/";

	/**
	 * Returns the sign-in reply text, a JSON object holding access_token.
	 */
	public static String getToken(String username, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		return HttpCommon.doHttp(CIA_URL + "token", HttpMethodEnum.POST, null, params, null, false).getString();
	}

	/**
	 * Binds the token to the org and prints the status and reply.
	 */
	public static void testSaveOrUpdateTokenOrgRel(String token, String orgId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("orgId", orgId);
		HttpResponse response = HttpCommon.doHttp(CIA_URL + "tokenOrgRel", HttpMethodEnum.POST, null, params, null, false);
		System.out.println(response.getStatusCode() + ":" + response.getString());
	}

	public static JSONObject readConfigJson(String path) throws Exception {
		return JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

}
