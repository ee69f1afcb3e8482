// Stand-in for OpenMap's AcmeGifFormatter (OpenMap is served by no registry here): the map bean
// painted into an image and encoded as GIF with javax.imageio.
package com.bbn.openmap.image;

import com.bbn.openmap.MapBean;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class AcmeGifFormatter {

    public byte[] getImageFromMapBean(MapBean mb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(mb.getBackground());
        g.fillRect(0, 0, w, h);
        mb.paint(g);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "gif", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
