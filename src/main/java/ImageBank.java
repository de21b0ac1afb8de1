/*
 * Caches drawable images by number, loading each on first use from the packed resource
 * "/image.dat" or else from "/<number>.png". The packed file holds a count, then count + 1 offsets
 * whose differences give each image's length and whose last value is the size of the data that
 * follows. loadPatchedImage builds a recoloured copy of a packed PNG by blending its PLTE palette
 * toward a colour and rewriting that chunk's CRC. Drawing goes through the Graphics given to
 * setGraphics, which must be set before any draw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBank {
    protected Image images[];

    private Graphics graphics;
    private boolean keepData;
    private byte data[];
    private int offsets[];
    private int patchOffset;
    private int patchLength;
    private byte patchData[];
    private int crcTable[];

    protected ImageBank(short imageNum) {
        patchOffset = -1;
        images = new Image[imageNum];
        loadIndex();
    }

    private void loadIndex() {
        try {
            DataInputStream dataStream = Storage.openResource("/image.dat");
            if (dataStream != null) {
                offsets = new int[dataStream.readInt() + 1];
                for (int i = 0; i < offsets.length; i++)
                    offsets[i] = dataStream.readInt();

                dataStream.close();
            }
        } catch (Exception exception) {
        }
    }

    public void loadImage(int number) {
        // An image number past the index or with a zero-length slot falls back to its own PNG
        // resource; if that fails too the slot stays null.
        if (offsets != null && number < offsets.length - 1 && offsets[number+1]-offsets[number] > 0) {
            loadData();

            images[number] = Image.createImage(data, offsets[number], offsets[number+1]-offsets[number]);
            // Without keepData the whole packed blob is dropped after each load, so the next load
            // reads the file again.
            if (!keepData)
                data = null;
        } else {
            try {
                images[number] = Image.createImage("/" + number + ".png");
            } catch (Exception exception) {
            }
        }
    }
    private Image getImage(int number) {
        if (images[number] == null)
            loadImage(number);
        return images[number];
    }
    public int getWidth(int number) { return getImage(number).getWidth(); }

    public int getHeight(int number) { return getImage(number).getHeight(); }

    public void unloadImage(int number) {
        images[number] = null;
    }

    public void unloadAll() {
        for (int i = 0; i < images.length; i++)
            images[i] = null;

    }
    protected void setGraphics(Graphics g) {
        graphics = g;
    }

    public void drawImage(int number, int x, int y) {
        graphics.drawImage(getImage(number), x, y, 0);
    }

    public void drawFrame(int number, int x, int y, int width, int height, int frame_x, int frame_y) {
        // The clip limits output to the width by height box at x, y while the image is shifted by
        // frame_x, frame_y to bring one cell of a sheet into it; the clip stays set afterward.
        setClip(x, y, width, height);
        drawImage(number, x + frame_x, y + frame_y);
    }

    public void drawRectOutline(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void resetClip() {
        graphics.setClip(0, 0, 1000, 1000);
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    private void loadData() {
        if (data == null)
            try {
                DataInputStream dataStream = Storage.openResource("/image.dat");
                offsets = new int[dataStream.readInt() + 1];
                for (int i = 0; i < offsets.length; i++)
                    offsets[i] = dataStream.readInt();

                data = new byte[offsets[offsets.length - 1]];
                dataStream.readFully(data);
                dataStream.close();
            } catch (Exception exception) {
            }
    }
    public void loadPatchedImage(int number, int target, int percent, int r, int g, int b) {
        loadData();
        // target receives the tinted copy; number's own cached image is left as it was.
        int imageOffset = offsets[number];
        int imageLength = offsets[number + 1] - offsets[number];
        if (imageLength == 0)
            return;
        loadChunk(imageOffset, imageLength);
        applyTint(percent, r, g, b);
        try {
            images[target] = Image.createImage(data, imageOffset, imageLength);
        } catch (Exception exception) {}
        // With keepData the saved chunk type, palette and CRC are copied back, so later loads of
        // number come out untinted.
        if (!keepData)
            data = null;
        else
            System.arraycopy(patchData, 0, data, patchOffset, patchLength + 8);
        patchData = null;
    }

    private void applyTint(int percent, int r, int g, int b) {
        if (patchOffset != -1) {
            int dR = r * percent;
            int dG = g * percent;
            int dB = b * percent;
            // Palette entries are RGB triples after the four type bytes; each channel becomes old
            // × (100 - percent) / 100 plus the colour's share, so percent 25 toward 0 turns 200
            // into 150.
            for (int i = patchOffset + 4; i < (patchLength + patchOffset) + 4; i += 3) {
                int R = ((data[i] & 0xff) * (100 - percent) + dR) / 100;
                int G = ((data[i + 1] & 0xff) * (100 - percent) + dG) / 100;
                int B = ((data[i + 2] & 0xff) * (100 - percent) + dB) / 100;
                data[i] = R > 255 ? -1 : (byte) R;
                data[i + 1] = G > 255 ? -1 : (byte) G;
                data[i + 2] = B > 255 ? -1 : (byte) B;
            }

            // The CRC covers the chunk type and its data, patchLength + 4 bytes.
            writeCrc(data, patchOffset, patchLength + 4);
        }
    }
    private void loadChunk(int offset, int length) {
        byte header[] = {'P', 'L', 'T', 'E'};
        patchOffset = findSequence(data, offset, length, header);
        if (patchOffset != -1) {
            // patchOffset points at the chunk type; the big-endian length sits in the four bytes
            // before it and the CRC follows the data, so type, data and CRC span length + 8 bytes.
            patchLength = Storage.bytesToInt(data[patchOffset - 4], data[patchOffset - 3], data[patchOffset - 2], data[patchOffset - 1]);
            patchData = new byte[patchLength + 8];
            System.arraycopy(data, patchOffset, patchData, 0, patchLength + 8);
        }
    }

    // Computes the CRC-32 of the given range and stores it right after the range.
    private void writeCrc(byte bytes[], int offset, int len) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 8; --k >= 0;)
                    if ((c & 1) != 0)
                        c = 0xedb88320 ^ c >>> 1;
                    else
                        c >>>= 1;

                crcTable[n] = c;
            }

        }
        // The register starts at all ones and is inverted when stored.
        int c = -1;
        while (--len >= 0)
            c = crcTable[(c ^ bytes[offset++]) & 0xff] ^ c >>> 8;
        // The loop leaves offset at the range's end and len at -1, so offset + len + 1 is that
        // end: a range from 10 of length 5 stores its CRC at bytes 15 to 18, most significant
        // first.
        System.arraycopy(Storage.intToBytes(~c), 0, bytes, (offset + len) + 1, 4);
    }

    private int findSequence(byte bytes[], int offset, int len, byte sequence[]) {
        // Only the first four bytes of sequence are compared, and a match must start before offset
        // + len - 4.
        int max = len + offset - sequence.length;
        for (int n = offset; n < max; n++)
            if (bytes[n] == sequence[0] && bytes[n + 1] == sequence[1] && bytes[n + 2] == sequence[2] && bytes[n + 3] == sequence[3])
                return n;

        return -1;
    }
}
