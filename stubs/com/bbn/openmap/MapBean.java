// Stand-in for OpenMap's MapBean (OpenMap is served by no registry here): the map component's
// view settings. It is no renderer and draws nothing of its own.
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import javax.swing.JPanel;

public class MapBean extends JPanel {

    private float scale = 1000000f;
    private LatLonPoint center = new LatLonPoint(0, 0);

    /** The current view; 640 x 480 until the bean is laid out. */
    public Projection getProjection() {
        int w = getWidth() > 0 ? getWidth() : 640;
        int h = getHeight() > 0 ? getHeight() : 480;
        return new Projection(w, h, scale, center);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCenter(double lat, double lon) {
        center = new LatLonPoint(lat, lon);
    }
}
