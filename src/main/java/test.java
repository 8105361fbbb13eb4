/*
 * Calls a fixed local endpoint once with the same headers the query samplers use, sending a nested
 * JSON body built for one fixed record id.
 */
import com.alibaba.fastjson.JSON;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Standalone check: sends one DELETE with the test headers and params in the query string, then
 * prints only the status code.
 */
public class test {
	public static HttpCommon httpCommon;// 处理HTTP请求的公共类
	public static HashMap<String, String> header ;

	public static void main(String[] args) throws Exception {
		String parentObject = "Voucher";
		String childObject = "VoucherRecord";
		httpCommon = new HttpCommon();// 处理HTTP请求的公共类
		header = new HashMap<String, String>();// 请求header
		
		// Same fixed header set as the samplers, with the token written inline instead of read
		// from a parameter.
		header.put("Token", "<access-token>");
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "acmesoft");
		header.put("Device-Type", "Android");
	    header.put("Accept", "*/*");
	    header.put("Content-Type", "application/json");
	    String testData = null;
	    Map<String,String>map = new HashMap<String,String>();
	    map.put("id", "100043");
	    // The inner map is serialized first, so params holds a string: testData becomes
	    // {"params":"{\"id\":\"100043\"}"} with the inner quotes escaped.
	    String testDataJsonString = JSON.toJSONString(map);
	    Map<String,String> json = new HashMap<String,String>();
	    json.put("params", testDataJsonString);
	    testData = JSON.toJSONString(json);
	    String url = "http://localhost:8080/cspdemo/testapp/services/1.0/appext/CustomerEOOperation/testDelete";
	    // The json map is passed as the fourth argument.
	    HttpResponse response = HttpCommon.doHttp(url,
				HttpMethodEnum.DELETE, header, json,null,false);
	    System.out.println(response.getStatusCode()); 
	}

}
