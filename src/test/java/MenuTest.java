/*
 * Drives the menus through the Game helper: each test presses keys, then reads GameView's items
 * and selected fields and the scene number the canvas reports. Record-store effects are checked in
 * two ways: by building a fresh GameView, whose constructor rereads quality, saved progress and
 * the score table, and by reading the GameEffect store through Storage. Tests that need a finished
 * run reuse PlayTest's helpers to start a game, lay a board and wait for a result screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Menus, settings, high scores, name entry, Continue, help, About. */
public class MenuTest extends PlayingTest {
    static String[] items() {
        return (String[]) Game.get(Game.view(), "items");
    }

    /**
     * One field serves both as the menu cursor and as the first text row a scrolling box shows.
     */
    static int selected() {
        return Game.getInt(Game.view(), "selected");
    }

    /** A GameView built afresh, as the next start of the game builds it from the record stores. */
    static Object restartedView() throws Exception {
        // The constructor loads GameSetting, GameSave and GameScore, so only what was written to
        // the stores shows up here.
        return Game.type("GameView").newInstance();
    }

    /** Plays a run at the difficulty through one level up, then runs out of time. */
    static Object levelUpThenLose(int difficulty) throws Exception {
        Object game = PlayTest.newGame(difficulty);
        // Only the pair of kind 7 in the top-left corner remains, so clearBut's pick of (1,1) and
        // (2,1) empties the board and brings up the level-up screen.
        PlayTest.clearBut(game, new int[][]{{7, 7, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}});
        PlayTest.waitForIntro(game);
        // The left soft key on the level-up screen starts the next level, so the loss below
        // happens on level index 1.
        Game.key(Game.LEFT_SOFT);
        // Three ticks of time left make the loss come soon; screenState 3 is the YOU LOSE screen.
        Game.set(game, "timeRemaining", 3);
        Game.waitFor(() -> Game.getInt(game, "screenState") == 3, "the loss");
        return game;
    }

    @Test
    public void theMainMenuCyclesBothWaysAndOpensEachItem() throws Exception {
        String[] menu = {"New Game", "Continue", "High Score", "Settings", "Instructions", "About"};
        assertArrayEquals(menu, items());
        // Left from the first item wraps to the last, index 5, and right wraps back to 0.
        Game.key(Game.LEFT);
        assertEquals(5, selected());
        Game.key(Game.RIGHT);
        assertEquals(0, selected());
        // Scene each item opens, in menu order; 12 is the difficulty chooser and 11 the play
        // scene.
        int[] scenes = {12, 11, 7, 4, 8, 9};
        for (int i = 0; i < menu.length; i++) {
            // toMenu clears the lock and forces scene 3, so each choice starts from the main menu
            // rather than from the scene the previous item opened.
            Game.toMenu();
            Game.choose(menu[i]);
            assertEquals(menu[i], scenes[i], Game.scene());
        }
    }

    @Test
    public void aScoreThatEarnsAPlaceIsNamedAndListed() throws Exception {
        Object game = levelUpThenLose(1);
        int score = Game.getInt(game, "sessionScore");
        // The run scored above 0 into an empty or beatable table, so the left soft key on the loss
        // screen opens name entry, scene 10, instead of the main menu.
        Game.key(Game.LEFT_SOFT);
        assertEquals(10, Game.scene());
        Object menu = Game.current();
        // The same array is read after each key, so the test relies on the scene changing it in
        // place.
        int[] letters = (int[]) Game.get(menu, "nameChars");
        // Up from letter 0 wraps to 26 and down returns to 0, so the letters run over 27 values.
        Game.key(Game.UP);
        assertEquals(26, letters[0]);
        Game.key(Game.DOWN);
        assertEquals(0, letters[0]);
        // Left at the first position does not wrap.
        Game.key(Game.LEFT);
        assertEquals(0, selected());
        // Traced: one down gives B at position 0, two downs give C at position 1, positions 2 and
        // 3 stay A, and the fourth right stops at position 4 without wrapping; up there wraps 0 to
        // 26, which the name shows as a space: "BCAA ".
        Game.keys(Game.DOWN, Game.RIGHT, Game.DOWN, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
        assertEquals(4, selected());
        Game.key(Game.UP);
        // Fire stores the name and opens the high-score scene, 7.
        Game.key(Game.FIRE);
        assertEquals(7, Game.scene());
        int row = java.util.Arrays.asList(items()).indexOf("BCAA ");
        assertEquals(score, ((int[]) Game.invoke(Game.view(), null, "getScores"))[row]);
        // saveName stores savedDifficulty with the row, so this expects the difficulty 1 run to
        // have put 1 there.
        assertEquals(1, ((byte[]) Game.invoke(Game.view(), null, "getDifficulties"))[row]);
    }

    @Test
    public void aScoreThatEarnsNoPlaceLeadsToTheMainMenu() throws Exception {
        Object game = PlayTest.newGame(0);
        // With a score of 0, earnsPlace is false, so the loss screen's left soft key returns
        // straight to the main menu.
        Game.set(game, "timeRemaining", 3);
        Game.waitFor(() -> Game.getInt(game, "screenState") == 3, "the loss");
        Game.key(Game.LEFT_SOFT);
        assertEquals(3, Game.scene());
    }

    @Test
    public void highScoresScrollGoBackAndOutliveARestart() throws Exception {
        Object view = Game.view();
        // saveName inserts without checking earnsPlace and caps the table at ten rows, so ten
        // calls always leave ten rows, whatever the store held before.
        for (int score = 100; score <= 1000; score += 100) {
            Game.invoke(view, null, "submitScore", score);
            Game.invoke(view, null, "saveName", "SCORE");
        }
        Game.choose("High Score");
        assertEquals(10, items().length);
        int visible = Game.getInt(view, "visibleRows");
        assertTrue(visible < 10);
        // Twelve presses overshoot on purpose: handleKey stops at items.length - visibleRows, so
        // selected sticks at 10 - visible.
        for (int i = 0; i < 12; i++)
            Game.key(Game.DOWN);
        assertEquals(10 - visible, selected());
        Game.key(Game.UP);
        assertEquals(9 - visible, selected());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.scene());

        // Equal scores and names in a view rebuilt from GameScore show that saveName wrote the
        // table through to the store.
        Object restarted = restartedView();
        assertArrayEquals((int[]) Game.invoke(view, null, "getScores"), (int[]) Game.invoke(restarted, null, "getScores"));
        assertArrayEquals((String[]) Game.invoke(view, null, "getNames"), (String[]) Game.invoke(restarted, null, "getNames"));
    }

    static byte effect(int record) throws Exception {
        // The first byte of a GameEffect record; the asserts below read record 1 as sound and
        // record 2 as vibration, with 1 for on.
        return ((byte[]) Game.invoke(Game.type("Storage"), null, "readRecord", "GameEffect", record))[0];
    }

    @Test
    public void settingsApplyAndStoreOnConfirmFromEitherMenu() throws Exception {
        Class<?> sound = Game.type("SoundManager");
        Game.choose("Settings");
        boolean on = (Boolean) Game.invoke(sound, null, "isSoundEnabled");
        boolean vibration = (Boolean) Game.invoke(sound, null, "isVibrationEnabled");
        int quality = (Integer) Game.invoke(Game.view(), null, "getQuality");
        // Fire on item 0 flips sound, fire on item 1 flips vibration, and fire on item 2 steps
        // quality.
        Game.keys(Game.FIRE, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals(on ? "Sound Off" : "Sound On", items()[0]);
        // Only the label changes at once; the sound state itself waits for the confirm.
        assertEquals(on, Game.invoke(sound, null, "isSoundEnabled"));
        // The right soft key applies the changes, stores them and returns to the main menu.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.scene());
        assertEquals(!on, Game.invoke(sound, null, "isSoundEnabled"));
        assertEquals(!vibration, Game.invoke(sound, null, "isVibrationEnabled"));
        // Quality steps through 0 to 2, so 2 becomes 0.
        assertEquals((quality + 1) % 3, Game.invoke(Game.view(), null, "getQuality"));
        assertEquals(on ? 0 : 1, effect(1));
        assertEquals(vibration ? 0 : 1, effect(2));
        assertEquals((quality + 1) % 3, Game.invoke(restartedView(), null, "getQuality"));

        // The second half runs the same screen from the pause menu: scene 5, whose confirm returns
        // to the pause menu, 6. Sound was left flipped above, so one more fire stores it back to
        // its first value.
        PlayTest.newGame(0);
        Game.key(Game.RIGHT_SOFT);
        Game.choose("Settings");
        assertEquals(5, Game.scene());
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(6, Game.scene());
        assertEquals(on ? 1 : 0, effect(1));
    }

    @Test
    public void continueStartsTheLevelSavedWhenItBeganAlsoAfterARestart() throws Exception {
        // The run levels up to index 1 and then loses without clearing a pair, so the session
        // score at the loss equals the one saved when that level began, and all three hint slots
        // are still unused.
        Object game = levelUpThenLose(2);
        int score = Game.getInt(game, "sessionScore");
        // The loss screen is left through toMenu so that Continue reads the progress record rather
        // than the live run.
        Game.toMenu();
        Game.choose("Continue");
        Object resumed = Game.current();
        assertEquals(2, Game.getInt(resumed, "difficulty"));
        assertEquals(1, Game.getInt(resumed, "levelIndex"));
        assertEquals(3, Game.getInt(resumed, "slotCount"));
        assertEquals(score, Game.getInt(resumed, "sessionScore"));
        Object restarted = restartedView();
        assertEquals((byte) 2, Game.get(restarted, "savedDifficulty"));
        assertEquals(1, Game.getInt(restarted, "savedLevelIndex"));
        assertEquals(score, Game.getInt(restarted, "savedScore"));
    }

    @Test
    public void instructionPagesScrollTurnAndPlayTheirDemos() throws Exception {
        Object view = Game.view();
        // Kept to check that the help scene restores the box height when it is left.
        int box = Game.getInt(view, "boxHeight");
        Game.choose("Instructions");
        Object help = Game.current();
        assertEquals("INSTRUCTIONS", Game.get(view, "title"));
        assertNull(Game.get(view, "leftSoftkey"));
        // Page 0 has no Demo soft key, and left there does not turn back, so neither key changes
        // the page or starts a demo.
        Game.key(Game.LEFT);
        Game.key(Game.LEFT_SOFT);
        assertEquals(0, Game.getInt(help, "page"));
        assertEquals(0, Game.getInt(help, "pendingScreen"));
        Game.key(Game.DOWN);
        assertEquals(1, selected());
        Game.key(Game.UP);
        assertEquals(0, selected());
        // Pages 1 to 4 each offer a demo: it retitles the screen DEMO, shows a key label, and
        // clears pendingScreen when it ends, putting back the page's text unchanged.
        for (int page = 1; page < 5; page++) {
            Game.key(Game.RIGHT);
            assertEquals(page, Game.getInt(help, "page"));
            String[] text = items();
            assertEquals("Demo", Game.get(view, "leftSoftkey"));
            Game.key(Game.LEFT_SOFT);
            assertEquals("DEMO", Game.get(view, "title"));
            Game.waitFor(() -> Game.get(help, "hintLabel") != null, "a key label");
            Game.waitFor(() -> Game.getInt(help, "pendingScreen") == 0, "the end of the demo");
            assertArrayEquals(text, items());
        }
        // Right on the last page, 4, does not wrap.
        Game.key(Game.RIGHT);
        assertEquals(4, Game.getInt(help, "page"));
        Game.key(Game.LEFT_SOFT);
        // The right soft key during a demo stops it; a second press leaves for the main menu.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, Game.getInt(help, "pendingScreen"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.scene());
        assertEquals(box, Game.getInt(view, "boxHeight"));
    }

    @Test
    public void aboutShowsItsWrappedTextAndScrolls() throws Exception {
        Game.choose("About");
        assertEquals("ABOUT", Game.get(Game.view(), "title"));
        String[] text = items();
        // The text must overflow the box, or the scroll check below would not move.
        assertTrue(text.length > Game.getInt(Game.view(), "visibleRows"));
        Object font = Game.get(Game.type("GameView"), "TextRenderer");
        // Wrapping keeps each trimmed line within boxWidth - 15 pixels of TextRenderer width.
        for (String line : text)
            assertTrue(line, (Integer) Game.invoke(font, null, "stringWidth", line.trim()) <= Game.getInt(Game.view(), "boxWidth") - 15);
        // With a solid glyph strip in place of the blank art, the first row's letters reach the box.
        Image glyphs = Image.createImage(600, 11);
        // A new graphics context draws in black, so the strip becomes one solid black block that
        // stands in for every glyph of image 1.
        glyphs.getGraphics().fillRect(0, 0, 600, 11);
        ((Image[]) Game.get(Game.get(Game.canvas, "images"), "images"))[1] = glyphs;
        // drawBox puts the first row at boxX + 7 and boxY + 1, so this pixel sits inside the first
        // glyph and reads black, 0, instead of the box fill 0xF0E8D0.
        assertEquals(0, Game.pixel(Game.getInt(Game.view(), "boxX") + 8, Game.getInt(Game.view(), "boxY") + 5));
        Game.key(Game.DOWN);
        assertEquals(1, selected());
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.scene());
    }

    static boolean submit(Object view, int score) throws Exception {
        // Sets submittedScore and asks earnsPlace, without storing anything.
        Game.invoke(view, null, "submitScore", score);
        return (Boolean) Game.invoke(view, null, "earnsPlace");
    }

    @Test
    public void theTableKeepsTheTenBestInOrderAndAPlaceNeedsToBeatTheLast() throws Exception {
        Object view = Game.view();
        // saveName stores savedDifficulty with each row, so every row written here carries
        // difficulty 2.
        Game.set(view, "savedDifficulty", (byte) 2);
        for (int score = 100000; score < 101000; score += 100) {
            assertTrue(submit(view, score));
            // Names run "R0   " to "R9   " from score / 100 % 10; 100500 gives "R5   ".
            Game.invoke(view, null, "saveName", "R" + score / 100 % 10 + "   ");
        }
        // The last of the ten rows is now 100000, and a place needs a strictly higher score, so a
        // tie earns nothing, 0 never earns a place, and 100001 does.
        assertFalse(submit(view, 100000));
        assertFalse(submit(view, 0));
        assertTrue(submit(view, 100001));
        submit(view, 100500);
        // saveName walks past rows with an equal or higher score, so the new 100500 lands at index
        // 5, below R5's 100500, and the 100000 row drops off the end.
        Game.invoke(view, null, "saveName", "NEW  ");
        assertArrayEquals(new int[]{100900, 100800, 100700, 100600, 100500, 100500, 100400, 100300, 100200, 100100},
                (int[]) Game.invoke(view, null, "getScores"));
        assertEquals("R5   ", ((String[]) Game.invoke(view, null, "getNames"))[4]);
        assertEquals("NEW  ", ((String[]) Game.invoke(view, null, "getNames"))[5]);
        assertEquals(2, ((byte[]) Game.invoke(view, null, "getDifficulties"))[5]);
    }
}
