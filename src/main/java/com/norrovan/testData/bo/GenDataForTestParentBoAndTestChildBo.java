/*
 * Builds the body for adding a parent record together with child rows. The child rows are first
 * written as JSON text and then parsed back into an object under the childBORowSets field.
 */
package com.norrovan.testData.bo;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class GenDataForTestParentBoAndTestChildBo {

	private String parentObject;
	private String childObject;
	private String time;
	
	public GenDataForTestParentBoAndTestChildBo(String parentObject, String childObject, String time){
		this.parentObject = parentObject;
		this.childObject = childObject;
		this.time = time;
	}
	
	/**
	 * The first row is always written, so any n below 2 yields one row. For example, childObject
	 * "Kid", time "7" and n=3 give
	 * {"Kid":[{"name":"Kid7","age":20},{"name":"Kid71","age":20},{"name":"Kid72","age":20}]}.
	 */
	public String genChildBORowSets(int n){
		String name = childObject+time;
		String childbo = "{\"%s\":[{\"name\":\"%s\",\"age\":20}";
		childbo = String.format(childbo, childObject,name);
		for(int i=1;i<n;i++){
			childbo = childbo + String.format(",{\"name\":\"%s%s\",\"age\":20}", name,i);
		}
		childbo = childbo + "]}";
		return childbo;
	}
	
	public Map<String,Object> genParameterForAddBo(int n){
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("Name", parentObject+time);
		data.put("Age", 35);
		String childbo = genChildBORowSets(n);
		// Parsed so that the rows serialize as a nested object rather than as one quoted string.
		data.put("childBORowSets", JSON.parseObject(childbo)  );
		return data;
	}
	
}
