// Stand-in for the OpenMap tab plug-in's Util (the plug-in is served by no registry here).
package ru.igis.omtab;

import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.util.Random;

public class Util {

    private static final Random random = new Random();

    /**
     * A random point speed x midtime NM (knots, hours) +- scatter NM away on a random bearing,
     * drawn again until it falls inside the region; null when 1000 draws miss it.
     */
    public static double[] randomTack(double lat, double lon, double speed, double midtime, double scatter,
            OMTPoly region) {
        for (int i = 0; i < 1000; i++) {
            double dist = speed * midtime + (2 * random.nextDouble() - 1) * scatter;
            LatLonPoint p = GreatCircle.sphericalBetween(Math.toRadians(lat), Math.toRadians(lon),
                    Math.toRadians(dist / 60), 2 * Math.PI * random.nextDouble());
            if (region.contains(p.getLatitude(), p.getLongitude())) {
                return new double[] {p.getLatitude(), p.getLongitude()};
            }
        }
        return null;
    }
}
