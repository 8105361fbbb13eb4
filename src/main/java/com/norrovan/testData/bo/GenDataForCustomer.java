/*
 * Builds the request body for adding one customer record as a field-name-to-value map, which the
 * caller serializes to JSON. The company field joins the given prefix and time string, so runs
 * with different time strings get distinct company names. The comment field is the current time
 * formatted to milliseconds, and every other field is a fixed placeholder.
 */
package com.norrovan.testData.bo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GenDataForCustomer {

	private String objectname;
	private String time;
	
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public GenDataForCustomer(String objectname, String time){
		this.objectname = objectname;
		this.time = time;
	}
	
	public Map<String,Object> genParameterForAddBo(){
		Map<String,Object> data = new HashMap<String,Object>();
		String formatStr = formatter.format(new Date());
		// Plain concatenation: a prefix of "C" and a time of "123" give "C123".
		data.put("company", objectname+time);
		data.put("companyPinyin", "companyPinyin");
		data.put("companyShortPinyin", "companyShortPinyin");
		data.put("contact", "contact");
		data.put("contactPinyin", "contactPinyin");
		data.put("contactShortPinyin", "contactShortPinyin");
		data.put("phone", "13800000000");
		data.put("fax", "55501234");
		data.put("qq", "qq");
		data.put("weixin", "weixin");
		data.put("mail", "mail");
		// Holds the time of the call, not the time string passed to the constructor.
		data.put("comment", formatStr);
		data.put("commentPinyin", "commentPinyin");
		data.put("commentShortPinyin", "commentShortPinyin");
		data.put("address", "address");
		data.put("postcode", "postcode");
		data.put("searchKey", "searchKey");
		data.put("isSystem", "false");
		data.put("openBank", "openBank");
		
		return data;
	}
	
}
