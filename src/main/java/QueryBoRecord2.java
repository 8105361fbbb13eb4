/*
 * Acts as a JMeter Java sampler that reads the records of one business object with an HTTP GET and
 * reports the size of the returned list. setupTest turns the boName, accessToken, ip and port
 * parameters into a header map and a query URL, and asks getRecordCount for the server's count.
 * Every runTest call times one GET against that URL and counts the JSON array it returns, reusing
 * the header map and URL. teardownTest prints the milliseconds since setupTest ended, so the
 * JMeter lifecycle order is required.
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

public class QueryBoRecord2 extends AbstractJavaSamplerClient {
	private String parentObject;//父BO的API
	private String accessToken;  //access_token
	private String ip;//IP
	private String port;//端口号
	
	HashMap<String, String> header;//请求header

	private SampleResult results;//返回jmeter的值
	private String resultData;//返回结果数据
	private String totalRecordCount;//查询记录条数
	private HttpCommon httpCommon;
	private long start = 0;//jmeter测试开始时间
	private long end = 0;//jmeter测试结束时间
	private String url;//查询父BO API
	
	/**
	 * 初始化参数
	 */
	@Override
	public Arguments getDefaultParameters() {
		// These four names are what setupTest reads; the values are only defaults until the test
		// plan sets its own.
		Arguments params = new Arguments();
		params.addArgument("accessToken", "<access-token>");
		params.addArgument("boName", "TestparentBO");
		params.addArgument("ip", "localhost");
		params.addArgument("port", "8080");
		return params;
	}

	
	/**
	 * 在界面显示参数值
	 */
	public void setSamplerData(String param) {
		// Skipping null or empty values keeps them from wiping earlier data; each accepted call
		// overwrites the previous one, so with defaults the sampler data ends as "8080".
		if (param != null && param.length() > 0) {
			results.setSamplerData(param);
		}
	}
    /**
     * 测试准备阶段执行
     */
	@Override
	public void setupTest(JavaSamplerContext context) {
		// Must come before the setSamplerData calls, which write into it. runTest starts each sample
		// on a new SampleResult that keeps this one's sampler data.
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

		// Must be filled before getRecordCount, which sends this map along with its request;
		// runTest reuses it unchanged.
		header.put("Token", this.accessToken);
		header.put("Device-Serial", "123456");
		header.put("Device-Name", "acmesoft");
		header.put("Device-Type", "Android");
        header.put("Accept", "*/*");
        header.put("Content-Type", "application/json");
        
        // E.g. ip "localhost", port "8080" and boName "TestparentBO" give
        // .../bo/query/TestparentBO on localhost:8080.
        this.url = "http://"+this.ip+":"+this.port+"/cspdemo/testapp/services/1.0/bo/query/";
		url +=this.parentObject;
		try {
			totalRecordCount = getRecordCount(parentObject);//得到父BO记录总数
		} catch (Exception e) {
			// The exception is printed and swallowed, so a count failure does not stop the test
			// from starting.
			e.printStackTrace();
		}
		// Set after the count request, so that request is excluded from the total printed in
		// teardownTest.
		this.start = System.currentTimeMillis();
		System.out.println("Starting query "+this.parentObject+" ...........");
	}
    
	/**
	 * 查询得到父BO记录条数
	 */
	public String getRecordCount(String boName) throws Exception {
		// Same base path as the query URL with "/$count" appended, e.g.
		// .../bo/query/TestparentBO/$count.
		String httpRecordCountUrl = "http://"+ip+":"+port+"/cspdemo/testapp/services/1.0/bo/query/"+boName+"/$count";
		httpCommon = new HttpCommon();
		HttpResponse response = HttpCommon.doHttp(httpRecordCountUrl,
				HttpMethodEnum.GET, header, null, null,false);
		String result = response.getString();
		JSONObject resultObject = JSONObject.parseObject(result);
		// Parses the body as a JSON object; a missing count field gives null.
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
			// Only this request is timed; reading the status and parsing the body happen after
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
			// Holds only when doHttp itself threw after sampleStart, so sampleEnd is called once
			// and the elapsed time is still recorded.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		} finally {
			results.setSuccessful(success);
		}
		return results;// 返回给 jmeter
	}
	
	/**
	 * jmeter 耗费时长
	 */
	@Override
	public void teardownTest(JavaSamplerContext context) {
		end = System.currentTimeMillis();
		long t = end-start;
		System.err.println("query "+this.parentObject+" total time:"+t);
		System.out.println("the qurey "+parentObject+"testing is end");
	}

}
