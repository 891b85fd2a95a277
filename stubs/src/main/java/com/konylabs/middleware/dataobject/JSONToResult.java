/* Stand-in for Kony Fabric's JSONToResult: plain values become params, objects records and arrays datasets. */
package com.konylabs.middleware.dataobject;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONToResult {

	public static Result convert(String json) {
		return fill(new Result(), new JSONObject(json));
	}

	private static <T extends Record> T fill(T record, JSONObject json) {
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				Record child = fill(new Record(), (JSONObject) value);
				child.setId(key);
				record.addRecord(child);
			} else if (value instanceof JSONArray) {
				Dataset dataset = new Dataset();
				dataset.setId(key);
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					dataset.addRecord(fill(new Record(), ((JSONArray) value).getJSONObject(i)));
				}
				record.addDataset(dataset);
			} else {
				record.addParam(key, String.valueOf(value));
			}
		}
		return record;
	}
}
