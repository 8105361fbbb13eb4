/*
 * Builds the body for adding a voucher with its record rows. genChildBORowSets makes one JSON
 * array of n identical money rows for each child object name, keyed by that name.
 * genParameterForAddBo places that object under childBORowSets next to fixed voucher header
 * fields. The time string doubles as the voucher number, and the parent name fills the writer
 * field.
 */
package com.norrovan.testData.bo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GenDataForVoucherForVoucherRecord {

	private ArrayList<String> objectname;
	private String time;
	private String parentObject;
	
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public GenDataForVoucherForVoucherRecord(ArrayList<String> objectname,String parentObject, String time){
		this.objectname = objectname;
		this.parentObject = parentObject;
		this.time = time;
	}
	
	/**
	 * Each name in the list gets its own array of n rows. If n is 0 or less, every array is empty.
	 * A name that appears twice keeps only the array built last, because the later put replaces
	 * the earlier one. The summary joins name, time and row index: name "Rec", time "5" and row 0
	 * give "Rec50".
	 */
	public JSONObject genChildBORowSets(int n){
		JSONObject json = new JSONObject();
		for(int j=0;j<objectname.size();j++){
			JSONArray array = new JSONArray();
			for(int i=0;i<n;i++){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("summary", objectname.get(j)+time+i);
				jsonObject.put("jfmoney", 12.21);
				jsonObject.put("dfmoney", 12.21);
				jsonObject.put("clearing", "clearing");
				jsonObject.put("foresubText", "foresubText");
				// Every row gets the same order value, whatever its position in the array.
				jsonObject.put("order", 1);
				jsonObject.put("unitPrice", 2.22);
				jsonObject.put("jfnumber", 44.44);
				jsonObject.put("dfnumber", 44.44);
				jsonObject.put("jfcurrency", 0d);
				jsonObject.put("dfcurrency", 0d);
				jsonObject.put("currencyexchange", 0.65d);
				array.add(jsonObject);
			}
			json.put(objectname.get(j),array);
		}
		
		return json;
	}
	
	public Map<String,Object> genParameterForAddBo(int n){
		Map<String,Object> data = new HashMap<String,Object>();
		String formatStr = formatter.format(new Date());
		// The voucher number is the raw time string passed to the constructor, so it differs
		// between runs only when that string does.
		data.put("voucherNo", time);
		data.put("accessoryNo",1);
		data.put("writtenPerson", parentObject);
		data.put("jftotal", 8.88);
		data.put("dftotal", 8.88);
		data.put("state", "state");
		data.put("voucherType", "voucherType");
		data.put("period", "period");
		data.put("auditPerson", "auditTester");
		data.put("cashFlowFlag", "cashFlowFlag");
		data.put("isassigned", "isassigned");
		data.put("remark", "testerTesting");

		data.put("childBORowSets", genChildBORowSets(n));
		return data;
	}
	
}
