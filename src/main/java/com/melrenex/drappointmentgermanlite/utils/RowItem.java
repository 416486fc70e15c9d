package com.melrenex.drappointmentgermanlite.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One suggested doctor in the drop-down list, read from a CPersistData.getAllSuggestedNearByDoctors
 * element. Missing values read as "N/A".
 */
public class RowItem {

	private int rowId;
	private String name;
	private String address;
	private String category;
	private String distance;
	private String rating;

	/**
	 * Throws JSONException when "rowId" is missing.
	 */
	public RowItem(JSONObject item) throws JSONException {
		rowId = item.getInt("rowId");
		name = item.optString("doctors_name", "N/A");
		address = item.optString("hospital_address", "N/A");
		category = item.optString("doctors_or_establishment_category", "N/A");
		distance = item.optString("distance", "N/A");
		rating = item.optString("rating", "N/A");
	}

	public int getRowId() {
		return rowId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getCategory() {
		return category;
	}

	public String getDistance() {
		return distance;
	}

	public String getRating() {
		return rating;
	}

	// The AutoCompleteTextView filter matches typed text against this.
	@Override
	public String toString() {
		return name;
	}
}
