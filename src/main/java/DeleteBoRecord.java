/*
 * JMeter Java sampler that deletes one business-object record per iteration through the bo/dml
 * REST endpoint. setupTest reads the parameters, builds the request headers shared by every
 * request and notes a start time. Each runTest calls init to look up a record id with GetIds and
 * build the URL, sends an HTTP DELETE, and records timing and outcome. teardownTest prints the
 * elapsed time. Fields carry state between these calls, so init must run before each request.
 */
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
 * 删除业务对象记录：一笔
 * 根据BO名字，通过查询接口查询出Bo主表id列表，删除
 *
 */
public class DeleteBoRecord extends AbstractJavaSamplerClient {
    // 设置参数名称
    private  String parentObject;
    private  String accessToken;
    private String ip;
    private String port;
    /**
     * Built once in setupTest and sent with every DELETE; Token carries accessToken, and a changed
     * token only takes effect after setupTest runs again.
     */
    HashMap<String, String> header;
    /**
     * Replaced at the start of each runTest; its sampler data is carried forward into the new
     * object.
     */
    private SampleResult results;
    private String resultData;
    private HttpCommon httpCommon;
    /**
     * Set in setupTest and read in teardownTest, so the printed time spans every iteration of the
     * thread, lookups included.
     */
    private long start = 0;
    private long end = 0;
    /**
     * Rebuilt from the base path by each init call, so the id suffix does not pile up across
     * iterations.
     */
    private String url;
    private String testData;

    // 设置参数、说明
    @Override
    public Arguments getDefaultParameters() {
        // These are the defaults shown in the JMeter GUI; the keys must match the names setupTest
        // reads.
        Arguments params = new Arguments();
        params.addArgument("accessToken", "YOUR_ACCESS_TOKEN");
        params.addArgument("boName", "TestparentBO");							// 主表名称
        params.addArgument("ip", "localhost");
        params.addArgument("port", "8080");
        return params;
    }

    public void setSamplerData(String param) {
        // Each call replaces the sampler data, so after setupTest it holds the last non-empty
        // value among boName, accessToken, ip and port. A null or empty value leaves the earlier
        // one in place.
        if (param != null && param.length() > 0) {
            results.setSamplerData(param);
        }
    }

    //setup
    public void setupTest(JavaSamplerContext context) {
        // This SampleResult holds the sampler data; runTest starts each sample on a new one.
        results = new SampleResult();
        header = new HashMap<String, String>();

        // 设置参数到jmeter
        this.parentObject = context.getParameter("boName");
        setSamplerData(this.parentObject);
        this.accessToken = context.getParameter("accessToken");
        setSamplerData(this.accessToken);
        this.ip = context.getParameter("ip");
        setSamplerData(this.ip);
        this.port = context.getParameter("port");
        setSamplerData(this.port);
        header.put("Token", accessToken);
        header.put("Device-Serial", "123456");
        header.put("Device-Name", "sampleco");
        header.put("Device-Type", "Android");
        header.put("Accept", "*/*");
        header.put("Content-Type", "application/json");

        start = System.currentTimeMillis();
        System.out.println("Starting delete " + parentObject +"...........");
    }

    /**
     * Called from runTest before sampleStart, so the id lookup and URL building are not counted in
     * the sample time.
     */
    public void init(){
        // 组装url
        url = "http://"+ip +":"+port +"/cspdemo/testapp/services/1.0/bo/dml/";
        // 根据BO主表名称，通过查询接口查询表ID
        String parentId = null;
        // This runs on every iteration, so each call looks up an id afresh. parentId keeps the key
        // visited last. If the lookup throws or returns no entries, it stays null and init throws,
        // so no DELETE is sent.
        try {
            GetIds getIds = new GetIds(accessToken);
            Map<String, ArrayList<String>> ids = getIds.SearchRecord(this.parentObject, null, null);
            for(Map.Entry<String, ArrayList<String>> entry: ids.entrySet()){
                parentId = entry.getKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parentId == null) {
            throw new IllegalStateException("no " + parentObject + " record to delete");
        }
        url += this.parentObject+ "/"+parentId;
    }

    public SampleResult runTest(JavaSamplerContext context) {
        boolean success = true;
        int respCode = 0;

        // A new SampleResult for each sample, with the sampler data set in setupTest.
        String samplerData = results.getSamplerData();
        // samplerData was read from the prior object just above; on the first iteration that
        // object is the one setupTest made.
        results = new SampleResult();
        setSamplerData(samplerData);
        //设置sample面板上显示的名称
        results.setSampleLabel("delete:" + parentObject);
        try {
            // 发送请求
            httpCommon = new HttpCommon();
            // 返回HTTP请求URL address
            init();
            // If init threw, this line is not reached, the start time stays 0, and the catch block
            // skips sampleEnd.
            results.sampleStart();
            // No body is sent; the record id travels only in the URL path.
            HttpResponse httpResponse = HttpCommon.doHttp(url, HttpMethodEnum.DELETE, this.header, null, null, false);
            results.sampleEnd();
            // The status is read after sampleEnd, so only the request itself is timed.
            respCode = httpResponse.getStatusCode();

            resultData = respCode + ":"+httpResponse.getString();
            //设置返回结果
            if (resultData != null && resultData.length() > 0) {
                results.setResponseData("response is："+resultData, null);
                results.setDataType(SampleResult.TEXT);
            }
        } catch (Exception e) {
            // An exception raised after respCode was set still fails the sample, because success
            // is already false when finally runs.
            success = false;
            results.setResponseMessage(e.toString());
            // Ends timing only when it was started but not ended, which is the case when doHttp
            // itself threw.
            if (results.getStartTime() != 0 && results.getEndTime() == 0) {
                results.sampleEnd();
            }
        }finally {
            // Passes only on HTTP 204 with no exception. Any other code fails, including 0 when no
            // response came back; for example, a 200 reply is marked failed here.
            if (respCode == 204) {
                results.setSuccessful(success);
            } else {
                success = false;
                results.setSuccessful(success);
            }
        }
        return results;
    }
    //tearDown
    public void teardownTest(JavaSamplerContext context) {
        // Milliseconds from setupTest to now for this thread's whole run.
        end = System.currentTimeMillis();
        long t = end - start;
        System.err.println("delete "+parentObject + "total time:" + t);
    }


}
