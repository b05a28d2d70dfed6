/*
 * Decodes GIF frames one at a time into ARGB_8888 bitmaps. read(byte[]) must be called first: it
 * parses the header through GifHeaderParser, wraps the data and sizes the shared pixel buffers.
 * After that, getNextFrame renders the frame at framePointer and advance moves to the next frame,
 * wrapping around at the end. Each frame is LZW-decoded from its data offset into pixels, mapped
 * through the active palette and drawn onto dest, which keeps the previous output so that disposal
 * methods can clear it or restore a snapshot. status records errors: 1 for read failures or no
 * frames, and 3 for bad image data.
 */
package com.vivo.ad.view.gif;

import android.graphics.Bitmap;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GifDecoder {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Palette for the current frame: the frame's local table, the global table, or colors when the
     * transparent entry has to be zeroed.
     */
    private int[] activePalette;
    private BitmapProvider bitmapProvider;
    /**
     * Holds one data sub-block; its length comes from a single unsigned byte, at most 255, so 256
     * slots always suffice.
     */
    private final byte[] block;
    /**
     * Scratch copy of a palette, so the transparent entry can be zeroed without changing the
     * header's own table.
     */
    private final int[] colors;
    /**
     * LZW dictionary: prefix holds the code that an entry extends and suffix holds its last byte,
     * with 4096 slots for codes of up to 12 bits.
     */
    private short[] prefix;
    private byte[] suffix;
    /**
     * The bytes of one decoded string are pushed here in reverse order and then popped into
     * pixels.
     */
    private byte[] pixelStack;
    /**
     * Color indices of the current frame, stored row by row at the frame's width.
     */
    private byte[] pixels;
    /**
     * Canvas-sized ARGB output that is kept between frames, so each frame is drawn over the
     * previous result.
     */
    private int[] dest;
    private int framePointer;
    /**
     * Canvas saved after frames with disposal 0 or 1, and copied back into dest when the preceding
     * frame's disposal is 3.
     */
    private Bitmap lastBitmap;
    private GifHeader header;
    private GifHeaderParser parser;
    /**
     * True when any frame uses disposal 3, so snapshots are only taken when one can be needed.
     */
    private boolean savePrevious;
    private int status;
    private ByteBuffer rawData;

    /**
     * The header stays empty until read(byte[]) replaces it with the parsed one.
     */
    public GifDecoder(BitmapProvider provider) {
        this.status = 0;
        this.colors = new int[256];
        this.block = new byte[256];
        this.bitmapProvider = provider;
        this.header = new GifHeader();
    }

    private GifHeaderParser getHeaderParser() {
        if (this.parser == null) {
            this.parser = new GifHeaderParser();
        }

        return this.parser;
    }

    /**
     * Reuses a bitmap from the provider when it returns one and otherwise allocates a new
     * canvas-sized bitmap; alpha is enabled so that pixels of value 0 render as clear.
     */
    private Bitmap getNextBitmap() {
        Bitmap bitmap = this.bitmapProvider.obtain(this.header.width, this.header.height, BITMAP_CONFIG);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(this.header.width, this.header.height, BITMAP_CONFIG);
        }

        setHasAlpha(bitmap);
        return bitmap;
    }

    /**
     * Reads one unsigned byte; on any exception, such as reading past the end, it returns 0 and
     * sets status 1 instead of throwing.
     */
    private int read() {
        int value = 0;

        try {
            value = this.rawData.get() & 255;
        } catch (Exception e) {
            this.status = 1;
        }

        return value;
    }

    /**
     * Reads a length byte and then that many bytes into block, and returns the count, where 0
     * marks the terminator. The bulk get either copies everything or throws, so a short buffer
     * sets status 1 and returns 0.
     */
    private int readBlock() {
        int blockSize = this.read();
        int total = 0;
        if (blockSize > 0) {
            while (total < blockSize) {
                int count = blockSize - total;
                try {
                    this.rawData.get(this.block, total, count);
                    total += count;
                } catch (Exception e) {
                    this.status = 1;
                    return total;
                }
            }
        }

        return total;
    }

    public void advance() {
        // Wraps to 0 after the last frame: with 3 frames, pointer 2 becomes 0. A frameCount of 0
        // makes the modulo throw an ArithmeticException.
        this.framePointer = (this.framePointer + 1) % this.header.frameCount;
    }

    public int getFrameCount() {
        return this.header.frameCount;
    }

    public int getCurrentDelay() {
        // Returns -1 when there are no frames or the pointer is negative.
        if (this.header.frameCount > 0 && this.framePointer >= 0) {
            return this.getDelay(this.framePointer);
        } else {
            return -1;
        }
    }

    public synchronized Bitmap getNextFrame() {
        // With no frames or a negative pointer, status is set to 1 so that the null return below
        // is taken.
        if (this.header.frameCount <= 0 || this.framePointer < 0) {
            this.status = 1;
        }

        // Status 1 or 2 stops all further rendering, because nothing below resets it; a status 3
        // left by the previous frame is cleared here.
        if (this.status != 1 && this.status != 2) {
            this.status = 0;
            GifFrame currentFrame = this.header.frames.get(this.framePointer);
            // The previous frame is the one just before in file order; frame 0 has none, which
            // makes setPixels start from a cleared canvas.
            int previousIndex = this.framePointer - 1;
            GifFrame previousFrame;
            if (previousIndex >= 0) {
                previousFrame = this.header.frames.get(previousIndex);
            } else {
                previousFrame = null;
            }

            if (currentFrame.localColorTable != null) {
                this.activePalette = currentFrame.localColorTable;
            } else {
                this.activePalette = this.header.globalColorTable;
            }

            if (this.activePalette == null) {
                this.status = 1;
                return null;
            } else {
                // Transparency is applied on the colors copy by setting the transparent index to
                // 0, and setPixels skips colors of 0, so the canvas below shows through.
                if (currentFrame.transparent) {
                    System.arraycopy(this.activePalette, 0, this.colors, 0, Math.min(this.activePalette.length, this.colors.length));
                    this.activePalette = this.colors;
                    if (currentFrame.transparentIndex >= 0 && currentFrame.transparentIndex < this.activePalette.length) {
                        this.activePalette[currentFrame.transparentIndex] = 0;
                    }
                }

                return this.setPixels(currentFrame, previousFrame);
            }
        } else {
            return null;
        }
    }

    public int getDelay(int index) {
        if (index >= 0 && index < this.header.frameCount) {
            GifFrame frame = this.header.frames.get(index);
            return frame.delay;
        } else {
            return -1;
        }
    }

    public int read(byte[] data) {
        // The parsed header replaces the old one before the buffers are sized from its logical
        // screen: a 100x50 GIF gives 5000 entries in both pixels and dest.
        this.header = this.getHeaderParser().setData(data).parseHeader();
        if (data != null) {
            this.rawData = ByteBuffer.wrap(data);
            ((Buffer) this.rawData).rewind();
            // GIF stores its multi-byte values in little-endian order.
            this.rawData.order(ByteOrder.LITTLE_ENDIAN);
            this.savePrevious = false;
            // One frame with disposal 3 is enough to turn on the snapshots in setPixels.
            for (GifFrame frame : this.header.frames) {
                if (frame.disposal == 3) {
                    this.savePrevious = true;
                    break;
                }
            }

            this.pixels = new byte[this.header.width * this.header.height];
            this.dest = new int[this.header.width * this.header.height];
        }

        return this.status;
    }

    /**
     * Draws one frame onto dest: it first applies the previous frame's disposal, then writes the
     * current frame's colors, where 0 leaves the canvas pixel as it is, and finally copies dest
     * into a new bitmap.
     */
    private Bitmap setPixels(GifFrame currentFrame, GifFrame previousFrame) {
        int[] dest = this.dest;
        int width = this.header.width;
        int height = this.header.height;
        // The first frame starts from a fully transparent canvas.
        if (previousFrame == null) {
            Arrays.fill(dest, 0);
        }

        if (previousFrame != null && previousFrame.disposal > 0) {
            if (previousFrame.disposal == 2) {
                // Clear the previous frame's area to the background color
                int color = 0;
                // A transparent current frame clears the area to 0; otherwise the background color
                // is used, except when a local table exists and the background index equals the
                // transparent index.
                if (!currentFrame.transparent) {
                    color = this.header.backgroundColor;
                    if (currentFrame.localColorTable != null && this.header.backgroundIndex == currentFrame.transparentIndex) {
                        color = 0;
                    }
                }

                // start is the top-left pixel of the previous frame's rectangle and end is one row
                // below its bottom: with x=2, y=1, height 3 on width 10, start is 12, end is 42,
                // and the rows start at 12, 22 and 32.
                int start = previousFrame.y * width + previousFrame.x;
                int end = previousFrame.height * width + start;

                for(int row = start; row < end && row < dest.length; row += width) {
                    // Each row stops at the rectangle's right edge or the canvas's right edge,
                    // whichever comes first: for row 12 with x=2 that is min(12+width, 20).
                    int rowEnd = Math.min(previousFrame.width + row, row - previousFrame.x + width);

                    for(int index = row; index < rowEnd && index < dest.length; ++index) {
                        dest[index] = color;
                    }
                }
            } else if (previousFrame.disposal == 3 && this.lastBitmap != null) {
                // Disposal 3 copies the snapshot taken from an earlier frame back into dest.
                this.lastBitmap.getPixels(dest, 0, width, 0, 0, width, height);
            }
        }

        this.decodeBitmapData(currentFrame);
        int increment = 8;
        int interlaceLine = 0;
        int pass = 1;

        for(int i = 0; i < currentFrame.height; ++i) {
            int line = i;
            // The four passes cover rows 0,8,16..., then 4,12..., then 2,6..., then the odd rows.
            // With height 5, i=0..4 maps to rows 0, 4, 2, 1, 3.
            if (currentFrame.interlaced) {
                // Interlaced rows come in four passes with different start rows and steps. A pass
                // that starts below a short image is skipped.
                while (interlaceLine >= currentFrame.height) {
                    ++pass;
                    switch(pass) {
                        case 2:
                            interlaceLine = 4;
                            break;
                        case 3:
                            interlaceLine = 2;
                            increment = 4;
                            break;
                        case 4:
                            increment = 2;
                            interlaceLine = 1;
                            break;
                    }
                }

                line = interlaceLine;
                interlaceLine += increment;
            }

            line += currentFrame.y;
            // Rows below the canvas are dropped and columns are cut at the canvas's right edge,
            // while sourceIndex still starts at the beginning of the frame's row i.
            if (line < this.header.height) {
                int rowStart = line * this.header.width;
                int destIndex = currentFrame.x + rowStart;
                int destEnd = currentFrame.width + destIndex;
                if (rowStart + this.header.width < destEnd) {
                    destEnd = rowStart + this.header.width;
                }

                int sourceIndex = currentFrame.width * i;

                while (destIndex < destEnd) {
                    // Indices outside the palette and colors of 0 leave the canvas pixel
                    // unchanged, which is how transparency and the previous frame show through.
                    int colorIndex = this.pixels[sourceIndex++] & 255;
                    if (colorIndex < this.activePalette.length) {
                        int color = this.activePalette[colorIndex];
                        if (color != 0) {
                            dest[destIndex] = color;
                        }
                    }

                    ++destIndex;
                }
            }
        }

        // When savePrevious is set, each frame that keeps its output (disposal 0 or 1) refreshes
        // the snapshot.
        if (this.savePrevious && (currentFrame.disposal == 0 || currentFrame.disposal == 1)) {
            if (this.lastBitmap == null) {
                this.lastBitmap = this.getNextBitmap();
            }

            this.lastBitmap.setPixels(dest, 0, width, 0, 0, width, height);
        }

        // A bitmap from the provider receives a copy of the canvas, while dest itself is kept for
        // drawing the next frame.
        Bitmap result = this.getNextBitmap();
        result.setPixels(dest, 0, width, 0, 0, width, height);
        return result;
    }

    // LZW-decodes the frame's image data into pixels
    private void decodeBitmapData(GifFrame frame) {
        // A null frame decodes from the current buffer position at canvas size.
        if (frame != null) {
            ((Buffer) this.rawData).position(frame.dataOffset);
        }

        int pixelCount;
        if (frame == null) {
            pixelCount = this.header.width * this.header.height;
        } else {
            pixelCount = frame.width * frame.height;
        }

        // pixels grows to fit a larger frame and never shrinks.
        if (this.pixels == null || this.pixels.length < pixelCount) {
            this.pixels = new byte[pixelCount];
        }

        if (this.prefix == null) {
            this.prefix = new short[4096];
        }

        if (this.suffix == null) {
            this.suffix = new byte[4096];
        }

        if (this.pixelStack == null) {
            this.pixelStack = new byte[4097];
        }

        // This is the LZW minimum code size; a value above 11 blanks the frame and sets status 3
        // instead of decoding.
        int dataSize = this.read();
        if (dataSize > 11) {
            this.status = 3;
            for (int i = 0; i < pixelCount; ++i) {
                this.pixels[i] = 0;
            }
            return;
        }

        // For example, dataSize 2 gives clear code 4, end code 5 and first free code 6, and codes
        // start 3 bits wide with mask 7.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int initialAvailable = clear + 2;
        int initialCodeSize = dataSize + 1;
        int initialCodeMask = (1 << initialCodeSize) - 1;

        for(int code = 0; code < clear; ++code) {
            this.prefix[code] = 0;
            this.suffix[code] = (byte)code;
        }

        int codeSize = initialCodeSize;
        int available = initialAvailable;
        int codeMask = initialCodeMask;
        int decoded = 0;
        int count = 0;
        int blockIndex = 0;
        int bits = 0;
        int datum = 0;
        int pixelIndex = 0;
        int oldCode = -1;
        int first = 0;
        int top = 0;

        while (decoded < pixelCount) {
            if (count == 0) {
                count = this.readBlock();
                if (count <= 0) {
                    this.status = 3;
                    break;
                }

                blockIndex = 0;
            }

            // Each new byte is placed above the bits already held, since codes are packed
            // least-significant bit first.
            datum += (this.block[blockIndex] & 255) << bits;
            bits += 8;
            ++blockIndex;
            --count;

            while (bits >= codeSize) {
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A clear code resets the table size and code width and forgets the previous code.
                if (code == clear) {
                    available = initialAvailable;
                    codeMask = initialCodeMask;
                    codeSize = initialCodeSize;
                    oldCode = -1;
                    continue;
                }

                // A code beyond the next free slot cannot be decoded, so status 3 is set and this
                // block's bits are abandoned.
                if (code > available) {
                    this.status = 3;
                    break;
                }

                if (code == endOfInformation) {
                    break;
                }

                // The first code after a clear is written out directly, because there is no
                // previous string to extend.
                if (oldCode == -1) {
                    if (pixelIndex < pixelCount) {
                        this.pixels[pixelIndex] = this.suffix[code];
                        ++decoded;
                        ++pixelIndex;
                    }
                    oldCode = code;
                    first = oldCode;
                    continue;
                }

                int current;
                // A code equal to available is being defined by this very step: its string is the
                // previous string followed by that string's first byte.
                if (code >= available) {
                    this.pixelStack[top] = (byte)first;
                    current = oldCode;
                    ++top;
                } else {
                    current = code;
                }

                // Follows the prefix chain down to a root code, pushing the suffix bytes in
                // reverse order.
                while (current >= clear) {
                    this.pixelStack[top] = this.suffix[current];
                    current = this.prefix[current];
                    ++top;
                }

                first = this.suffix[current] & 255;
                this.pixelStack[top] = (byte)first;
                ++top;
                // Adds the previous string plus the first byte as a new entry until the 4096-entry
                // table is full. When available reaches a power of two the width grows: at 8 with
                // mask 7, codeSize becomes 4 and the mask 15.
                if (available < 4096) {
                    this.prefix[available] = (short)oldCode;
                    this.suffix[available] = (byte)first;
                    ++available;
                    if ((available & codeMask) == 0 && available < 4096) {
                        ++codeSize;
                        codeMask += available;
                    }
                }

                // Pops the string into pixels in the right order, dropping any bytes past
                // pixelCount.
                while (top > 0) {
                    --top;
                    if (pixelIndex < pixelCount) {
                        this.pixels[pixelIndex] = this.pixelStack[top];
                        ++decoded;
                        ++pixelIndex;
                    }
                }

                oldCode = code;
            }
        }

        // Pixels not covered by decoded data, after an early end or an error, are zeroed and
        // render as transparent.
        for(; pixelIndex < pixelCount; ++pixelIndex) {
            this.pixels[pixelIndex] = 0;
        }

    }

    private static void setHasAlpha(Bitmap bitmap) {
        // setHasAlpha only exists from API 12 on, so older bitmaps keep their default alpha
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmap.setHasAlpha(true);
        }

    }

    /**
     * Lets callers supply reusable bitmaps; returning null makes the decoder allocate a new one.
     */
    public interface BitmapProvider {
        Bitmap obtain(int width, int height, Bitmap.Config config);
    }
}
