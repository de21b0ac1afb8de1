import javax.microedition.lcdui.Canvas;

/**
 * The screen state that MenuState and MatchGame share: title, soft keys, the text box and its
 * rows, the fonts and the arrow swing, plus the records kept in record stores (quality, the
 * high-score table and the progress that Continue restores).
 */
public class GameView {
    private static final String glyphs = " !'()*,-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    // Glyph strips are images 1, 2 and 12, which no screen draws itself.
    public static final BitmapFont FontRenderer = createFont(1, 6, 11);
    public static final BitmapFont TextRenderer = createFont(2, 6, 8);
    public static final BitmapFont Layout = createFont(12, 8, 14);
    /** Cumulative tick thresholds of the arrow swing; Offsets holds the swing for each step. */
    public static final int[] Frames = {4, 8, 12, 16};
    public static final int[] Offsets = {0, 2, 4, 2};
    // The high-score table keeps this many rows, each a 5-letter name, a 4-byte score and the
    // difficulty it was made at.
    private static final int tableSize = 10;
    private static final int rowBytes = 10;

    public String title;
    public String[] items;
    /** The selected item, or the first text row shown in the box. */
    public int selected;
    public int menuY;
    public int boxX = 8;
    public int boxY = 22;
    public int boxWidth = 160;
    public int boxHeight = 84;
    public int visibleRows = boxHeight / (FontRenderer.getLineHeight() + 1);
    public int frameTick;
    public int frameIndex;
    public int demoTick;
    public int demoIndex;
    public int textY;
    public String leftSoftkey;
    private String rightSoftkey;
    private int ticks;
    private int quality = 1;
    private String[] names;
    private int[] scores;
    private byte[] difficulties;
    private int submittedScore;
    public byte savedDifficulty;
    public int savedLevelIndex;
    public int savedSlots = 3;
    public int savedScore;

    public GameView() {
        byte[] settings = load("GameSetting");
        if (settings != null)
            quality = settings[0];
        byte[] progress = load("GameSave");
        if (progress != null) {
            savedDifficulty = (byte) intAt(progress, 0);
            savedLevelIndex = intAt(progress, 4);
            savedSlots = intAt(progress, 8);
            savedScore = intAt(progress, 12);
        }
        loadScores(load("GameScore"));
    }

    private static BitmapFont createFont(int image, int advance, int lineHeight) {
        byte[] advances = new byte[glyphs.length()];
        for (int i = 0; i < advances.length; i++)
            advances[i] = (byte) advance;
        return new BitmapFont((short) image, advances, (byte) lineHeight, glyphs.toCharArray());
    }

    private static byte[] load(String store) {
        return Storage.exists(store) ? Storage.readRecord(store, 1) : null;
    }

    private static void save(String store, byte[] data) {
        if (!Storage.writeRecord(store, 1, data)) {
            Storage.createStore(store);
            Storage.addRecord(store, data);
        }
    }

    private static int intAt(byte[] data, int offset) {
        return Storage.bytesToInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
    }

    public void setSoftKeys(String left, String right) {
        leftSoftkey = left;
        rightSoftkey = right;
    }

    public void update() {
        ticks++;
    }

    /** Up and down scroll the box's text; returns whether the key was one of them. */
    public boolean handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                if (selected > 0) selected--;
                return true;
            case -2:
            case Canvas.KEY_NUM8:
                if (selected < items.length - visibleRows) selected++;
                return true;
        }
        return false;
    }

    /** Leaving the program: the music stops and the soft keys are cleared. */
    public void goBack() {
        SoundManager.stopAll();
        setSoftKeys(null, null);
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void saveSettings() {
        save("GameSetting", new byte[]{(byte) quality});
    }

    public void saveProgress(byte difficulty, int levelIndex, int slots, int score) {
        savedDifficulty = difficulty;
        savedLevelIndex = levelIndex;
        savedSlots = slots;
        savedScore = score;
        int[] values = {difficulty, levelIndex, slots, score};
        byte[] data = new byte[16];
        for (int i = 0; i < values.length; i++)
            System.arraycopy(Storage.intToBytes(values[i]), 0, data, i * 4, 4);
        save("GameSave", data);
    }

    private void loadScores(byte[] data) {
        int count = data == null ? 0 : data.length / rowBytes;
        names = new String[count];
        scores = new int[count];
        difficulties = new byte[count];
        for (int i = 0; i < count; i++) {
            names[i] = new String(data, i * rowBytes, 5);
            scores[i] = intAt(data, i * rowBytes + 5);
            difficulties[i] = data[i * rowBytes + 9];
        }
    }

    public String[] getNames() {
        return names;
    }

    public int[] getScores() {
        return scores;
    }

    /** The difficulty each row's score was made at, 0 to 2. */
    public byte[] getDifficulties() {
        return difficulties;
    }

    public void submitScore(int score) {
        submittedScore = score;
    }

    /** Whether the submitted score earns a place: above 0, and the table has room or it beats the last row. */
    public boolean earnsPlace() {
        return submittedScore > 0 && (scores.length < tableSize || submittedScore > scores[tableSize - 1]);
    }

    /** Stores the submitted score under name, below the rows with an equal or higher score. */
    public void saveName(String name) {
        int place = 0;
        while (place < scores.length && scores[place] >= submittedScore)
            place++;
        byte[] data = new byte[Math.min(scores.length + 1, tableSize) * rowBytes];
        for (int row = 0; row * rowBytes < data.length; row++) {
            int from = row < place ? row : row - 1;
            System.arraycopy((row == place ? name : names[from]).getBytes(), 0, data, row * rowBytes, 5);
            System.arraycopy(Storage.intToBytes(row == place ? submittedScore : scores[from]), 0, data, row * rowBytes + 5, 4);
            data[row * rowBytes + 9] = row == place ? savedDifficulty : difficulties[from];
        }
        save("GameScore", data);
        loadScores(data);
    }

    public void drawBackground(ImageBank images) {
        images.resetClip();
        images.setColor(0x183060);
        images.fillRect(0, 0, 176, 208);
        // The backdrop drifts up one pixel every other tick.
        images.drawFrame(23, 0, 0, 176, 208, 0, -(ticks / 2 % 105));
    }

    /** The title band across the top. */
    public void drawHeader(ImageBank images) {
        images.resetClip();
        images.setColor(0x801818);
        images.fillRect(0, 0, 176, FontRenderer.getLineHeight() + 6);
        FontRenderer.drawAligned(images, 88, 3, title, (byte) 1);
    }

    public void drawSoftKeys(ImageBank images) {
        int y = 208 - FontRenderer.getLineHeight();
        if (leftSoftkey != null)
            FontRenderer.draw(images, 2, y, leftSoftkey);
        if (rightSoftkey != null)
            FontRenderer.drawAligned(images, 174, y, rightSoftkey, (byte) 2);
    }

    public void drawTitle(ImageBank images) {
        drawHeader(images);
        drawSoftKeys(images);
    }

    /** The band along the bottom that holds the soft keys and the page number. */
    public void drawBottomBar(ImageBank images) {
        images.resetClip();
        images.setColor(0x801818);
        images.fillRect(0, 206 - FontRenderer.getLineHeight(), 176, FontRenderer.getLineHeight() + 2);
    }

    /** A result screen: the background with the title and soft keys. */
    public void drawPanel(ImageBank images) {
        drawBackground(images);
        drawTitle(images);
    }

    /** The text box with the visible rows of items, from selected on. */
    public void drawBox(ImageBank images, int x, int y, int width, int height) {
        images.resetClip();
        images.setColor(0xF0E8D0);
        images.fillRect(x, y, width, height);
        images.setColor(0x801818);
        images.drawRectOutline(x, y, width - 1, height - 1);
        for (int i = selected; i < selected + visibleRows && i < items.length; i++)
            FontRenderer.draw(images, x + 7, y + 1 + (i - selected) * (FontRenderer.getLineHeight() + 1), items[i]);
    }
}
