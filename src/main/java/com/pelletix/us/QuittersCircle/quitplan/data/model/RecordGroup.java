package com.pelletix.us.QuittersCircle.quitplan.data.model;

import com.pelletix.us.QuittersCircle.model.entity.Record;

import java.util.ArrayList;

/**
 * Records shown together, plus the position they belong at.
 */
public class RecordGroup {
	private final ArrayList<Record> records;
	private final int position;
	
	public RecordGroup(ArrayList<Record> records, int position) {
		super();
		this.records = records;
		this.position = position;
	}
	
	public ArrayList<Record> getRecords() {
		return records;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Only the record lists are compared, so groups with equal records at different positions are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof RecordGroup) {
			RecordGroup group = (RecordGroup) o;
			
			return getRecords().equals(group.getRecords());
		}
		return false;
	}
}
