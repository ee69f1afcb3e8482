// Stand-in for the OpenMap tab plug-in's OMTPoly (the plug-in is served by no registry here): a
// polygon whose location marker holds its nodes; point-in-polygon by ray casting.
package ru.igis.omtab;

import com.bbn.openmap.omGraphics.OMPoly;

public class OMTPoly extends MapOb implements Container {

    /** @param latLonArray the nodes: lat, lon, lat, lon, ... in radians */
    public OMTPoly(String name, double latitude, double longitude, double[] latLonArray) {
        super(name, latitude, longitude);
        locationMarker = new OMPoly(latLonArray);
    }

    public boolean contains(MapOb mo) {
        return mo != null && contains(mo.getLatitude(), mo.getLongitude());
    }

    public boolean contains(double lat, double lon) {
        double[] p = ((OMPoly)locationMarker).getLatLonArray();
        double y = Math.toRadians(lat);
        double x = Math.toRadians(lon);
        boolean in = false;
        for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
            if ((p[i] > y) != (p[j] > y) && x < (p[j + 1] - p[i + 1]) * (y - p[i]) / (p[j] - p[i]) + p[i + 1]) {
                in = !in;
            }
        }
        return in;
    }
}
