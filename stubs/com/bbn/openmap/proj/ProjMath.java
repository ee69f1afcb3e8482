// Stand-in for OpenMap's ProjMath (OpenMap is served by no registry here): the members this project calls.
package com.bbn.openmap.proj;

public class ProjMath {

    public static double degToRad(double deg) {
        return Math.toRadians(deg);
    }

    public static double radToDeg(double rad) {
        return Math.toDegrees(rad);
    }
}
