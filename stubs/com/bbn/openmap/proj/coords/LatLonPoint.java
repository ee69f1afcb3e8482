// Stand-in for OpenMap's LatLonPoint (OpenMap is served by no registry here): a point in degrees.
package com.bbn.openmap.proj.coords;

public class LatLonPoint {

    private final double lat;
    private final double lon;

    public LatLonPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }
}
