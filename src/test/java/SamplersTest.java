/*
 * Runs each JMeter sampler as a thread group would, through StubTestBase's sample and samples,
 * then reads the stored records back to check adds, queries, alters and deletes. These cover the
 * test parent and child, the voucher and its entries, and the customer, by both the BO and the EO
 * routes. Each sampler's default parameters are used unless a test overrides names such as
 * parentObject, childObject, boName, alterOper or recordCount.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SamplersTest extends StubTestBase {

	/**
	 * These are name/value pairs, which samples() reads two at a time as parameter overrides.
	 */
	private static final String[] VOUCHER = {"parentObject", "Voucher", "childObject", "VoucherRecord"};
	private static final String[] VOUCHER_EO = {"parentObject", "VoucherEOOperation", "childObject", "VoucherRecord"};

	/**
	 * Joins the base pairs and the extra pairs into one array. For example, with(VOUCHER,
	 * "recordCount", "2") gives six strings, which make three pairs. Because samples() removes
	 * each name before adding it, a later pair with the same name wins.
	 */
	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	@Test
	public void addBoRecordStoresParentWithItsChildren() throws Exception {
		// With the defaults, the parent goes to TestparentBO. Its children are found by the
		// testparentEO link field.
		assertTrue(sample(new AddBoRecord(), "recordCount", "3").isSuccessful());
		JSONArray parents = records("TestparentBO");
		assertEquals(1, parents.size());
		assertEquals(3, children("TestchildBO", "testparentEO", parents.getJSONObject(0)).size());
	}

	@Test
	public void addBoRecordHandlesVoucherAndCustomer() throws Exception {
		assertTrue(sample(new AddBoRecord2(), with(VOUCHER, "recordCount", "2")).isSuccessful());
		assertEquals(2, children("VoucherRecord", "voucher", records("Voucher").getJSONObject(0)).size());
		// "CustomerForCutomerApp" is spelled exactly as the stored object's name, so lookups must
		// keep that spelling.
		assertTrue(sample(new AddBoRecord3(), "parentObject", "CustomerForCutomerApp").isSuccessful());
		assertEquals(1, records("CustomerForCutomerApp").size());
	}

	@Test
	public void aLoopingThreadTimesEachSampleOnItsOwn() throws Exception {
		// Every add, query, alter and delete sampler, in both its BO and EO forms, is run twice.
		AbstractJavaSamplerClient[] samplers = {new AddBoRecord(), new AddBoRecord2(), new AddBoRecord3(), new AddEoRecord(),
				new AddEoRecord2(), new QueryBoRecord(), new QueryBoRecord2(), new QueryBoRecord3(), new AlterBoRecord(),
				new AlterBoRecord2(), new AlterBoRecord3(), new AlterEoRecord(), new AlterEoRecord2(), new DeleteBoRecord(),
				new DeleteBoRecord2(), new DeleteBoRecord3(), new DeleteEoRecord(), new DeleteEoRecord2()};
		for (AbstractJavaSamplerClient sampler : samplers) {
			String name = sampler.getClass().getName();
			// These classes are in the default package, so getName has no package prefix and
			// startsWith works. Both AddEo samplers get CustomerEOOperation as their parentObject,
			// both DeleteEo samplers get it as boName, and every other sampler runs on its
			// defaults.
			String[] overrides = name.startsWith("AddEo") ? new String[] {"parentObject", "CustomerEOOperation"}
					: name.startsWith("DeleteEo") ? new String[] {"boName", "CustomerEOOperation"} : new String[0];
			// samples() runs setupTest once and then two runTest calls, sleeping 5 ms before the
			// second.
			SampleResult[] two = samples(2, sampler, overrides);
			assertTrue(name, two[0].isSuccessful() && two[1].isSuccessful());
			// The second sample must start after the first one ends. This holds only if each
			// runTest times its own call and does not reuse a start time kept from setup.
			assertTrue(name, two[1].getStartTime() > two[0].getEndTime());
		}
	}

	@Test
	public void addSamplersFailOnAWrongObjectAndStoreNothing() throws Exception {
		// An add to an object that doesn't exist must fail, and must leave both that object and
		// the default parent table empty.
		assertFalse(sample(new AddBoRecord(), "parentObject", "NoSuchBO").isSuccessful());
		// With its defaults alone, this sampler is expected to fail.
		assertFalse(sample(new AddEoRecord()).isSuccessful());
		assertEquals(0, records("NoSuchBO").size());
		assertEquals(0, records("TestparentBO").size());
	}

	@Test
	public void addEoRecordStoresVoucherWithEntriesAndCustomer() throws Exception {
		assertTrue(sample(new AddEoRecord2(), with(VOUCHER_EO, "recordCount", "2")).isSuccessful());
		assertEquals(2, children("VoucherRecord", "voucher", records("Voucher").getJSONObject(0)).size());
		assertTrue(sample(new AddEoRecord(), "parentObject", "CustomerEOOperation").isSuccessful());
		// The name prefix shows that the customer was stored through the EO route and its
		// operation name.
		assertTrue(records("CustomerForCutomerApp").getJSONObject(0).getString("name").startsWith("CustomerEOOperation"));
	}

	@Test
	public void queryBoRecordReportsTheRecordCount() throws Exception {
		sample(new AddBoRecord());
		sample(new AddBoRecord());
		// There are two parents after two default adds. The expected text ends in a full-width
		// colon, which must match exactly.
		SampleResult result = sample(new QueryBoRecord());
		assertTrue(result.isSuccessful());
		assertTrue(result.getResponseDataAsString().endsWith("query record's count is ：2"));
	}

	@Test
	public void alterBoRecordInsertsRowsUnderTheParent() throws Exception {
		sample(new AddBoRecord());
		// 3 children = the one that the default add is expected to make + the 2 that the alter
		// inserts.
		assertTrue(sample(new AlterBoRecord(), "recordCount", "2").isSuccessful());
		JSONObject parent = records("TestparentBO").getJSONObject(0);
		// The parent's field is "Name", with a capital N, and its value ends with the alter
		// operation.
		assertTrue(parent.getString("Name").endsWith("insertRows"));
		assertEquals(3, children("TestchildBO", "testparentEO", parent).size());
	}

	@Test
	public void alterBoRecordUpdatesVoucherEntriesAndCustomer() throws Exception {
		sample(new AddBoRecord2(), with(VOUCHER, "recordCount", "2"));
		// updateRows changes the entries in place: there are still 2 afterwards, and each summary
		// now holds the operation name.
		assertTrue(sample(new AlterBoRecord2(), with(VOUCHER, "alterOper", "updateRows")).isSuccessful());
		JSONArray entries = children("VoucherRecord", "voucher", records("Voucher").getJSONObject(0));
		assertEquals(2, entries.size());
		for (Object entry : entries) {
			assertTrue(((JSONObject) entry).getString("summary").contains("updateRows"));
		}
		sample(new AddBoRecord3(), "parentObject", "CustomerForCutomerApp");
		assertTrue(sample(new AlterBoRecord3(), "parentObject", "CustomerForCutomerApp").isSuccessful());
		// The customer alter is expected to run as insertRows, so its name ends with that
		// operation.
		assertTrue(records("CustomerForCutomerApp").getJSONObject(0).getString("name").endsWith("insertRows"));
	}

	@Test
	public void alterAndDeleteFailWithNoRecordToFind() throws Exception {
		// Every store is empty here, so these samplers have no record to find and must report
		// failure.
		assertFalse(sample(new AlterBoRecord()).isSuccessful());
		assertFalse(sample(new AlterEoRecord()).isSuccessful());
		assertFalse(sample(new DeleteBoRecord()).isSuccessful());
	}

	@Test
	public void alterEoRecordUpdatesTheCustomerItFinds() throws Exception {
		sample(new AddBoRecord3(), "parentObject", "CustomerForCutomerApp");
		// With its defaults, this sampler must find the customer added above and change it, not
		// add a second one.
		assertTrue(sample(new AlterEoRecord()).isSuccessful());
		JSONArray customers = records("CustomerForCutomerApp");
		assertEquals(1, customers.size());
		assertTrue(customers.getJSONObject(0).getString("name").startsWith("CustomerEOOperation"));
	}

	@Test
	public void alterEoRecordInsertsVoucherEntries() throws Exception {
		sample(new AddBoRecord2(), with(VOUCHER, "recordCount", "1"));
		// 3 entries = 1 from the add + 2 inserted by the EO alter.
		assertTrue(sample(new AlterEoRecord2(), with(VOUCHER_EO, "recordCount", "2")).isSuccessful());
		assertEquals(3, children("VoucherRecord", "voucher", records("Voucher").getJSONObject(0)).size());
	}

	@Test
	public void deleteBoRecordRemovesARecord() throws Exception {
		sample(new AddBoRecord3(), "parentObject", "CustomerForCutomerApp");
		// The customer is deleted through the BO route, with boName set to the stored object's
		// name.
		assertTrue(sample(new DeleteBoRecord3(), "boName", "CustomerForCutomerApp").isSuccessful());
		assertEquals(0, records("CustomerForCutomerApp").size());
	}

	@Test
	public void deleteEoRecordRemovesARecordAndFailsWhenNoneIsLeft() throws Exception {
		sample(new AddBoRecord3(), "parentObject", "CustomerForCutomerApp");
		assertTrue(sample(new DeleteEoRecord(), "boName", "CustomerEOOperation").isSuccessful());
		assertEquals(0, records("CustomerForCutomerApp").size());
		// Nothing is left to delete on the second run, so the sampler must report failure.
		assertFalse(sample(new DeleteEoRecord(), "boName", "CustomerEOOperation").isSuccessful());
	}

	@Test
	public void deleteEoRecordHandlesVoucher() throws Exception {
		sample(new AddBoRecord2(), with(VOUCHER, "recordCount", "1"));
		// boName names the EO operation here, and the delete must remove the stored voucher.
		assertTrue(sample(new DeleteEoRecord2(), "boName", "VoucherEOOperation").isSuccessful());
		assertEquals(0, records("Voucher").size());
	}
}
