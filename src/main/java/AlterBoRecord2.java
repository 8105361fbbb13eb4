/*
 * Drives a JMeter Java sampler that alters an existing business-object record through an HTTP PUT
 * to a bo/dml endpoint. setupTest runs once per thread and only stores the parameters, builds the
 * shared header map and notes the start time. On each sample runTest first calls init, which finds
 * an existing parent record and its child ids through GetIds, generates a new body with a fresh
 * time string and completes the url with the parent id. Then runTest times and sends the request.
 * Unknown parentObject values and lookups that find no parent make init throw, which fails the
 * sample; otherwise success depends on status 200.
 */
import com.alibaba.fastjson.JSON;
import com.norrovan.alter.testData.bo.GenAlterDataForTestParentBoAndTestChildBo;
import com.norrovan.alter.testData.bo.GenAlterDataForVoucherForVoucherRecord;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.testData.bo.GenDataForCustomerAndCustomerApp;
import com.norrovan.utils.GetIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class AlterBoRecord2 extends AbstractJavaSamplerClient {
	private String recordCount;
	private String parentObject;
	private String childObject;
	private String accessToken;
	/**
	 * Handed to the alter data generators and appended to each time string; it also begins the
	 * sample label.
	 */
	private String alterOper;
	private String ip;
	private String port;
	private HashMap<String, String> header;
	private Map<String, Object> getParams;
	/**
	 * Last lookup result, mapping parent ids to child id lists; init keeps the entry iterated
	 * last.
	 */
	private Map<String, ArrayList<String>> ids;
	private String testData;
	/**
	 * Passes the sampler data from setupTest to the first runTest, which swaps in a new
	 * SampleResult.
	 */
	private SampleResult results;
	private String resultData;
	private HttpCommon httpCommon;
	private long start = 0;
	private long end = 0;
	private String url;

	/**
	 * Defaults TestparentBO and TestchildBO select the test-object branch of init; alterOper
	 * defaults to insertRows.
	 */
	public Arguments getDefaultParameters() {
		Arguments params = new Arguments();
		params.addArgument("accessToken","YOUR_ACCESS_TOKEN");
		params.addArgument("recordCount", "1");
		params.addArgument("parentObject", "TestparentBO");
		params .addArgument("childObject","TestchildBO");
		params .addArgument("ip","localhost");
		params .addArgument("port","8080");
		params .addArgument("alterOper","insertRows");
		return params;
	}

	/**
	 * Null or empty values are ignored. Each call replaces the sampler data, so only the last
	 * non-empty parameter from setupTest remains.
	 */
	public void setSamplerData(String param){
		if (param != null && param.length() > 0) {
			results.setSamplerData(param);
		}	
	}
	@Override
	public void setupTest(JavaSamplerContext context) {
		results = new SampleResult();
		header = new HashMap<String, String>();
		recordCount = context.getParameter("recordCount");
		setSamplerData(recordCount);
		
		parentObject = context.getParameter("parentObject");
		setSamplerData(parentObject);
		
		childObject = context.getParameter("childObject");
		setSamplerData(childObject);
		
		accessToken = context.getParameter("accessToken");
		setSamplerData(accessToken);
		
		alterOper = context.getParameter("alterOper");
		setSamplerData(alterOper);
		
		ip = context.getParameter("ip");
		setSamplerData(ip);
		port = context.getParameter("port");
		setSamplerData(port);
		
		// Setup stops with NumberFormatException if recordCount is not an integer; init parses it
		// again when building the body.
		int count = Integer.parseInt(recordCount);

		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "norrovan");
		header.put("Device-Type", "Android");
		header.put("Accept", "*/*");
		header.put("Content-Type", "application/json");
		// Taken when setup finishes; teardownTest prints the difference as the thread's total
		// time.
		start = System.currentTimeMillis();
		System.out
				.println("Starting "+alterOper+" "+parentObject+"........."+count);
	}
    /**
     * Runs inside runTest's try block on every sample. Lookup exceptions are printed and
     * swallowed, leaving parentId and childIds null; with no parentId it throws. Any exception
     * fails the sample.
     */
    public void init(){
		// Rebuilt from the base on each call, since the last step appends parentObject and the id;
		// otherwise the path would lengthen with every sample.
		url = "http://" + ip + ":" + port+ "/cspdemo/testapp/services/1.0/bo/dml/";
		String parentId=null;
		ArrayList<String> childIds = null;
    	if("CustomerForCutomerApp".equals(parentObject)){
    		// A new value per call: current milliseconds with the operation name appended, such as
    		// the time digits followed by insertRows.
    		String time=String.valueOf(System.currentTimeMillis())+alterOper;
    		String key = "";
    		// This lookup passes an empty key and reads only parent ids, so childIds remains null
    		// for this branch.
    		try {
				GetIds getIds=new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				// If the map holds several entries, the last one iterated is used, so the altered
				// record depends on iteration order.
				for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
					parentId=entry.getKey();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GenDataForCustomerAndCustomerApp customerbo = new GenDataForCustomerAndCustomerApp(parentObject, time);
			getParams = customerbo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);
    	}
		else if ("TestparentBO".equals(parentObject)&&"TestchildBO".equals(childObject)) {
			String time =String.valueOf(System.currentTimeMillis())+alterOper;
			ArrayList<String> childs = new ArrayList<String>();
			// The condition pins childObject to TestchildBO, so the list holds only TestchildBO.
			String[] arr = childObject.split(",");
			for (int i = 0; i < arr.length; i++) {
				childs.add(arr[i]);
			}
			String key = "testparentEO";
			try {
				GetIds getIds=new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
					parentId=entry.getKey();
					childIds=entry.getValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Gets recordCount parsed again and the looked-up child ids, which are null if the
			// lookup threw.
			GenAlterDataForTestParentBoAndTestChildBo bo = new GenAlterDataForTestParentBoAndTestChildBo(parentObject, childs, time,alterOper,Integer.parseInt(recordCount),childIds);
			getParams = bo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);
		}
		else if("Voucher".equals(parentObject)&&"VoucherRecord".equals(childObject)){
			String time =String.valueOf(System.currentTimeMillis())+alterOper;
			ArrayList<String> childs = new ArrayList<String>();
			String[] arr = childObject.split(",");
			for (int i = 0; i < arr.length; i++) {
				childs.add(arr[i]);
			}
			// Same lookup with the key voucher; parent and child ids both come from the last map
			// entry.
			String key="voucher";
			try {
				GetIds getIds=new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
					parentId=entry.getKey();
					childIds=entry.getValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GenAlterDataForVoucherForVoucherRecord bo = new GenAlterDataForVoucherForVoucherRecord(parentObject, childs, time,alterOper,Integer.parseInt(recordCount),childIds);
			getParams = bo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);
		}
		else{
			// testData still holds the previous sample's body, but parentId is null here, so the
			// check below throws before it is sent.
			getParams=null;
			System.err.println("objectName "+parentObject+" is not exist,please check!!!!");
		}		
		// Also triggered when the lookup returned an empty map, since the loop then never sets
		// parentId.
		if (parentId == null) {
			throw new IllegalStateException("no " + parentObject + " record to alter");
		}
		url=url+parentObject+"/"+parentId;
    }
	
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		boolean success = true;
		int respCode=0;
		// A new SampleResult for each sample, with the sampler data set in setupTest.
		String samplerData = results.getSamplerData();
		results = new SampleResult();
		setSamplerData(samplerData);
		results.setSampleLabel(alterOper+parentObject+":"+childObject);
		try {
			// Called before sampleStart, so lookup and body generation are not in the measured
			// time; a throw here leaves the sample untimed.
			init();
			httpCommon = new HttpCommon();
			results.sampleStart();
			// The body is encoded with the platform default charset.
			HttpResponse response = HttpCommon.doHttp(url, HttpMethodEnum.PUT, header, null, testData.getBytes(), false);
			results.sampleEnd();
			respCode = response.getStatusCode();
			resultData = respCode +":"+ response.getString();
			if (resultData != null && resultData.length() > 0) {
				results.setResponseData("response is：" + resultData, null);
				results.setDataType(SampleResult.TEXT);
			}
		} catch (Exception e) {
			success = false;
			results.setResponseMessage(e.toString());
			// Ends timing only for a request that started but did not finish.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		}
		finally{
			// The sample passes only with no exception and status 200; the 0 left after a throw
			// counts as failure.
			if(respCode==200){
				results.setSuccessful(success);
			}
			else{
				success=false;
				results.setSuccessful(success);
			}
		}
		return results;
	}

	@Override
	public void teardownTest(JavaSamplerContext context) {
		// Elapsed wall time from the end of setupTest to teardown, written to standard error.
		end = System.currentTimeMillis();
		long t = end- start;
		System.err.println("alter "+parentObject+" total time:"+t);
	}
}
