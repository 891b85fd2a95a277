/* Stand-in for Kony Fabric's Dataset: a named list of records. */
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

public class Dataset {

	private String id;
	private final List<Record> records = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addRecord(Record record) {
		records.add(record);
	}

	public Record getRecord(int index) {
		return records.get(index);
	}

	public List<Record> getAllRecords() {
		return records;
	}
}
