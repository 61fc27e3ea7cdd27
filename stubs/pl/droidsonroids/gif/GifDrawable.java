/*
 * Stand-in for android-gif-drawable's GifDrawable (the served library needs native code, which
 * does not load on the JVM). It only reads a GIF file's header and block structure: its logical
 * screen size and the total of its frame delays. It is not a Drawable and draws nothing.
 */
package pl.droidsonroids.gif;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable {

    private int width;
    private int height;
    private int durationMs;

    /**
     * Reads the GIF at this path; throws IOException when it cannot be read, is not a GIF or ends
     * before its trailer.
     */
    public GifDrawable(String path) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            parse(in);
        } finally {
            in.close();
        }
    }

    /**
     * Only walks the block structure and skips each frame's LZW data undecoded, whereas
     * android-gif-drawable's GifDrawable decodes frames in native code so it can draw them.
     */
    private void parse(DataInputStream in) throws IOException {
        byte[] signature = new byte[6];
        in.readFully(signature);
        String sig = new String(signature, "US-ASCII");
        if (!sig.equals("GIF87a") && !sig.equals("GIF89a")) {
            throw new IOException("Not a GIF file");
        }
        // Logical screen descriptor: width and height are little-endian.
        width = readShort(in);
        height = readShort(in);
        int packed = in.readUnsignedByte();
        in.readUnsignedByte(); // background colour index
        in.readUnsignedByte(); // pixel aspect ratio
        skipColorTable(in, packed);

        int delays = 0;
        while (true) {
            int introducer = in.readUnsignedByte();
            if (introducer == 0x3B) { // trailer
                break;
            } else if (introducer == 0x21) { // extension
                int label = in.readUnsignedByte();
                boolean first = true;
                int size;
                while ((size = in.readUnsignedByte()) != 0) {
                    byte[] block = new byte[size];
                    in.readFully(block);
                    // Graphic control extension: packed byte, then the delay in 1/100 s.
                    if (label == 0xF9 && first && size >= 3) {
                        delays += (block[1] & 0xFF) | ((block[2] & 0xFF) << 8);
                    }
                    first = false;
                }
            } else if (introducer == 0x2C) { // image descriptor
                byte[] descriptor = new byte[9];
                in.readFully(descriptor);
                skipColorTable(in, descriptor[8] & 0xFF);
                in.readUnsignedByte(); // LZW minimum code size
                skipSubBlocks(in);
            } else {
                throw new IOException("Bad GIF block: " + introducer);
            }
        }
        durationMs = delays * 10;
    }

    private static int readShort(DataInputStream in) throws IOException {
        int low = in.readUnsignedByte();
        return low | (in.readUnsignedByte() << 8);
    }

    private static void skipColorTable(DataInputStream in, int packed) throws IOException {
        if ((packed & 0x80) != 0) {
            in.readFully(new byte[3 * (1 << ((packed & 0x07) + 1))]);
        }
    }

    private static void skipSubBlocks(DataInputStream in) throws IOException {
        int size;
        while ((size = in.readUnsignedByte()) != 0) {
            in.readFully(new byte[size]);
        }
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    /** The total of the frame delays, in milliseconds. */
    public int getDuration() {
        return durationMs;
    }

    /** Frees the decoder's buffers; this stand-in holds none. */
    public void recycle() {
    }
}
