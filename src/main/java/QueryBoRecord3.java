/*
 * Serves as a JMeter Java sampler that queries one business object's records over HTTP and counts
 * them. setupTest gathers the boName, accessToken, ip and port parameters, fills the header map,
 * builds the query URL and requests the record count through getRecordCount. runTest then sends
 * one timed GET per sample to the same URL with the same headers and reports the number of
 * elements in the returned JSON array. teardownTest prints the time since setupTest finished, so
 * setupTest has to run before the other calls.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.util.HashMap;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class QueryBoRecord3 extends AbstractJavaSamplerClient {
	private String parentObject;//父BO的API
	private String accessToken;  //access_token
	private String ip;
	private String port;
	
	HashMap<String, String> header;//请求header

	private SampleResult results;
	private String resultData;//返回结果数据
	private String totalRecordCount;
	private HttpCommon httpCommon;
	private long start = 0;
	private long end = 0;
	private String url;//url
	
	/**
	 * 初始化参数
	 */
	@Override
	public Arguments getDefaultParameters() {
		// JMeter shows these as the editable defaults; setupTest looks each one up by the same
		// name.
		Arguments params = new Arguments();
		params.addArgument("accessToken", "<access-token>");
		params.addArgument("boName", "TestparentBO");
		params.addArgument("ip", "localhost");
		params.addArgument("port", "8080");
		return params;
	}

	
	/**
	 * 在界面显示params
	 */
	public void setSamplerData(String param) {
		// Empty or null input is ignored; otherwise the sampler data is replaced, leaving the last
		// non-empty parameter, e.g. "8080", after setupTest.
		if (param != null && param.length() > 0) {
			results.setSamplerData(param);
		}
	}
    /**
     * 测试准备阶段执行
     */
	@Override
	public void setupTest(JavaSamplerContext context) {
		// Created first because setSamplerData writes into it. runTest starts each sample on a new
		// SampleResult that keeps this one's sampler data.
		results = new SampleResult();
		header = new HashMap<String, String>();
		
		parentObject = context.getParameter("boName");//BO名称
		setSamplerData(parentObject);
		accessToken = context.getParameter("accessToken");//token
		setSamplerData(accessToken);
		ip = context.getParameter("ip");
		setSamplerData(ip);
		port = context.getParameter("port");
		setSamplerData(port);

		// The count request made a few lines below sends this map, so it is filled first; runTest
		// sends it too.
		header.put("Token", this.accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "acmesoft");
		header.put("Device-Type", "Android");
        header.put("Accept", "*/*");
        header.put("Content-Type", "application/json");
        
        this.url = "http://"+this.ip+":"+this.port+"/cspdemo/testapp/services/1.0/bo/query/";
		url +=this.parentObject;
		try {
			totalRecordCount = getRecordCount(parentObject);//得到父BO记录总数
		} catch (Exception e) {
			// Only printed, so setup completes and sampling goes ahead even if the count request
			// failed.
			e.printStackTrace();
		}
		// Recorded after the count request, so teardownTest's total excludes it.
		this.start = System.currentTimeMillis();
		System.out.println("Starting query "+this.parentObject+" ...........");
	}
    
	/**
	 * 得到父BO记录条数
	 */
	public String getRecordCount(String boName) throws Exception {
		String httpRecordCountUrl = "http://"+ip+":"+port+"/cspdemo/testapp/services/1.0/bo/query/"+boName+"/$count";
		httpCommon = new HttpCommon();
		HttpResponse response = HttpCommon.doHttp(httpRecordCountUrl,
				HttpMethodEnum.GET, header, null, null,false);
		String result = response.getString();
		JSONObject resultObject = JSONObject.parseObject(result);
		// Reads the count field of a JSON object body as a string, or null if that field is
		// missing.
		String count = resultObject.getString("count");
		return count;
	}
	
	
	
	/**
	 * 测试的主执行部分
	 */
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		boolean success = true;
		int respCode = 0;
		String totalCount = null;
		// A new SampleResult for each sample, with the sampler data set in setupTest.
		String samplerData = results.getSamplerData();
		results = new SampleResult();
		setSamplerData(samplerData);
		results.setSampleLabel("query:" + parentObject);
		
		try {
			httpCommon = new HttpCommon();
			results.sampleStart();
			// The sample time covers this request only; status and body handling come after
			// sampleEnd.
			HttpResponse response = HttpCommon.doHttp(url,HttpMethodEnum.GET, header, null, null,false);
			results.sampleEnd();
			respCode = response.getStatusCode();
			resultData = respCode + ":" + response.getString();
			//获得记录总数
			JSONArray rs = JSONArray.parseArray(response.getString());
			totalCount = String.valueOf(rs.size());
			if (resultData != null && resultData.length() > 0) {
				results.setResponseData("response is："
						+ resultData
						+ "\r\n"
						+ "query record's count is ："
						+totalCount, null);
				results.setDataType("text");
			}
		} catch (Exception e) {
			success = false;
			results.setResponseMessage(e.toString());
			// Catches a failure inside doHttp, after sampleStart but before sampleEnd; failures
			// after sampleEnd already have an end time and skip this.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		} finally {
			results.setSuccessful(success);
		}
		return results;// 返回给 jmeter
	}
	
	/**
	 * 耗费时长
	 */
	@Override
	public void teardownTest(JavaSamplerContext context) {
		end = System.currentTimeMillis();
		long t = end-start;
		System.err.println("query "+this.parentObject+" total time:"+t);
		System.out.println("the qurey "+parentObject+"testing is end");
	}

}
