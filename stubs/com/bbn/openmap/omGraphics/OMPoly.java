// Stand-in for OpenMap's OMPoly (OpenMap is served by no registry here): a polygon's nodes.
package com.bbn.openmap.omGraphics;

public class OMPoly extends OMGraphic {

    private final double[] latLonArray;

    /** @param latLonArray lat, lon, lat, lon, ... in radians */
    public OMPoly(double[] latLonArray) {
        this.latLonArray = latLonArray;
    }

    public double[] getLatLonArray() {
        return latLonArray;
    }
}
