/*
 * Steps a freshly started game from scene 0 to the menu scene 3, checking that the left soft key
 * press stores a GameEffect record of 1 and that "New Game" is listed first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptLogoAndPressAnyKeyLeadToTheMainMenu() throws Exception {
        Game.start();
        assertEquals(0, Game.scene());
        Game.key(Game.LEFT_SOFT);
        assertEquals(1, Game.scene());
        assertArrayEquals(new byte[]{1}, (byte[]) Game.invoke(Game.type("Storage"), null, "readRecord", "GameEffect", 1));
        // Scene 2 arrives without any key press, so the test polls for it instead of asserting at
        // once.
        Game.waitFor(() -> Game.scene() == 2, "press any key");
        Game.key('1');
        assertEquals(3, Game.scene());
        assertEquals("New Game", ((String[]) Game.get(Game.view(), "items"))[0]);
    }
}
