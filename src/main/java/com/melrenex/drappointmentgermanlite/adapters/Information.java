/*
 * Holds a single public title string.
 */
package com.melrenex.drappointmentgermanlite.adapters;

public class 	Information {
    public String title;
}
