/*
 * Runs as a JMeter Java sampler that posts generated record data as JSON to a services endpoint
 * and grades each sample by its HTTP status. setupTest reads the parameters once and stores the
 * headers, URL and JSON body in fields. runTest reuses that same body on every call, so setupTest
 * must run first. The parentObject and childObject pair picks the generator, and teardownTest
 * prints the milliseconds since setupTest finished.
 */
import com.alibaba.fastjson.JSON;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.testData.bo.GenDataForCustomerAndCustomerApp;
import com.norrovan.testData.bo.GenDataForTestParentBoAndTestChildBo;
import com.norrovan.testData.bo.GenDataForVoucherForVoucherRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class AddBoRecord extends AbstractJavaSamplerClient{
	//定义的变量
    private String recordCount ;
    private String parentObject ;
    private String childObject ;
    private String accessToken ;
    private String ip ;
    private String port ;
    HashMap<String, String> header ;
    private Map<String, Object> getParams ;
    /**
     * Serialized once in setupTest and sent unchanged by every sample; it stays null when no
     * generator branch matches.
     */
    private String testData ;
    private SampleResult results ;
    private String resultData ;
    private HttpCommon httpCommon ;
    /**
     * Set at the end of setupTest; teardownTest subtracts it to print the whole run's duration.
     */
    private long start = 0 ;
    private long end = 0 ;
    private String url ;
    
    //设置传入的参数，可以设置多个，已经提供的方法中有获取参数值的方法  
    public Arguments getDefaultParameters() {  
        Arguments params = new Arguments();    
        params.addArgument("accessToken", "YOUR_ACCESS_TOKEN");
        params.addArgument("recordCount", "1");  
        params.addArgument("parentObject", "TestparentBO");
        params.addArgument("childObject", "TestchildBO");
        params.addArgument("ip", "localhost");
        params.addArgument("port", "8080");
        return params;  
    }  
      
    
    /*
     * SampkeResult transfer .
     */
    public void setSamplerData(String param){
    	// Null or empty values are skipped, and each other value replaces the previous one, so
    	// after setupTest only the last non-empty parameter is kept, normally port, e.g. 8080.
    	if( param != null && param.length() > 0){
	    	results.setSamplerData(param);
    	}
    }
    
    
    //测试执行循环开始前，执行的方法 ；
    public void setupTest(JavaSamplerContext context) {
    	
    	// This SampleResult holds the sampler data; runTest starts each sample on a new one.
    	results =new SampleResult();
    	header = new HashMap<>();
    	
    	this.recordCount = context.getParameter("recordCount");
    	setSamplerData(this.recordCount);
    	this.parentObject = context.getParameter("parentObject");
    	setSamplerData(this.parentObject);
    	this.childObject = context.getParameter("childObject");
    	setSamplerData(this.childObject);
    	this.accessToken = context.getParameter("accessToken");
    	setSamplerData(this.accessToken);
    	this.ip = context.getParameter("ip");
    	setSamplerData(this.ip);
    	this.port = context.getParameter("port");
    	setSamplerData(this.port);
    	
         // A missing or non-numeric recordCount, e.g. "ten", throws NumberFormatException here,
         // before any header or body exists.
         int count = Integer.parseInt(recordCount) ;
         String time ;
         
         header.put("Token", accessToken) ;
		 header.put("Device-Serial", "123456") ;
		 header.put("Device-Name", "sampledevice") ;
		 header.put("Device-Type", "Android") ;
		 header.put("Accept", "*/*") ;
		 header.put("Content-Type", "application/json") ;
		 url = "http://"+ip+":"+port+"/cspdemo/testapp/services/1.0/bo/dml/" ;
		 
		 // Customer data takes no count, so recordCount matters only in the two branches below.
		 if("CustomerForCutomerApp".equals(parentObject)){
			 time = String.valueOf(System.currentTimeMillis());
			 GenDataForCustomerAndCustomerApp customerbo = new GenDataForCustomerAndCustomerApp(parentObject, time) ;
			 getParams = customerbo.genParameterForAddBo() ;
			 testData = JSON.toJSONString(getParams);
		 }else if("TestparentBO".equals(parentObject)&&"TestchildBO".equals(childObject)){
			 time = String.valueOf(System.currentTimeMillis());
			 GenDataForTestParentBoAndTestChildBo bo = new GenDataForTestParentBoAndTestChildBo(parentObject, childObject,time) ;
			 getParams = bo.genParameterForAddBo(count) ;
			 testData = JSON.toJSONString(getParams);
		 }else if("Voucher".equals(parentObject)&&"VoucherRecord".equals(childObject)){
			 time = String.valueOf(System.currentTimeMillis());
			 ArrayList<String> childs = new ArrayList<String>() ;
			 // Reaching here needs childObject to equal VoucherRecord, so the split always yields
			 // that single entry.
			 String[] arr = childObject.split(",") ;
			 for(int i = 0 ;i<arr.length ;i++){
				 childs.add(arr[i]) ;
			 }
			 GenDataForVoucherForVoucherRecord bo = new GenDataForVoucherForVoucherRecord(childs,parentObject,time) ;
			 getParams = bo.genParameterForAddBo(count) ;
			 testData = JSON.toJSONString(getParams);
		 }else{
			 // testData is not set, so on a fresh instance each runTest throws on getBytes and is
			 // recorded as a failure.
			 getParams = null ;
			 System.err.println("objectName is not exist,please check!!!!") ;
		 }
		 url = url + parentObject ;
		 start = System.currentTimeMillis() ;
		 System.out.println("Starting add " + parentObject + "........."+count) ;
         
    }  
      
    //执行测试循环中执行的内容
    public SampleResult runTest(JavaSamplerContext context) {  
    	boolean success = true ;
    	// Stays 0 if the request throws, which the finally block counts as failure.
    	int respCode = 0 ;
    	// A new SampleResult for each sample, with the sampler data set in setupTest.
    	String samplerData = results.getSamplerData();
    	results = new SampleResult();
    	setSamplerData(samplerData);
    	// Groups samples by object pair, e.g. add:TestparentBO:TestchildBO.
    	results.setSampleLabel("add:"+parentObject+":"+childObject);
    	try {

    		httpCommon = new HttpCommon() ;
    		results.sampleStart();
    		HttpResponse response = httpCommon.doHttp(url, HttpMethodEnum.POST, header, null, testData.getBytes(), false) ;
    		results.sampleEnd();
    		respCode = response.getStatusCode();
    		resultData = respCode+":"+response.getString();
    		
    		 if (resultData != null && resultData.length()>0){
 				results.setResponseData("response is："+resultData, null);
 				results.setDataType("text");
         	}
		} catch (Exception e) {
			success = false ;
			results.setResponseMessage(e.toString());
			// Closes the timer only if it was started but never ended, as when doHttp or the body
			// conversion throws.
			if (results.getStartTime() != 0 && results.getEndTime() == 0) {
				results.sampleEnd();
			}
		}finally{
			// A sample passes only with status 200 and no exception. A 201 or 404 fails, and so
			// does a 200 whose body read threw, because success was cleared.
			if(respCode == 200){
				results.setSuccessful(success);
			}else{
				success = false ;
				results.setSuccessful(success);
			}
		}
            
        return results;  
    }  
      
    public void teardownTest(JavaSamplerContext context) {  
    	// Wall-clock milliseconds from the end of setup to teardown, including every sample and
    	// any pause between them.
    	end = System.currentTimeMillis() ;
    	long t = end-start ;
    	System.err.println("add "+parentObject+" total time:"+t);
    }  
    
  
}
