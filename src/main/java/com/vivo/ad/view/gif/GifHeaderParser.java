package com.vivo.ad.view.gif;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads a GIF87a or GIF89a stream into a GifHeader. Image data is not decoded: each frame keeps
 * the offset of its data for GifDecoder. Null data, data that is not a GIF, or a stream cut short
 * ends the header with the frames read so far.
 */
public class GifHeaderParser {
    private ByteBuffer rawData;

    public GifHeaderParser setData(byte[] data) {
        this.rawData = data == null ? null : ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return this;
    }

    public GifHeader parseHeader() {
        GifHeader header = new GifHeader();
        try {
            if (this.rawData != null && this.readString(6).startsWith("GIF")) {
                this.readContents(header);
            }
        } catch (RuntimeException e) {
            // Cut short: the frames read so far stay.
        }
        return header;
    }

    private void readContents(GifHeader header) {
        header.width = this.readShort();
        header.height = this.readShort();
        int packed = this.read();
        header.backgroundIndex = this.read();
        this.read(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            header.globalColorTable = this.readColorTable(2 << (packed & 7));
            if (header.backgroundIndex < header.globalColorTable.length) {
                header.backgroundColor = header.globalColorTable[header.backgroundIndex];
            }
        }

        GifFrame frame = null;
        while (true) {
            int code = this.read();
            if (code == 0x21) {
                int label = this.read();
                if (label == 0xF9) {
                    // Graphic control extension: it applies to the image that follows it.
                    frame = new GifFrame();
                    this.read(); // block size, 4
                    packed = this.read();
                    frame.disposal = (packed & 0x1C) >> 2;
                    frame.transparent = (packed & 1) != 0;
                    frame.delay = this.readShort() * 10;
                    frame.transparentIndex = this.read();
                }
                this.skipBlocks();
            } else if (code == 0x2C) {
                if (frame == null) {
                    frame = new GifFrame();
                }
                frame.x = this.readShort();
                frame.y = this.readShort();
                frame.width = this.readShort();
                frame.height = this.readShort();
                packed = this.read();
                frame.interlaced = (packed & 0x40) != 0;
                if ((packed & 0x80) != 0) {
                    frame.localColorTable = this.readColorTable(2 << (packed & 7));
                }
                frame.dataOffset = this.rawData.position();
                this.read(); // LZW minimum code size
                this.skipBlocks();
                header.frames.add(frame);
                header.frameCount++;
                frame = null;
            } else {
                // 0x3B is the trailer; anything else is not GIF.
                return;
            }
        }
    }

    private int[] readColorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | this.read() << 16 | this.read() << 8 | this.read();
        }
        return table;
    }

    private void skipBlocks() {
        int size;
        while ((size = this.read()) > 0) {
            this.rawData.position(this.rawData.position() + size);
        }
    }

    private String readString(int length) {
        byte[] bytes = new byte[length];
        this.rawData.get(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private int readShort() {
        return this.rawData.getShort() & 0xFFFF;
    }

    private int read() {
        return this.rawData.get() & 0xFF;
    }
}
