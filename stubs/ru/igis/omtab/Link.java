// Stand-in for the OpenMap tab plug-in's Link (the plug-in is served by no registry here): a
// ship's group line to one object, in its colour.
package ru.igis.omtab;

import java.awt.Color;

public class Link extends MapOb {

    final NavOb ship;
    private final MapOb mapOb;

    Link(NavOb ship, MapOb mapOb, Color color) {
        super(ship.getName() + "-" + mapOb.getName(), mapOb.getLatitude(), mapOb.getLongitude());
        this.ship = ship;
        this.mapOb = mapOb;
        locationMarker.setLinePaint(color);
    }

    public MapOb getMapOb() {
        return mapOb;
    }
}
