import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator without a window and reaches the running
 * game by reflection: its classes live in the emulator's MIDlet class loader.
 */
public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    public static Canvas canvas;

    public static synchronized void start() throws Exception {
        if (canvas != null)
            return;
        Headless.main(new String[]{"--resizableDevice", "176", "208", "--rms", "memory", "GameMidlet"});
        for (int i = 0; i < 100 && canvas == null; i++) {
            Thread.sleep(100);
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof Canvas)
                canvas = (Canvas) Display.getDisplay(midlet).getCurrent();
        }
    }

    /** Starts the game and plays it to the main menu: sound off, logo, "Press Any Key". */
    public static void startToMenu() throws Exception {
        start();
        if (scene() == 0)
            key(RIGHT_SOFT);
        waitFor(() -> scene() == 2, "press any key");
        key(FIRE);
    }

    /** Leaves any scene for the main menu, as a fresh start reaches it. */
    public static void toMenu() throws Exception {
        synchronized (canvas) {
            invoke(canvas, null, "setLock", (byte) 0);
            invoke(canvas, null, "setScene", (byte) 3);
        }
    }

    /** Moves right through the main or pause menu to the item and selects it. */
    public static void choose(String item) throws Exception {
        for (int i = 0; i < 10 && !item.equals(((String[]) get(view(), "items"))[getInt(view(), "selected")]); i++)
            key(scene() == 6 ? DOWN : RIGHT);
        key(FIRE);
    }

    public static void key(int code) throws Exception {
        invoke(canvas, Canvas.class, "keyPressed", code);
        invoke(canvas, Canvas.class, "keyReleased", code);
    }

    public static void keys(int... codes) throws Exception {
        for (int code : codes)
            key(code);
    }

    /** Paints the game as the display does and reads the colour of one pixel. */
    public static int pixel(int x, int y) throws Exception {
        Image screen = Image.createImage(176, 208);
        synchronized (canvas) {
            invoke(canvas, null, "paint", screen.getGraphics());
        }
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    public static int scene() {
        return ((Number) get(canvas, "currentScene")).intValue();
    }

    public static Object current() {
        return ((Object[]) get(canvas, "scenes"))[scene()];
    }

    public static Object view() {
        return get(canvas, "view");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits for the condition, ticking the scene as paint does, beside the game's own loop. */
    public static void waitFor(Condition condition, String what) throws Exception {
        for (int i = 0; i < 3000; i++) {
            synchronized (canvas) {
                if (condition.holds())
                    return;
                invoke(current(), null, "tick");
            }
            Thread.sleep(5);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a method declared on the target's class or one of its superclasses (or owner if given). */
    public static Object invoke(Object target, Class<?> owner, String name, Object... args) throws Exception {
        Class<?> type = owner != null ? owner : target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
        throw new NoSuchMethodException(name);
    }

    /** A class of the game, as the emulator loaded it. */
    public static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, canvas.getClass().getClassLoader());
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        throw new IllegalArgumentException(name);
    }
}
