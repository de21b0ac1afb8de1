/*
 * Checks that Continue with no saved progress opens the play scene (11) with GameView's defaults:
 * difficulty 0, level index 0, three hint slots and no score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueBeforeAnySaveStartsAnEasyGameAtLevelOneWithThreeHints() throws Exception {
        Game.startToMenu();
        Game.choose("Continue");
        assertEquals(11, Game.scene());
        Object game = Game.current();
        assertEquals(0, Game.getInt(game, "difficulty"));
        assertEquals(0, Game.getInt(game, "levelIndex"));
        assertEquals(3, Game.getInt(game, "slotCount"));
        assertEquals(0, Game.getInt(game, "sessionScore"));
    }
}
