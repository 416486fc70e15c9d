package com.melrenex.drappointmentgermanlite.utils;

import android.os.Bundle;

/**
 * One geocoded suburb in the suburb drop-down list. The Bundle holds rowId, latitude, longitude,
 * suburb (may be null) and suburbAddress.
 */
public class SuburbListRowItem {

	private int rowId;
	private double latitude;
	private double longitude;
	private String suburbName;
	private String suburbAddress;

	public SuburbListRowItem(Bundle params) {
		rowId = params.getInt("rowId");
		latitude = params.getDouble("latitude");
		longitude = params.getDouble("longitude");
		suburbName = params.getString("suburb");
		suburbAddress = params.getString("suburbAddress", "N/A");
	}

	public int getRowId() {
		return rowId;
	}

	/**
	 * May be null when the place has no locality.
	 */
	public String getSuburbName() {
		return suburbName;
	}

	public String getSuburbAddress() {
		return suburbAddress;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// The AutoCompleteTextView filter matches typed text against this.
	@Override
	public String toString() {
		return suburbName != null ? suburbName : suburbAddress;
	}
}
