// Stand-in for Google Play services' PlacePicker: the Intent names the picker action, and the chosen place comes
// back in the result Intent's extras "place_name", "place_address", "place_latitude", "place_longitude".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws, unlike Play services, which throws when it is missing or needs repair;
            // the Intent here names only an action.
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /** Returns null when the Intent holds no place. */
    public static Place getPlace(Intent data, Context context) {
        if (!data.hasExtra("place_latitude") || !data.hasExtra("place_longitude")) {
            return null;
        }
        // The place is rebuilt from plain extras, not the parcelled place Play services returns.
        final String name = data.getStringExtra("place_name");
        final String address = data.getStringExtra("place_address");
        final LatLng latLng = new LatLng(data.getDoubleExtra("place_latitude", 0),
                data.getDoubleExtra("place_longitude", 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static String getAttributions(Intent data) {
        return data.getStringExtra("place_attributions");
    }
}
