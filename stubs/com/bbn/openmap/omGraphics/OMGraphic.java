// Stand-in for OpenMap's OMGraphic (OpenMap is served by no registry here): a map graphic's
// paints; it draws nothing.
package com.bbn.openmap.omGraphics;

import java.awt.Paint;

public class OMGraphic {

    private Paint linePaint;
    private Paint fillPaint;

    public void setLinePaint(Paint paint) {
        linePaint = paint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setFillPaint(Paint paint) {
        fillPaint = paint;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }
}
