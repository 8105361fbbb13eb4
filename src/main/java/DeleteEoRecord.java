/*
 * JMeter Java sampler that deletes one record of an extension object per iteration by calling its
 * testDelete REST endpoint with HTTP DELETE. setupTest reads the parameters, builds the shared
 * headers and notes a start time. Each runTest calls init, which builds the URL from boName, looks
 * up a record id through GetIds for the two supported names, and wraps the id as JSON request
 * data. It then sends the request and judges the reply by status and body text. teardownTest
 * prints the elapsed time. Fields carry state between these calls, so init must run before each
 * request.
 */
import com.alibaba.fastjson.JSON;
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
 * 删除扩展对象的一笔记录 调用testDelete接口
 *
 */
public class DeleteEoRecord extends AbstractJavaSamplerClient {
    // 设置参数名称
    private String parentObject;
    private String accessToken;
    private String ip;
    private String port;
    /**
     * Built once in setupTest and sent with every DELETE; Token comes from accessToken.
     */
    private HashMap<String, String> header;
    /**
     * Replaced at the start of each runTest, with its sampler data carried forward.
     */
    private SampleResult results;
    private String resultData;
    /**
     * Holds one entry, params, whose value is a JSON object with the record id; init rebuilds it
     * on each call.
     */
    private HashMap<String, String> testData;
    private HttpCommon httpCommon;
    /**
     * Set in setupTest and read in teardownTest, so the printed time spans all iterations and
     * their lookups.
     */
    private long start = 0;
    private long end = 0;
    private String url;

    // 设置参数、说明
    @Override
    public Arguments getDefaultParameters() {
        // Defaults for the JMeter GUI; boName here names the extension object used in the URL
        // path.
        Arguments params = new Arguments();
        params.addArgument("accessToken", "YOUR_ACCESS_TOKEN");
        params.addArgument("boName", "TestparentBO"); // 主表名称
        params.addArgument("ip", "localhost");
        params.addArgument("port", "8080");
        return params;
    }

    public void setSamplerData(String param) {
        // Each call overwrites the sampler data, so after setupTest only the last non-empty value
        // among boName, accessToken, ip and port remains. Null or empty input keeps the earlier
        // value.
        if (param != null && param.length() > 0) {
            results.setSamplerData(param);
        }
    }

    // setup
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
        System.out.println("Starting delete " + parentObject + "...........");

    }

    /**
     * Called from runTest before sampleStart, so the lookup and URL building are not timed.
     */
    public void init() {
        // 组装url
        url = "http://" + ip + ":" + port + "/cspdemo/testapp/services/1.0/appext/"
                + parentObject + "/testDelete";
        // Printed on every iteration, before the lookup runs.
        System.out.println("urlString:" + url);
        // Only CustomerEOOperation and VoucherEOOperation look up an id, each from its own object.
        // For any other name, parentId stays null and init throws, so no DELETE is sent.
        String parentId = null;
        // 根据BO主表名称，通过查询接口查询表ID
        if ("CustomerEOOperation".equals(this.parentObject)) {
            // For CustomerEOOperation the id comes from the CustomerForCutomerApp object, not from
            // the name in boName.
            try {
                GetIds getIds = new GetIds(accessToken);
                Map<String, ArrayList<String>> ids = getIds.SearchRecord(
                        "CustomerForCutomerApp", null, null);
                for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
                    parentId = entry.getKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("VoucherEOOperation".equals(parentObject)) {
            // Same lookup, run against Voucher.
            try {
                GetIds getIds = new GetIds(accessToken);
                Map<String, ArrayList<String>> ids = getIds.SearchRecord("Voucher", null, null);
                for (Map.Entry<String, ArrayList<String>> entry : ids.entrySet()) {
                    parentId = entry.getKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (parentId == null) {
            throw new IllegalStateException("no " + parentObject + " record to delete");
        }
        // 组装body参数
        Map<String, Object> getParams = new HashMap<String, Object>();
        // Example: id X yields the JSON {"id":"X"}, stored under the key params.
        getParams.put("id", parentId);
        String testDataJsonString = JSON.toJSONString(getParams);
        testData = new HashMap<String, String>();
        testData.put("params", testDataJsonString);

    }

    public SampleResult runTest(JavaSamplerContext context) {
        boolean success = true;
        int respCode = 0;

        // A new SampleResult for each sample, with the sampler data set in setupTest.
        String samplerData = results.getSamplerData();
        results = new SampleResult();
        setSamplerData(samplerData);
        // 设置sample面板上显示的名称
        results.setSampleLabel("delete:" + parentObject);
        try {
            // 发送请求
            httpCommon = new HttpCommon();
            // Throws for any boName other than the two handled names, so the sample fails before a
            // request is built.
            init();

            results.sampleStart();
            // testData is the fourth argument to doHttp; the id travels there, not in the URL.
            HttpResponse httpResponse = HttpCommon.doHttp(url, HttpMethodEnum.DELETE,
                    this.header, testData, null, false);
            // sampleEnd comes straight after the call, so status parsing and body handling are not
            // timed.
            results.sampleEnd();

            respCode = httpResponse.getStatusCode();

            resultData = respCode + ":" + httpResponse.getString();
            // 设置返回结果
            if (resultData != null && resultData.length() > 0) {
                results.setResponseData("response is：" + resultData, null);
                results.setDataType(SampleResult.TEXT);
            }
            // finally still runs before this return, so the success flag is set on the returned
            // object.
            return results;
        } catch (Exception e) {
            // An exception after respCode was set still fails the sample, because success is false
            // when finally runs.
            success = false;
            results.setResponseMessage(e.toString());
            // Ends timing only when it was started and not ended, which is the case when doHttp
            // threw.
            if (results.getStartTime() != 0 && results.getEndTime() == 0) {
                results.sampleEnd();
            }
        } finally {
            // Passes only on HTTP 200 with "true" anywhere in the status-and-body text. respCode
            // is tested first: when no response came back it is still 0, so resultData is never
            // read.
            if (respCode == 200 && resultData.contains("true")) {
                results.setSuccessful(success);
            } else {
                success = false;
                results.setSuccessful(success);
            }
        }
        return results;
    }

    // tearDown
    public void teardownTest(JavaSamplerContext context) {
        // Milliseconds from setupTest to teardown for this thread's whole run.
        end = System.currentTimeMillis();
        long t = end - start;
        System.err.println("delete " + parentObject + "total time:" + t);
    }

}
