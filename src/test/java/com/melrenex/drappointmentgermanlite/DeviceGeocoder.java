package com.melrenex.drappointmentgermanlite;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in the tests: knows two Berlin suburbs, by name prefix and (the nearer one) by coordinates.
 * Robolectric's ShadowGeocoder keeps its results per Geocoder instance and, from sdk 33, does not answer the
 * blocking getFromLocationName the app calls.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address a : places()) {
			if (a.getLocality().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)) && found.size() < maxResults) {
				found.add(a);
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> places = places();
		Address a = places.get(0), b = places.get(1);
		return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)
				< Math.hypot(b.getLatitude() - latitude, b.getLongitude() - longitude) ? places.subList(0, 1) : places.subList(1, 2);
	}

	private static List<Address> places() {
		List<Address> list = new ArrayList<>();
		list.add(address("Mitte", "10117", 52.5200, 13.4050));
		list.add(address("Neukölln", "12043", 52.4870, 13.4250));
		return list;
	}

	private static Address address(String locality, String postalCode, double lat, double lng) {
		Address a = new Address(Locale.GERMANY);
		a.setLocality(locality);
		a.setLatitude(lat);
		a.setLongitude(lng);
		a.setAddressLine(0, locality);
		a.setAddressLine(1, postalCode + " Berlin");
		return a;
	}
}
