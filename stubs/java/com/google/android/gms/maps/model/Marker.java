// Stand-in for Google Maps' Marker: a marker the stand-in GoogleMap keeps and shows as a label.
package com.google.android.gms.maps.model;

public class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return 0f;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
