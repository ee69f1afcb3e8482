// Stand-in for OpenMap's Intersection (OpenMap is served by no registry here): where two great
// circle segments meet, angles in radians.
package com.bbn.openmap.geo;

public class Intersection {

    /**
     * The two antipodal points where the great circles through segments 1-2 and 3-4 meet, as
     * {lat, lon, lat, lon}; a point that is not within both segments is Double.MAX_VALUE twice.
     */
    public static double[] getSegIntersection(double lat1, double lon1, double lat2, double lon2,
            double lat3, double lon3, double lat4, double lon4) {
        double[] p1 = vec(lat1, lon1), p2 = vec(lat2, lon2), p3 = vec(lat3, lon3), p4 = vec(lat4, lon4);
        double[] d = cross(cross(p1, p2), cross(p3, p4));
        double n = Math.sqrt(dot(d, d));
        double[] ret = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        if (n < 1e-12) {
            return ret;
        }
        for (int k = 0; k < 2; k++) {
            double s = (k == 0 ? 1 : -1) / n;
            double[] x = {d[0] * s, d[1] * s, d[2] * s};
            if (onArc(x, p1, p2) && onArc(x, p3, p4)) {
                ret[2 * k] = Math.asin(Math.max(-1, Math.min(1, x[2])));
                ret[2 * k + 1] = Math.atan2(x[1], x[0]);
            }
        }
        return ret;
    }

    private static boolean onArc(double[] x, double[] a, double[] b) {
        return angle(a, x) + angle(x, b) - angle(a, b) < 1e-9;
    }

    private static double angle(double[] a, double[] b) {
        return Math.atan2(Math.sqrt(dot(cross(a, b), cross(a, b))), dot(a, b));
    }

    private static double[] vec(double lat, double lon) {
        return new double[] {Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat)};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
