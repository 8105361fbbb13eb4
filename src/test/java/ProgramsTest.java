/*
 * Runs the two command-line programs and the sign-in call against the record service that
 * StubTestBase starts, and checks their printed output and the records they leave.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.CiaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgramsTest extends StubTestBase {

	/** The config file that com.norrovan.testcase.AddBoRecord reads at its end. */
	private static final File CONFIG = new File("/Users/tester/Downloads/apache-jmeter-3.0/scripts/testapp3.config.json");

	/**
	 * Unlike Runnable, run may throw checked exceptions, so lambdas around main methods fit here.
	 */
	private interface Program {
		void run() throws Exception;
	}

	/**
	 * System.out is swapped only for the duration of the run and restored in finally. A program
	 * that throws therefore can't leave later tests printing into this buffer.
	 */
	private static String output(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void addBoRecordProgramSignsInAndStoresACustomer() throws Exception {
		// The config file is created only if it is missing, and later deleted only when this test
		// created it, so an existing file is left as it was.
		boolean made = !CONFIG.exists();
		if (made) {
			CONFIG.getParentFile().mkdirs();
			Files.write(CONFIG.toPath(), "{}".getBytes("UTF-8"));
		}
		try {
			String printed = output(() -> com.norrovan.testcase.AddBoRecord.main(new String[0]));
			JSONArray customers = records("testapp3", "Customer");
			assertEquals(1, customers.size());
			// "200:{" is how a status and a JSON reply print when joined by a colon. The stored
			// customer's company must also appear in what was printed.
			assertTrue(printed.contains("200:{") && printed.contains(customers.getJSONObject(0).getString("company")));
		} finally {
			if (made) {
				CONFIG.delete();
			}
		}
	}

	@Test
	public void testProgramPrintsTheDeleteStatus() throws Exception {
		// The program is expected to print only the delete status, and trim drops the trailing
		// line break.
		assertEquals("200", output(() -> test.main(new String[0])).trim());
	}

	@Test
	public void blankSignInIsRefused() throws Exception {
		// With blank credentials, the reply is an error object that carries no access_token.
		assertFalse(JSONObject.parseObject(CiaUtils.getToken("", "")).containsKey("access_token"));
	}
}
