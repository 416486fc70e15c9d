// Stand-in for Google Play services' Place: the place the stand-in PlacePicker reads back from a result Intent.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
