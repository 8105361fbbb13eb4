/*
 * Tests the code beneath the samplers against the empty record service that StubTestBase starts
 * for each test: GetIds' search from parent to children, HttpCommon's query encoding and its
 * replies for error statuses, and the bodies the alter generators build for insertRows and
 * updateRows.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.alter.testData.bo.GenAlterDataForTestParentBoAndTestChildBo;
import com.norrovan.alter.testData.bo.GenAlterDataForVoucherForVoucherRecord;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.utils.GetIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PartsTest extends StubTestBase {

	@Test
	public void searchRecordMapsOneParentToItsOwnChildren() throws Exception {
		// Two parents are stored, one with 2 children and one with 3. SearchRecord must pick out a
		// single one of them.
		sample(new AddBoRecord(), "recordCount", "2");
		sample(new AddBoRecord(), "recordCount", "3");
		// These child rows are linked to ids that no stored parent has, so they must not show up
		// in the search result.
		for (String otherParent : new String[] {"1000010", "1000040"}) {
			HttpCommon.doHttp(String.format(SERVICE, "testapp") + "bo/dml/TestchildBO", HttpMethodEnum.POST, null, null,
					("{\"testparentEO\":" + otherParent + "}").getBytes(), false);
		}
		Map<String, ArrayList<String>> ids = new GetIds("token").SearchRecord("TestparentBO", "TestchildBO", "testparentEO");
		// Exactly one entry is expected, keyed by a parent id and listing that parent's child ids.
		assertEquals(1, ids.size());
		Map.Entry<String, ArrayList<String>> entry = ids.entrySet().iterator().next();
		// The key is placed unquoted so that it parses as a number, like the link fields that
		// children() compares against. A quoted id would be a String, equals would fail, and no
		// child would match.
		JSONArray own = children("TestchildBO", "testparentEO", JSONObject.parseObject("{\"id\":" + entry.getKey() + "}"));
		// Equal sizes plus the containment checks below mean the list holds exactly the parent's
		// children, provided no id repeats.
		assertEquals(own.size(), entry.getValue().size());
		for (Object child : own) {
			assertTrue(entry.getValue().contains(((JSONObject) child).getString("id")));
		}
	}

	@Test
	public void httpCommonSendsParamsInTheQueryAndReturnsErrorStatuses() throws Exception {
		// The token holds a space, "&" and "=". The reply echoes the decoded query, so getting the
		// value back whole shows the encoding survived the trip.
		HttpResponse binding = HttpCommon.doHttp("http://localhost:8080/cia/tokenOrgRel", HttpMethodEnum.POST, null,
				Collections.singletonMap("token", "a b&c=d"), null, false);
		assertEquals("a b&c=d", JSONObject.parseObject(binding.getString()).getString("token"));
		// No stored record has id 1, so the PUT gets a 404. Its body is then read from the error
		// stream and not thrown.
		HttpResponse missing = HttpCommon.doHttp(String.format(SERVICE, "testapp") + "bo/dml/TestparentBO/1",
				HttpMethodEnum.PUT, null, null, "{}".getBytes(), false);
		assertEquals(404, missing.getStatusCode());
		// The body is kept as bytes, so a second getString gives the same text.
		assertEquals(missing.getString(), missing.getString());
		assertTrue(missing.getString().contains("no such record"));
	}

	/**
	 * Follows childBORowSets, then the child object, then the operation key, down to that
	 * operation's array of rows.
	 */
	private static JSONArray rows(Map<String, Object> body, String child, String oper) {
		return ((JSONObject) body.get("childBORowSets")).getJSONObject(child).getJSONArray(oper);
	}

	@Test
	public void alterGeneratorsNameAndCountTheirRows() {
		ArrayList<String> kid = new ArrayList<String>(Arrays.asList("Kid"));
		// insertRows with recordCount 3 and time "7" gives 3 rows. By the expected names, the
		// first row has no index and later rows add their index after the time.
		JSONArray inserted = rows(new GenAlterDataForTestParentBoAndTestChildBo("Parent", kid, "7", "insertRows", 3, null)
				.genParameterForAddBo(), "Kid", "insertRows");
		assertEquals(Arrays.asList("Kid7", "Kid71", "Kid72"), Arrays.asList(inserted.getJSONObject(0).getString("name"),
				inserted.getJSONObject(1).getString("name"), inserted.getJSONObject(2).getString("name")));

		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("100002", "100003"));
		// For updateRows, the row count comes from childIds and not from recordCount. So 5 is
		// ignored and 2 rows come back, row i carrying childIds[i] as its "id".
		Map<String, Object> update = new GenAlterDataForVoucherForVoucherRecord("Voucher",
				new ArrayList<String>(Arrays.asList("VoucherRecord")), "7", "updateRows", 5, ids).genParameterForAddBo();
		assertEquals("7", update.get("voucherNo"));
		JSONArray updated = rows(update, "VoucherRecord", "updateRows");
		assertEquals(2, updated.size());
		assertEquals("100003", updated.getJSONObject(1).getString("id"));
		assertEquals("VoucherRecord71", updated.getJSONObject(1).getString("summary"));

		// updateRows with null childIds gives n = 0. The child key is still there, with an empty
		// array.
		assertEquals(0, rows(new GenAlterDataForTestParentBoAndTestChildBo("Parent", kid, "7", "updateRows", 3, null)
				.genParameterForAddBo(), "Kid", "updateRows").size());
	}
}
