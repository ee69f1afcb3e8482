// Stand-in for the OpenMap tab plug-in's MapOb (the plug-in is served by no registry here): an
// object on the chart with its label, position, visibility, attributes and the links to it.
package ru.igis.omtab;

import com.bbn.openmap.omGraphics.OMGraphic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapOb extends OMGraphic {

    private final String name;
    private String labelText;
    private double latitude;
    private double longitude;
    private boolean visible = true;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    final List<Link> linksToMe = new ArrayList<Link>();
    protected OMGraphic locationMarker = new OMGraphic();

    public MapOb(String name, double latitude, double longitude) {
        this.name = name;
        this.labelText = name;
        setLocation(latitude, longitude);
    }

    public String getName() {
        return name;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String text) {
        labelText = text;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void putAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Collection<Link> getLinksToMe() {
        return linksToMe;
    }

    public void removeLinkToMe(Link link) {
        linksToMe.remove(link);
    }

    public OMGraphic getLocationMarker() {
        return locationMarker;
    }

    /** "59 30.5" gives 59.508333; the minutes take the sign of the degrees. */
    public static double getDeg(String degmin) {
        String[] dm = degmin.trim().split("\\s+");
        double deg = Double.parseDouble(dm[0]);
        double min = dm.length > 1 ? Double.parseDouble(dm[1]) : 0;
        return deg >= 0 ? deg + min / 60 : deg - min / 60;
    }
}
