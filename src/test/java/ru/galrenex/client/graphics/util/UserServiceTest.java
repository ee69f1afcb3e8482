/*
 * Drives the UserService instance through a knowledge base rebuilt before every test, a new chart
 * tab and a rules session whose single rule marks scenario tasks as done. Each test reads or
 * changes chart objects through the service and checks the result against the fixture's geometry,
 * with positions given as degree and minute text. Dialogs that the service opens are answered by a
 * polling thread started before the blocking call. Tests that reach a remote knowledge base
 * announce it with a NetCom fact in the working memory.
 */
package ru.galrenex.client.graphics.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.proj.Projection;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.server.RemoteProjectManager;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import ru.galrenex.dro.DroolsTab;
import ru.galrenex.pins.NetCom;
import ru.igis.omtab.MapOb;
import ru.igis.omtab.NavOb;
import ru.igis.omtab.OMTArc;
import ru.igis.omtab.OpenMapTab;

/**
 * The jobs of UserService, on a chart with a ship at (0.5, 0) going east at 10 kn, a tug at rest,
 * a buoy at (0.5, 1.5), an arc and the zone with nodes (0,1) (1,1) (1,2) (0,2)
 */
public class UserServiceTest {

    /**
     * The rule needs both an Instance and a Map in the working memory, and setUp inserts neither,
     * so it fires only after a scenario task and its context are added and the memory is fired
     * again. It then marks the task done for the context's label.
     */
    private static final String RULES = "import java.util.Map;\nimport edu.stanford.smi.protege.model.Instance;\n"
            + "import ru.galrenex.client.graphics.util.UserService;\nglobal UserService us;\n"
            + "rule task when Instance() $c : Map() then us.objectTaskDone(\"Patrol\", (String)$c.get(\"label\")); end";
    /**
     * The answering thread writes this and the test thread reads it, hence volatile; it holds the
     * message of the last dialog that was answered.
     */
    private static volatile String shown;
    /**
     * Taken from getInstance rather than built, so setUp resets it before every test.
     */
    private final UserService us = UserService.getInstance();
    private KnowledgeBase kb;
    private Object ship, tug, buoy, zone;

    @Before
    public void setUp() throws Exception {
        // A new knowledge base each time, so instances made by one test do not reach the next.
        kb = new Project().getKnowledgeBase();
        Cls mapOb = kb.createCls("MapOb", null);
        Cls navOb = kb.createCls("NavOb", mapOb);
        // The ship sits at latitude 0.5, longitude 0, heading 90 at 10 kn; the tug's speed is 0,
        // which keeps it out of the moving list.
        instance(navOb, "label", "Ship", "latitude", "0 30", "longitude", "0 0", "course", "90", "speed", "10");
        instance(navOb, "label", "Tug", "latitude", "0 0", "longitude", "0 0", "speed", "0");
        instance(mapOb, "label", "Buoy", "latitude", "0 30", "longitude", "1 30");
        instance(kb.createCls("OMTArc", mapOb), "label", "Arc", "course", "10");
        // As degree and minute pairs the nodes are lat/lon (0,1) (1,1) (1,2) (0,2), a one-degree
        // square that lies east of the ship and holds the buoy.
        instance(kb.createCls("OMTPoly", mapOb), "label", "Zone", "points", "0 0 1 0 1 0 1 0 1 0 2 0 0 0 2 0");
        // Entrance at (0,1) and exit at (0.5,1.5), the two ends that
        // fairwayEndsFollowTheDirectionFlag checks.
        instance(kb.createCls("Fairway", null), "title", "F", "entrance", "0 0 1 0", "exit", "0 30 1 30");
        instance(kb.createCls("InitiateScenarioTask", null), "title", "Patrol");
        // The chart tab and the rules session come first and the resets follow. The service is
        // then bound to this chart, as DroolsTabTest checks for resetRuNA, and drops cached
        // fairway replies and any remote project left by an earlier test.
        new OpenMapTab();
        new DroolsTab(kb, RULES).start();
        us.resetRuNA();
        us.reset();
        us.remoteProjectDispose();
        // Objects are looked up after the resets so that they come from the current chart.
        ship = us.findGraphicObject0("Ship");
        tug = us.findGraphicObject0("Tug");
        buoy = us.findGraphicObject0("Buoy");
        zone = us.findGraphicObject0("Zone");
    }

    private Instance instance(Cls cls, String... slotValues) {
        Instance inst = kb.createInstance(null, cls);
        for (int i = 0; i < slotValues.length; i += 2) {
            inst.setOwnSlotValue(kb.getSlot(slotValues[i]), slotValues[i + 1]);
        }
        return inst;
    }

    /** The remote knowledge base that a NetCom fact in the working memory names */
    private KnowledgeBase remoteKB(String project) {
        NetCom nc = new NetCom();
        nc.host = "localhost";
        nc.project = project;
        // Without this fact sendSignal fails, as signalErrors shows. The test then opens the same
        // project itself to build classes and instances in it, which needs a Protégé server
        // reachable at localhost.
        DroolsTab.getWorkingMemory().insert(nc);
        return RemoteProjectManager.getInstance().getProject("localhost", null, null, project, true).getKnowledgeBase();
    }

    /** Answers the next option pane from another thread, as the operator would, until it closes */
    private static void answer(final Object value, final Object input) {
        // The dialog appears only once the test thread blocks in the call that shows it, so this
        // thread polls every 50 ms for at most 200 rounds, about 10 s.
        new Thread() {
            public void run() {
                Window answered = null;
                // The loop also ends as soon as the dialog it answered stops showing.
                for (int i = 0; i < 200 && (answered == null || answered.isShowing()); i++) {
                    for (Window w : Window.getWindows()) {
                        final JOptionPane p = w instanceof JDialog && w.isShowing()
                                ? (JOptionPane)((JDialog)w).getContentPane().getComponent(0) : null;
                        // UNINITIALIZED_VALUE marks a pane that is still waiting for a reply.
                        if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                            answered = w;
                            shown = String.valueOf(p.getMessage());
                            // The pane is changed on the event thread. Setting the value closes
                            // the dialog, and the input value is what an input dialog hands back,
                            // such as "45" for getRecomCourse.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    p.setInputValue(input);
                                    p.setValue(value);
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    @Test
    public void findsOnTheChartElseInTheKnowledgeBase() {
        assertSame(ship, us.getRuna().getMapOb("Ship"));
        assertSame(ship, us.findGraphicObject0("Ship"));
        assertTrue(ship instanceof NavOb);
        assertNull(us.findGraphicObject0("Nothing"));
    }

    @Test
    public void containsOnlyVisibleObjectsAndPoints() {
        // The buoy at (0.5,1.5) lies inside the square and the ship at (0.5,0) lies west of it. A
        // ship is not a region, so it contains nothing.
        assertTrue(us.contains("Zone", "Buoy"));
        assertFalse(us.contains("Zone", "Ship"));
        assertFalse(us.contains(ship, buoy));
        assertTrue(us.contains("Zone", 0.5, 1.5));
        assertFalse(us.contains("Zone", 0.5, 0));
        // Once hidden, an object no longer counts as inside.
        us.setVisible0(buoy, false);
        assertFalse(us.contains("Zone", "Buoy"));
    }

    @Test
    public void readsAnObject() {
        // "0 30" reads back as 0.5°. The buoy has no course slot, so its course is NaN, and a null
        // object gives null.
        assertArrayEquals(new double[] {0.5, 0}, us.getCoordinates0(ship), 1e-9);
        assertEquals(90, us.getCourse0(ship), 0);
        assertEquals(10, us.getSpeed0(ship), 0);
        assertTrue(us.getVisible0(ship));
        assertEquals("Ship", us.getGraphicObjectName(ship));
        assertEquals("Buoy", us.getLabelText(buoy));
        assertTrue(Double.isNaN(us.getCourse0(buoy)));
        assertNull(us.getCoordinates0(null));
    }

    @Test
    public void changesAnObject() {
        us.setCoordinates0(ship, 1, 2);
        us.setCoordinates0(buoy, 3, 4);
        assertArrayEquals(new double[] {1, 2}, us.getCoordinates0(ship), 0);
        assertArrayEquals(new double[] {3, 4}, us.getCoordinates0(buoy), 0);
        // Courses are kept in whole degrees: 89.5 reads back as 90, and 44.6 becomes 45 on the
        // arc.
        us.setCourse0(ship, 89.5);
        assertEquals(90, us.getCourse0(ship), 0);
        Object arc = us.findGraphicObject0("Arc");
        us.setCourse0(arc, 44.6);
        assertEquals(45, ((OMTArc)arc).getCourse());
        us.setSpeed0(ship, 7.5);
        assertEquals(7.5, us.getSpeed0(ship), 0);
        us.setLabelText(buoy, "Buoy 7");
        assertEquals("Buoy 7", ((MapOb)buoy).getLabelText());
    }

    @Test
    public void hidingDropsLinksToItAndAShipsGroup() {
        // Hiding the ship drops the link it owns and the one that points at it, and leaves the
        // buoy with no incoming links. The object count stays 4.
        us.link(ship, buoy, "blue", true);
        us.link(tug, ship, "red", true);
        us.setVisible0(ship, false);
        assertFalse(us.getVisible0(ship));
        assertFalse(us.linked(tug, ship));
        assertFalse(us.linked(ship, buoy));
        assertTrue(((MapOb)buoy).getLinksToMe().isEmpty());
        assertEquals(4, us.getGraphicObjects0().size());
        us.setVisible0(ship, true);
        assertTrue(us.getVisible0(ship));
    }

    @Test
    public void listsObjectsAndShips() {
        assertEquals(4, us.getGraphicObjects0().size());
        // The ship and the tug are navigable, but only the ship moves, because the tug's speed is
        // 0.
        assertEquals(2, us.getNavigateObjects0(false).size());
        ArrayList moving = us.getNavigateObjects0(true);
        assertEquals(1, moving.size());
        assertSame(ship, moving.get(0));
    }

    @Test
    public void showsMessagesNewestOnTop() {
        // The level 3 message must carry #FF4444, and the newer message takes row 0.
        us.showESMessage("first", 1);
        us.showESMessage("danger", 3);
        JList list = null;
        for (Window w : Window.getWindows()) {
            // The message window is found by its title among all open windows, and its content is
            // a scroll pane that wraps the list.
            if (w instanceof JFrame && "Экспертная система".equals(((JFrame)w).getTitle())) {
                assertTrue(w.isShowing());
                list = (JList)((JScrollPane)((JFrame)w).getContentPane().getComponent(0)).getViewport().getView();
            }
        }
        String top = (String)list.getModel().getElementAt(0);
        assertTrue(top.contains("#FF4444") && top.contains("danger"));
        assertTrue(((String)list.getModel().getElementAt(1)).contains("first"));
    }

    @Test
    public void asksTheOperatorAboutFairwaysOnceUntilReset() throws Exception {
        // Each answering thread starts before the call that blocks on its dialog.
        answer(JOptionPane.YES_OPTION, null);
        assertTrue(us.isOnFairway("F", 0.5, 1));
        // No thread answers this call, so the first reply for F is reused even for a point far
        // off, until reset.
        assertTrue(us.isOnFairway("F", 9, 9));
        answer(JOptionPane.NO_OPTION, null);
        assertFalse(us.onOppositeLane("F", 0.5, 1, true));
        answer(JOptionPane.OK_OPTION, "45");
        // The input "45" becomes the recommended course, and the repeated call gets it without
        // asking.
        assertEquals(45, us.getRecomCourse("F", 0.5, 1), 0);
        assertEquals(45, us.getRecomCourse("F", 0.5, 1), 0);
        // After reset the service asks again, and this time the reply is NO.
        us.reset();
        answer(JOptionPane.NO_OPTION, null);
        assertFalse(us.isOnFairway("F", 0.5, 1));
        assertEquals(2, us.getFairwayList(0, 0).size());
    }

    @Test
    public void fairwayEndsFollowTheDirectionFlag() throws Exception {
        // With true, the entry is the entrance (0,1) and the end is the exit (0.5,1.5); false
        // swaps them.
        assertArrayEquals(new double[] {0, 1}, us.getEntryFairway("F", true), 0);
        assertArrayEquals(new double[] {0.5, 1.5}, us.getEntryFairway("F", false), 0);
        assertArrayEquals(new double[] {0.5, 1.5}, us.getEndFairway("F", true), 0);
        assertArrayEquals(new double[] {0, 1}, us.getEndFairway("F", false), 0);
    }

    @Test
    public void courseLineEntersThePolygon() {
        // Going east along latitude 0.5, the ship meets the square's west edge at longitude 1,
        // about 60 NM away, since one degree of longitude near the equator is 60 NM. Heading 270
        // leads away and gives -1 first, and an unknown polygon gives null.
        double[] e = us.polygonEntryPoint("Zone", 0.5, 0, 90);
        assertEquals(1, e[0], 0);
        assertEquals(0.5, e[1], 1e-3);
        assertEquals(1, e[2], 1e-9);
        assertEquals(60, e[3], 0.1);
        assertEquals(-1, us.polygonEntryPoint("Zone", 0.5, 0, 270)[0], 0);
        assertNull(us.polygonEntryPoint("Nothing", 0.5, 0, 90));
    }

    @Test
    public void boundingBoxes() {
        // Longitude 0.97 lies 0.03° (about 1.8 NM) west of the edge at longitude 1 and must hit
        // with argument 3. Longitude 0.9 lies 6 NM out and must miss with -1.
        assertArrayEquals(new double[] {1, 1, 2, 0, 1}, us.inPolygonBoundingBox("Zone", 0.5, 0.97, 3), 1e-9);
        assertEquals(-1, us.inPolygonBoundingBox("Zone", 0.5, 0.9, 3)[0], 0);
        // The values come back in radians; once converted, they are the midpoints of the south,
        // north, west and east edges: (0,1.5) (1,1.5) (0.5,1) (0.5,2).
        double[] mid = us.getPolygonBoundingBox("Zone");
        for (int i = 0; i < mid.length; i++) {
            mid[i] = Math.toDegrees(mid[i]);
        }
        assertArrayEquals(new double[] {0, 1.5, 1, 1.5, 0.5, 1, 0.5, 2}, mid, 1e-9);
    }

    @Test
    public void modelTimeFollowsClockAndScale() throws Exception {
        // 90061000 ms is 90061 s of model time, and at scale 3600 a 100 ms sleep must add at least
        // 360 s.
        us.setModelClock(90061000);
        assertTrue(us.getCurrentTime() - 90061 < 2);
        us.setTimeScale("3600");
        Thread.sleep(100);
        assertTrue(us.getCurrentTime() - 90061 >= 360);
    }

    @Test
    public void signalsThroughTheRemoteKnowledgeBase() throws Exception {
        // Sending to Addr works once Addr exists under Addresses in the remote project.
        // receiveSignals then gives the second @-separated field "go" and the whole text, gives
        // null once the signal is taken, and the call is logged to UserServiceLog.txt.
        KnowledgeBase rkb = remoteKB("signals");
        rkb.createCls("Addr", rkb.createCls("Addresses", null));
        assertTrue(us.sendSignal("Addr", "Addr@go@now"));
        us.remoteProjectDispose();
        ArrayList got = us.receiveSignals();
        assertEquals("go", got.get(0));
        assertEquals("Addr@go@now", got.get(1));
        assertNull(us.receiveSignals());
        assertTrue(new String(Files.readAllBytes(Paths.get("UserServiceLog.txt")), "UTF-8")
                .contains("sendSignal( \"Addr\", \"Addr@go@now\" )"));
    }

    @Test
    public void signalErrors() throws Exception {
        // Sending fails and nothing is received both with no NetCom fact and with a project that
        // lacks the address classes.
        assertFalse(us.sendSignal("Addr", "Addr@go@now"));
        assertNull(us.receiveSignals());
        remoteKB("empty");
        assertFalse(us.sendSignal("Addr", "Addr@go@now"));
        assertNull(us.receiveSignals());
    }

    @Test
    public void messagesToTheOperator() {
        // An OK reply makes sendMessage return true, and the dialog text carries the id and the
        // recipient.
        answer(JOptionPane.OK_OPTION, null);
        assertTrue(us.sendMessage("7", "Tug", "stop"));
        assertTrue(shown.contains("ID 7 TO Tug") && shown.contains("stop"));
        assertNull(us.receiveMessages());
    }

    @Test
    public void shipsGroup() {
        // A link drawn with "blue" gets Color.blue as its line paint. Passing false removes it,
        // and a null end is never linked.
        us.link(ship, buoy, "blue", true);
        assertTrue(us.linked(ship, buoy));
        MapOb link = ((NavOb)ship).getLinks().iterator().next();
        assertEquals(Color.blue, link.getLocationMarker().getLinePaint());
        us.link(ship, buoy, "blue", false);
        assertFalse(us.linked(ship, buoy));
        assertFalse(us.linked(null, buoy));
    }

    @Test
    public void markerColours() {
        // Both paints land on the object's location marker.
        us.setLinePaint(zone, Color.red);
        us.setFillPaint(zone, Color.green);
        assertEquals(Color.red, ((MapOb)zone).getLocationMarker().getLinePaint());
        assertEquals(Color.green, ((MapOb)zone).getLocationMarker().getFillPaint());
    }

    @Test
    public void attributes() {
        // Attributes are kept per object, and a name that was never set reads as null.
        us.putAttribute(buoy, "depth", 12);
        assertEquals(12, us.getAttribute(buoy, "depth"));
        assertNull(us.getAttribute(buoy, "colour"));
    }

    @Test
    public void mapView() {
        assertSame(OpenMapTab.getMapBean(), us.getMapBean0());
        // The scale and centre set through the service must show in the projection read back.
        us.setScale(50000.0);
        us.setCenter(59.9, 30.3);
        Projection p = us.getProjection();
        assertEquals(50000, p.getScale(), 0);
        assertEquals(59.9, p.getCenter().getLatitude(), 0);
        assertEquals(30.3, p.getCenter().getLongitude(), 0);
    }

    @Test
    public void snapshotIsABase64GifOfTheView() throws Exception {
        // The snapshot is Base64 GIF text, and 640 x 480 is the size MapBean reports while it is
        // not laid out.
        byte[] gif = Base64.getDecoder().decode(us.snapshot());
        assertEquals("GIF8", new String(gif, 0, 4, "US-ASCII"));
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(gif));
        assertEquals(640, img.getWidth());
        assertEquals(480, img.getHeight());
    }

    @Test
    public void scenarioTasksRunThroughTheRules() throws Exception {
        // The context's label names the object whose task the rule marks done.
        Map context = new HashMap();
        context.put("label", "Ship");
        us.startObjectTask("Patrol", context);
        // The rule runs only when the working memory is fired after the task and context are in
        // it. isObjectTaskDone is true once and then false, and an unknown scenario fails with its
        // title in the message.
        DroolsTab.getWorkingMemory().fireAllRules();
        assertTrue(us.isObjectTaskDone("Patrol", "Ship"));
        assertFalse(us.isObjectTaskDone("Patrol", "Ship"));
        try {
            us.startObjectTask("Unknown", context);
            throw new AssertionError("unknown scenario started");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("Unknown"));
        }
    }

    @Test
    public void navigationArithmetic() {
        // One degree of longitude on the equator is 60 NM, with bearing 90 to the east and 270 to
        // the west. relativePosition goes the other way: 60 NM on 90 gives (0,1).
        assertEquals(60, us.distanceNM(0, 0, 0, 1), 1e-9);
        assertEquals(90, us.bearingDeg(0, 0, 0, 1), 1e-9);
        assertEquals(270, us.bearingDeg(0, 0, 0, -1), 1e-9);
        assertArrayEquals(new double[] {0, 1}, us.relativePosition(0, 0, 90, 60), 1e-9);
        assertArrayEquals(new double[] {0, -1}, us.relativePosition(0, 0, 270, 60), 1e-9);
    }

    @Test
    public void randomTackFallsInsideTheRegion() {
        // The tack is random, so only its bounds are checked: inside the zone and 50 to 70 NM from
        // the start.
        double[] t = us.getRandomTack(0.5, 0, 10, 6, 10, zone);
        assertTrue(us.contains("Zone", t[0], t[1]));
        double d = us.distanceNM(0.5, 0, t[0], t[1]);
        assertTrue(d >= 50 && d <= 70);
    }

    @Test
    public void marksIntoTheRemoteKnowledgeBase() {
        // An instance with no remote project must be passed over without an error.
        Instance noRemote = kb.createInstance(null, kb.getCls("MapOb"));
        us.addMark(noRemote, new HashMap());
        KnowledgeBase rkb = remoteKB("marks");
        Instance mark = rkb.createInstance(null, rkb.createCls("Mark", null));
        mark.setOwnSlotValue(rkb.getSlot("label"), "M1");
        mark.setOwnSlotValue(rkb.getSlot("url"), "file:/tmp/m1.png");
        mark.setOwnSlotValue(rkb.getSlot("latitude"), "59 30");
        mark.setOwnSlotValue(rkb.getSlot("longitude"), "-30 15");
        Map attr = new HashMap();
        attr.put("longitude", "given");
        // The mark is stored by label under the client information key MARKS. The file: scheme is
        // dropped from the url, "59 30" becomes "59.5", and a value given in attr replaces the
        // mark's own longitude.
        us.addMark(mark, attr);
        Map stored = (Map)((Map)rkb.getClientInformation("MARKS")).get("M1");
        assertEquals("/tmp/m1.png", stored.get("url"));
        assertEquals("59.5", stored.get("latitude"));
        assertEquals("given", stored.get("longitude"));
    }
}
