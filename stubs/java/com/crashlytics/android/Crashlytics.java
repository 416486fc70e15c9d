// Stand-in for the Crashlytics kit: a plain object handed to Fabric.with; reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
