/*
 * Builds the request body for adding one customer-app record as a field-name-to-value map. The
 * name field joins the given prefix and time string. Both time-stamp fields get the current time,
 * formatted to milliseconds. The remaining fields are fixed placeholder values.
 */
package com.norrovan.testData.bo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GenDataForCustomerAndCustomerApp {

	private String objectname;
	private String time;
	
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public GenDataForCustomerAndCustomerApp(String objectname, String time){
		this.objectname = objectname;
		this.time = time;
	}
	
	public Map<String,Object> genParameterForAddBo(){
		Map<String,Object> data = new HashMap<String,Object>();
		String formatStr = formatter.format(new Date());
		// A prefix of "App" and a time of "9" give "App9".
		data.put("name", objectname+time);
		data.put("address", "address");
		data.put("phone", "phone");
		data.put("fax", "fax");
		data.put("derive", "activelySeek");
		data.put("type", "customer");
		data.put("level", "Normal");
		data.put("area", "dongbei");
		data.put("industry", "IT");
		data.put("status", "visit");
		// Both time-stamp fields reuse one formatted string, so modifiedTime and lastRecordTime
		// are always equal.
		data.put("modifiedTime", formatStr);
		data.put("remark", "testerTesting");
		data.put("simpleSpell", "simpleSpell");
		data.put("fullSpell", "fullSpell");
		data.put("lastRecordTime", formatStr);
		data.put("localId", "localId");
		data.put("coordinateNote", "coordinateNote");
		data.put("effectivePhone", "13800000000");
		return data;
	}
	
}
