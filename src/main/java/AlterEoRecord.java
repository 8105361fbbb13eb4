/*
 * A JMeter Java sampler that updates an existing record through an appext testUpdate service. On
 * each sample, init searches for a customer or voucher record with GetIds and fills a generated
 * map with that record's id. It then wraps the map's JSON text in a "params" wrapper, and runTest
 * sends the result as an HTTP PUT, timing only the request. setupTest reads the parameters and
 * builds the headers once per thread, and teardownTest prints the elapsed time since then.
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

/*
 * 该类用于完成eo更新
 */
public class AlterEoRecord extends AbstractJavaSamplerClient {
	private String recordCount;
	private String parentObject;//objectname
	private String childObject;
	private String accessToken;
	private String alterOper;
	private String ip;
	private String port;
	/**
	 * Headers shared by every request; Token comes from the accessToken parameter and Content-Type
	 * declares a JSON body.
	 */
	private HashMap<String, String> header;
	private Map<String, ArrayList<String>> ids;
	/**
	 * The wrapped body that init builds for runTest to send.
	 */
	private String testData;
	private SampleResult results;
	private String resultData;
	private HttpCommon httpCommon;
	/**
	 * Thread-wide timer bounds; setupTest sets start and teardownTest sets end.
	 */
	private long start = 0;
	private long end = 0;
	private String url;

	/**
	 * The default parentObject selects the customer branch of init. childObject is only checked in
	 * the voucher branch, so its default is ignored there.
	 */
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

	/*
	 * 将jmeter中的值暴露在聚合报告中，便于观察检查
	 */
	public void setSamplerData(String param) {
		if (param != null && param.length() > 0) {
			results.setSamplerData(param);
		}
	}

	@Override
	public void setupTest(JavaSamplerContext context) {
		results = new SampleResult();
		header = new HashMap<String, String>();
		// Each setSamplerData call below overwrites the previous one, so the sampler data ends as
		// the last non-empty parameter, normally port.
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
		// A non-numeric recordCount throws NumberFormatException here, before any sample runs.
		int count = Integer.parseInt(recordCount);
		header.put("Token", accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "sampler-device");
		header.put("Device-Type", "Android");
		header.put("Accept", "*/*");
		header.put("Content-Type", "application/json");
		start = System.currentTimeMillis();
		System.out.println("Starting " + alterOper + " " + parentObject + "........."
				+ count);
	}

	public void init() {
		String testDataJsonString = null;
		String parentId = null;
		ArrayList<String> childIds = null;
		url = "http://" + ip + ":" + port + "/cspdemo/testapp/services/1.0/appext/"
				+ parentObject + "/testUpdate";
		if ("CustomerEOOperation".equals(parentObject)) {
			String time = String.valueOf(System.currentTimeMillis()) + alterOper;
			String key = "";
			try {
				GetIds getIds = new GetIds(accessToken);
				// The search uses the fixed name "CustomerForCutomerApp" rather than parentObject,
				// so it finds the stored record behind this service name.
				ids = getIds.SearchRecord("CustomerForCutomerApp", childObject, key);
				for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
					// Only the last entry visited survives, so with several results the chosen id
					// depends on the map's iteration order.
					parentId = entry.getKey();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GenAlterDataForCustomerEOOperation customerbo = new GenAlterDataForCustomerEOOperation(
					parentObject, time);
			Map<String, Object> getParams = customerbo.genParameterForAddBo();
			// The id is added even when it is null; the null check after the branches then stops
			// the request.
			getParams.put("id", parentId);
			testDataJsonString = JSON.toJSONString(getParams);
		} else if ("VoucherEOOperation".equals(parentObject)
				&& "VoucherRecord".equals(childObject)) {
			String time = String.valueOf(System.currentTimeMillis()) + alterOper;
			ArrayList<String> childs = new ArrayList<String>();
			// childObject must equal "VoucherRecord" to reach this branch, so the list always
			// holds that one name.
			String arr[] = childObject.split(",");
			for (int i = 0; i < arr.length; i++) {
				childs.add(arr[i]);
			}
			String key = "voucher";
			try {
				GetIds getIds = new GetIds(accessToken);
				// The search uses the fixed name "Voucher" with key "voucher" and also collects
				// that record's child ids for the generator.
				ids = getIds.SearchRecord("Voucher", childObject, key);
				for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
					parentId = entry.getKey();
					childIds = entry.getValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			GenAlterDataForVoucherEOOperation bo = new GenAlterDataForVoucherEOOperation(
					parentObject, childs, time, alterOper, Integer.parseInt(recordCount),
					childIds);
			Map<String, Object> getParams = bo.genParameterForAddBo();
			getParams.put("id", parentId);
			testDataJsonString = JSON.toJSONString(getParams);
		} else {
			// Only a message is printed here; parentId stays null, so the check below throws and
			// the sample fails.
			System.err.println(
					"objectName " + parentObject + " is not exist,please check!!!!");
		}
		if (parentId == null) {
			throw new IllegalStateException("no " + parentObject + " record to alter");
		}
		/*
		 * 拼接成参数{"params":"{\"billdate\":\"2016-07-11\",\"id\":\"BCb4xxKZPGwI\",\"testname\":\"测试eo生成的bo1468331830075insertRows\",\"billcode\":\"\"}"}
		 * 的格式
		 */
		JSONObject json = new JSONObject();
		json.put("params", testDataJsonString);
		// The inner map was serialized first, so the value of "params" is a string with escaped
		// quotes, not a nested JSON object.
		testData = JSON.toJSONString(json);
	}

	/**
	 * Each call replaces results with a fresh SampleResult and runs init inside the try, so lookup
	 * or data errors fail only this sample.
	 */
	public SampleResult runTest(JavaSamplerContext context) {
		boolean success = true;
		int respCode = 0;
		// A new SampleResult for each sample, with the sampler data set in setupTest.
		String samplerData = results.getSamplerData();
		results = new SampleResult();
		setSamplerData(samplerData);
		results.setSampleLabel(alterOper + parentObject + ":" + childObject);
		try {
			init();
			httpCommon = new HttpCommon();
			// Timing starts after init, so only the PUT and the response read are measured.
			results.sampleStart();
			HttpResponse response = HttpCommon.doHttp(url, HttpMethodEnum.PUT, header,
					null, testData.getBytes(), false);
			results.sampleEnd();
			respCode = response.getStatusCode();
			resultData = respCode + ":" + response.getString();
			if (resultData != null && resultData.length() > 0) {
				results.setResponseData("response is：" + resultData, null);
				results.setDataType("text");
			}
		} catch (Exception e) {
			success = false;
			results.setResponseMessage(e.toString());
			// Ends the sample only if it was started and left open by an exception during the
			// request.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		} finally {
			// Any status other than 200, including the 0 left by an exception, marks the sample as
			// failed.
			if (respCode == 200) {
				results.setSuccessful(success);
			} else {
				success = false;
				results.setSuccessful(success);
			}
		}
		return results;
	}

	public void teardownTest(JavaSamplerContext context) {
		end = System.currentTimeMillis();
		long t = end - start;
		System.err.println(alterOper + " " + parentObject + " total time:" + t);
	}
}
