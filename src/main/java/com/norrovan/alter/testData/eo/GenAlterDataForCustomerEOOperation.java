package com.norrovan.alter.testData.eo;

import com.norrovan.testData.bo.GenDataForCustomerAndCustomerApp;

/**
 * The customer fields sent through CustomerEOOperation's testUpdate, the same as the add body.
 */
public class GenAlterDataForCustomerEOOperation extends GenDataForCustomerAndCustomerApp {

	public GenAlterDataForCustomerEOOperation(String objectname, String time){
		super(objectname, time);
	}

}
