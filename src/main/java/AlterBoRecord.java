/*
 * Drives a JMeter Java sampler that alters an existing business-object record by PUTting a JSON
 * body to a bo/dml endpoint. setupTest runs once per thread; it only reads the parameters, fills
 * the shared header map and records the start time. Each runTest calls init, which looks up the
 * ids of an existing parent record and its children through GetIds, regenerates the body with a
 * fresh time string and appends the parent id to the url. Only after that is the request timed and
 * sent. Three parentObject values produce a body; any other value, or a lookup that finds no
 * parent, makes init throw and fails the sample. Success also requires status 200.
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

public class AlterBoRecord extends AbstractJavaSamplerClient {
	private String recordCount;
	private String parentObject;
	private String childObject;
	private String accessToken;
	/**
	 * Passed to the alter data generators and appended to each time string; it also starts the
	 * sample label.
	 */
	private String alterOper;
	private String ip;
	private String port;
	private HashMap<String, String> header;
	private Map<String, Object> getParams;
	/**
	 * Result of the latest id lookup, mapping parent ids to lists of child ids; init reads
	 * whichever entry iteration visits last.
	 */
	private Map<String, ArrayList<String>> ids;
	private String testData;
	/**
	 * Holds the sampler data from setupTest until the first runTest replaces it with a new
	 * SampleResult.
	 */
	private SampleResult results;
	private String resultData;
	private HttpCommon httpCommon;
	private long start = 0;
	private long end = 0;
	private String url;

	/**
	 * The default parentObject and childObject, TestparentBO with TestchildBO, select the
	 * test-object branch in init; alterOper defaults to insertRows.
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
	 * Skips null or empty values. Each call overwrites the previous sampler data, so the last
	 * non-empty parameter read in setupTest is the one kept.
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
		
		// A non-integer recordCount throws NumberFormatException here and stops setup; init parses
		// it again for the generators.
		int count = Integer.parseInt(recordCount);

		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "norrovan");
		header.put("Device-Type", "Android");
		header.put("Accept", "*/*");
		header.put("Content-Type", "application/json");
		// Taken when setup ends; teardownTest subtracts it to print this thread's total time.
		start = System.currentTimeMillis();
		System.out
				.println("Starting "+alterOper+" "+parentObject+"........."+count);
	}
    /**
     * Rebuilds url, testData and ids for one sample. Id lookup errors are printed and swallowed,
     * which leaves parentId and childIds null; with no parentId it throws. This method runs inside
     * runTest's try block, so any exception fails the sample.
     */
    public void init(){
		// Reset on every call because the end of init appends parentObject and the id; without the
		// reset the path would grow with each sample.
		url = "http://" + ip + ":" + port+ "/cspdemo/testapp/services/1.0/bo/dml/";
		String parentId=null;
		ArrayList<String> childIds = null;
    	if("CustomerForCutomerApp".equals(parentObject)){
    		// Built fresh on each call: the current milliseconds followed by the operation, e.g.
    		// the time digits then insertRows.
    		String time=String.valueOf(System.currentTimeMillis())+alterOper;
    		String key = "";
    		// The lookup here uses an empty key and reads only parent ids, so childIds stays null
    		// in this branch.
    		try {
				GetIds getIds=new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				// With several entries the last one iterated wins, so which record is altered
				// follows the map's iteration order.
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
			// The condition fixes childObject to TestchildBO, so the list is just [TestchildBO].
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
			// Receives recordCount parsed again and the child ids from the lookup, which are null
			// if the lookup threw.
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
			// Same lookup with the key voucher; parent and child ids come from the same last map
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
			// testData keeps whatever the previous sample set, but parentId is still null here, so
			// the check below throws before that body can be sent.
			getParams=null;
			System.err.println("objectName "+parentObject+" is not exist,please check!!!!");
		}		
		// Also covers a lookup that returned an empty map, since the loop then never assigns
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
			// Runs before sampleStart, so id lookup and body generation stay outside the measured
			// time, and a throw here leaves the sample untimed.
			init();
			httpCommon = new HttpCommon();
			results.sampleStart();
			// Body bytes use the platform default charset.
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
			// Ends the timing only when the request had started but not finished.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		}
		finally{
			// Success needs no exception and status 200; the 0 left when init or the request threw
			// fails the sample.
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
		// Wall time from the end of setupTest to teardown, printed to standard error.
		end = System.currentTimeMillis();
		long t = end- start;
		System.err.println("alter "+parentObject+" total time:"+t);
	}
}
