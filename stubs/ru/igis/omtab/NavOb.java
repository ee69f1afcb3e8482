// Stand-in for the OpenMap tab plug-in's NavOb (the plug-in is served by no registry here): a
// ship with course, speed and its group of linked objects.
package ru.igis.omtab;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NavOb extends MapOb {

    private int course;
    private double speed;
    final List<Link> links = new ArrayList<Link>();

    public NavOb(String name, double latitude, double longitude) {
        super(name, latitude, longitude);
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setLatitude(double latitude) {
        setLocation(latitude, getLongitude());
    }

    public void setLongitude(double longitude) {
        setLocation(getLatitude(), longitude);
    }

    public Collection<Link> getLinks() {
        return links;
    }

    /** @param color a java.awt.Color field name such as "blue", else text for Color.decode */
    public void linkMapOb(MapOb mo, String color, RuNA runa) {
        if (linked(mo)) {
            return;
        }
        Color c;
        try {
            c = (Color)Color.class.getField(color).get(null);
        } catch (Exception e) {
            c = Color.decode(color);
        }
        Link link = new Link(this, mo, c);
        links.add(link);
        mo.linksToMe.add(link);
        runa.getMapObs().add(link);
    }

    public void unlinkMapOb(MapOb mo, RuNA runa) {
        for (Link link : links) {
            if (link.getMapOb() == mo) {
                mo.removeLinkToMe(link);
                runa.removeMapOb(link, true);
                return;
            }
        }
    }

    public boolean linked(MapOb mo) {
        for (Link link : links) {
            if (link.getMapOb() == mo) {
                return true;
            }
        }
        return false;
    }
}
