// Stand-in for the OpenMap tab plug-in's tab (the plug-in is served by no registry here):
// creating one is what the host does when it opens the tab; it then is the current tab.
package ru.igis.omtab;

import com.bbn.openmap.MapBean;

public class OpenMapTab {

    private static OpenMapTab current;
    private final MapBean mapBean = new MapBean();
    private final RuNA runa = new RuNA();

    public OpenMapTab() {
        current = this;
    }

    /** @return the current tab's RuNA, null before a tab is opened */
    public static RuNA getRuNA() {
        return current == null ? null : current.runa;
    }

    /** @return the current tab's map bean, null before a tab is opened */
    public static MapBean getMapBean() {
        return current == null ? null : current.mapBean;
    }
}
