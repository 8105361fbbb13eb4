import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.sun.net.httpserver.HttpServer;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.After;
import org.junit.Before;

/**
 * Each test gets a record service stub with no records on localhost:8080, where the code sends.
 */
public abstract class StubTestBase {

	protected static final String SERVICE = "http://localhost:8080/cspdemo/%s/services/1.0/";

	private HttpServer server;

	@Before
	public void startStub() throws Exception {
		server = RecordServiceStub.start(8080);
	}

	@After
	public void stopStub() {
		server.stop(0);
	}

	/** One sample as JMeter takes it: the sampler's defaults with these name/value overrides. */
	protected static SampleResult sample(AbstractJavaSamplerClient sampler, String... overrides) throws Exception {
		return samples(1, sampler, overrides)[0];
	}

	/** Samples as a thread group that loops takes them: setupTest once, then runTest each loop. */
	protected static SampleResult[] samples(int loops, AbstractJavaSamplerClient sampler, String... overrides) throws Exception {
		Arguments args = sampler.getDefaultParameters();
		for (int i = 0; i < overrides.length; i += 2) {
			args.removeArgument(overrides[i]);
			args.addArgument(overrides[i], overrides[i + 1]);
		}
		JavaSamplerContext context = new JavaSamplerContext(args);
		sampler.setupTest(context);
		SampleResult[] results = new SampleResult[loops];
		for (int i = 0; i < loops; i++) {
			Thread.sleep(i * 5);
			results[i] = sampler.runTest(context);
		}
		sampler.teardownTest(context);
		return results;
	}

	protected static JSONArray records(String app, String object) throws Exception {
		return JSONArray.parseArray(HttpCommon.doHttp(String.format(SERVICE, app) + "bo/query/" + object,
				HttpMethodEnum.GET, null, null, null, false).getString());
	}

	protected static JSONArray records(String object) throws Exception {
		return records("testapp", object);
	}

	/** The records of childObject whose link field holds the parent's id. */
	protected static JSONArray children(String childObject, String link, JSONObject parent) throws Exception {
		JSONArray linked = new JSONArray();
		for (Object child : records(childObject)) {
			if (parent.get("id").equals(((JSONObject) child).get(link))) {
				linked.add(child);
			}
		}
		return linked;
	}
}
