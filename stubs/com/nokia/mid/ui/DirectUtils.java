/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Written from the game's
 * own calls: it hands out a DirectGraphics that draws on the given MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), manipulation, x, y, anchor);
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                int color = graphics.getColor();
                // Drops alpha; Nokia's DirectGraphics blends with it.
                graphics.setColor(argbColor & 0xffffff);
                graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
                graphics.setColor(color);
            }
        };
    }
}
