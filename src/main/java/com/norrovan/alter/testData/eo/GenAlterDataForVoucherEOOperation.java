package com.norrovan.alter.testData.eo;

import com.norrovan.alter.testData.bo.GenAlterDataForVoucherForVoucherRecord;

import java.util.ArrayList;

/**
 * The voucher alter body sent through VoucherEOOperation's testUpdate, the same as the BO one.
 */
public class GenAlterDataForVoucherEOOperation extends GenAlterDataForVoucherForVoucherRecord {

	public GenAlterDataForVoucherEOOperation(String parentObject, ArrayList<String> childs, String time,
			String alterOper, int recordCount, ArrayList<String> childIds){
		super(parentObject, childs, time, alterOper, recordCount, childIds);
	}

}
