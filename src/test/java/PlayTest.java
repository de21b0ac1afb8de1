/*
 * Plays runs through the Game helper. newGame picks a difficulty and reaches the play scene, lay
 * overwrites tile kinds and cleared flags, and pick moves the cursor and presses fire on two
 * cells. Tiles are read by reflection from the play scene's tiles array as [x][y], with playable
 * cells numbered from 1, so index 0 and the last index form a border. Board edits and canMatch
 * calls hold the canvas lock, the same lock waitFor holds while it ticks the scene. Result screens
 * are reached by clearing or timing out, and each test checks the screenState and view text they
 * set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** A run from New Game to its end, with pause and interruptions. */
public class PlayTest extends PlayingTest {
    /** New Game at difficulty 0 to 2, played to the board. */
    static Object newGame(int difficulty) throws Exception {
        Game.choose("New Game");
        // The chooser starts on level 0, so each right press raises the difficulty by one.
        for (int i = 0; i < difficulty; i++)
            Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(11, Game.scene());
        return Game.current();
    }

    static Object tile(Object game, int x, int y) {
        // Indexed column first: tiles[x][y].
        return ((Object[][]) Game.get(game, "tiles"))[x][y];
    }

    /** Lays kinds on the board, rows top to bottom; -1 is a cleared cell. */
    static void lay(Object game, int[][] rows) throws Exception {
        // Waits for the cursor so that no pick, flash or reshuffle is under way while the board is
        // rewritten.
        waitForCursor(game);
        synchronized (Game.canvas) {
            for (int y = 0; y < rows.length; y++)
                for (int x = 0; x < rows[y].length; x++) {
                    // The +1 skips the border; frame holds the kind and done marks a cell laid as
                    // -1 as cleared.
                    Game.set(tile(game, x + 1, y + 1), "frame", rows[y][x]);
                    Game.set(tile(game, x + 1, y + 1), "done", rows[y][x] < 0);
                }
        }
    }

    static void moveTo(Object game, int x, int y) throws Exception {
        // cursorRow holds the x index and moves with right, cursorCol the y index and moves with
        // down; both wrap, so pressing one way always reaches the target.
        while (Game.getInt(game, "cursorRow") != x)
            Game.key(Game.RIGHT);
        while (Game.getInt(game, "cursorCol") != y)
            Game.key(Game.DOWN);
    }

    static void waitForCursor(Object game) throws Exception {
        // The board takes picks only in phase 0 with no score display up.
        Game.waitFor(() -> Game.getInt(game, "phase") == 0 && !(Boolean) Game.get(game, "showScoreFlag"), "the cursor");
    }

    static void pick(Object game, int x1, int y1, int x2, int y2) throws Exception {
        waitForCursor(game);
        moveTo(game, x1, y1);
        Game.key(Game.FIRE);
        moveTo(game, x2, y2);
        Game.key(Game.FIRE);
    }

    static boolean done(Object game, int x, int y) {
        return (Boolean) Game.get(tile(game, x, y), "done");
    }

    @Test
    public void newGameCyclesDifficultiesAndStartsAtTheChosenOne() throws Exception {
        Game.choose("New Game");
        assertEquals(12, Game.scene());
        Object main = Game.canvas;
        int[] seen = new int[4];
        // Right steps the canvas's level field 0, 1, 2 and back to 0; left wraps from 0 to 2.
        for (int i = 0; i < 4; i++) {
            seen[i] = Game.getInt(main, "level");
            Game.key(Game.RIGHT);
        }
        assertEquals("[0, 1, 2, 0]", Arrays.toString(seen));
        Game.key(Game.LEFT);
        assertEquals(0, Game.getInt(main, "level"));
        Game.key(Game.LEFT);
        assertEquals(2, Game.getInt(main, "level"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, Game.scene());

        Object game = newGame(2);
        assertEquals(2, Game.getInt(game, "difficulty"));
        // Difficulty 2 still lays a 4 by 3 grid, 6 columns counting the border, and the check
        // below needs its kinds to stay under 24.
        assertEquals(6, ((Object[][]) Game.get(game, "tiles")).length);
        int highest = 0;
        for (int x = 1; x <= 4; x++)
            for (int y = 1; y <= 3; y++)
                highest = Math.max(highest, Game.getInt(tile(game, x, y), "frame"));
        assertTrue(highest < 24);
    }

    @Test
    public void aLevelUndoesMismatchesAndMatchesAndRunsItsTimeDown() throws Exception {
        Object game = newGame(0);
        lay(game, new int[][]{{0, 0, 1, 2}, {3, 4, 1, 2}, {3, 4, 5, 5}});
        // Picking the same cell twice undoes the pick.
        pick(game, 1, 1, 1, 1);
        Game.waitFor(() -> Game.getInt(game, "phase") == 0, "the undone pick");
        // Kinds 0 and 1 do not match: phase 4 is the mismatch flash, with state 5 on the picked
        // tile, and nothing is cleared or scored.
        pick(game, 1, 1, 3, 1);
        assertEquals(4, Game.getInt(game, "phase"));
        assertEquals(5, Game.getInt(tile(game, 1, 1), "state"));
        Game.waitFor(() -> Game.getInt(game, "phase") == 0, "the mismatch flash");
        assertFalse(done(game, 1, 1) || done(game, 3, 1));
        assertEquals(0, Game.getInt(game, "totalScore"));

        int time = Game.getInt(game, "timeRemaining");
        Game.waitFor(() -> Game.getInt(game, "timeRemaining") < time, "the time to run down");
        // A fixed 100 makes the bonus exact: the adjacent 0s match, phase 3 animates the pair, and
        // the time rises by 25 to 125.
        Game.set(game, "timeRemaining", 100);
        pick(game, 1, 1, 2, 1);
        assertEquals(3, Game.getInt(game, "phase"));
        assertEquals(125, Game.getInt(game, "timeRemaining"));
        assertTrue(Game.getInt(game, "totalScore") > 0);
        Game.waitFor(() -> done(game, 1, 1) && done(game, 2, 1) && Game.getInt(game, "phase") == 0, "the pair to vanish");
    }

    @Test
    public void eachHintRemovesAPairWithoutScoreAndIsSpentAfterItsAnimation() throws Exception {
        Object game = newGame(0);
        // Read once; the test relies on the game changing this array in place.
        byte[] slots = (byte[]) Game.get(game, "slotState");
        for (int hint = 3; hint > 0; hint--) {
            waitForCursor(game);
            int time = Game.getInt(game, "timeRemaining");
            // Star spends a hint: phase 3 animates a pair, slot hint - 1 shows 1 while slotCount
            // stays unchanged, and the time does not rise.
            Game.key(Game.STAR);
            assertEquals(3, Game.getInt(game, "phase"));
            assertEquals(hint, Game.getInt(game, "slotCount"));
            assertEquals(1, slots[hint - 1]);
            assertTrue(Game.getInt(game, "timeRemaining") <= time);
            int left = hint - 1;
            // After the animation, slotCount drops and the slot reads 2.
            Game.waitFor(() -> Game.getInt(game, "slotCount") == left, "the hint slot to be spent");
            assertEquals(2, slots[hint - 1]);
        }
        assertEquals(0, Game.getInt(game, "totalScore"));
        waitForCursor(game);
        // With no hints left, star does nothing and the phase stays 0.
        Game.key(Game.STAR);
        assertEquals(0, Game.getInt(game, "phase"));
    }

    @Test
    public void noMatchLeftShowsTheBannerAndReshufflesUntilAPairExists() throws Exception {
        Object game = newGame(0);
        // Only the two 3s on the bottom row can be joined, and without them nothing can.
        lay(game, new int[][]{{4, 5, 0, 1}, {0, 2, 4, 5}, {3, 1, 2, 3}});
        pick(game, 1, 3, 4, 3);
        // Phase 5 is the no-match banner, which slides in until bannerOffset reaches 0.
        Game.waitFor(() -> Game.getInt(game, "phase") == 5 && Game.getInt(game, "bannerOffset") > 0, "the banner");
        Game.waitFor(() -> Game.getInt(game, "bannerOffset") == 0, "the banner to slide in");
        // The screen centre, 88 by 104 on a 176 by 208 display, is red while the banner is up.
        assertEquals(0xFF0000, Game.pixel(88, 104));
        Game.waitFor(() -> Game.getInt(game, "phase") == 6, "the reshuffle");
        assertFalse((Boolean) Game.invoke(game, null, "hasNoMatches"));
        // After the 3s go, the board holds two each of kinds 0, 1, 2, 4 and 5, so the counts show
        // the reshuffle keeps the same tiles.
        int[] kinds = new int[6];
        for (int x = 1; x <= 4; x++)
            for (int y = 1; y <= 3; y++)
                if (!done(game, x, y))
                    kinds[Game.getInt(tile(game, x, y), "frame")]++;
        assertEquals("[2, 2, 2, 0, 2, 2]", Arrays.toString(kinds));
        Game.waitFor(() -> Game.getInt(game, "phase") == 0, "play to go on");
    }

    /** Waits until a result screen takes keys: its picture shown and its intro over. */
    static void waitForIntro(Object game) throws Exception {
        // A result screen takes keys only with delayTimer at 0 and introTimer at 24.
        Game.waitFor(() -> Game.getInt(game, "delayTimer") == 0 && Game.getInt(game, "introTimer") == 24, "the intro");
    }

    static void clearBut(Object game, int[][] rows) throws Exception {
        lay(game, rows);
        pick(game, 1, 1, 2, 1);
        // screenState 1 is play; any other value is a result screen.
        Game.waitFor(() -> Game.getInt(game, "screenState") != 1, "the result screen");
    }

    @Test
    public void aClearedBoardLevelsUpAndTheTenthWins() throws Exception {
        Object game = newGame(1);
        // One hint is spent first, leaving two slots.
        Game.key(Game.STAR);
        Game.waitFor(() -> Game.getInt(game, "slotCount") == 2, "the hint");
        clearBut(game, new int[][]{{7, 7, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}});
        assertEquals(2, Game.getInt(game, "screenState"));
        assertEquals("LEVEL UP", Game.get(Game.view(), "title"));
        // The session total adds 150 for each unused hint slot: here 2 × 150 = 300.
        int total = Game.getInt(game, "totalScore") + 2 * 150;
        assertEquals(total, Game.getInt(game, "sessionScore"));
        assertEquals("Total : " + total, ((String[]) Game.get(Game.view(), "items"))[0]);

        waitForIntro(game);
        // The left soft key starts the next level; its board is 4 rows tall, 6 counting the
        // border.
        Game.key(Game.LEFT_SOFT);
        assertEquals(1, Game.getInt(game, "screenState"));
        assertEquals(1, Game.getInt(game, "levelIndex"));
        assertEquals(6, ((Object[][]) Game.get(game, "tiles"))[0].length);

        // Level index 9 makes this clear the tenth level, so the result is YOU WIN, screenState 4,
        // and its left soft key shows the closing text, screenState 5.
        Game.set(game, "levelIndex", 9);
        clearBut(game, new int[][]{{7, 7, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}});
        assertEquals(4, Game.getInt(game, "screenState"));
        assertEquals("YOU WIN", Game.get(Game.view(), "title"));
        waitForIntro(game);
        Game.key(Game.LEFT_SOFT);
        assertEquals(5, Game.getInt(game, "screenState"));
        assertTrue(((String[]) Game.get(Game.view(), "items"))[0].startsWith("Joy to the World!"));
    }

    @Test
    public void runningOutOfTimeLoses() throws Exception {
        Object game = newGame(0);
        // With three ticks left, the loss comes before any pair is cleared, so the total stays 0.
        Game.set(game, "timeRemaining", 3);
        Game.waitFor(() -> Game.getInt(game, "screenState") == 3, "the loss");
        assertEquals("YOU LOSE", Game.get(Game.view(), "title"));
        assertEquals("Total : 0", ((String[]) Game.get(Game.view(), "items"))[0]);
    }

    @Test
    public void pauseResumesTheSameBoardAndBackToTitleOffersResumeGame() throws Exception {
        Object game = newGame(0);
        // The right soft key in play opens the pause menu, scene 6.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(6, Game.scene());
        int time = Game.getInt(game, "timeRemaining");
        Thread.sleep(300);
        // Holding the lock keeps the game loop from ticking between the resume and the time check,
        // so an equal time shows the clock stood still while paused.
        synchronized (Game.canvas) {
            Game.key(Game.FIRE);
            assertEquals(11, Game.scene());
            assertSame(game, Game.current());
            assertEquals(time, Game.getInt(game, "timeRemaining"));
        }

        Game.key(Game.RIGHT_SOFT);
        // The third pause item leads to the main menu, whose first item then reads Resume Game and
        // returns to the same run.
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(3, Game.scene());
        assertEquals("Resume Game", ((String[]) Game.get(Game.view(), "items"))[0]);
        Game.key(Game.FIRE);
        assertSame(game, Game.current());

        Game.key(Game.LEFT_SOFT);
        assertEquals(3, Game.scene());
        Game.key(Game.FIRE);
        assertSame(game, Game.current());
        Game.key(Game.LEFT_SOFT);
        // Only a New Game replaces the run with a new scene object.
        Game.choose("New Game");
        Game.key(Game.FIRE);
        assertNotSame(game, Game.current());
    }

    @Test
    public void anInterruptionOpensThePauseMenuInPlayAndRestartsMenuMusic() throws Exception {
        newGame(0);
        // A hide and show pair during play brings up the pause menu.
        Game.invoke(Game.canvas, null, "hideNotify");
        Game.invoke(Game.canvas, null, "showNotify");
        Game.waitFor(() -> Game.scene() == 6, "the pause menu");

        Class<?> sound = Game.type("SoundManager");
        Game.invoke(sound, null, "setSoundEnabled", true);
        Game.toMenu();
        Game.invoke(Game.canvas, null, "hideNotify");
        // Outside play, showNotify restarts the menu music, track 0, from the cleared index.
        Game.set(sound, "midiIndex", -1);
        Game.invoke(Game.canvas, null, "showNotify");
        Game.waitFor(() -> Game.getInt(sound, "midiIndex") == 0, "the menu music");
        Game.invoke(sound, null, "setSoundEnabled", false);
    }

    @Test
    public void tilesJoinByAtMostThreeStraightSegmentsThroughEmptyCells() throws Exception {
        Object game = newGame(0);
        lay(game, new int[][]{{5, 1, -1, 1}, {4, -1, 6, 2}, {8, 4, 2, 8}});
        // straight across a cleared cell, one bend, two bends around the border ring; then
        // blocked, two kinds side by side, and the same tile twice.
        int[][] pairs = {{2, 1, 4, 1}, {1, 2, 2, 3}, {1, 3, 4, 3}, {4, 2, 3, 3}, {1, 1, 1, 2}, {3, 2, 3, 2}};
        boolean[] joined = new boolean[pairs.length];
        // canMatch takes x1, y1, x2, y2; the 8s at (1,3) and (4,3) join only through the border
        // below the bottom row.
        synchronized (Game.canvas) {
            for (int i = 0; i < pairs.length; i++)
                joined[i] = (Boolean) Game.invoke(game, null, "canMatch", pairs[i][0], pairs[i][1], pairs[i][2], pairs[i][3]);
        }
        assertEquals("[true, true, true, false, false, false]", Arrays.toString(joined));
    }

    @Test
    public void theCursorWrapsAtEachEdge() throws Exception {
        Object game = newGame(0);
        // From the bottom-right cell, each direction wraps to the opposite edge: x runs 1 to 4 and
        // y runs 1 to 3.
        moveTo(game, 4, 3);
        Game.key(Game.RIGHT);
        assertEquals(1, Game.getInt(game, "cursorRow"));
        Game.key(Game.LEFT);
        assertEquals(4, Game.getInt(game, "cursorRow"));
        Game.key(Game.DOWN);
        assertEquals(1, Game.getInt(game, "cursorCol"));
        Game.key(Game.UP);
        assertEquals(3, Game.getInt(game, "cursorCol"));
    }
}
