/*
 * Checks that the right soft key in the main menu sets the canvas's stopped flag, and that the
 * emulator then drops the GameMidlet instance.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitInTheMainMenuEndsTheProgram() throws Exception {
        Game.startToMenu();
        Game.key(Game.RIGHT_SOFT);
        assertTrue((Boolean) Game.get(Game.canvas, "stopped"));
        Game.waitFor(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMidlet"), "the MIDlet to be destroyed");
    }
}
