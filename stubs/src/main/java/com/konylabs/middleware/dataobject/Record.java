/* Stand-in for Kony Fabric's Record: named params, records and datasets; its text is its JSON. */
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Record {

	private String id;
	private final Map<String, Param> params = new LinkedHashMap<>();
	private final List<Record> records = new ArrayList<>();
	private final List<Dataset> datasets = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addParam(Param param) {
		params.put(param.getName(), param);
	}

	public void addParam(String name, String value) {
		addParam(new Param(name, value));
	}

	public String getParamValueByName(String name) {
		Param param = params.get(name);
		return param == null ? null : param.getValue();
	}

	public List<Param> getAllParams() {
		return new ArrayList<>(params.values());
	}

	public void addRecord(Record record) {
		records.add(record);
	}

	public void addAllRecords(List<Record> list) {
		records.addAll(list);
	}

	public List<Record> getAllRecords() {
		return records;
	}

	public Record getRecordById(String recordId) {
		return records.stream().filter(r -> recordId.equals(r.getId())).findFirst().orElse(null);
	}

	public void addDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	public Dataset getDatasetById(String datasetId) {
		return datasets.stream().filter(d -> datasetId.equals(d.getId())).findFirst().orElse(null);
	}

	public List<Dataset> getAllDatasets() {
		return datasets;
	}

	/** Params as values, records as objects and datasets as arrays, each under its name. */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		params.values().forEach(p -> json.put(p.getName(), p.getValue()));
		records.stream().filter(r -> r != null).forEach(r -> json.put(String.valueOf(r.getId()), r.toJSON()));
		for (Dataset dataset : datasets) {
			JSONArray array = new JSONArray();
			dataset.getAllRecords().forEach(r -> array.put(r.toJSON()));
			json.put(String.valueOf(dataset.getId()), array);
		}
		return json;
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}
}
