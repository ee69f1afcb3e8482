// Stand-in for OpenMap's Projection (OpenMap is served by no registry here): the map view's
// size, scale and centre.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

public class Projection {

    private final int width;
    private final int height;
    private final float scale;
    private final LatLonPoint center;

    public Projection(int width, int height, float scale, LatLonPoint center) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.center = center;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public LatLonPoint getCenter() {
        return center;
    }
}
