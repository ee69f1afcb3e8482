// Stand-in for the OpenMap tab plug-in's RuNA (the plug-in is served by no registry here): the
// chart's registry of map objects, built from knowledge-base instances, and its clock.
package ru.igis.omtab;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.ModelUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuNA {

    private final OMGraphicList mapObs = new OMGraphicList();
    private final Clock clock = new Clock();

    public OMGraphicList getMapObs() {
        return mapObs;
    }

    /** @return the object with that label, null when it is not on the chart */
    public MapOb getMapOb(String label) {
        for (OMGraphic g : mapObs.getTargets()) {
            if (((MapOb)g).getName().equals(label)) {
                return (MapOb)g;
            }
        }
        return null;
    }

    /**
     * Puts the instance on the chart: class NavOb (slots course, speed), OMTPoly (slot points:
     * "deg min deg min" for each node, latitude first), OMTArc (slot course) or a plain MapOb.
     */
    public MapOb addMapOb(Instance inst) {
        String type = inst.getDirectType().getName();
        String label = (String)ModelUtilities.getOwnSlotValue(inst, "label");
        double lat = deg(inst, "latitude");
        double lon = deg(inst, "longitude");
        MapOb mo;
        if (type.equals("NavOb")) {
            NavOb no = new NavOb(label, lat, lon);
            no.setCourse((int)num(inst, "course"));
            no.setSpeed(num(inst, "speed"));
            mo = no;
        } else if (type.equals("OMTPoly")) {
            String[] a = ((String)ModelUtilities.getOwnSlotValue(inst, "points")).trim().split("\\s+");
            double[] lla = new double[a.length / 2];
            for (int i = 0; i < lla.length; i++) {
                lla[i] = Math.toRadians(MapOb.getDeg(a[2 * i] + " " + a[2 * i + 1]));
            }
            mo = new OMTPoly(label, lat, lon, lla);
        } else if (type.equals("OMTArc")) {
            OMTArc arc = new OMTArc(label, lat, lon);
            arc.setCourse((int)num(inst, "course"));
            mo = arc;
        } else {
            mo = new MapOb(label, lat, lon);
        }
        mapObs.add(mo);
        return mo;
    }

    /** Takes the object off the chart; a Link also leaves its ship's group. Nothing is drawn here. */
    public void removeMapOb(MapOb mo, boolean repaint) {
        mapObs.remove(mo);
        if (mo instanceof Link) {
            ((Link)mo).ship.links.remove(mo);
        }
    }

    /** @param except labels to leave out */
    public NavOb[] getNavObs(String[] except) {
        return navObs(except, false);
    }

    /** Only ships with a speed above 0. */
    public NavOb[] getMovingNavObs(String[] except) {
        return navObs(except, true);
    }

    private NavOb[] navObs(String[] except, boolean moving) {
        List<NavOb> list = new ArrayList<NavOb>();
        for (OMGraphic g : mapObs.getTargets()) {
            if (g instanceof NavOb && !Arrays.asList(except).contains(((NavOb)g).getName())
                    && (!moving || ((NavOb)g).getSpeed() > 0)) {
                list.add((NavOb)g);
            }
        }
        return list.toArray(new NavOb[list.size()]);
    }

    public Clock getClock() {
        return clock;
    }

    /** @param scale a number: model seconds per real second */
    public void setTimeScale(String scale) {
        clock.setScale(Double.parseDouble(scale));
    }

    private static double deg(Instance inst, String slot) {
        Object v = ModelUtilities.getOwnSlotValue(inst, slot);
        return v == null ? 0 : MapOb.getDeg(v.toString());
    }

    private static double num(Instance inst, String slot) {
        Object v = ModelUtilities.getOwnSlotValue(inst, slot);
        return v == null ? 0 : Double.parseDouble(v.toString());
    }
}
