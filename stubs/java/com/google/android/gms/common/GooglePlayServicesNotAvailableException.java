// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (declared by the stand-in PlacePicker).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
