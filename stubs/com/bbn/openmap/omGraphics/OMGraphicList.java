// Stand-in for OpenMap's OMGraphicList (OpenMap is served by no registry here): a list of graphics.
package com.bbn.openmap.omGraphics;

import java.util.ArrayList;
import java.util.List;

public class OMGraphicList extends OMGraphic {

    private final List<OMGraphic> targets = new ArrayList<OMGraphic>();

    public void add(OMGraphic g) {
        targets.add(g);
    }

    public boolean remove(OMGraphic g) {
        return targets.remove(g);
    }

    public List<OMGraphic> getTargets() {
        return targets;
    }
}
