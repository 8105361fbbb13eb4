package com.norrovan.alter.testData.bo;

import com.norrovan.testData.bo.GenDataForVoucherForVoucherRecord;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the body for altering a voucher: the voucher fields and entry rows as
 * GenDataForVoucherForVoucherRecord makes them, under alterOper as in the parent class.
 */
public class GenAlterDataForVoucherForVoucherRecord extends GenAlterDataForTestParentBoAndTestChildBo {

	public GenAlterDataForVoucherForVoucherRecord(String parentObject, ArrayList<String> childs, String time,
			String alterOper, int recordCount, ArrayList<String> childIds){
		super(parentObject, childs, time, alterOper, recordCount, childIds);
	}

	@Override
	protected Map<String,Object> genAddParameter(int n){
		return new GenDataForVoucherForVoucherRecord(childs, parentObject, time).genParameterForAddBo(n);
	}

}
