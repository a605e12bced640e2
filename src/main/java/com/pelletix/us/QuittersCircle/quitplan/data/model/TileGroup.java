/*
 * Pairs a list of Record objects with an integer position. The list is kept by reference, not
 * copied.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model;

import com.pelletix.us.QuittersCircle.model.entity.Record;

import java.util.ArrayList;

public class TileGroup {
	private final ArrayList<Record> records;
	private final int position;
	
	public TileGroup(ArrayList<Record> records, int position) {
		super();
		this.records = records;
		this.position = position;
	}
	
	public ArrayList<Record> getItems() {
		return records;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Only the records count: two groups whose lists are equal in the same order are equal even at
	 * positions 0 and 3.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof TileGroup) {
			TileGroup group = (TileGroup) o;
			
			return getItems().equals(group.getItems());
		}
		return false;
	}
}
