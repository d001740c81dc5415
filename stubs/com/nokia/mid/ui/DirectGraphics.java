/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Written from the
 * game's own calls: image flips and rotations, and triangles filled in an ARGB colour. Each
 * manipulation constant is the MIDP 2.0 Sprite transform that does the same.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public interface DirectGraphics {

    /**
     * Nokia's values differ: 8192 and degrees.
     */
    int FLIP_HORIZONTAL = Sprite.TRANS_MIRROR;
    int ROTATE_90 = Sprite.TRANS_ROT90;
    int ROTATE_180 = Sprite.TRANS_ROT180;
    int ROTATE_270 = Sprite.TRANS_ROT270;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
