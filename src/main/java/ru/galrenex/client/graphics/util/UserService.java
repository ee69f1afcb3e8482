package ru.galrenex.client.graphics.util;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.geo.Intersection;
import com.bbn.openmap.image.AcmeGifFormatter;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import edu.stanford.smi.protege.model.Cls;
import edu.stanford.smi.protege.model.Instance;
import edu.stanford.smi.protege.model.KnowledgeBase;
import edu.stanford.smi.protege.model.ModelUtilities;
import edu.stanford.smi.protege.model.Project;
import edu.stanford.smi.protege.server.RemoteProjectManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.drools.WorkingMemory;
import org.drools.runtime.ClassObjectFilter;

import ru.igis.omtab.Clock;
import ru.igis.omtab.Container;
import ru.igis.omtab.Link;
import ru.igis.omtab.MapOb;
import ru.igis.omtab.NavOb;
import ru.igis.omtab.OMTArc;
import ru.igis.omtab.OMTPoly;
import ru.igis.omtab.OpenMapTab;
import ru.igis.omtab.RuNA;
import ru.igis.omtab.Util;
import ru.galrenex.dro.DroolsTab;
import ru.galrenex.kml.Base64;
import ru.galrenex.pins.NetCom;

/**
 * Предоставляет интерфейсные методы для работы правил Drools с графическими объектами OpenMap
 */
public class UserService {

    private static RuNA runa;
    private static DefaultListModel advices;
    private static JList advicesJList;
    private static JFrame advicesJFrame;
    private static UserService singleton;
    private FileWriter fstream;
    private KnowledgeBase rkb;

    private UserService() {
        try {
            // The log file is truncated when the singleton is created; log() appends afterwards.
            this.fstream = new FileWriter("UserServiceLog.txt");
            this.fstream.close();
            System.out.println("UserService: UserServiceLog.txt file created");
        } catch (IOException e) {
            System.out.println("UserService: Could not create UserServiceLog.txt file");
            e.printStackTrace();
        }
    }

    public static UserService getInstance() {
        if (singleton == null) {
            singleton = new UserService();
        }
        return singleton;
    }

    /**
     * Получить текущий интерфейс RuNA от {@link OpenMapTab}
     */
    public void resetRuNA() {
        runa = OpenMapTab.getRuNA();
    }

    /**
     * Геттер объекта интерфейса RuNA
     */
    public RuNA getRuna() {
        // Fetched lazily on first use; resetRuNA picks up a replaced interface.
        if (runa == null) {
            resetRuNA();
        }
        return runa;
    }

    /**
     * 1) Искать graphic MapOb объект с данной меткой label в RuNA
     * 2) Если не найден, найти MapOb Instance в Работающей Базе Знаний
     * 3) Если найден, то создать и вернуть соответствующий graphic MapOb объект
     * 4) Иначе (не найден) вернуть null
     * 
     * @param lab Метка объекта в Работающей Базе Знаний
     * @return Graphic MapOb объект или null, если объект с данной меткой не найден
     */
    public synchronized Object findGraphicObject0( String lab ) {
        // An object found only in the knowledge base is added to the map here, so later lookups
        // find it directly. Null when neither source has the label.
        MapOb mo = getRuna().getMapOb(lab);
        if ( mo == null ) {
            Instance inst = DroolsTab.findForSlotValue("MapOb", "label", lab);
            if ( inst != null ) {
                mo = getRuna().addMapOb(inst);
            }
        }
        return mo;
    }

    /**
     * Проверить включение графического объекта в контейнер
     * 
     * @param obj1 Графический объект-контейнер
     * @param obj2 Проверяемый графический объект
     * @return Возвращает true, если объект содержится в контейнере и он видимый. Иначе возвращает false.
     */
    public synchronized boolean contains( Object obj1, Object obj2 ) {
    	// Hidden objects never count as contained. obj2 is cast to MapOb only when obj1 is a
    	// Container.
    	if (obj1 instanceof Container && ((Container)obj1).contains((MapOb)obj2) && getVisible0(obj2)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Проверить включение точки с указанными координатами в контейнер
     * 
     * @param lab Метка графического контейнера
     * @param lat Широта в градусах
     * @param lon Долгота в градусах
     * @return Возвращает true, если точка содержится в контейнере. Иначе возвращает false.
     */
    public synchronized boolean contains( String lab, double lat, double lon ) {
    	Object obj = findGraphicObject0(lab);
    	if (obj instanceof Container && ((Container)obj).contains(lat, lon)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Проверить включение графического объекта в контейнер
     * 
     * @param lab1 Метка объекта-контейнера
     * @param lab2 Метка графического объекта в контейнере
     * @return Возвращает true, если объект содержится в контейнере и он видимый.
     * Иначе возвращает false.
     */
    public synchronized boolean contains( String lab1, String lab2 ) {
    	Object obj1 = findGraphicObject0(lab1);
    	Object obj2 = findGraphicObject0(lab2);
    	return contains(obj1, obj2);
    }

    /**
     * Получить используемую картографическую проекцию
     */
    public Projection getProjection() {
        MapBean mb = OpenMapTab.getMapBean();
        if (mb != null) {
            return mb.getProjection();
        }
        return null;
    }

    /**
     * Получить координаты центра графического объекта
     * @param go Graphic MapOb объект
     * @return Возвращает массив координат, первый элемент которого содержит широту,
     * второй - долготу. Если объект не определен, возвращает null.
     */
    public synchronized double[] getCoordinates0( Object go ) {
        if (go != null) {
            MapOb mo = (MapOb)go;
            double[] crd = new double[2];
            crd[0] = mo.getLatitude();
            crd[1] = mo.getLongitude();
            return crd;
        }
        return null;
    }

    /**
     * Получить курс графического объекта
     * @param Graphic NavOb объект
     * @return Возвращает курс объекта в градусах. Если объект не определен, возвращает NaN.
     */
    public synchronized double getCourse0( Object no ) {
        if (no != null && no instanceof NavOb) {
            NavOb n = (NavOb)no;
            return n.getCourse();
        }
        return Double.NaN;
    }

    /**
     * Получить скорость графического объекта
     * @param Graphic NavOb объект
     * @return Возвращает скорость объекта в узлах. Если объект не определен, возвращает NaN.
     */
    public synchronized double getSpeed0( Object no ) {
        if (no != null && no instanceof NavOb) {
            NavOb n = (NavOb)no;
            return n.getSpeed();
        }
        return Double.NaN;
    }

    /**
     * Установить новое местоположение графического объекта
     * @param Graphic объект
     * @param lat Широта новых координат
     * @param lon Долгота новых координат
     */
    public synchronized void setCoordinates0( Object go, double lat, double lon ) {
        if (go != null) {
            MapOb mo = (MapOb)go;
            if (mo instanceof NavOb) {
                ((NavOb)mo).setLatitude(lat);
                ((NavOb)mo).setLongitude(lon);
            } else {
                mo.setLocation(lat, lon);
            }
        }
    }

    /**
     * Установить новый курс графического объекта
     * @param Graphic NavOb объект
     * @param crs Новый курс в градусах
     */
    public synchronized void setCourse0( Object no, double crs ) {
        if (no != null) {
            if (no instanceof NavOb) {
                NavOb n = (NavOb)no;
                // Rounded to whole degrees: 89.5 becomes 90. An OMTArc also accepts a course.
                n.setCourse((int)Math.round(crs));
            } else if (no instanceof OMTArc) {
                OMTArc a = (OMTArc)no;
                a.setCourse((int)Math.round(crs));
            }
        }
    }

    /**
     * Установить новую скорость графического объекта
     * @param Graphic NavOb объект
     * @param spd Новая скорость в узлах
     */
    public synchronized void setSpeed0( Object no, double spd ) {
        if (no != null && no instanceof NavOb) {
            NavOb n = (NavOb)no;
            n.setSpeed(spd);
        }
    }

    /**
     * Определить видимый / невидимый графический объект.
     * @param Graphic объект
     * @return Возвращает true, если объект видимый. Иначе возвращает false.
     */
    public synchronized boolean getVisible0( Object go ) {
        if (go != null) {
            MapOb mo = (MapOb)go;
            return mo.isVisible();
        }
        return false;
    }

    /**
     * Сделать видимым / невидимым графический объект.
     * @param Graphic объект
     * @param vis Показатель видимости
     */
    public synchronized void setVisible0( Object go, boolean vis ) {
        if (go != null) {
            MapOb mo = (MapOb)go;
            if (vis == false) {
                // Hiding first removes every link pointing to this object from the map and, for a
                // NavOb, drops its own group links. Showing it again does not restore them. Each
                // loop runs over a copy so it is not disturbed if the calls inside edit the
                // original collection.
                Collection<Link> links = mo.getLinksToMe();
                if (links != null) {
                    links = new ArrayList<Link>(links);
                    for (Link link : links) {
                        mo.removeLinkToMe(link);
                        getRuna().removeMapOb(link, true);
                    }
                }
                if (mo instanceof NavOb) {
                    NavOb no = (NavOb) mo;
                    links = no.getLinks();
                    if (links != null) {
                        links = new ArrayList<Link>(links);
                        for (Link link : links) {
                            MapOb mo2 = link.getMapOb();
                            no.unlinkMapOb(mo2, getRuna());
                        }
                    }
                }
            }
            mo.setVisible(vis);
        }
    }

    /**
     * Получить список всех графических объектов, расположенных на карте,
     * без учета их видимости. Т.е. список включает как видимые, так и невидимые объекты.
     * @return Возвращает список, каждый элемент которого представляет собой графический объект
     */
    public ArrayList<OMGraphic> getGraphicObjects0() {
        List<OMGraphic> lst = getRuna().getMapObs().getTargets();
        // A copy, so callers may change the list without touching the map's own target list.
        return new ArrayList<OMGraphic>(lst);
    }

    /**
     * Получить список навигационных объектов
     * @param isMoved Если true, возвращаются только движущиеся объекты
     */
    public ArrayList getNavigateObjects0( boolean isMoved ) {
        ArrayList list = new ArrayList();
        Object[] navObs;
        if (isMoved) {
            navObs = getRuna().getMovingNavObs(new String[0]);
        } else {
            navObs = getRuna().getNavObs(new String[0]);
        }
        for (int i = 0; i < navObs.length; i++) {
            list.add(navObs[i]);
        }
        return list;
    }

    /**
     * Показывает сообщение эксперной системы
     * @param mess Текст сообщения
     * @param category Категория: <b>1</b> - Сообщение ЭС <b>2</b> - Предупреждение <b>3</b> - Ошибка
     */
    public void showESMessage( Object mess, int category ) {
        // The window is built once and reused. Messages accumulate across calls.
        if (advicesJFrame == null) {
            advices = new DefaultListModel();
            advicesJFrame = new JFrame("Экспертная система");
            advicesJList = new JList(advices);
            advicesJList.setFont(new Font("Monospaced", Font.PLAIN, 12));
            advicesJList.setBackground(Color.BLACK);
            advicesJList.setForeground(Color.GREEN);
            JScrollPane ajsp = new JScrollPane(advicesJList);
            ajsp.setPreferredSize(new Dimension(800, 120));
            advicesJFrame.getContentPane().add(ajsp);
            advicesJFrame.pack();
        }
        // Time fields are not zero-padded.
        String message = "D-"+Clock.getDay()+" "+Clock.getHour()+":"+Clock.getMinute()+":"+Clock.getSecond()+" "+mess;
        // Categories other than 1–3 are shown as plain text without colour.
        switch (category) {
            case 1:             // Сообщение ЭС
                message = "<html><body color='#4444FF'>"+message+"</html></body>";
                break;
            case 2:             // Предупреждение
                message = "<html><body color='#FFFF00'>"+message+"</html></body>";
                break;
            case 3:             // Ошибка
                message = "<html><body color='#FF4444'>"+message+"</html></body>";
        }
        // The newest message goes to the top.
        advices.add(0, message);
        advicesJFrame.setVisible(true);
        advicesJFrame.toFront();
    }

    /**
     * @param Координаты курсора
     * @return Список названий водных путей, содержащих найденную точку
     */
    public Collection<String> getFairwayList( double lat, double lon ) {
        // dummy realization
        return fwr_list;
    }
    public Collection<String> getFairwayList( double lat, double lon, double lat1, double lon1 ) {
        // dummy realization
        return fwr_list;
    }

    /**
     * Проверяет, находится ли точка <latdeg, londeg> на указанном водном пути
     * @param nameFwr Название водного пути из карты
     * @param lat Широта точки в градусах
     * @param lon Долгота точки в градусах
     * @return true если точка находится на водном пути; false - в противном случае
     */
    public boolean isOnFairway( String nameFwr, double lat, double lon ) throws Exception {
        // dummy realization
        Boolean of = (Boolean)on_fwr.get(nameFwr);
        // Answers are cached per fairway name, not per point, so the first answer is returned for
        // any coordinates until reset(). Only YES gives true. No, Cancel or closing the dialog
        // cache false.
        if (of == null) {
            of = (JOptionPane.showConfirmDialog (
                    null, "\u040c\u0430 фарватере "+nameFwr+" точка <"+lat+","+lon+">?")) == JOptionPane.YES_OPTION;
            on_fwr.put(nameFwr,of);
        }
        return of;
    }

    /**
     * Возвращает рекомендованный водным путем курс в градусах истинного N,
     * соответствующий нулевому углу отклонения
     * @param nameFwr Название водного пути из карты
     * @param lat Широта точки в градусах
     * @param lon Долгота точки в градусах
     * @return Рекомендуемый курс фарватера
     */
    public double getRecomCourse( String nameFwr, double lat, double lon ) throws Exception {
        // dummy realization
        Float rc = (Float)recom_crs.get(nameFwr);
        // Cached per fairway name. The last typed value becomes the default for the next prompt.
        // Cancel or non-numeric text throws, and nothing is cached.
        if (rc == null) {
            s_rec_crs = JOptionPane.showInputDialog("\u201aведите рекомендованный курс на фарватере "+nameFwr, s_rec_crs);
            rc = new Float(s_rec_crs);
            recom_crs.put(nameFwr, rc);
        }
        return rc.doubleValue();
    }

    /**
     * Получить входные / выходные координаты водного пути, указанные в КБ
     * @param Название водного пути
     * @param Если true, координаты берутся от его морского конца, иначе - от берегового
     * @return Массив координат: широта, долгота
     */
    public double[] getEntryFairway( String p_fwrName, boolean p_entry ) throws Exception {
        double[] fe = (double[])fwr_entry.get(p_fwrName+"@"+p_entry);
        // Cached by name and p_entry. The cached array itself is returned, so changing it changes
        // the cache.
        if (fe == null) {
            if(p_entry) {
            	fe = seaEnd(p_fwrName);
            } else {
            	fe = shoreEnd(p_fwrName);
            }
            fwr_entry.put(p_fwrName+"@"+p_entry, fe);
        }
        return fe;
    }
    /**
     * Mirror of getEntryFairway, with its own cache: here p_entry true gives the shore end.
     */
    public double[] getEndFairway( String p_fwrName, boolean p_entry ) throws Exception {
        double[] fe = (double[])fwr_end.get(p_fwrName+"@"+p_entry);
        if (fe == null) {
            if(p_entry) {
            	fe = shoreEnd(p_fwrName);
            } else {
            	fe = seaEnd(p_fwrName);
            }
            fwr_end.put(p_fwrName+"@"+p_entry, fe);
        }
        return fe;
    }
    private double[] seaEnd(String fwrName) throws Exception {
    	double[] crd = new double[2];
    	Instance inst = DroolsTab.findForTitle("Fairway", fwrName);
    	String crds = (String)ModelUtilities.getOwnSlotValue(inst,"entrance");
    	// The slot holds two space-separated tokens per coordinate, latitude first, each pair
    	// passed to MapOb.getDeg. Fewer than four tokens throws.
    	String[] a = crds.split(" ");
    	crd[0] = MapOb.getDeg(a[0]+" "+a[1]);
    	crd[1] = MapOb.getDeg(a[2]+" "+a[3]);
		return crd;
    }
    private double[] shoreEnd(String fwrName) throws Exception {
    	double[] crd = new double[2];
    	Instance inst = DroolsTab.findForTitle("Fairway", fwrName);
    	String crds = (String)ModelUtilities.getOwnSlotValue(inst,"exit");
    	String[] a = crds.split(" ");
    	crd[0] = MapOb.getDeg(a[0]+" "+a[1]);
    	crd[1] = MapOb.getDeg(a[2]+" "+a[3]);
		return crd;
    }

    /**
     * Проверяет, находится ли точка <latdeg, londeg> на встречной полосе водного пути
     * @param p_fwrName Название водного пути из карты
     * @param p_lat Широта точки в градусах
     * @param p_lon Долгота точки в градусах
     * @param p_entry Если true, координаты берутся от его морского конца, иначе - от берегового
     * @return true если точка находится на водном пути; false - в противном случае
     */
    public boolean onOppositeLane( String p_fwrName, double p_lat, double p_lon, boolean p_entry  ) {
        // dummy realization
        Boolean ool = (Boolean)on_opp_lane.get(p_fwrName);
        // Cached per fairway name only, like isOnFairway. Only YES gives true.
        if (ool == null) {
            ool = (JOptionPane.showConfirmDialog (
                    null, "На встречной полосе фарватера "+p_fwrName+" точка <"+
            		p_lat+","+p_lon+">?")) == JOptionPane.YES_OPTION;
            on_opp_lane.put(p_fwrName, ool);
        }
        return ool;
    }

    /**
     * Проверить траекторию <lat, lon>-crs относительно полигона с меткой label                                  <br>
     * Возвращает результат {@link #intersectionPoint} с запросом точки пересечения,
     * либо null, если полигон не найден или не имеет точек
     * @param label Метка OMPoly
     * @param lat Широта в градусах
     * @param lon Долгота в градусах
     * @param course Курс траектории
     */
    public double[] polygonEntryPoint( String label, double lat, double lon, int course ) {
        // Looks only at objects already on the map. The location marker must be an OMPoly, or the
        // cast throws.
        MapOb mo = getRuna().getMapOb(label);
        if ( mo != null ) {
        	OMPoly poly = (OMPoly)mo.getLocationMarker();
            double[] latLonArray = poly.getLatLonArray();
            if (latLonArray != null) {
                return intersectionPoint(lat, lon, course, latLonArray, true);
            } else {
                System.out.println("us.polygonEntryPoint: polygon "+label+" has no points!");
                return null;
            }

        } else {
            System.out.println("us.polygonEntryPoint: polygon "+label+" not found!");
            return null;
        }
    }

    /**
     * Проверить траекторию <lat, lon>-crs
     * Возвращает массив {признак, широта, долгота, расстояние в милях}.
     * Признак равен 1, если траектория проходит через сегмент границы полигона, иначе -1.
     * Если флаг givePoint == true, в массив заносится ближайшая к <lat, lon> точка пересечения
     * траектории с границей полигона (в градусах) и расстояние до нее;
     * иначе возвращается сразу после первого найденного сегмента.
     * @param lat1 Широта в градусах
     * @param lon1 Долгота в градусах
     * @param course Курс траектории в градусах
     * @param llp Массив узловых точек полигона, заданных в радианах (широта, долгота, ...)
     * @param givePoint Флаг формата возвращаемых данных
     */
    public double[] intersectionPoint( double lat1, double lon1, int course, double[] llp, boolean givePoint ) {
        
        lat1 = ProjMath.degToRad(lat1);
        lon1 = ProjMath.degToRad(lon1);
        double crs = ProjMath.degToRad(course);
        // Layout is {flag, lat, lon, distance NM}. The flag stays -1 until some segment is
        // crossed. The distance starts at Float.MAX_VALUE so the first intersection found always
        // replaces it. If a crossing is flagged but no point is returned, lat and lon stay -1.
        double[] isp = {-1,-1,-1, Float.MAX_VALUE};

        for(int i=0; i < llp.length; i+=2) {

            // segment from the current node to the next one (the last node closes on the first)
            double lat2 = llp[i];
            double lon2 = llp[i+1];
            double lat3,lon3;
            if( i < llp.length-2) {
                lat3 = llp[i+2];
                lon3 = llp[i+3];
            } else {
                // Reached at the last node. A two-node array (four values) returns here, so it is
                // checked as one open segment and not closed back onto the first node.
                if(llp.length < 5) {
                    
                    return isp;
                }
                lat3 = llp[0];
                lon3 = llp[1];
            }

            double bear1 = GreatCircle.sphericalAzimuth(lat1, lon1, lat2, lon2);
            if(bear1 < 0) bear1 += 2*Math.PI;

            double bear2 = GreatCircle.sphericalAzimuth(lat1, lon1, lat3, lon3);
            if(bear2 < 0) bear2 += 2*Math.PI;

            double bmax = Math.max(bear1, bear2);
            double bmin = Math.min(bear1, bear2);

            // The azimuths to the segment's two ends bound the wedge of courses that cross it. If
            // they are within 180° of each other, the course must fall between them. Otherwise the
            // wedge wraps through north, so the course must fall outside them. Example: ends at
            // 350° and 10° give a 340° span, so a course of 5° counts as crossing. The course is
            // not normalised, so it must already be within 0–360°.
            if (    (bmax-bmin <= Math.PI && bmin <= crs && crs <= bmax) ||
                    (bmax-bmin > Math.PI && (crs < bmin || bmax < crs))) {
                     isp[0] = 1;
                if( !givePoint) {
                    return isp;
                }
            } else {
                continue;
            }

            double point[] = getIntersectionPointRad(lat1,lon1,crs,lat2,lon2,lat3,lon3);
            if (point != null) {

                    double gcsd = GreatCircle.sphericalDistance(lat1, lon1, point[0], point[1]);
                    // One nautical mile is one arc minute, 21600 per full circle, so radians are
                    // scaled by 21600/2π, about 3437.75 NM per radian. The value is in nautical
                    // miles.
                    double gcsd_nm = gcsd * 21600.0 / 2.0 / Math.PI;

                    // Only the intersection closest to the start point is kept.
                    if (gcsd_nm < isp[3]) {
                        isp[1] = ProjMath.radToDeg(point[0]);
                        isp[2] = ProjMath.radToDeg(point[1]);
                        isp[3] = gcsd_nm;
                    }

            }
        }
        return isp;
    }

    /**
     * Находит пересечение собственного курса crs и сегмента (lat2,lon2)- (lat3,lon3) границы полигона
     */
    private double[] getIntersectionPointRad( double lat1, double lon1, double crs,
                                double lat2, double lon2, double lat3, double lon3 )
    {
        //find true distance gcsd1 {lat1,lon1}-{lat2,lon2}
        double gcsd1 = GreatCircle.sphericalDistance(lat1, lon1, lat2, lon2);

        //find true distance gcsd2 {lat1,lon1}-{lat3,lon3}
        double gcsd2 = GreatCircle.sphericalDistance(lat1, lon1, lat3, lon3);

        //distance to the farthest end of the segment
        double maxdi = Math.max(gcsd1,gcsd2);

        //end point of the course line at that distance
        LatLonPoint llp = GreatCircle.sphericalBetween(lat1, lon1, maxdi, crs);
        // The course line is drawn out to the distance of the farther segment end so it is long
        // enough to reach the segment. LatLonPoint reports degrees, hence the conversion back to
        // radians below.
        double lat4 = llp.getLatitude();
        double lon4 = llp.getLongitude();

        double point[] = Intersection.getSegIntersection(lat2, lon2, lat3, lon3, lat1, lon1, ProjMath.degToRad(lat4), ProjMath.degToRad(lon4));

        // A real latitude in radians is below π/2 and a real longitude below π, so a pair failing
        // this test is treated as no crossing. The first pair is tried, then the second. Null
        // means neither qualifies.
        if ((point[0] < Math.PI / 2 && point[1] < Math.PI)) {
            return point;
        }
        point[0] = point[2];
        point[1] = point[3];
        if ((point[0] < Math.PI / 2 && point[1] < Math.PI)) {
            return point;
        }
        return null;

    }

    /**
     * Проверяет, находится ли точка в ограничивающем прямоугольнике полигона (для OMPoly),
     * расширенном на clearanceNM миль.
     * @return {признак (1 или -1), макс. широта, макс. долгота, мин. широта, мин. долгота} в градусах
     */
    public double[] inPolygonBoundingBox( String label, double lat, double lon, double clearanceNM ) {
        MapOb mo = getRuna().getMapOb(label);
        if (mo != null) {
        	OMPoly poly = (OMPoly)mo.getLocationMarker();
            double[] lla = poly.getLatLonArray();
            if (lla != null) {
                double[] bbx = bbxRad(lla);
                // Index 0 is the inside flag. Indices 1–4 hold the box in degrees, in bbxRad
                // order.
                double[] rbbx = new double[5];

                for (int i = 0; i < bbx.length; ++i) {
                rbbx[i+1] = Math.toDegrees(bbx[i]);
                }

                // Clearance is converted from nautical miles to degrees at 60 NM per degree, e.g.
                // 3 NM gives 0.05°. The same degree margin also widens longitude.
                double d = clearanceNM/60;
                if (lat <= rbbx[1]+d && lat >= rbbx[3]-d && lon <= rbbx[2]+d && lon >= rbbx[4]-d) {
                    rbbx[0] = 1;
                } else {
                    rbbx[0] = -1;
                }
                return rbbx;
            } else {
                System.out.println("us.inPolygonBoundingBox: polygon "+label+" has no points!");
                return null;
            }

        } else {
            System.out.println("us.inPolygonBoundingBox: polygon "+label+" not found!");
            return null;
        }
    }

   public double[] getPolygonBoundingBox( String label ) {
        // Unlike inPolygonBoundingBox, this goes through findGraphicObject0, so a polygon known
        // only to the knowledge base is put on the map first.
        MapOb mo= (MapOb) findGraphicObject0(label);
        if (mo != null) {
        	OMPoly poly = (OMPoly)mo.getLocationMarker();
            double[] lla = poly.getLatLonArray();
            if (lla != null) {
                double[] bbx = bbxRad(lla);
                // Four edge midpoints as lat/lon pairs, still in radians: south, north, west,
                // east.
                double[] bbx_2 = new double[8];

        bbx_2[0] = bbx[2];
        bbx_2[1] = (bbx[1]+bbx[3])/2;
        bbx_2[2] = bbx[0];
        bbx_2[3] = (bbx[1]+bbx[3])/2;


        bbx_2[4] = (bbx[0]+bbx[2])/2;
        bbx_2[5] = bbx[3];
        bbx_2[6] = (bbx[0]+bbx[2])/2;
        bbx_2[7] = bbx[1];

               
                return bbx_2;
            } else {
                System.out.println("us.abaftPolygonBoundingBox: polygon "+label+" has no points!");
                return null;
            }

        } else {
            System.out.println("us.abaftPolygonBoundingBox: polygon "+label+" not found!");
            return null;
        }
    }

    /**
     * Returns {max lat, max lon, min lat, min lon} in radians from alternating lat/lon values.
     * Each bound starts at the opposite extreme so the first node replaces it. With no nodes, the
     * max stays below the min and no point can fall inside. An odd trailing value is ignored.
     */
    private double[] bbxRad( double[] lla ) {
        double[] bbx = {-Math.PI/2, -Math.PI, Math.PI/2, Math.PI};
        for(int i = 0; i < lla.length-1; i+=2) {
                if (lla[i] > bbx[0]) {
                    bbx[0] = lla[i];
                }
                if (lla[i] < bbx[2]) {
                    bbx[2] = lla[i];
                }
                if (lla[i+1] > bbx[1]) {
                    bbx[1] = lla[i+1];
                }
                if (lla[i+1] < bbx[3]) {
                    bbx[3] = lla[i+1];
                }
            }
        return bbx;
    }

    /**
     * @return Возвращает текущее модельное время в секундах
     */
    public long getCurrentTime() { return getRuna().getClock().getClock() / 1000; }

    /**
     * Получить метку графического объекта
     * @param Graphic NavOb объект
     * @return Возвращает метку NavOb объекта. Если объект не определен, возвращает null.
     */
    public String getGraphicObjectName( Object no ) {
        if (no != null) {
            // Casts to NavOb, so any other MapOb throws ClassCastException, unlike getLabelText.
            NavOb n = (NavOb)no;
            return n.getName();
        }
        return null;
    }

    /**
     * Передать сигнал удаленному Компоненту Навигационного Тренажера OMTab
     * @param to Адрес получателя: адрес Компонента [:: адрес Механизма]
     * @param signal Название сигнала
     * @return Возвращает true или false, в случае отправки сообщения или ошибки соответственно
     */
    public boolean sendSignal( String to, String signal ) throws IOException {
        // The operation time is logged before the remote knowledge base is reached, so failed
        // sends are logged too.
        long[] ot = opertime(getCurrentTime());
        log("Operation time: D-"+ot[0]+" "+ot[1]+":"+ot[2]+":"+ot[3]+", sendSignal( \""+to+"\", \""+signal+"\" )");
        String err = "SendRemoteSignal ERROR: ";
        KnowledgeBase kb = getRemoteKB();
        if (kb != null) {
            // Signal format is "class@part1@part2". The first part names a class in the remote
            // knowledge base, and the other two become the content. Creating the instance is the
            // whole act of sending; receiveSignals consumes it. When the class exists, fewer than
            // three parts throws ArrayIndexOutOfBoundsException.
            String[] a = signal.split("@");
            Cls cls = kb.getCls(a[0]);
            if (cls != null) {
                Instance sig = kb.createInstance(null, cls);
                sig.setOwnSlotValue(kb.getSlot("content"), a[1]+"@"+a[2]);
            } else {
                System.out.println(err + "undefined address: " + a[0] + " in signal: "+signal);
                return false;
            }
            System.out.println("SENT REMOTE SIGNAL: "+signal);
            return true;
        }
        System.out.println(err+"Remote Knowledge Base not accessible, signal: "+signal);
        return false;
}

    /**
     * Вести журнал Компонента
     * @param str Строка журнала
     */
    private void log(String str) throws IOException {
        // Opened in append mode and closed at once, so each line is written to the file before the
        // call returns.
        this.fstream = new FileWriter("UserServiceLog.txt", true);
        BufferedWriter out = new BufferedWriter(fstream);
        out.write(str + "\n");
        out.close();
    }

    /**
     * Преобразовать время операции из секунд в день-час-минута-секунда
     * @param sec Время операции в секундах
     */
    private long[] opertime(long sec) {
        // Example: 90061 s gives {1, 1, 1, 1}, i.e. day 1, 01:01:01.
        long min = 0, hour = 0, day = 0;
        if (sec > 59) {
            min = sec / 60;
            sec %= 60;
        }
        if (min > 59) {
            hour = min / 60;
            min %= 60;
        }
        if (hour > 23) {
            day = hour / 24;
            hour %= 24;
        }
        return new long[]{day, hour, min, sec};
    }

    /**
     * Отправить текстовое сообщение адресату
     * @param id Идентификатор сообщения
     * @param to Адрес получателя: адрес Компонента [:: адрес Механизма]
     * @param signal Текст сообщения
     * @return true, if successful
     */
    public boolean sendMessage( String id, String to, String signal ) {
        JOptionPane.showMessageDialog(null, "MESSAGE ID "+id+" TO "+to+":\n\""+signal+"\"");
        return true;
    }

    /**
     * @return ArrayList: {String signal, String arguments}
     */
    public ArrayList receiveSignals() {
        String err = "ReceiveRemoteSignal ERROR: ";
        String srkb = "Remote Knowledge Base";
        KnowledgeBase kb = getRemoteKB();
        if (kb != null) {
            Cls acls = kb.getCls("Addresses");
            if ( acls != null ) {
                    Collection<Cls> ads = acls.getDirectSubclasses();
                    for (Cls adr : ads) {
                        Collection<Instance> inss = adr.getInstances();
                        if ( ! inss.isEmpty()) {
                            // Only the first instance of the first non-empty subclass is taken and
                            // deleted, so each call consumes at most one signal. The result is
                            // {content's first part, class name@content}.
                            Instance ins = inss.iterator().next();
                            String content = (String)ins.getOwnSlotValue(kb.getSlot("content"));
                            kb.deleteInstance(ins);
                            String[] a = content.split("@");
                            ArrayList ret = new ArrayList();
                            ret.add(a[0]);
                            ret.add(adr.getName()+"@"+content);
                            return ret;
                        }
                    }
            } else {
                System.out.println(err+"Class \"Addresses\" not found in "+srkb);
            }

        } else {
            System.out.println(err+srkb+" not accessible");
        }
        return null;
    }

    /**
     * Читать почтовый ящик этого Компонента в удаленной KB
     * @return null if nothing
     */
    public ArrayList receiveMessages() {
        return null;
    }

    /**
     * Get handle for KB as remote project instance, specified by NetCom facts in the working memory
     * @return a KnowledgeBase
     */
    private KnowledgeBase getRemoteKB() {
        // Once connected, the knowledge base is reused. New NetCom facts take effect only after
        // remoteProjectDispose.
        if (rkb == null) {
            WorkingMemory wm = DroolsTab.getWorkingMemory();
            if (wm == null) {
                return null;
            }
            ClassObjectFilter cof = new ClassObjectFilter(NetCom.class);
            Iterator i = wm.iterateObjects(cof);
            // Every NetCom fact opens a project and overwrites rkb, so with several facts the last
            // one iterated wins. With none, rkb stays null and the lookup repeats on the next
            // call.
            while (i.hasNext()) {
                NetCom nc = (NetCom)i.next();
                RemoteProjectManager rpm = RemoteProjectManager.getInstance();
                Project p = rpm.getProject (
                        nc.host,
                        nc.user,
                        nc.password,
                        nc.project,
                        true);
                rkb = p.getKnowledgeBase();
            }
        }
        return rkb;
    }

    /**
     * Free up resources, allocated by remote Project object
     */
    public void remoteProjectDispose() {
        if (rkb != null) {
            rkb.getProject().dispose();
            // Clearing the field makes the next getRemoteKB connect again.
            rkb = null;
        }
    }

    /**
     * Проверить состоит ли мапОбъект в группе данного navOb, или нет
     *
     * @param no navOb
     * @param mo checking mapOb
     * @return true - если состоит, false - если нет
     */
    public boolean linked(Object no, Object mo) {
        if (no != null && mo != null) {
        NavOb n = (NavOb) no;
        MapOb m = (MapOb) mo;
        return n.linked(m);
        } else return false;
    }

    /**
     * Включить/исключить мапОбъект в/из группы данного navOb
     *
     * @param no navOb
     * @param mo mapOb
     * @param color цвет из названия всех цветов по программе, или введённое программисткое сочетание
     * из rgb; Color.blue по правилу записывается "blue"
     * @param onoff = true - включить mapOb в группу, false - исключить mo из группы
     */
    public void link(Object no, Object mo, String color, Boolean onoff) {
        if (no != null && mo != null) {
        NavOb n = (NavOb) no;
        MapOb m = (MapOb) mo;

        // onoff is unboxed, so null throws NullPointerException.
        if(onoff) n.linkMapOb(m, color, getRuna());
        else n.unlinkMapOb(m, getRuna());
        }
    }

    /**
     * Устанавливает цвет линии окруженности фигуры
     */

    public void setLinePaint(Object mo, Color color) {
        if(mo != null) {

        MapOb m = (MapOb) mo;
        OMGraphic lm = m.getLocationMarker();
        lm.setLinePaint(color);

        }
    }

    /**
     * Устанавливает цвет заливки фигуры
     */
    public void setFillPaint(Object mo, Color color) {
        if(mo != null) {

        MapOb m = (MapOb) mo;
        OMGraphic lm = m.getLocationMarker();
        lm.setFillPaint(color);

        }
    }

    /**
     * Аналог (m.getName())
     */
    public String getLabelText(Object mo) {
        if(mo != null){

        MapOb m = (MapOb) mo;
        return m.getName();

        }
        else return null;
    }

    /**
     * Устанавливает текст метки объекта
     */
    public void setLabelText(Object mo, String text) {
        if(mo != null){

        MapOb m = (MapOb) mo;
        m.setLabelText(text);
        }
    }

    private Map<String,Object> fwr_entry = new HashMap<String,Object>();
    private Map<String,Object> fwr_end = new HashMap<String,Object>();
    private Map<String,Object> on_fwr = new HashMap<String,Object>();
    private Map<String,Object> on_opp_lane = new HashMap<String,Object>();
    private Map<String,Object> recom_crs = new HashMap<String,Object>();
    private static String s_rec_crs = "0";
    private static Collection<String> fwr_list =
            Arrays.asList(new String[]{"фарватер N1", "фарватер N5"});

    /**
     * Clear attributes / cache
     */
    public void reset() {
        // Only the fairway answer caches are replaced. Task marks and the last recommended-course
        // default survive.
        fwr_entry = new HashMap<String,Object>();
        fwr_end = new HashMap<String,Object>();
        on_fwr = new HashMap<String,Object>();
        on_opp_lane = new HashMap<String,Object>();
        recom_crs = new HashMap<String,Object>();
    }
    
    public Object getMapBean0(){
    	return OpenMapTab.getMapBean();
    }
    
    public void putAttribute(Object obj, String name, Object value){
    	MapOb mapOb = (MapOb)obj;
    	mapOb.putAttribute(name, value);
    }
    
    public Object getAttribute(Object obj, String name){
    	MapOb mapOb = (MapOb)obj;
    	return mapOb.getAttribute(name);
    }
    
    public void setScale(Double scale) {
    	OpenMapTab.getMapBean().setScale(scale.floatValue());
    }
    
    public void setCenter(Double lat, Double lon) {
    	OpenMapTab.getMapBean().setCenter(lat, lon);
    }
    
    public void setTimeScale(String scale) {
     getRuna().setTimeScale(scale);
    }

    public void setModelClock(long msek) {
    	getRuna().getClock().setClock(msek);
    }

    /**
     * Задать выполнение сценария с параметрами
     * @param title имя инсстанцированного класса InitiateScenarioTask
     * @param context имя данных - инстанцированного класса
     * @throws Exception ошибка запуска сценария
     */
    public void startObjectTask(String title, Map context) throws Exception {
        DroolsTab.startScenario(title, context);
    }

    /**
     * Отметить завершение сценария
     * @param title имя сценария
     * @param label имя данных
     */
    public void objectTaskDone(String title, String label) {
        // Marks are kept per scenario title, then per data label. Marking twice is the same as
        // marking once.
        HashMap<String,String> scen_otasks = done_otasks.get(title);
        if (scen_otasks == null) {
            scen_otasks = new HashMap<String,String>();
            done_otasks.put(title,scen_otasks);
        }
        scen_otasks.put(label,"DONE");
    }

    /**
     * Проверка завершения задачи; отметка о завершении при этом снимается
     * @param title имя сценария
     * @param label имя данных
     * @return true если задача отмечена как завершенная
     */
    public boolean isObjectTaskDone(String title, String label) {
        HashMap<String,String> scen_otasks = done_otasks.get(title);
        if (scen_otasks != null) {
            String stat = scen_otasks.get(label);
            if (stat != null && stat.equals("DONE")) {
                // The mark is consumed, so only the first check after objectTaskDone returns true.
                scen_otasks.remove(label);
                return true;
            }
        }
        return false;
    }
    private HashMap<String,HashMap<String,String>> done_otasks = new HashMap<String,HashMap<String,String>>();

/**
 * Recalculation bearing from point 1 to 2 {lat1, lon1} -> {lat2, lon2}
 * @return bearing (0,360)
 */
    public double bearingDeg(double lat1, double lon1, double lat2, double lon2) {
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);
        double bear = GreatCircle.sphericalAzimuth(lat1, lon1, lat2, lon2);
        // Negative azimuths are shifted by a full turn, so the result lies in 0–360°.
        if(bear < 0) bear += 2*Math.PI;
        bear = Math.toDegrees(bear);
        return bear;
    }

/**
 * Recalculation distance from point 1 to 2 {lat1, lon1} -> {lat2, lon2}
 * @return distance in NM
 */
    public double distanceNM( double lat1, double lon1, double lat2, double lon2 ) {
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);
        double gcsd = GreatCircle.sphericalDistance(lat1, lon1, lat2, lon2);
        // Example: 0.01 rad is about 34.4 NM.
        double ret = gcsd * 21600.0 / 2.0 / Math.PI;
        return ret;
    }

/**
 * Calculate absolute position {lat2, lon2} from start point {lat, lon} for summary {bearing, distance}
 * @param az bearing in degree
 * @param dist distance in NM
 * @return {lat2, lon2}
 */
    public double[] relativePosition( double lat, double lon, double az, double dist ) {
        // Nautical miles to radians, the inverse of distanceNM: 60 NM gives π/180, one degree.
        dist = dist * Math.PI * 2.0 / 21600.0;
        az = Math.toRadians(az);
        // Azimuths above 180° are shifted into the negative half, e.g. 270° becomes -90°. The
        // result is in degrees, as LatLonPoint reports.
        if (az > Math.PI) az += -2.0* Math.PI;
        LatLonPoint pos =
            GreatCircle.sphericalBetween(
                Math.toRadians(lat),
                Math.toRadians(lon),
                dist,
                az);
        double[] ret = new double[2];
        ret[0] = pos.getLatitude();
        ret[1] = pos.getLongitude();
        return ret;
    }

/**
 * Make screen shot from the map
 * @return compressed and base64coded image of the screen in gif format
 */
    public String snapshot() {
	MapBean mb = OpenMapTab.getMapBean();
	// The GIF matches the current projection's pixel size and is returned as Base64 text.
	int w = mb.getProjection().getWidth();
	int h = mb.getProjection().getHeight();
        AcmeGifFormatter f = new AcmeGifFormatter();
        byte[] b = f.getImageFromMapBean(mb, w, h);
        return Base64.encodeBytes(b);
    }

 /**
  * random {latitude,longitude} tack for {latitude, longitude, speed, midtime} in polygon
  * @param scatter scatter of the tack
  * @param region tack in polygon
  */
    public double[] getRandomTack(double latitude, double longitude, double speed, double midtime, double scatter, Object region) {
        return Util.randomTack(latitude, longitude, speed, midtime, scatter, (OMTPoly)region);
    }

/**
 * Add a Mark Instance attributes into the MARKS client information of the remote KB
 * @param obj a Mark Instance
 * @param attr attributes of the mark; url, latitude and longitude are filled from the Instance
 */
    public synchronized void addMark(Object obj, Map attr) {
        if(obj == null) return;
        if(getRemoteKB() == null) {
            System.out.println("addMark ERROR: Remote Knowledge Base not accessible");
            return;
        }
        // Marks live as client information of the remote knowledge base under "MARKS", created on
        // first use.
        Map marks = (Map)getRemoteKB().getClientInformation("MARKS");
        if(marks == null) {
            marks = new HashMap();
            getRemoteKB().setClientInformation("MARKS",marks);
        }
        String url = (String)sv("url", (Instance)obj);
        // The "file:" prefix is dropped, leaving the rest of the text.
        if(url != null && url.startsWith("file:")) {
            url = url.substring(5);
        }
        // The caller's map is filled in and stored as is, keyed by the mark's label. Latitude and
        // longitude the caller supplies take precedence.
        attr.put("url", url);
        if(attr.get("latitude") == null) {
            attr.put("latitude", ""+dmf((String)sv("latitude", (Instance)obj)));
        }
        if(attr.get("longitude") == null) {
            attr.put("longitude", ""+dmf((String)sv("longitude", (Instance)obj)));
        }
        marks.put( sv("label", (Instance)obj), attr );
    }

    private double dmf(String degmin) {
        String[] dm = degmin.split(" ");
        double deg = Double.parseDouble(dm[0]);
        double min = Double.parseDouble(dm[1]);
        // Degrees-and-minutes text to decimal degrees. Minutes take the sign of the degrees: "-12
        // 30" gives -12.5.
        if(deg >= 0) return deg+min/60;
        else return deg-min/60;
    }

    private Object sv(String s, Instance i) {
        return i.getOwnSlotValue(getRemoteKB().getSlot(s));
    }
}
