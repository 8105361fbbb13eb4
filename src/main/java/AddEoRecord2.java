/*
 * Drives a JMeter Java sampler that inserts records by POSTing a JSON body to an appext testInsert
 * endpoint on the host and port given in the test parameters. setupTest runs once per thread: it
 * reads the parameters, fills the shared header map, builds the url and generates the request
 * body. Each runTest then sends that same body with the same headers. A body is generated only for
 * CustomerEOOperation, or for VoucherEOOperation with child VoucherRecord; any other pair leaves
 * it null. A sample succeeds only when no exception is raised and the status is 200, and
 * teardownTest prints the time since setup ended.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.testData.bo.GenDataForCustomerAndCustomerApp;
import com.norrovan.testData.bo.GenDataForVoucherForVoucherRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class AddEoRecord2 extends AbstractJavaSamplerClient {
	private String recordCount;
	private String parentObject;
	private String childObject;
	private String accessToken;
	private String ip;
	private String port;
	HashMap<String, String> header;
	private Map<String, Object> getParams;
	private String testData;
	/**
	 * Carries the sampler data from setupTest to the first runTest; each runTest replaces it with
	 * a fresh SampleResult and returns that one.
	 */
	private SampleResult results;
	private String resultData;
	private HttpCommon httpCommon;
	/**
	 * start is set at the end of setupTest and end in teardownTest; their difference is the
	 * printed total time.
	 */
	private long start=0;
	private long end=0;
	private String url;

	/**
	 * These names are the ones setupTest reads with context.getParameter. The default pair
	 * TestparentBO and TestchildBO matches neither body-generating branch in setupTest.
	 */
	public Arguments getDefaultParameters() {
		Arguments params = new Arguments();
		params.addArgument("accessToken","YOUR_ACCESS_TOKEN");
		params.addArgument("recordCount", "1");
		params.addArgument("parentObject", "TestparentBO");
		params .addArgument("childObject","TestchildBO");
		params .addArgument("ip","localhost");
		params .addArgument("port","8080");
		return params;
	}
	
	/**
	 * Skips null or empty values. Each call replaces the previous sampler data, so after setupTest
	 * it holds the last non-empty parameter read, which is port in this order. results must
	 * already exist, which is why setupTest creates it first.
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
		
		ip = context.getParameter("ip");
		setSamplerData(ip);
		port = context.getParameter("port");
		setSamplerData(port);
		
		// Throws NumberFormatException and aborts setup when recordCount is not an integer; count
		// only sizes the voucher body and the start message.
		int count = Integer.parseInt(recordCount);		
		
		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "norrovan");
		header.put("Device-Type", "Android");
		header.put("Accept", "*/*");
		header.put("Content-Type", "application/json");
		url="http://"+ip+":"+port+"/cspdemo/testapp/services/1.0/appext/"+parentObject+"/testInsert";
		if("CustomerEOOperation".equals(parentObject)){
			// The time is taken once here, so every sample of this thread posts data built with
			// the same time string.
			String time=String.valueOf(System.currentTimeMillis());
			GenDataForCustomerAndCustomerApp customerbo = new GenDataForCustomerAndCustomerApp(parentObject, time);
			getParams=customerbo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);
		}
		else if("VoucherEOOperation".equals(parentObject)&&"VoucherRecord".equals(childObject)){
			String time=String.valueOf(System.currentTimeMillis());
			ArrayList<String> childs = new ArrayList<String>();
			// The condition fixes childObject to VoucherRecord, so the split yields the
			// one-element list [VoucherRecord].
			String[] arr = childObject.split(",");
			for (int i = 0; i < arr.length; i++) {
				childs.add(arr[i]);
			}
			GenDataForVoucherForVoucherRecord bo = new GenDataForVoucherForVoucherRecord(childs, parentObject, time);
			getParams=bo.genParameterForAddBo(count);
			testData = JSON.toJSONString(getParams);
		}

		else{
			// testData stays unset in this branch and is carried through the wrapping below as
			// null.
			getParams=null;
			System.err.println("objectName is not exist,please check!!!!");
		}
		// testData is already a JSON string, so "params" carries it as an escaped string value,
		// not a nested object.
		// With no data generated, testData stays null and each runTest fails without posting.
		JSONObject json=new JSONObject();
		json.put("params", testData);
		testData = testData == null ? null : JSON.toJSONString(json);
		// Taken after body generation, so the printed total leaves out the setup work above.
		start = System.currentTimeMillis();
		System.out
				.println("Starting add "+parentObject+"........."+count);
	}

	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		boolean success = true;
		int respCode=0;
		// A new SampleResult for each sample, with the sampler data set in setupTest.
		String samplerData = results.getSamplerData();
		results = new SampleResult();
		setSamplerData(samplerData);
		results.setSampleLabel("addEo:"+parentObject+":"+childObject);
		try {
			httpCommon = new HttpCommon();
			results.sampleStart();
			// Body bytes use the platform default charset. A null testData throws here before any
			// request is sent, so respCode stays 0.
			HttpResponse response = HttpCommon.doHttp(url,
					HttpMethodEnum.POST, header, null, testData.getBytes(),
					false);
			respCode=response.getStatusCode();
			results.sampleEnd();
			resultData = respCode+":"+response.getString();
			if (resultData != null && resultData.length() > 0) {
				results.setResponseData("response is：" + resultData, null);
				results.setDataType(SampleResult.TEXT);			}
		} catch (Exception e) {
			success = false;
			results.setResponseMessage(e.toString());
			// Closes the timing only if the failure came after sampleStart; a failure before it
			// leaves the sample untimed.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		}
		finally{
			// Both conditions are needed: an exception clears success even with a 200, and any
			// other status fails the sample, such as 201 or the 0 left when no response arrived.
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
		// Wall time for this thread from the end of setupTest to teardown, printed to standard
		// error.
		end=System.currentTimeMillis();
		long t=end-start;
		System.err.println("add "+parentObject+" total time:"+t);
	}
}
