// Stand-in for the OpenMap tab plug-in's Clock (the plug-in is served by no registry here): model
// time in ms that runs at the time scale from the time last set.
package ru.igis.omtab;

public class Clock {

    private long set;
    private long setAt = System.currentTimeMillis();
    private double scale = 1;

    public synchronized long getClock() {
        return set + (long)((System.currentTimeMillis() - setAt) * scale);
    }

    public synchronized void setClock(long msek) {
        set = msek;
        setAt = System.currentTimeMillis();
    }

    /** @param scale model seconds per real second */
    synchronized void setScale(double scale) {
        setClock(getClock());
        this.scale = scale;
    }

    /** The current tab's model day, counted from 0. */
    public static long getDay() {
        return seconds() / 86400;
    }

    public static long getHour() {
        return seconds() / 3600 % 24;
    }

    public static long getMinute() {
        return seconds() / 60 % 60;
    }

    public static long getSecond() {
        return seconds() % 60;
    }

    private static long seconds() {
        return OpenMapTab.getRuNA().getClock().getClock() / 1000;
    }
}
