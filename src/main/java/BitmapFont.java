/**
 * Draws, measures and word-wraps text with a bitmap font whose glyphs sit side by side in one
 * strip image, or, when useFrames is set, in consecutive images from firstFrame. The constructor
 * maps character codes to glyph indices and turns the advance widths into each glyph's x offset in
 * the strip. Drawing, measuring and wrapping all step by a glyph's advance minus spacing, and
 * characters without a glyph are skipped.
 */
public class BitmapFont {
    private byte[] advances;
    private short[] offsets;
    private byte lineHeight;
    private short firstFrame;
    private int spacing;
    private int[] charMap;
    private boolean useFrames;

    public BitmapFont(short firstFrame, byte[] advances, byte lineHeight, char[] inChars) {
        charMap = new int[255];
        this.firstFrame = firstFrame;
        this.advances = advances;
        this.lineHeight = lineHeight;
        offsets = new short[advances.length];
        // Running sum of advances gives each glyph's left edge in the strip; advances {5,3,4} give
        // offsets {0,5,8}.
        for (int i = 1; i < advances.length; i++)
            offsets[i] += offsets[i - 1] + advances[i - 1];

        // Each code 0 to 254 maps to the index of its first occurrence in inChars, or -1; codes
        // from 255 up have no glyph.
        for (int i = 0; i < charMap.length; i++) {
            charMap[i] = -1;
            for (int i1 = 0; i1 < inChars.length; i1++)
                if (i == inChars[i1]) {
                    charMap[i] = i1;
                    break;
                }

        }
    }

    public void draw(ImageBank images, int x, int y, String inStr) { drawChars(images, x, y, inStr.toCharArray(), 0, inStr.length()); }

    public void drawChars(ImageBank images, int x, int y, char inChars[], int offset, int num) {
        // drawFrame leaves a per-glyph clip behind, so the clip is widened before the first glyph
        // and again after the last.
        images.resetClip();
        for (int i = offset; i < offset + num; i++)
            if (inChars[i] < charMap.length && charMap[inChars[i]] != -1) {
                if (useFrames)
                    images.drawImage(firstFrame + charMap[inChars[i]], x, y);
                else
                    images.drawFrame(firstFrame, x, y, advances[charMap[inChars[i]]], lineHeight, -offsets[charMap[inChars[i]]], 0);
                x += advances[charMap[inChars[i]]] - spacing;
            }

        images.resetClip();
    }

    public void drawAligned(ImageBank images, int x, int y, String inStr, byte align) { drawAlignedChars(images, x, y, inStr.toCharArray(), 0, inStr.length(),align); }

    public void drawAlignedChars(ImageBank images, int x, int y, char inChars[], int offset, int num, byte align) {
        // Align 1 centres the text on x, 2 ends it at x, and any other value starts it at x.
        switch (align) {
            default:
                break;

            case 1:
                x -= measure(inChars, offset, num) / 2;
                break;

            case 2:
                x -= measure(inChars, offset, num);
                break;
        }
        drawChars(images, x, y, inChars, offset, num);
    }

    public int charWidth(char c) {
        if (c < charMap.length && charMap[c] != -1)
            return advances[charMap[c]];
        else
            return 0;
    }

    public int textWidth(char inText[]) { return measure(inText, 0, inText.length); }

    public int measure(char inText[], int offset, int num) {
        int width = 0;
        for (int i = offset; i < num + offset; i++) {
            int w = charWidth(inText[i]);
            if (w != -1)
                width += w;
        }

        // Spacing is taken once per gap between characters: advances 5, 3 and 4 with spacing 1
        // measure 12 - 2 = 10.
        if (num > 0)
            width -= (num - 1) * spacing;
        return width;
    }

    public int stringWidth(String inText) { return textWidth(inText.toCharArray()); }

    public int getLineHeight() { return lineHeight; }

    /**
     * Breaks text into lines no wider than wrapWidth, preferring to break after the last space,
     * and collects each line's exclusive end index in positions. A newline is replaced by a space
     * in the caller's array and ends its line. With widths of 5, spacing 0 and wrapWidth 17, "ab
     * cd" overflows at 'c' (20), giving "ab " and "cd".
     */
    public String[] wrap(char text[], int wrapWidth) {
        int positions[] = new int[text.length];
        int count = 0;
        int start = 0;
        while (start < text.length) {
            int x = 0;
            int last = 0;
            int i = start;
            do {
                if (i >= text.length)
                    break;
                if (text[i] == '\n') {
                    text[i] = ' ';
                    positions[count++] = i + 1;
                    start = i + 1;
                    break;
                }
                x += charWidth(text[i]) - spacing;
                if (x > wrapWidth) {
                    // A space at the line's own start doesn't count; with no usable space the line
                    // breaks before the character that overflowed.
                    if (last > start) {
                        positions[count++] = last + 1;
                        start = last + 1;
                    } else {
                        positions[count++] = i;
                        start = i;
                    }
                    break;
                }
                if (text[i] == ' ')
                    last = i;
                i++;
            } while (true);
            if (i == text.length)
                break;
        }
        if (start != text.length)
            positions[count++] = text.length;
        String wrappedText[] = new String[count];
        int lineStart = 0;
        for (int i = 0; i < wrappedText.length; i++) {
            int end = positions[i];
            wrappedText[i] = new String(text, lineStart, end - lineStart);
            lineStart = end;
        }
        return wrappedText;
    }
    public void setSpacing(int value) { spacing = value; }
}
