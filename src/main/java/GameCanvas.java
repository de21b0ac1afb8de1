/*
 * Base canvas that runs the game loop on its own thread and routes ticks, painting, keys and
 * pause/resume to scenes[currentScene]. run paces frames with repaint and serviceRepaints, and
 * paint ticks the scene frameSkip + 1 times before drawing it into a 176×208 area shifted by
 * offsetX/offsetY, filling the borders with backgroundColor. The synchronized scene methods share
 * the canvas lock, so ticks, paints and key handling never overlap. scenes and currentScene must
 * be set before start, since paint reads them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvas extends Canvas implements Runnable {

    protected byte currentScene;
    protected GameState scenes[];
    private ImageBank images;
    private static Random random;
    private int frameDelay;//每帧间隔ms
    private MIDlet midlet;
    protected boolean stopped ;
    protected boolean paused;
    protected boolean resumePending;
    private boolean centered;
    private int frameSkip;
    protected static final Font font;
    private int offsetX;
    private int offsetY;
    private int backgroundColor;

    public GameCanvas(MIDlet midlet, short imageAmount, short soundAmount) {
        frameDelay = 100;
        centered = true;
        this.midlet = midlet;
        setFullScreenMode(true);
        images = new ImageBank(imageAmount);
        // Not kept here; SoundManager's static methods reach this object through their own static
        // field.
        new SoundManager(soundAmount, Display.getDisplay(midlet));
    }
    public void start() {
        (new Thread(this)).start();
        Display.getDisplay(midlet).setCurrent(this);
    }
    protected synchronized void pauseScene() {
        scenes[currentScene].pause();
    }

    protected synchronized void resumeScene() {
        scenes[currentScene].resume();
    }

    protected synchronized void paint(Graphics g) {
        for (int i = 0; i <= frameSkip; i++)
            updateScene();

        g.setFont(font);
        images.setGraphics(g);
        images.translate(offsetX, offsetY);
        scenes[currentScene].paint(images);
        // Borders are filled in screen coordinates, so the translation is undone and the clip
        // widened to the whole canvas first.
        if (offsetY > 0 || offsetX > 0) {
            images.translate(-offsetX, -offsetY);
            images.setClip(0, 0, getWidth(), getHeight());
            images.setColor(backgroundColor);
        }
        if (offsetY > 0) {
            images.fillRect(0, 0, getWidth(), offsetY);
            images.fillRect(0, 208 + offsetY, getWidth(),offsetY+1);

        }
        if (offsetX > 0) {
            images.fillRect(0, offsetY, offsetX, 208);
            images.fillRect(offsetX + 176, offsetY, offsetX + 1, 208);

        }
    }

    protected synchronized void keyReleased(int event) {
        scenes[currentScene].releaseKey(event);
    }

    protected synchronized void keyPressed(int event) {
        scenes[currentScene].onKeyPress(event);
    }

    protected synchronized void updateScene() {
        scenes[currentScene].tick();
    }

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public void run() {
        while (!stopped) {
            // With frameDelay 100 and frameSkip 1 a frame lasts 200 ms; if rendering took 30 ms,
            // the thread sleeps 170.
            int minFrameTime = frameDelay * (frameSkip + 1);
            long frameStartTime = System.currentTimeMillis();
            if (!paused) {
                // A resume requested by showNotify is applied here, on the game thread, before the
                // next frame.
                if (resumePending) {
                    resumeScene();
                    resumePending = false;
                }
                repaint();
                // serviceRepaints blocks until paint has run, so renderTime includes the ticks and
                // the drawing.
                serviceRepaints();
                SoundManager.flashBacklight();
            }
            long renderTime = System.currentTimeMillis() - frameStartTime;
            if (renderTime < minFrameTime)
                try {
                    Thread.sleep(minFrameTime - renderTime);
                } catch (Exception exception) {
                }
        }
        midlet.notifyDestroyed();
    }
    public ImageBank getImages() { return images; }
    /**
     * Fixed at 208, so setCentered always gives offsetY 0 and only horizontal centring takes
     * effect.
     */
    public int getHeight() { return 208; }
    public int getCurrentScene() { return currentScene; }
    public static int randomInt(int maxValue) {
        if (random == null)
            random = new Random(System.currentTimeMillis());
        int r;
        // Draws 0 to maxValue and rejects 0, so the result is 0 to maxValue - 1 and maxValue must
        // be at least 1; with maxValue 3, r is 1, 2 or 3 and 0, 1 or 2 is returned.
        do
            r = Math.abs(random.nextInt()) % (maxValue + 1);
        while (r == 0);
        return r - 1;
    }

    public void stop() { stopped = true; }

    protected void hideNotify() {
        paused = true;
        pauseScene();
    }

    protected void showNotify() {
        if (paused) {
            paused = false;
            resumePending = true;
        } else {
            setCentered(centered, backgroundColor);
        }
    }

    public void setCentered(boolean centered, int color) {
        this.centered = centered;
        if (centered) {
            // Subtraction binds tighter than the shift: a 240-pixel-wide screen gives (240 - 176)
            // / 2 = 32.
            offsetX = getWidth() - 176 >> 1;
            offsetY = getHeight() - 208 >> 1;
            backgroundColor = color;
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }

    static  {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
