/*
 * A JMeter Java sampler that, for each sample, finds an existing customer or voucher record with
 * GetIds and builds an update map carrying that record's id. It nests the map's JSON text under a
 * "params" key and sends it as an HTTP PUT to the appext testUpdate service for the configured
 * object. setupTest stores the parameters and headers once per thread. runTest depends on init,
 * called first in each sample, to set url and testData.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.alter.testData.eo.GenAlterDataForCustomerEOOperation;
import com.norrovan.alter.testData.eo.GenAlterDataForVoucherEOOperation;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.utils.GetIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

/**
 * JMeter calls getDefaultParameters for the GUI, setupTest once per thread, runTest for each
 * sample and teardownTest at the end.
 */
public class AlterEoRecord2 extends AbstractJavaSamplerClient {
	private String recordCount;
	private String parentObject;//objectname
	private String childObject;
	private String accessToken;
	private String alterOper;
	private String ip;
	private String port;
	/**
	 * Filled once in setupTest and reused for every PUT.
	 */
	private HashMap<String,String> header;
	/**
	 * Map from a found parent id to its child ids, replaced on every search.
	 */
	private Map<String,ArrayList<String>> ids;
	private String testData;
	private SampleResult results;
	private String resultData;
	private HttpCommon httpCommon;
	/**
	 * start is taken in setupTest and end in teardownTest, in milliseconds.
	 */
	private long start =0;
	private long end =0;
	private String url;
	public Arguments getDefaultParameters() {
		Arguments params = new Arguments();
		params.addArgument("accessToken", "YOUR_ACCESS_TOKEN");
		params.addArgument("recordCount", "1");
		params.addArgument("parentObject", "CustomerEOOperation");
		params.addArgument("childObject", "TestchildBO");
		params.addArgument("ip", "localhost");
		params.addArgument("port", "8080");
		params.addArgument("alterOper", "insertRows");
		return params;
	}
	/**
	 * Skips null or empty values; every accepted value replaces the earlier one, so the last
	 * non-empty parameter is what stays shown.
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
		// Parsing here makes a non-numeric recordCount fail during setup.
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
		String testDataJsonString = null;
		String parentId = null;
		ArrayList<String> childIds = null;
		// The url names the service by parentObject, e.g.
		// .../appext/VoucherEOOperation/testUpdate, and the record id travels in the body instead.
		url = "http://"+ip+":"+ port +"/cspdemo/testapp/services/1.0/appext/"+parentObject+"/testUpdate";
		if("CustomerEOOperation".equals(parentObject)){
			// For example "<millis>updateRows" when alterOper is updateRows; the generator
			// receives it so repeated samples produce different values.
			String time = String.valueOf(System.currentTimeMillis())+alterOper;
			String key = "";
			try{
				GetIds getIds = new GetIds(accessToken);
				// The lookup is made under "CustomerForCutomerApp" with an empty key, whatever
				// parentObject is.
				ids = getIds.SearchRecord("CustomerForCutomerApp", childObject, key);
				for (Map.Entry<String,ArrayList<String>> entry : ids.entrySet()){
					parentId=entry.getKey();
				}
			}catch(Exception e){
				// A failed lookup is only printed, and the missing id is caught by the null check
				// after the branches.
				e.printStackTrace();
			}
			GenAlterDataForCustomerEOOperation customerbo = new GenAlterDataForCustomerEOOperation(parentObject,time);	
			Map<String,Object> getParams = customerbo.genParameterForAddBo();
			getParams.put("id", parentId);
			testDataJsonString = JSON.toJSONString(getParams);
		}else if("VoucherEOOperation".equals(parentObject)&& "VoucherRecord".equals(childObject)){
			String time = String.valueOf(System.currentTimeMillis())+alterOper;
			ArrayList<String> childs = new ArrayList<String>();
			// Because the branch requires childObject to equal "VoucherRecord", the split gives a
			// single element.
			String arr[] = childObject.split(",");
			for(int i=0;i<arr.length;i++){
				childs.add(arr[i]);
			}
			String key = "voucher";
			try{
				GetIds getIds = new GetIds(accessToken);
				ids = getIds.SearchRecord("Voucher", childObject, key);
				for (Map.Entry<String,ArrayList<String>> entry : ids.entrySet()){
					// If several parents are returned, the last one iterated wins, together with
					// its child id list.
					parentId=entry.getKey();
					childIds=entry.getValue();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			GenAlterDataForVoucherEOOperation bo = new GenAlterDataForVoucherEOOperation(parentObject, childs,time, alterOper, Integer.parseInt(recordCount),childIds);
			Map<String,Object> getParams = bo.genParameterForAddBo();
			// The found id is stored under "id" so the service knows which record to update.
			getParams.put("id", parentId);
			testDataJsonString = JSON.toJSONString(getParams);
		}else{
			System.err.println("objectName "+parentObject + " is not exist,please check!!!!");
		}
		// Also covers the unknown-object branch, where parentId was never assigned.
		if (parentId == null) {
			throw new IllegalStateException("no " + parentObject + " record to alter");
		}
		/*
		 * 拼接成参数{"params":"{\"billdate\":\"2016-07-11\",\"id\":\"BCb4xxKZPGwI\",\"testname\":\"测试eo生成的bo1468331830075insertRows\",\"billcode\":\"\"}"}
		 * 的格式
		 */
		JSONObject json = new JSONObject();
		json.put("params", testDataJsonString);
		// The JSON text of the map becomes a quoted string value of "params", so the body is
		// encoded twice.
		testData=JSON.toJSONString(json);
	}
	public SampleResult runTest(JavaSamplerContext context) {
		boolean success = true;
		int respCode = 0;
		// A new SampleResult for each sample, with the sampler data set in setupTest.
		String samplerData = results.getSamplerData();
		results = new SampleResult();
		setSamplerData(samplerData);
		results.setSampleLabel(alterOper+ parentObject+":" + childObject);
		try{
			// Rebuilding the body on every sample repeats the GetIds search and uses a new time
			// marker each time.
			init();
			httpCommon = new HttpCommon();
			results.sampleStart();
			// Body bytes are produced with the platform default charset.
			HttpResponse response = HttpCommon.doHttp(url, HttpMethodEnum.PUT, header, null, testData.getBytes(),false);
			results.sampleEnd();
			respCode  = response.getStatusCode();
			// Stored as status code, a colon and the body text, such as "200:<body>".
			resultData = respCode+":"+response.getString();
			if(resultData !=null&& resultData.length()>0){		
				results.setResponseData("response is："+resultData, null);
				results.setDataType("text");
				}
		}catch(Exception e){
			success = false;
			results.setResponseMessage(e.toString());
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		}finally{
			// Success needs both no exception and status 200; any other code forces failure.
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
		// Time elapsed since setupTest for this thread, printed to standard error.
		end =System.currentTimeMillis();
		long t =end - start;
		System.err.println(alterOper+" "+parentObject+" total time:"+t);
	}
}
