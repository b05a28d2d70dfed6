package com.vivo.ad.view.gif;

/**
 * One image of a GIF with the graphic control extension that applies to it.
 */
public class GifFrame {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean interlaced;
    public boolean transparent;
    public int transparentIndex;
    public int disposal;
    /**
     * In milliseconds.
     */
    public int delay;
    public int[] localColorTable;
    /**
     * Position of the frame's LZW minimum code size byte.
     */
    public int dataOffset;
}
