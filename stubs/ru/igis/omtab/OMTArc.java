// Stand-in for the OpenMap tab plug-in's OMTArc (the plug-in is served by no registry here): an
// arc with a course.
package ru.igis.omtab;

public class OMTArc extends MapOb {

    private int course;

    public OMTArc(String name, double latitude, double longitude) {
        super(name, latitude, longitude);
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }
}
