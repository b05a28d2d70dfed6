package com.vivo.ad.view.gif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    private static final int K = 0xFF000000, R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF;
    private static final int W = 0xFFFFFFFF, Y = 0xFFFFFF00, M = 0xFFFF00FF, C = 0xFF00FFFF;

    /**
     * frames.gif has a 4x4 canvas with a black background and a comment extension. Frame 0 fills
     * the canvas, its first row red, green, blue, white (100 ms). Frame 1 is 2x2 at (1,1) with a
     * local colour table, transparent index 0 and disposal 2 (200 ms). Frame 2 is 2x3 at (2,1),
     * interlaced, its rows red green, blue white, yellow magenta (300 ms).
     */
    @Test
    public void decodesCompositedFramesAndWrapsAround() throws Exception {
        GifDecoder decoder = new GifDecoder((width, height, config) -> null);
        assertEquals(0, decoder.read(getClass().getResourceAsStream("frames.gif").readAllBytes()));
        assertEquals(3, decoder.getFrameCount());
        int[][] expected = {
                {R, G, B, W, Y, Y, Y, Y, Y, Y, Y, Y, M, M, M, M},
                {R, G, B, W, Y, Y, C, Y, Y, C, Y, Y, M, M, M, M},
                {R, G, B, W, Y, K, R, G, Y, K, B, W, M, M, Y, M},
                {R, G, B, W, Y, Y, Y, Y, Y, Y, Y, Y, M, M, M, M}};
        int[] delays = {100, 200, 300, 100};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(delays[i], decoder.getCurrentDelay());
            Bitmap frame = decoder.getNextFrame();
            int[] pixels = new int[16];
            frame.getPixels(pixels, 0, 4, 0, 0, 4, 4);
            assertArrayEquals("frame " + i, expected[i], pixels);
            decoder.advance();
        }
    }

    @Test
    public void dataThatIsNotAGifHasNoFrames() {
        GifDecoder decoder = new GifDecoder((width, height, config) -> null);
        decoder.read("not a gif image".getBytes(StandardCharsets.US_ASCII));
        assertEquals(0, decoder.getFrameCount());
        assertNull(decoder.getNextFrame());
    }
}
