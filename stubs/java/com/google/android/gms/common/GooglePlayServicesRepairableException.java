// Stand-in for Google Play services' GooglePlayServicesRepairableException (declared by the stand-in PlacePicker).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
