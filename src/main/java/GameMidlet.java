/*
 * Starts the game once, on the first startApp; the static flag stops later calls from creating
 * another.
 */
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private static boolean started;

    public void startApp() {
        if (!started) {
            new GameMain(this,(byte)0,(short)50,(short)6).start();
            started = true;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
