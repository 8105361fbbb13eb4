/*
 * A JMeter Java sampler that alters an existing record on each sample. It looks up a parent record
 * through GetIds, builds a JSON body for it and sends that body as an HTTP PUT to the bo/dml
 * endpoint, timing only the request. setupTest copies the sampler parameters into fields and fills
 * the header map. runTest calls init first on every sample, because url and testData only hold
 * what init last built. teardownTest prints the time elapsed since setupTest.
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

public class AlterBoRecord3 extends AbstractJavaSamplerClient {
	private String recordCount;
	private String parentObject;//objectname
	private String childObject;
	private String accessToken;
	private String alterOper;
	private String ip;
	private String port;
	/**
	 * Built once in setupTest and sent unchanged with every PUT; the Token entry carries the
	 * accessToken parameter.
	 */
	private HashMap<String,String> header;

	private Map<String, Object> getParams;
	/**
	 * Result of the last GetIds search, keyed by parent id, with that parent's child ids as the
	 * value.
	 */
	private Map<String,ArrayList<String>> ids;
	/**
	 * Request body written by init and read by runTest.
	 */
	private String testData;
	private SampleResult results;
	private String resultData;
	private HttpCommon httpCommon;
	/**
	 * start is set in setupTest and end in teardownTest, so their difference covers the thread's
	 * whole run in milliseconds, not one sample.
	 */
	private long start =0;
	private long end =0;
	private String url;
	/**
	 * These defaults select the TestparentBO/TestchildBO branch of init, against localhost:8080,
	 * with one record.
	 */
	public Arguments getDefaultParameters() {
		Arguments params = new Arguments();
		params.addArgument("accessToken", "YOUR_ACCESS_TOKEN");
		params.addArgument("recordCount", "1");
		params.addArgument("parentObject", "TestparentBO");
		params.addArgument("childObject", "TestchildBO");
		params.addArgument("ip", "localhost");
		params.addArgument("port", "8080");
		params.addArgument("alterOper", "insertRows");
		return params;
	}
	/**
	 * Null and empty values are skipped. Each accepted call replaces the sampler data, so only the
	 * last non-empty parameter read in setupTest stays visible.
	 */
	public void setSamplerData(String param){
		if(param !=null &&param.length()>0){
			results.setSamplerData(param);
		}
	}
	@Override
	public void setupTest(JavaSamplerContext context) {
		results = new SampleResult();
		header = new HashMap<String,String>();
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
		// Used only for the log line, but a non-numeric recordCount already fails here with
		// NumberFormatException.
		int count = Integer.parseInt(recordCount);
		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "sampler-device");
		header.put("Device-Type", "Android");
		header.put("Accept","*/*");
		header.put("Content-Type", "application/json");
		start =System.currentTimeMillis();
		System.out.println("Starting "+ alterOper + " "+parentObject+"........."+count);
	}
	public void init(){
		url = "http://"+ip+":"+ port +"/cspdemo/testapp/services/1.0/bo/dml/";
		String parentId = null;
		ArrayList<String> childIds = null;
		if("CustomerForCutomerApp".equals(parentObject)){
			// The current millisecond count followed by the operation, such as
			// "<millis>insertRows", is handed to the data generator so each sample's data differs.
			String time = String.valueOf(System.currentTimeMillis())+alterOper;
			String key = "";
			try{
				GetIds getIds = new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				// If the search returns several parents, only the last entry visited is kept. An
				// empty map leaves parentId null.
				for (Map.Entry<String,ArrayList<String>> entry : ids.entrySet()){
					parentId=entry.getKey();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			GenDataForCustomerAndCustomerApp customerbo = new GenDataForCustomerAndCustomerApp(parentObject,time);	
			getParams = customerbo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);
		}else if("TestparentBO".equals(parentObject)&& "TestchildBO".equals(childObject)){
			String time = String.valueOf(System.currentTimeMillis())+alterOper;
			ArrayList<String> childs = new ArrayList<String>();
			// The branch condition fixes childObject to "TestchildBO", so this split yields the
			// one-element list ["TestchildBO"].
			String arr[] = childObject.split(",");
			for(int i=0;i<arr.length;i++){
				childs.add(arr[i]);
			}
			String key = "testparentEO";
			try{
				GetIds getIds = new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				for (Map.Entry<String,ArrayList<String>> entry : ids.entrySet()){
					parentId=entry.getKey();
					childIds=entry.getValue();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			GenAlterDataForTestParentBoAndTestChildBo bo = new GenAlterDataForTestParentBoAndTestChildBo(parentObject, childs,time, alterOper, Integer.parseInt(recordCount),childIds);
			getParams = bo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);		
		}else if("Voucher".equals(parentObject) && "VoucherRecord".equals(childObject)){
			String time = String.valueOf(System.currentTimeMillis())+alterOper;
			ArrayList<String> childs = new ArrayList<String>();
			String arr[] = childObject.split(",");
			for(int i=0;i<arr.length;i++){
				childs.add(arr[i]);
			}
			String key = "voucher";
			try{
				GetIds getIds = new GetIds(accessToken);
				ids = getIds.SearchRecord(parentObject, childObject, key);
				for (Map.Entry<String,ArrayList<String>> entry : ids.entrySet()){
					parentId=entry.getKey();
					childIds=entry.getValue();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			GenAlterDataForVoucherForVoucherRecord bo = new GenAlterDataForVoucherForVoucherRecord(parentObject, childs,time, alterOper, Integer.parseInt(recordCount),childIds);
			getParams = bo.genParameterForAddBo();
			testData = JSON.toJSONString(getParams);
		}else{
			// Unknown object name: parentId stays null, so the check below throws and runTest
			// records a failed sample.
			getParams = null;
			System.err.println("objectName "+parentObject + " is not exist,please check!!!!");
		}
		if (parentId == null) {
			throw new IllegalStateException("no " + parentObject + " record to alter");
		}
		// target record: .../bo/dml/<objectName>/<parentId>
		url = url + parentObject +"/" +parentId;
	}
	/**
	 * Runs once per sample. It rebuilds url and body through init, sends the PUT and marks the
	 * sample successful only on status 200.
	 */
	public SampleResult runTest(JavaSamplerContext context) {
		boolean success = true;
		int respCode = 0;
		// A new SampleResult for each sample, with the sampler data set in setupTest.
		String samplerData = results.getSamplerData();
		results = new SampleResult();
		setSamplerData(samplerData);
		results.setSampleLabel(alterOper+ parentObject+":" + childObject);
		try{
			// init runs inside the try but before sampleStart, so the GetIds lookup is left out of
			// the measured time, and its exceptions become failed samples.
			init();
			httpCommon = new HttpCommon();
			results.sampleStart();
			HttpResponse response = HttpCommon.doHttp(url, HttpMethodEnum.PUT, header, null, testData.getBytes(),false);
			results.sampleEnd();
			respCode  = response.getStatusCode();
			resultData = respCode+":"+response.getString();
			if(resultData !=null&& resultData.length()>0){		
				results.setResponseData("response is："+resultData, null);
				results.setDataType("text");
				}
		}catch(Exception e){
			success = false;
			results.setResponseMessage(e.toString());
			// Closes the timer only when it was started and not yet ended, that is when doHttp or
			// reading the response threw.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		}finally{
			// respCode stays 0 after any exception, so the sample fails.
			if(respCode ==200){
				results.setSuccessful(success);
			}else{
				success = false;
				results.setSuccessful(success);
			}
		}
		return results;
	}
	public void teardownTest(JavaSamplerContext context) {
		end =System.currentTimeMillis();
		long t =end - start;
		System.err.println("alter "+parentObject+" total time:"+t);
	}
}
