// Stand-in for the OpenMap tab plug-in's Container (the plug-in is served by no registry here).
package ru.igis.omtab;

public interface Container {

    boolean contains(MapOb mo);

    boolean contains(double lat, double lon);
}
