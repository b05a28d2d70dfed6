package com.vivo.ad.view.gif;

import java.util.ArrayList;
import java.util.List;

/**
 * What GifHeaderParser reads of a GIF: the logical screen and its frames.
 */
public class GifHeader {
    public int width;
    public int height;
    public int frameCount;
    public final List<GifFrame> frames = new ArrayList<>();
    /**
     * ARGB colours with alpha 0xFF, or null when the GIF has no global colour table.
     */
    public int[] globalColorTable;
    public int backgroundIndex;
    public int backgroundColor;
}
