// Stand-in for OpenMap's GreatCircle (OpenMap is served by no registry here): unit-sphere
// trigonometry, angles in radians.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

public class GreatCircle {

    /** Initial bearing from point 1 to point 2, in (-pi, pi]. */
    public static double sphericalAzimuth(double phi1, double lambda0, double phi, double lambda) {
        double dl = lambda - lambda0;
        return Math.atan2(Math.sin(dl) * Math.cos(phi),
                Math.cos(phi1) * Math.sin(phi) - Math.sin(phi1) * Math.cos(phi) * Math.cos(dl));
    }

    /** Central angle between the two points (haversine). */
    public static double sphericalDistance(double phi1, double lambda0, double phi, double lambda) {
        double a = Math.pow(Math.sin((phi - phi1) / 2), 2)
                + Math.cos(phi1) * Math.cos(phi) * Math.pow(Math.sin((lambda - lambda0) / 2), 2);
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The point at angular distance c along bearing az from the start point, in degrees. */
    public static LatLonPoint sphericalBetween(double phi1, double lambda0, double c, double az) {
        double phi = Math.asin(Math.sin(phi1) * Math.cos(c) + Math.cos(phi1) * Math.sin(c) * Math.cos(az));
        double lambda = lambda0 + Math.atan2(Math.sin(az) * Math.sin(c) * Math.cos(phi1),
                Math.cos(c) - Math.sin(phi1) * Math.sin(phi));
        lambda = Math.atan2(Math.sin(lambda), Math.cos(lambda));
        return new LatLonPoint(Math.toDegrees(phi), Math.toDegrees(lambda));
    }
}
