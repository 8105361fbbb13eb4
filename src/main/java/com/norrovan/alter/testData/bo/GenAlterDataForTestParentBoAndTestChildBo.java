package com.norrovan.alter.testData.bo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrovan.testData.bo.GenDataForTestParentBoAndTestChildBo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the body for altering a parent record: the parent fields as the add generator makes
 * them, and childBORowSets mapping each child object to {alterOper: rows}. insertRows sends
 * recordCount new rows; updateRows sends one row per id in childIds, carrying that "id", and none
 * when childIds is null.
 */
public class GenAlterDataForTestParentBoAndTestChildBo {

	protected String parentObject;
	protected ArrayList<String> childs;
	protected String time;
	private String alterOper;
	private int recordCount;
	private ArrayList<String> childIds;

	public GenAlterDataForTestParentBoAndTestChildBo(String parentObject, ArrayList<String> childs, String time,
			String alterOper, int recordCount, ArrayList<String> childIds){
		this.parentObject = parentObject;
		this.childs = childs;
		this.time = time;
		this.alterOper = alterOper;
		this.recordCount = recordCount;
		this.childIds = childIds;
	}

	/**
	 * The add generator's body, whose childBORowSets maps each child object to n rows.
	 */
	protected Map<String,Object> genAddParameter(int n){
		Map<String,Object> data = null;
		JSONObject rowSets = new JSONObject();
		for(String child : childs){
			data = new GenDataForTestParentBoAndTestChildBo(parentObject, child, time).genParameterForAddBo(n);
			rowSets.putAll((JSONObject) data.get("childBORowSets"));
		}
		data.put("childBORowSets", rowSets);
		return data;
	}

	public Map<String,Object> genParameterForAddBo(){
		boolean insert = "insertRows".equals(alterOper);
		int n = insert ? recordCount : childIds == null ? 0 : childIds.size();
		Map<String,Object> data = genAddParameter(n);
		JSONObject rowSets = (JSONObject) data.get("childBORowSets");
		JSONObject alterRowSets = new JSONObject();
		for(String child : rowSets.keySet()){
			JSONArray rows = rowSets.getJSONArray(child);
			if(!insert){
				JSONArray updateRows = new JSONArray();
				for(int i = 0; i < n; i++){
					JSONObject row = rows.getJSONObject(i);
					row.put("id", childIds.get(i));
					updateRows.add(row);
				}
				rows = updateRows;
			}
			JSONObject oper = new JSONObject();
			oper.put(alterOper, rows);
			alterRowSets.put(child, oper);
		}
		data.put("childBORowSets", alterRowSets);
		return data;
	}

}
