/*
 * Runs one manual add-customer request against a local service. It gets a login result from
 * CiaUtils and reads access_token from its JSON. It then hands the token and an org id to
 * CiaUtils, before any request is sent. The token goes into a header set with fixed device fields.
 * A customer body is generated with prefix "C" and the current epoch milliseconds, then POSTed as
 * JSON. The status and response text are printed. Last, a config file is read from a fixed local
 * path.
 */
package com.norrovan.testcase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.CiaUtils;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.testData.bo.GenDataForCustomer;

import java.util.HashMap;
import java.util.Map;

public class AddBoRecord {

	public static void main(String[] args) throws Exception {
		String result=CiaUtils.getToken("testuser","PASSWORD");
		String orgId = "90006335999";
		// The login result must be a JSON object with an access_token field. If that field is
		// absent, get returns null and toString throws.
		String accessToken=JSONObject.parseObject(result).get("access_token").toString();
		System.out.println(accessToken);
		CiaUtils.testSaveOrUpdateTokenOrgRel(accessToken,orgId);
		HashMap<String,String> header=new HashMap<String,String>();
		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "acme");
		header.put("Device-Type", "Android");
		header.put("Accept", "*/*");
		header.put("Content-Type",  "application/json");
		
		
		String url = "http://localhost:8080/cspdemo/testapp3/services/1.0/bo/dml/Customer";
		// Epoch milliseconds make the generated company name differ on each run, e.g. "C" plus the
		// current millis.
		String time = String.valueOf(System.currentTimeMillis());
		GenDataForCustomer customerbo = new GenDataForCustomer("C",time);
		Map<String,Object> getParams = customerbo.genParameterForAddBo();
		String testData = JSON.toJSONString(getParams);
		System.out.println(testData);
		// The body is sent as the JSON string's bytes in the platform default charset.
		HttpResponse response = HttpCommon.doHttp(url, HttpMethodEnum.POST, header, null, testData.getBytes(), false);
		
		System.out.println(response.getStatusCode()+":"+response.getString());
		
		CiaUtils.readConfigJson("/Users/tester/Downloads/apache-jmeter-3.0/scripts/testapp3.config.json");
		
	}

}
