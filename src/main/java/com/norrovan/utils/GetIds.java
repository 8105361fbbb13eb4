/*
 * Finds the ids of one randomly chosen parent record and of the child records that point to it,
 * using two GET queries against a local service. Both the token and the request headers are
 * static. Constructing any instance therefore replaces them for every instance, and requests
 * always use the token set last.
 */
package com.norrovan.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GetIds {
	
	private static String accessToken;
	/**
	 * One map for the whole class. init overwrites the same keys, so it never holds more than
	 * these six headers.
	 */
	private static HashMap<String,String> header=new HashMap<String,String>();
	public GetIds(String accessToken){
		GetIds.accessToken = accessToken;
		init();
	}
	
	public void init(){
		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "acme");
		header.put("Device-Type", "Android");
		header.put("Accept", "*/*");
		header.put("Content-Type",  "application/json");
	}

	/**
	 * Returns at most one entry. It maps a randomly chosen parent id to the ids of children whose
	 * key field holds it. If the parent query fails or returns no rows, the map is empty.
	 */
	public Map<String, ArrayList<String>> SearchRecord(String ParentObj, String ChildObj, String key) throws Exception{
		
		Map<String, ArrayList<String>> ids = new HashMap<String, ArrayList<String>>();
		ArrayList<String> ChildIds = new ArrayList<String>();
		
		// The first query asks for the parent object's records and expects a JSON array as the
		// response text.
		String url  = "http://localhost:8080/cspdemo/testapp/services/1.0/bo/query/"+ParentObj;
		HttpCommon httpTest = new HttpCommon();
		HttpResponse response = httpTest.doHttp(url, HttpMethodEnum.GET, header, null, null, false);
		
		JSONArray resultObject = null;
		JSONObject object = null;
		
		String id = "";
		if(200 == response.getStatusCode()){
			resultObject = JSONArray.parseArray(response.getString());
			if(resultObject.size() > 0){
				// pick one parent record at random
				Random random = new Random();
				int index = random.nextInt(resultObject.size());
				object = JSON.parseObject(resultObject.get(index).toString());
				
				// The id is kept in its JSON text form. A numeric 42 becomes "42", while a string
				// "a" keeps its quotes.
				id = JSON.toJSONString(object.get("id"));
				
				url = "http://localhost:8080/cspdemo/testapp/services/1.0/bo/query/"+ChildObj;
				// The second query fetches all child records, and the matching is done on the
				// client side.
				response = HttpCommon.doHttp(url, HttpMethodEnum.GET, header, null, null, false);
				
				if(200 == response.getStatusCode()){
					resultObject = JSONArray.parseArray(response.getString());
					if(resultObject.size() > 0){
						for(int i = 0; i < resultObject.size(); i ++){
							object = JSON.parseObject(resultObject.get(i).toString());
							// The child's key field is serialized the same way as the parent id.
							// They match only when both have the same JSON form, so a numeric id
							// never matches the same digits stored as a string.
							String pId = JSON.toJSONString(object.get(key));
							if(pId.equals(id)){
								ChildIds.add(JSON.toJSONString(object.get("id")));
							}
						}
					}	
				}		
				
				// Stored once the parent query succeeds with rows. The child list is empty if the
				// child query fails or nothing matches.
				ids.put(id, ChildIds);
				
			}
		}
		return ids;
	}	

}
