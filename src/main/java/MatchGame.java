/*
 * Runs one tile-pairing screen. Mode 1 plays the timed game over ten board sizes, and mode 0 shows
 * the instruction pages and their scripted demo boards, which use the same board code. The public
 * enter, tick, paint, onKeyPress and stop methods are the entry points, and onKeyChar feeds demo
 * script characters into onKeyPress. screenState picks the screen: board, level up, lose, win or
 * closing message. While the board is shown, phase moves the pair selection through cursor, first
 * pick, match, mismatch and the no-match shuffle. canMatch, connectable and isValidPath decide
 * whether two equal tiles can be joined by at most three straight segments inside a grid ringed
 * with empty cells, and progress is saved through the view as each level starts.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class MatchGame implements GameState {
    private GameMain host;
    private GameView view;
    /**
     * Selects the flow: 1 runs the timed game with its saving and score screens, 0 runs the
     * instruction pages and their demo boards; many branches below test it.
     */
    private byte mode;
    /**
     * Used in mode 0: 0 shows an instruction page, 1 runs that page's demo. setScreen assigns it
     * last, so while setScreen runs it still holds the screen being left.
     */
    private byte pendingScreen;
    /**
     * Index of the instruction page, 0 to 4; pages 1 to 4 each have a demo driven by hintKeys[page
     * - 1].
     */
    private int page;
    /**
     * One entry per instruction page, wrapped into view.items by setScreen; its length bounds page
     * turning and decides which demo pattern buildBoard loads.
     */
    private static final String[] helpTexts = {
        "Doki and friends are cleaning the house for the Christmas party. Simply match pears with pears, cookies with cookies and clear all items as soon as possible!\n\nExert your skills on this seasonal mind training game and help Doki and friends match the pairs!\n\nMerry Christmas!",
        "Select a tile and match it with another tile as a pair.\n\nKeypads:\n2/ Up: Move Up\n4/ Left: Move Left\n6/ Right: Move Right\n8/ Down: Move Down\n5: Select a tile/ Press again to deselect\n*: Hint\nLeft softkey : Main Menu\nRight softkey : Pause Menu",
        "The tiles will be dissolved only if both tiles are identical and connected within no more than 3 straight pathways.\n\nThe pathways shall be constructed as parallel or perpendicular to the tiles.\n\nThe match is invalid if it trespasses other tiles.\n\nThe game level will be upgraded when all the tiles are cleared. The game will be over when time is up.",
        "Press * to find hints in case you are stuck.\nIn this case, no scores and time bonus will be awarded.",
        "When no matches are found, they will be automatically shuffled. The pattern of the tiles will be re-arranged until valid ones are found."
    };
    /**
     * Counts ticks between scripted demo keys; one key is fed every 10 ticks.
     */
    private int hintTimer;
    /**
     * Next character of the current demo script; when it reaches the script length the demo
     * returns to its page.
     */
    private int hintPos;
    /**
     * Demo layout of tile kinds: each inner array becomes one screen row of six tiles, stored by
     * buildBoard at tiles[column + 1][row + 1].
     */
    private static final int[][] pattern1 = {
        {1, 2, 3, 4, 2, 6},
        {6, 1, 5, 3, 5, 4}
    };
    /**
     * Second demo layout, with the same 2 by 6 shape as pattern1, so the grid initBoard sizes fits
     * either one.
     */
    private static final int[][] pattern2 = {
        {5, 6, 2, 3, 4, 1},
        {6, 1, 2, 4, 3, 5}
    };
    /**
     * Demo scripts for pages 1 to 4, read by onKeyChar: U, D, L and R move, 5 picks, * asks for a
     * hint and N clears the shown key label.
     */
    private static final String[] hintKeys = {
        "DLUR5N5",
        "RRR5RR5RD5R5U5R5DRR5",
        "****",
        "5D5N"
    };
    /**
     * Set by onKeyChar just before it forwards a key, and cleared by onKeyPress once a demo key
     * passes its filter.
     */
    private boolean scriptedKey;
    /**
     * Key name the demo banner shows after Press; null hides the banner, and setPhase clears it
     * after each match.
     */
    private String hintLabel;
    /**
     * Extra downward shift of the board in mode 0; 0 in mode 1.
     */
    private int boardOffsetY;
    /**
     * Raises the bottom strip of hint slots and time bar in mode 0; 0 in mode 1.
     */
    private int bottomOffsetY;
    /**
     * Screen shown: 0 nothing, 1 the board, 2 level up, 3 lose, 4 win, 5 the closing message;
     * changeState sets it.
     */
    private byte screenState;
    /**
     * 0 to 2; indexes every per-difficulty table and scales the number of tile kinds in
     * buildBoard.
     */
    private byte difficulty;
    /**
     * Ticks left on the level clock; only tick lowers it, and at 0 tick opens the lose screen.
     */
    private int timeRemaining;
    /**
     * Per-difficulty starting and maximum clock, in ticks.
     */
    private static final int[] timeLimits = {550, 500, 450};
    /**
     * Ticks added to the clock on each scored match, capped at the limit.
     */
    private static final int[] timeBonus = {25, 20, 15};
    /**
     * Filled pixels of the time bar, 88 when full.
     */
    private int timeBarWidth;
    /**
     * Hints left, starting at 3. tick lowers it when a used slot ends its animation, and
     * scoreLevel turns what is left into a bonus.
     */
    private int slotCount;
    /**
     * Per slot: 0 available, 1 playing its use animation, 2 spent. useHint marks slot slotCount -
     * 1, so the highest free slot goes first.
     */
    private byte[] slotState;
    /**
     * Ticks since the slot's animation began, compared with Tile.extraFrames to step slotFrame.
     */
    private int[] slotTicks;
    /**
     * Frame of the slot animation; drawGame uses it as a 19-pixel column of sheet 27.
     */
    private int[] slotFrame;
    /**
     * Per-difficulty points for each hint still unused when a level is cleared.
     */
    private static final int[] scoreBase = {100, 150, 200};
    private int levelScore;
    /**
     * Per-difficulty points for a match made at once; onMatch scales it by bonusTimer as a
     * percent.
     */
    private static final int[] scoreMultiplier = {100, 150, 200};
    private int scoreGained;
    /**
     * Counts from 100 down to 0, one per tick, and restarts at 100 on a new board and on each
     * first pick; its value is the percent of scoreMultiplier a match earns.
     */
    private int bonusTimer;
    /**
     * Match points of the current level; changeState adds them to sessionScore only when the level
     * is cleared.
     */
    private int totalScore;
    /**
     * Running score over levels; saved with progress and shown on the end screens.
     */
    private int sessionScore;
    /**
     * True while the match score popup plays; input and the clock wait until it ends.
     */
    private boolean showScoreFlag;
    private static final int[] popupSteps = {1, 2, 3, 4, 5, 6, 7, 9, 14};
    private static final int[] digitRemap = {9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 10};
    private int scoreX;
    private int scoreY;
    private int popupTick;
    private int popupFrame;
    /**
     * Level picture, drawn as the board background and as the opening image of the level-up and
     * win screens.
     */
    private byte pictureId;
    /**
     * Set through setTimer; the level-up and win screens show pictureId until tick clears it and
     * introTimer reaches 24.
     */
    private int delayTimer;
    /**
     * Counts 24 ticks of the end screen picture; at 24 the picture is unloaded and keys are
     * accepted.
     */
    private int introTimer;
    /**
     * Playable size per level, width from boardColumns and height from boardRows; every product is
     * even, which the pairing in buildBoard needs. Level 0 is 4 by 3.
     */
    private static final int[] boardColumns = {4, 4, 5, 6, 7, 8, 6, 8, 7, 8};
    private static final int[] boardRows = {3, 4, 4, 4, 4, 4, 5, 5, 6, 6};
    /**
     * Indexed [x][y]: the first index is the screen column (boardX + index * 19) and the second
     * the screen row (boardY + index * 25), even though the code calls them row and col. One extra
     * cell on each side is marked done so paths can pass around the board.
     */
    private Tile[][] tiles;
    /**
     * Inclusive bounds of the playable cells; the ring of empty cells lies at firstRow - 1 and
     * lastRow + 1, and likewise for the columns.
     */
    private int firstRow;
    private int firstCol;
    private int lastRow;
    private int lastCol;
    /**
     * The number of levels, one per board size. Once levelIndex reaches it (10), the run ends with
     * YOU WIN.
     */
    private static final int levelCount = boardColumns.length;
    private int levelIndex;
    /**
     * Board step: 0 free cursor, 1 first tile held, 2 judging the second pick, 3 match dissolving,
     * 4 mismatch shown, 5 after a match (cleared board or no-match banner), 6 shuffle with the
     * banner leaving.
     */
    private byte phase;
    /**
     * Ticks the fully shown NO MATCH banner waits before the shuffle; it ends at 36.
     */
    private int noMatchTimer;
    /**
     * Left edge of the NO MATCH banner: it slides from 166 to 0, waits, then goes from 0 to -176.
     */
    private int bannerOffset;
    /**
     * Screen position of cell [0][0], the corner of the empty ring; playable tiles start one cell
     * further in.
     */
    private int boardX;
    private int boardY;
    private int cursorRow;
    private int cursorCol;
    /**
     * First pick of a pair; initBoard points it at the cursor so drawTiles reads a real cell from
     * the start.
     */
    private int selectedRow;
    private int selectedCol;
    /**
     * Second pick; setPhase(0) moves the cursor onto it.
     */
    private int otherRow;
    private int otherCol;
    /**
     * Last path accepted by isValidPath, of 2 to 4 points, drawn by drawPath in phase 3. Every
     * accepted check overwrites it, including those made by hasNoMatches.
     */
    int pathLength;
    int[] pathRows;
    int[] pathCols;
    /**
     * Animation stage of the end screens, reset by changeState: four stages on level up and win,
     * two on lose.
     */
    private int stageIndex;
    /**
     * Per-difficulty sheet ids of the end screen figures; the tables below give their positions,
     * sizes and sheet offsets.
     */
    private static final short[] frameIds = {
        39, 40, 41
    };
    private static final int[] winX = {
        73, 75, 68
    };
    private static final int[] winY = {
        113, 127, 123
    };
    private static final int[] loseX = {
        66, 67, 64
    };
    private static final int[] loseY = {
        114, 127, 121
    };
    private static final int[] frameWidth = {
        37, 37, 45
    };
    private static final int[] frameHeight = {
        37, 26, 31
    };
    private static final int[] frameXOffset = {
        314, 325, 314
    };
    private static final int[] frameYOffset = {
        34, 52, 45
    };
    private static final int[] loseStageX = {
        50, 44, 46
    };
    /**
     * Lose screen: two heights per difficulty, chosen by stageIndex 0 or 1.
     */
    private static final int[][] loseStageY = {
        {
            69, 71
        }, {
            62, 64
        }, {
            71, 73
        }
    };
    private static final int[] stageWidth = {
        71, 87, 77
    };
    private static final int[] stageHeight = {
        70, 78, 69
    };
    private static final int[] stageXOffset = {
        243, 238, 237
    };
    private static final int[] stageYOffset = {
        0, 0, 7
    };
    /**
     * Win screen tables: the inner index is the frame picked through stageFrameOrder.
     */
    private static final int[][] winStageX = {
        {
            43, 45, 48
        }, {
            46, 47, 48
        }, {
            45, 47, 48
        }
    };
    private static final int[] winStageY = {
        60, 67, 65
    };
    private static final int[][] winStageWidth = {
        {
            81, 80, 82
        }, {
            79, 79, 80
        }, {
            78, 79, 80
        }
    };
    private static final int[][] winStageHeight = {
        {
            71, 70, 71
        }, {
            67, 67, 66
        }, {
            76, 76, 76
        }
    };
    private static final int[][] stageShiftX = {
        {
            0, 81, 161
        }, {
            0, 79, 158
        }, {
            0, 78, 157
        }
    };
    private static final int[][] stageShiftY = {
        {
            0, 0, 0
        }, {
            11, 11, 11
        }, {
            0, 0, 0
        }
    };
    /**
     * Alternates 0 and 1 on the lose screen at difficulty 2, choosing the frame drawn over sheet
     * 46.
     */
    private int pageIndex;
    private static final int[] pageWidths = {
        13, 12
    };
    private static final int[] pageHeights = {
        11, 11
    };
    private static final int[] pageXOffsets = {
        38, 38
    };
    private static final int[] pageYOffsets = {
        0, 12
    };
    /**
     * Step through cycleY on the lose screen at difficulties 0 and 1.
     */
    private int cycleIndex;
    private static final int[] cycleY = {
        120, 126, 132, 139
    };
    /**
     * 0 to 2, stepping every 2 ticks on the level-up and win screens; shakeOffsets turns it into a
     * 17-pixel sheet column.
     */
    private int shakeIndex;
    private static final int[] shakeOffsets = {
        0, 17, 34
    };
    private int animTick;
    private int animSubTick;
    /**
     * On the lose screen at difficulties 0 and 1: -1 while the stage loop runs, 0 while cycleIndex
     * steps.
     */
    private int winTimer;
    private int winSubTick;
    /**
     * Lose screen: animTick values at which stage 0 ends and then stage 1 ends.
     */
    private static final int[] stageLimits = {5, 10};
    /**
     * Level-up and win screens: animTick values ending stages 0 to 3; after 12 the loop restarts.
     */
    private static final int[] stageTickLimits = {3, 6, 9, 12};
    /**
     * Maps stages 0 to 3 to win frames 0, 1, 2, 1, so the motion swings back.
     */
    private static final int[] stageFrameOrder = {0, 1, 2, 1};
    /**
     * Toggled on each tick where the running clock is a multiple of 3, so the cursor frame shows
     * for three ticks and hides for three.
     */
    private boolean blinkOn;
    /**
     * In phase 5 it counts 0 to 4; tick refreshes the view only when it is 0, so once every 5
     * ticks there and every tick elsewhere.
     */
    private int blinkTick;

    /**
     * Only allocates the fixed arrays and keeps the collaborators; the board and screen are
     * prepared in enter.
     */
    public MatchGame(GameMain host, GameView view, byte mode) {
        this.slotCount = 3;
        this.slotState = new byte[3];
        this.slotTicks = new int[3];
        this.slotFrame = new int[3];
        this.pathRows = new int[4];
        this.pathCols = new int[4];
        this.host = host;
        this.view = view;
        this.mode = mode;
    }

    public void enter() {
        if (this.mode == 1) {
            // The host lock tells how the game is entered: 0 starts afresh at host.level; 3
            // restores saved progress, then runs on into case 2 and clears the lock; 2 only clears
            // it, so the screen carries on as it was.
            switch (this.host.getLock()) {
                case 0:
                    this.difficulty = this.host.level;
                    changeState((byte) 1);
                    break;
                case 3:
                    loadProgress();
                    changeState((byte) 1);
                case 2:
                    this.host.setLock((byte) 0);
                    break;
                default:
                    break;
            }
            // In mode 1 the board and bottom strip are not shifted.
            this.boardOffsetY = 0;
            this.bottomOffsetY = 0;
            // Restarts the picture delay for the current pictureId, also when resuming with lock
            // 2.
            setTimer(50);
            return;
        }
        // stop adds these 20 back in mode 0.
        this.view.boxHeight -= 20;
        // Line count for the smaller box; each line takes the font height plus 1 pixel.
        this.view.visibleRows = this.view.boxHeight / (GameView.FontRenderer.getLineHeight() + 1);
        this.view.demoTick = 0;
        this.view.demoIndex = 0;
        this.page = 0;
        this.view.textY = 197;
        // Shifts the demo board down by a text line plus 7 pixels; in mode 0 paint draws the title
        // over the board.
        this.boardOffsetY = GameView.FontRenderer.getLineHeight() + 2 + 5;
        // Lifts the bottom strip by a line height less 1; in mode 0 paint draws the bottom bar
        // over the board.
        this.bottomOffsetY = GameView.FontRenderer.getLineHeight() - 1;
        // pendingScreen is 0 on the first entry, which opens instruction page 0.
        setScreen(this.pendingScreen);
    }

    private void loadProgress() {
        this.difficulty = this.view.savedDifficulty;
        this.levelIndex = this.view.savedLevelIndex;
        this.slotCount = this.view.savedSlots;
        // resetHints reads slotCount, so it must run after slotCount is restored.
        resetHints();
        this.sessionScore = this.view.savedScore;
    }

    private void initDemoBoard() {
        initBoard();
        // Only page 2's demo starts with a tile held: the cursor moves one cell right of the
        // top-left tile and phase 1 picks it.
        switch (this.page - 1) {
            case 1:
                moveCursor(this.firstRow + 1, this.firstCol);
                setPhase((byte) 1);
                break;
            default:
                break;
        }
    }

    private void initBoard() {
        // Mode 1 sizes the grid from the level tables; both demo branches give 8 by 4 cells, six
        // playable columns and two rows inside the ring.
        if (this.mode == 1) {
            this.pictureId = (byte) (3 + GameCanvas.randomInt(5));
            setTimer(50);
            this.tiles = new Tile[boardColumns[this.levelIndex] + 2][boardRows[this.levelIndex] + 2];
        } else if (this.page < hintKeys.length - 1) {
            this.tiles = new Tile[pattern1[0].length + 2][pattern1.length + 2];
        } else {
            this.tiles = new Tile[pattern2[0].length + 2][pattern2.length + 2];
        }
        // Every board, demos included, starts with the full clock for the difficulty.
        this.timeRemaining = timeLimits[this.difficulty];
        this.timeBarWidth = 88;
        this.firstRow = 1;
        this.firstCol = 1;
        this.lastRow = this.tiles.length - 2;
        this.lastCol = this.tiles[0].length - 2;
        // Centres the whole grid, ring included, on the 176-pixel width: level 0 has 6 columns, so
        // (176 - 114) / 2 = 31.
        this.boardX = (176 - (this.tiles.length * 19)) / 2;
        // Centres in the 208-pixel height less a 23-pixel strip, then adds boardOffsetY: level 0
        // has 5 rows, so (185 - 125) / 2 = 30 in mode 1.
        this.boardY = (((208 - Math.max(23, 17)) - (this.tiles[0].length * 25)) / 2) + this.boardOffsetY;
        // Starts the cursor near the middle: a 6 by 5 grid gives cell [2][1].
        this.cursorRow = (this.tiles.length / 2) - 1;
        this.cursorCol = (this.tiles[0].length / 2) - 1;
        this.selectedRow = this.cursorRow;
        this.selectedCol = this.cursorCol;
        this.otherRow = this.cursorRow;
        this.otherCol = this.cursorCol;
        // buildBoard reads the bounds and cursor set above: it marks the ring done and highlights
        // the cursor cell.
        buildBoard();
        // setPhase(0) calls moveCursor with otherRow and otherCol, which equal the cursor at this
        // point.
        setPhase((byte) 0);
        // The level's match points restart; sessionScore carries on.
        this.totalScore = 0;
        this.bonusTimer = 100;
        this.showScoreFlag = false;
    }

    private void setTimer(int count) {
        // paint shows the picture numbered pictureId while delayTimer is above 0.
        this.delayTimer = count;
        this.host.getImages().loadPatchedImage(this.pictureId, this.pictureId, count, 255, 255, 255);
    }

    private void setPhase(byte p) {
        // Each phase change restarts the phase 5 refresh counter.
        this.blinkTick = 0;
        this.phase = p;
        switch (this.phase) {
            case 0:
                // Puts the cursor on the second pick; it is usually there already, but after a
                // hint it jumps to the hinted tile.
                moveCursor(this.otherRow, this.otherCol);
                return;
            case 1:
                // Marks the cursor tile as the first pick and restarts the 100-step bonus
                // countdown for the coming match.
                selectCursor(this.cursorRow, this.cursorCol);
                this.bonusTimer = 100;
                return;
            case 2:
                // Phase 2 decides at once and moves on to 3 or 4.
                selectOther(this.cursorRow, this.cursorCol);
                if (canMatch(this.selectedRow, this.selectedCol, this.otherRow, this.otherCol)) {
                    // A match starts the dissolve, then onMatch scores it with the bonusTimer left
                    // since the first pick.
                    setPhase((byte) 3);
                    onMatch();
                    return;
                } else {
                    setPhase((byte) 4);
                    return;
                }
            case 3:
                // State 7 starts the dissolve; tick moves to phase 5 once both tiles report done.
                this.tiles[this.selectedRow][this.selectedCol].setState((byte) 7);
                this.tiles[this.otherRow][this.otherCol].setState((byte) 7);
                SoundManager.play(4, false);
                SoundManager.vibrate();
                return;
            case 4:
                // Picking the first tile again marks only it, with state 6; tick returns to phase
                // 0 when the states leave 5 and 6, which is how a pick is undone.
                if (this.selectedRow == this.otherRow && this.selectedCol == this.otherCol) {
                    this.tiles[this.otherRow][this.otherCol].setState((byte) 6);
                } else {
                    this.tiles[this.selectedRow][this.selectedCol].setState((byte) 5);
                    this.tiles[this.otherRow][this.otherCol].setState((byte) 6);
                }
                SoundManager.play(5, false);
                return;
            case 5:
                if (this.hintLabel != null) {
                    this.hintLabel = null;
                }
                // A cleared board ends the level in mode 1; in a demo the board stays empty with a
                // free cursor.
                if (isBoardCleared()) {
                    if (this.mode == 1) {
                        changeState((byte) 2);
                        return;
                    } else {
                        setPhase((byte) 0);
                        return;
                    }
                }
                // With no pair left, phase stays 5 with the frame delay at 20 while tick slides
                // the banner in.
                if (hasNoMatches()) {
                    this.host.setFrameDelay(20);
                    this.noMatchTimer = 0;
                    this.bannerOffset = 166;
                    return;
                }
                setPhase((byte) 0);
                return;
            case 6:
                this.host.setFrameDelay(100);
                // Shuffles until hasNoMatches finds a pair; tick then slides the banner out.
                do {
                    shuffleTiles();
                } while (hasNoMatches());
                return;
            default:
                return;
        }
    }

    private boolean hasNoMatches() {
        int i = this.firstRow;
        int j = this.firstCol;
        // The cell (i, j) walks over every playable cell and is paired with every playable cell
        // (m, n), so each pair is tried in both orders; the first matchable pair returns false,
        // and true comes only after (i, j) passes the last cell.
        while (true) {
            for (int m = this.firstRow; m <= this.lastRow; m++) {
                for (int n = this.firstCol; n <= this.lastCol; n++) {
                    if (!this.tiles[i][j].done && !this.tiles[m][n].done && canMatch(i, j, m, n)) {
                        return false;
                    }
                }
            }
            j++;
            if (j > this.lastCol) {
                j = this.firstCol;
                i++;
                if (i > this.lastRow) {
                    return true;
                }
            }
        }
    }

    private void shuffleTiles() {
        Vector<String> v = new Vector<>();
        // Collects the kinds of the remaining tiles as strings, so the shuffle only permutes what
        // is left: kinds 1, 1, 2, 2 are still two of each afterwards.
        for (int i = this.lastRow; i >= this.firstRow; i--) {
            for (int j = this.lastCol; j >= this.firstCol; j--) {
                if (!this.tiles[i][j].done) {
                    v.addElement("" + this.tiles[i][j].frame);
                }
            }
        }
        for (int k = this.firstRow; k <= this.lastRow; k++) {
            for (int m = this.firstCol; m <= this.lastCol; m++) {
                if (!this.tiles[k][m].done) {
                    // Draws one stored kind at random and removes it, filling the remaining tiles
                    // in scan order.
                    int rand = GameMain.randomInt(v.size());
                    this.tiles[k][m].frame = Integer.parseInt(v.elementAt(rand));
                    v.removeElementAt(rand);
                    // The list holds one kind per remaining tile, so it empties exactly at the
                    // last one.
                    if (v.size() == 0) {
                        return;
                    }
                }
            }
        }
    }

    private boolean canMatch(int r1, int c1, int r2, int c2) {
        // Empty cells and the same cell twice do not match, which keeps the scans in hasNoMatches
        // and useHint from pairing a tile with itself.
        if (this.tiles[r1][c1].done || this.tiles[r2][c2].done || (r1 == r2 && c1 == c2)) {
            return false;
        }
        // The kinds are compared before the costlier path search.
        if (this.tiles[r1][c1].frame != this.tiles[r2][c2].frame || !connectable(r1, c1, r2, c2)) {
            return false;
        }
        return true;
    }

    // Tries every link of at most three straight segments, including ones running around the board edge.
    private boolean connectable(int r1, int c1, int r2, int c2) {
        // Fresh arrays on each call, because isValidPath keeps the arrays it accepts as pathRows
        // and pathCols.
        int[] tempRows = new int[4];
        int[] tempCols = new int[4];
        // The ring of empty cells marked done by buildBoard; paths may turn there.
        int rowUp = this.firstRow - 1;
        int rowDn = this.lastRow + 1;
        int colLf = this.firstCol - 1;
        int colRt = this.lastCol + 1;
        // Both tiles share the first index: tries detours that step sideways to each other first
        // index, nearest first, toward the low side and then the high side up to the ring, and the
        // direct line last. For [2][1] and [2][3] the first detour needs [1][1], [1][2] and [1][3]
        // empty.
        if (r1 == r2) {
            int path = 4;
            tempRows[0] = r1;
            tempCols[0] = c1;
            tempRows[3] = r2;
            tempCols[3] = c2;
            for (int row = r1 - 1; row >= rowUp; row--) {
                tempRows[1] = row;
                tempCols[1] = c1;
                tempRows[2] = row;
                tempCols[2] = c2;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
            }
            for (int row = r1 + 1; row <= rowDn; row++) {
                tempRows[1] = row;
                tempCols[1] = c1;
                tempRows[2] = row;
                tempCols[2] = c2;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
            }
            // The straight two-point path is tried last; a detour found earlier counts just the
            // same.
            path = 2;
            tempRows[0] = r1;
            tempCols[0] = c1;
            tempRows[1] = r2;
            tempCols[1] = c2;
            if (isValidPath(path, tempRows, tempCols)) {
                return true;
            }
        } else if (c1 == c2) {
            int path = 4;
            tempRows[0] = r1;
            tempCols[0] = c1;
            tempRows[3] = r2;
            tempCols[3] = c2;
            for (int col = c1 - 1; col >= colLf; col--) {
                tempRows[1] = r1;
                tempCols[1] = col;
                tempRows[2] = r2;
                tempCols[2] = col;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
            }
            for (int col = c1 + 1; col <= colRt; col++) {
                tempRows[1] = r1;
                tempCols[1] = col;
                tempRows[2] = r2;
                tempCols[2] = col;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
            }
            path = 2;
            tempRows[0] = r1;
            tempCols[0] = c1;
            tempRows[1] = r2;
            tempCols[1] = c2;
            if (isValidPath(path, tempRows, tempCols)) {
                return true;
            }
        } else {
            // Different in both indexes: names the end with the smaller first index Lf and the
            // other Rt, so the searches below only need two layouts, by how the second index runs.
            int rowLf;
            int colLeft;
            int rowRt;
            int colRight;
            if (r1 < r2) {
                rowLf = r1;
                colLeft = c1;
                rowRt = r2;
                colRight = c2;
            } else {
                rowLf = r2;
                colLeft = c2;
                rowRt = r1;
                colRight = c1;
            }
            // Second index rising with the first: tries the two one-turn paths, then two-turn
            // paths going outward past either end on each axis, then two-turn paths whose middle
            // lies between the tiles. For [1][1] and [3][2] the one-turn corners are [3][1] and
            // [1][2].
            if (colLeft < colRight) {
                int path = 3;
                tempRows[0] = rowLf;
                tempCols[0] = colLeft;
                tempRows[1] = rowRt;
                tempCols[1] = colLeft;
                tempRows[2] = rowRt;
                tempCols[2] = colRight;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
                path = 3;
                tempRows[0] = rowLf;
                tempCols[0] = colLeft;
                tempRows[1] = rowLf;
                tempCols[1] = colRight;
                tempRows[2] = rowRt;
                tempCols[2] = colRight;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
                path = 4;
                tempRows[0] = rowLf;
                tempCols[0] = colLeft;
                tempRows[3] = rowRt;
                tempCols[3] = colRight;
                // The outward loops start next to the tiles and end at the ring, so shorter
                // detours are tried first.
                for (int col = colLeft - 1; col >= colLf; col--) {
                    tempRows[1] = rowLf;
                    tempCols[1] = col;
                    tempRows[2] = rowRt;
                    tempCols[2] = col;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int col = colRight + 1; col <= colRt; col++) {
                    tempRows[1] = rowLf;
                    tempCols[1] = col;
                    tempRows[2] = rowRt;
                    tempCols[2] = col;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int row = rowLf - 1; row >= rowUp; row--) {
                    tempRows[1] = row;
                    tempCols[1] = colLeft;
                    tempRows[2] = row;
                    tempCols[2] = colRight;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int row = rowRt + 1; row <= rowDn; row++) {
                    tempRows[1] = row;
                    tempCols[1] = colLeft;
                    tempRows[2] = row;
                    tempCols[2] = colRight;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                // These inner loops keep the middle segment strictly between the two tiles.
                for (int col = colLeft + 1; col < colRight; col++) {
                    tempRows[1] = rowLf;
                    tempCols[1] = col;
                    tempRows[2] = rowRt;
                    tempCols[2] = col;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int row = rowLf + 1; row < rowRt; row++) {
                    tempRows[1] = row;
                    tempCols[1] = colLeft;
                    tempRows[2] = row;
                    tempCols[2] = colRight;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
            } else {
                int path = 3;
                tempRows[0] = rowLf;
                tempCols[0] = colLeft;
                tempRows[1] = rowRt;
                tempCols[1] = colLeft;
                tempRows[2] = rowRt;
                tempCols[2] = colRight;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
                path = 3;
                tempRows[0] = rowLf;
                tempCols[0] = colLeft;
                tempRows[1] = rowLf;
                tempCols[1] = colRight;
                tempRows[2] = rowRt;
                tempCols[2] = colRight;
                if (isValidPath(path, tempRows, tempCols)) {
                    return true;
                }
                path = 4;
                tempRows[0] = rowLf;
                tempCols[0] = colLeft;
                tempRows[3] = rowRt;
                tempCols[3] = colRight;
                for (int col = colRight - 1; col >= colLf; col--) {
                    tempRows[1] = rowLf;
                    tempCols[1] = col;
                    tempRows[2] = rowRt;
                    tempCols[2] = col;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int col = colLeft + 1; col <= colRt; col++) {
                    tempRows[1] = rowLf;
                    tempCols[1] = col;
                    tempRows[2] = rowRt;
                    tempCols[2] = col;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int row = rowLf - 1; row >= rowUp; row--) {
                    tempRows[1] = row;
                    tempCols[1] = colLeft;
                    tempRows[2] = row;
                    tempCols[2] = colRight;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int row = rowRt + 1; row <= rowDn; row++) {
                    tempRows[1] = row;
                    tempCols[1] = colLeft;
                    tempRows[2] = row;
                    tempCols[2] = colRight;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int col = colRight + 1; col < colLeft; col++) {
                    tempRows[1] = rowLf;
                    tempCols[1] = col;
                    tempRows[2] = rowRt;
                    tempCols[2] = col;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
                for (int row = rowLf + 1; row < rowRt; row++) {
                    tempRows[1] = row;
                    tempCols[1] = colLeft;
                    tempRows[2] = row;
                    tempCols[2] = colRight;
                    if (isValidPath(path, tempRows, tempCols)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // The corner points of the path must be empty and every segment between them clear; a valid path is kept for drawing.
    private boolean isValidPath(int path, int[] rows, int[] cols) {
        for (int i = 1; i < path; i++) {
            // Point i - 1 is checked from the second segment on and point i up to the second last,
            // so the two end tiles themselves are never required to be empty.
            if (i - 1 > 0 && !this.tiles[rows[i - 1]][cols[i - 1]].done) {
                return false;
            }
            if (i < path - 1 && !this.tiles[rows[i]][cols[i]].done) {
                return false;
            }
            // A segment with equal first indexes is checked along the second index and the other
            // way round; the smaller bound is passed first because clearRowBetween and
            // clearColumnBetween reject a reversed range.
            if (rows[i - 1] == rows[i]) {
                if (cols[i - 1] < cols[i]) {
                    if (!clearRowBetween(rows[i - 1], cols[i - 1], cols[i])) {
                        return false;
                    }
                } else if (!clearRowBetween(rows[i - 1], cols[i], cols[i - 1])) {
                    return false;
                }
            } else if (cols[i - 1] == cols[i]) {
                if (rows[i - 1] < rows[i]) {
                    if (!clearColumnBetween(cols[i - 1], rows[i - 1], rows[i])) {
                        return false;
                    }
                } else if (!clearColumnBetween(cols[i - 1], rows[i], rows[i - 1])) {
                    return false;
                }
            }
        }
        // Keeps the accepted arrays themselves; connectable returns right after this, so they are
        // not changed afterwards.
        this.pathLength = path;
        this.pathRows = rows;
        this.pathCols = cols;
        return true;
    }

    private boolean clearRowBetween(int r, int c1, int c2) {
        if (c1 > c2) {
            return false;
        }
        // Only cells strictly between the bounds are checked, so adjacent or equal ends pass: from
        // [1][2] to [1][5] only [1][3] and [1][4] must be done.
        for (int col = c1 + 1; col < c2; col++) {
            if (!this.tiles[r][col].done) {
                return false;
            }
        }
        return true;
    }

    private boolean clearColumnBetween(int c, int r1, int r2) {
        if (r1 > r2) {
            return false;
        }
        // Same rule along the first index, with the second fixed at c.
        for (int row = r1 + 1; row < r2; row++) {
            if (!this.tiles[row][c].done) {
                return false;
            }
        }
        return true;
    }

    private void drawPath(ImageBank g) {
        g.setColor(16711680);
        for (int i = 1; i < this.pathLength; i++) {
            // Turns a cell into the point 8 pixels right and 14 down from the tile's corner; (col
            // + 1) * 25 - 11 equals col * 25 + 14.
            int x1 = (this.boardX + (this.pathRows[i - 1] * 19)) + 8;
            int y1 = (this.boardY + ((this.pathCols[i - 1] + 1) * 25)) - 11;
            int x2 = (this.boardX + (this.pathRows[i] * 19)) + 8;
            int y2 = (this.boardY + ((this.pathCols[i] + 1) * 25)) - 11;
            // Each segment is a 3-pixel bar; adding 3 to its length covers the far end, so bars
            // meet at the corners.
            if (x1 == x2) {
                g.setClip(0, 0, 176, 208);
                g.fillRect(x1, Math.min(y1, y2), 3, (Math.max(y1, y2) - Math.min(y1, y2)) + 3);
            } else if (y1 == y2) {
                g.setClip(0, 0, 176, 208);
                g.fillRect(Math.min(x1, x2), y1, (Math.max(x1, x2) - Math.min(x1, x2)) + 3, 3);
            }
        }
    }

    private void onMatch() {
        // Example: difficulty 1 with bonusTimer at 40 gives 150 * 40 / 100 = 60 points; once the
        // countdown has reached 0 a match scores 0.
        this.scoreGained = (scoreMultiplier[this.difficulty] * this.bonusTimer) / 100;
        this.totalScore += this.scoreGained;
        // Example: difficulty 0 with 540 ticks left would gain 25 but is capped at 550.
        this.timeRemaining = Math.min(this.timeRemaining + timeBonus[this.difficulty], timeLimits[this.difficulty]);
        this.popupTick = 0;
        this.popupFrame = 0;
        this.showScoreFlag = true;
        // Centres a popup, taken as two 16-pixel glyphs for scores below 10 and three otherwise,
        // over the column of the left tile of the pair.
        this.scoreX = (this.boardX + (Math.min(this.selectedRow, this.otherRow) * 19)) + ((19 - ((this.scoreGained < 10 ? 2 : 3) * 16)) / 2);
        // Places the popup one tile below the upper tile of the pair when that tile is in the top
        // half of the grid, else one tile above.
        this.scoreY = this.boardY + (Math.min(this.selectedCol, this.otherCol) * 25) + ((Math.min(this.selectedCol, this.otherCol) < this.tiles[0].length / 2 ? 1 : -1) * 25);
        // Keeps the estimated popup width inside the 176-pixel screen.
        if (this.scoreX < 0) {
            this.scoreX = 0;
        } else if (this.scoreX + ((this.scoreGained < 10 ? 2 : 3) * 16) > 176) {
            this.scoreX = 176 - ((this.scoreGained < 10 ? 2 : 3) * 16);
        }
    }

    private void scoreLevel() {
        // Example: two hints left at difficulty 1 give 2 * 150 = 300, added together with the
        // level's match points.
        this.levelScore = this.slotCount * scoreBase[this.difficulty];
        this.sessionScore += this.totalScore + this.levelScore;
    }

    private void moveCursor(int row, int col) {
        // The old cursor tile is reset first; when the cursor sat on the first pick this undoes
        // its state, so case 1 sets state 3 on the first pick again.
        refreshTile(this.cursorRow, this.cursorCol);
        this.cursorRow = row;
        this.cursorCol = col;
        switch (this.phase) {
            case 0:
                this.tiles[this.cursorRow][this.cursorCol].setState((byte) 1);
                return;
            case 1:
                this.tiles[this.selectedRow][this.selectedCol].setState((byte) 3);
                this.tiles[this.cursorRow][this.cursorCol].setState((byte) 2);
                return;
            default:
                return;
        }
    }

    private void refreshTile(int row, int col) {
        // State 0 for a tile still in play, 8 for an emptied cell.
        if (!this.tiles[row][col].done) {
            this.tiles[row][col].setState((byte) 0);
        } else {
            this.tiles[row][col].setState((byte) 8);
        }
    }

    private void selectCursor(int row, int col) {
        this.selectedRow = row;
        this.selectedCol = col;
        this.tiles[this.selectedRow][this.selectedCol].setState((byte) 3);
    }

    private void selectOther(int row, int col) {
        this.otherRow = row;
        this.otherCol = col;
        this.tiles[this.otherRow][this.otherCol].setState((byte) 4);
    }

    private void buildBoard() {
        for (int i = 0; i < this.tiles.length; i++) {
            for (int j = 0; j < this.tiles[i].length; j++) {
                // Creates every cell, ring included; the ring cells are marked done so path checks
                // treat them as empty.
                this.tiles[i][j] = new Tile(i, j);
                if (i < this.firstRow || i > this.lastRow || j < this.firstCol || j > this.lastCol) {
                    this.tiles[i][j].done = true;
                }
            }
        }
        if (this.mode == 1) {
            // Each unfilled cell gets a random kind, and the same kind is placed on another random free cell.
            for (int m = this.firstRow; m <= this.lastRow; m++) {
                for (int n = this.firstCol; n <= this.lastCol; n++) {
                    if (this.tiles[m][n].frame == -1) {
                        // (difficulty + 1) * 8 kinds to draw from: 8, 16 or 24.
                        this.tiles[m][n].frame = GameCanvas.randomInt((this.difficulty + 1) * 8);
                        int ri;
                        int ci;
                        do {
                            // The partner cell is offset by the first playable index and clamped
                            // to the last. The search needs another cell still at -1, which exists
                            // because every board has an even number of cells.
                            ri = Math.min(this.lastRow, GameCanvas.randomInt(this.tiles.length) + this.firstRow);
                            ci = Math.min(this.lastCol, GameCanvas.randomInt(this.tiles[m].length) + this.firstCol);
                        } while (this.tiles[ri][ci].frame != -1);
                        this.tiles[ri][ci].frame = this.tiles[m][n].frame;
                    }
                }
            }
            // A fresh random board is shuffled until at least one pair can be matched.
            while (hasNoMatches()) {
                shuffleTiles();
            }
        } else if (this.page < helpTexts.length - 1) {
            for (int m2 = 0; m2 < pattern1.length; m2++) {
                for (int n2 = 0; n2 < pattern1[m2].length; n2++) {
                    // The pattern's outer index becomes the screen row, the second grid index, and
                    // its inner index the column.
                    this.tiles[n2 + this.firstRow][m2 + this.firstCol].frame = pattern1[m2][n2];
                }
            }
        } else {
            for (int m3 = 0; m3 < pattern2.length; m3++) {
                for (int n3 = 0; n3 < pattern2[m3].length; n3++) {
                    this.tiles[n3 + this.firstRow][m3 + this.firstCol].frame = pattern2[m3][n3];
                }
            }
        }
        // Highlights the starting cursor cell.
        this.tiles[this.cursorRow][this.cursorCol].setState((byte) 1);
    }

    public void stop() {
        // Gives back the 20 pixels enter took from the text box in mode 0.
        if (this.mode == 0) {
            this.view.boxHeight += 20;
            this.view.visibleRows = this.view.boxHeight / (GameView.FontRenderer.getLineHeight() + 1);
        }
    }

    public void resume() {
        // In mode 1, resume leaves for scene 6 with lock 1, the same steps as the right softkey
        // during play.
        if (this.mode == 1) {
            SoundManager.stopAll();
            this.host.setLock((byte) 1);
            this.host.setScene((byte) 6);
        }
    }

    public void pause() {
    }

    public void tick() {
        // In phase 5 the counter runs 1 to 4 and back to 0, so the view refreshes once every 5
        // ticks; elsewhere setPhase keeps it at 0.
        if (this.phase == 5 && ++this.blinkTick == 5) {
            this.blinkTick = 0;
        }
        if (this.blinkTick == 0) {
            this.view.update();
        }
        if (this.mode == 0) {
            // The instruction page only animates its page arrows: demoTick counts up, and
            // demoIndex advances by one whenever demoTick equals an entry of GameView.Frames at or
            // after it, both wrapping after the last entry.
            switch (this.pendingScreen) {
                case 0:
                    this.view.demoTick++;
                    int viewDemoIndex = this.view.demoIndex;
                    while (viewDemoIndex < GameView.Frames.length) {
                        if (this.view.demoTick != GameView.Frames[viewDemoIndex]) {
                            viewDemoIndex++;
                            continue;
                        }
                        if (++this.view.demoIndex == GameView.Frames.length) {
                            this.view.demoTick = 0;
                            this.view.demoIndex = 0;
                        }
                        break;
                    }
                    return;
                case 1:
                    // Scripted keys wait while a match, mismatch or no-match sequence plays, so
                    // each one acts on a settled board; once the script is used up the demo
                    // returns to its page.
                    if (this.phase != 3 && this.phase != 4 && this.phase != 5 && this.phase != 6 && ++this.hintTimer == 10) {
                        if (this.hintPos == hintKeys[this.page - 1].length()) {
                            setScreen((byte) 0);
                            return;
                        }
                        this.hintTimer = 0;
                        onKeyChar(hintKeys[this.page - 1].charAt(this.hintPos++));
                    }
                    break;
                default:
                    break;
            }
        }
        switch (this.screenState) {
            case 1:
                if (this.showScoreFlag) {
                    // While the popup runs, the countdown and the banner are held. popupFrame
                    // steps when popupTick reaches 1, 2 through 7, then 9 and 14, so the popup
                    // lasts 14 ticks and draws frames 0 to 8.
                    if (this.popupFrame < popupSteps.length && ++this.popupTick == popupSteps[this.popupFrame]
                            && ++this.popupFrame == popupSteps.length) {
                        this.showScoreFlag = false;
                    }
                } else if (this.phase == 5) {
                    // The banner slides in 8 pixels a tick, 21 ticks from 166, then waits 36 ticks
                    // before the shuffle.
                    if (this.bannerOffset > 0) {
                        this.bannerOffset = Math.max(0, this.bannerOffset - 8);
                    } else if (++this.noMatchTimer == 36) {
                        setPhase((byte) 6);
                    }
                } else if (this.phase == 6) {
                    // The banner leaves to the left, 22 ticks from 0 to -176, and then play
                    // resumes in phase 0.
                    if (this.bannerOffset > -176) {
                        this.bannerOffset = Math.max(-176, this.bannerOffset - 8);
                    } else {
                        setPhase((byte) 0);
                    }
                } else {
                    // The clock runs only in normal play, so it halts during the popup and the
                    // no-match sequence; at 0 the lose screen opens and the rest of this tick is
                    // skipped.
                    if (--this.timeRemaining == 0) {
                        changeState((byte) 3);
                        break;
                    }
                    if (this.timeRemaining % 3 == 0) {
                        this.blinkOn = !this.blinkOn;
                    }
                }
                // Example: 275 of 550 ticks gives 275 * 88 / 550 = 44 pixels.
                this.timeBarWidth = (this.timeRemaining * 88) / timeLimits[this.difficulty];
                // Steps each slot in use along the tick schedule in Tile.extraFrames; the inner
                // loop starts at the current frame and breaks on a hit, so one tick advances at
                // most one frame.
                for (int i = 0; i < this.slotCount; i++) {
                    if (this.slotState[i] == 1) {
                        this.slotTicks[i]++;
                        for (int j = this.slotFrame[i]; j < Tile.extraFrames.length; j++) {
                            if (this.slotTicks[i] == Tile.extraFrames[j]) {
                                if (++this.slotFrame[i] == Tile.extraFrames.length) {
                                    // Keeps slotFrame on the last frame, which drawGame still
                                    // shows for a spent slot.
                                    this.slotFrame[i]--;
                                    this.slotCount--;
                                    this.slotState[i] = 2;
                                }
                                break;
                            }
                        }
                    }
                }
                // Counts down on every board tick, popup included, so a slow second pick earns
                // less.
                if (this.bonusTimer > 0) {
                    this.bonusTimer--;
                }
                // Tiles animate except during the banner; phase 3 ends when both dissolving tiles
                // are done, and phase 4 when neither keeps a mismatch state.
                if (this.phase != 5 && this.phase != 6) {
                    for (int j2 = this.firstRow; j2 <= this.lastRow; j2++) {
                        for (int k2 = this.firstCol; k2 <= this.lastCol; k2++) {
                            this.tiles[j2][k2].tick();
                        }
                    }
                    switch (this.phase) {
                        case 3:
                            if (this.tiles[this.selectedRow][this.selectedCol].done && this.tiles[this.otherRow][this.otherCol].done) {
                                setPhase((byte) 5);
                            }
                            break;
                        case 4:
                            if (this.tiles[this.selectedRow][this.selectedCol].state != 5 && this.tiles[this.otherRow][this.otherCol].state != 6) {
                                setPhase((byte) 0);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
            case 4:
                // The first tick of a level-up or win screen clears the delay and restarts
                // introTimer.
                if (this.delayTimer > 0) {
                    setTimer(0);
                    this.introTimer = 0;
                    break;
                }
                if (this.introTimer < 24) {
                    if (++this.introTimer == 24) {
                        this.host.getImages().unloadImage(this.pictureId);
                    }
                    break;
                }
                // Example: stage 0 until animTick reaches 3, stage 1 until 6, 2 until 9, 3 until
                // 12, after which both reset and the 12-tick loop repeats.
                if (++this.animTick == stageTickLimits[this.stageIndex]) {
                    if (this.stageIndex < stageTickLimits.length - 1) {
                        this.stageIndex++;
                    } else {
                        this.animTick = 0;
                        this.stageIndex = 0;
                    }
                }
                // Every second tick shakeIndex goes 0, 1, 2 and wraps to 0.
                if (++this.animSubTick == 2) {
                    this.animSubTick = 0;
                    if (this.shakeIndex < shakeOffsets.length - 1) {
                        this.shakeIndex++;
                        break;
                    }
                    this.shakeIndex = 0;
                }
                break;
            case 3:
                // Difficulty 2 loops two pages and the stages. The other difficulties alternate
                // the stages with one pass over cycleY, with winTimer at -1 during the
                // stages.
                if (this.difficulty == 2) {
                    if (++this.winSubTick == 2) {
                        this.winSubTick = 0;
                        if (this.pageIndex < pageWidths.length - 1) {
                            this.pageIndex++;
                        } else {
                            this.pageIndex = 0;
                        }
                    }
                } else if (this.winTimer >= 0 && ++this.winTimer == 1) {
                    if (this.cycleIndex < cycleY.length - 1) {
                        this.winTimer = 0;
                        this.cycleIndex++;
                    } else {
                        this.winTimer = -1;
                        this.cycleIndex = 0;
                        this.animTick = 0;
                        this.stageIndex = 0;
                    }
                }
                // Example at difficulty 0: stage 0 until animTick 5, stage 1 until 10, then
                // winTimer becomes 0 and cycleIndex steps once a tick through the four cycleY
                // values before the loop restarts.
                if ((this.difficulty == 2 || this.winTimer == -1) && ++this.animTick == stageLimits[this.stageIndex]) {
                    if (this.stageIndex < loseStageY[this.difficulty].length - 1) {
                        this.stageIndex++;
                    } else if (this.difficulty == 2) {
                        this.animTick = 0;
                        this.stageIndex = 0;
                    } else {
                        this.winTimer++;
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isBoardCleared() {
        // Ring cells are done, so only the playable block is scanned.
        for (int i = this.firstRow; i <= this.lastRow; i++) {
            for (int j = this.firstCol; j <= this.lastCol; j++) {
                if (!this.tiles[i][j].done) {
                    return false;
                }
            }
        }
        return true;
    }

    private void setScreen(byte scene) {
        // Starting a demo resets level, score and hints, then builds that page's board through
        // changeState.
        if (scene == 1) {
            this.view.title = "Demo".toUpperCase();
            this.view.setSoftKeys(null, "Back");
            this.hintTimer = 0;
            this.hintPos = 0;
            this.levelIndex = 0;
            this.sessionScore = 0;
            this.slotCount = 3;
            resetHints();
            this.hintLabel = null;
            changeState((byte) 1);
        } else {
            // pendingScreen still holds the previous screen here, so this runs only when leaving
            // the last page's demo, setting the frame delay back to 100.
            if (this.pendingScreen == 1 && this.page == helpTexts.length - 1) {
                this.host.setFrameDelay(100);
            }
            this.view.selected = 0;
            this.view.title = "Instructions".toUpperCase();
            // Wraps the page text to the box width less 15 pixels.
            this.view.items = GameView.FontRenderer.wrap(helpTexts[this.page].toCharArray(), this.view.boxWidth - 15);
            // Page 0 has no demo, so its left softkey stays empty and onKeyPress ignores that key.
            this.view.setSoftKeys(this.page >= 1 ? "Demo" : null, "Back");
        }
        this.pendingScreen = scene;
    }

    private void changeState(byte state) {
        // Each change first unloads every image in the host's image bank.
        this.host.getImages().unloadAll();
        switch (state) {
            case 1:
                SoundManager.stopAll();
                if (this.mode == 0) {
                    initDemoBoard();
                    break;
                }
                // Mode 1 saves progress as each level begins, before its board is built, so a
                // restore starts that level with the hints and score it began with.
                this.view.saveProgress(this.difficulty, this.levelIndex, this.slotCount, this.sessionScore);
                initBoard();
                break;
            case 2:
            // Level up and win both count the finished level and add its points, then share the
            // screen setup with lose. Example: clearing the tenth level makes levelIndex 10, equal
            // to levelCount, so the state becomes 4 and YOU WIN shows.
            case 4:
                this.levelIndex++;
                scoreLevel();
            case 3:
                if (state == 3) {
                    this.view.title = "YOU LOSE";
                    this.winTimer = -1;
                    this.cycleIndex = 0;
                } else if (this.levelIndex < levelCount) {
                    this.view.title = "LEVEL UP";
                } else {
                    this.view.title = "YOU WIN";
                    state = 4;
                }
                // Lose and win vibrate; level up does not.
                if (state != 2) {
                    SoundManager.vibrate();
                }
                this.stageIndex = 0;
                this.animTick = 0;
                this.view.setSoftKeys("Next", null);
                this.view.items = new String[]{"Total : " + this.sessionScore};
                // Sound 1 for level up, 3 for win, 2 for lose.
                SoundManager.play(state == 2 ? 1 : state == 4 ? 3 : 2, false);
                break;
            case 5:
                this.view.setSoftKeys("Next", null);
                this.view.items = GameView.FontRenderer.wrap("Joy to the World! Doki and friends wish you a Merry Christmas!".toCharArray(), this.view.boxWidth - 15);
                break;
            default:
                break;
        }
        // Stores the state after any rewrite, so clearing the last level lands on 4, not 2.
        this.screenState = state;
    }

    private void resetHints() {
        // Available slots come first: slotCount 1 gives states 0, 2, 2 and clears the first slot's
        // animation.
        for (int i = 0; i < 3; i++) {
            if (i < this.slotCount) {
                this.slotState[i] = 0;
                this.slotFrame[i] = 0;
                this.slotTicks[i] = 0;
            } else {
                this.slotState[i] = 2;
            }
        }
    }

    private void checkGameOver() {
        // Submits the session score; if the view reports a place earned, scene 10 opens, else the
        // menu.
        this.view.submitScore(this.sessionScore);
        if (this.view.earnsPlace()) {
            this.host.setScene((byte) 10);
        } else {
            exitToMenu();
        }
    }

    private void exitToMenu() {
        SoundManager.play(0, false);
        this.host.setScene((byte) 3);
    }

    public void paint(ImageBank g) {
        // The instruction page draws on its own; a demo board goes through screenState like the
        // game.
        if (this.mode == 0 && this.pendingScreen == 0) {
            drawHelp(g);
            return;
        }
        switch (this.screenState) {
            case 0:
                paintNothing(g);
                return;
            case 1:
                drawGame(g);
                if (this.mode == 0) {
                    this.view.drawBottomBar(g);
                    this.view.drawTitle(g);
                    return;
                }
                return;
            case 2:
            case 4:
                // Level up and win show only the picture until the delay and intro end; after that
                // the end of paint draws the panel, the animation and the total.
                if (this.delayTimer > 0 || this.introTimer < 24) {
                    g.drawImage(this.pictureId, 0, 0);
                    return;
                }
                break;
            case 3:
                break;
            case 5:
                this.view.drawPanel(g);
                this.view.drawBox(g, this.view.boxX, this.view.boxY, this.view.boxWidth, this.view.boxHeight);
                return;
            default:
                return;
        }
        this.view.drawPanel(g);
        if (this.screenState == 3) {
            drawLose(g);
        } else {
            drawWin(g);
        }
        // The total sits three text lines above the bottom edge, at x 88 with alignment 1.
        GameView.FontRenderer.drawAligned(g, 88, 208 - (GameView.FontRenderer.getLineHeight() * 3), "Total : " + this.sessionScore, (byte) 1);
    }

    private void drawLose(ImageBank g) {
        // Both figures come from the difficulty's sheet; the second moves between two heights by
        // stageIndex.
        g.drawFrame(frameIds[this.difficulty], loseX[this.difficulty], loseY[this.difficulty], frameWidth[this.difficulty], frameHeight[this.difficulty], -frameXOffset[this.difficulty], -frameYOffset[this.difficulty]);
        g.drawFrame(frameIds[this.difficulty], loseStageX[this.difficulty], loseStageY[this.difficulty][this.stageIndex], stageWidth[this.difficulty], stageHeight[this.difficulty], -stageXOffset[this.difficulty], -stageYOffset[this.difficulty]);
        g.drawFrame(43, 45, 141, 17, 9, -9, -4);
        g.drawFrame(43, 112, 142, 25, 10, -27, -3);
        // Difficulty 2 adds a frame alternated by pageIndex; the others draw the cycleY frame only
        // once the stage loop hands over, with winTimer at 0 or above.
        if (this.difficulty == 2) {
            g.drawFrame(46, 121, 62, 38, 25, 0, 0);
            g.drawFrame(46, 133, 67, pageWidths[this.pageIndex], pageHeights[this.pageIndex], -pageXOffsets[this.pageIndex], -pageYOffsets[this.pageIndex]);
        } else if (this.stageIndex == loseStageY[this.difficulty].length - 1 && this.winTimer >= 0) {
            g.drawFrame(43, 67, cycleY[this.cycleIndex], 8, 13, 0, 0);
        }
    }

    private void drawWin(ImageBank g) {
        g.drawFrame(42, 3, 34, 91, 117, 0, 0);
        g.drawFrame(42, 115, 108, 63, 39, 0, -117);
        g.drawFrame(frameIds[this.difficulty], winX[this.difficulty], winY[this.difficulty], frameWidth[this.difficulty], frameHeight[this.difficulty], -frameXOffset[this.difficulty], -frameYOffset[this.difficulty]);
        // stageFrameOrder turns the four stages into frames 0, 1, 2, 1, and each table row gives
        // that frame's position, size and sheet offset.
        g.drawFrame(frameIds[this.difficulty], winStageX[this.difficulty][stageFrameOrder[this.stageIndex]], winStageY[this.difficulty], winStageWidth[this.difficulty][stageFrameOrder[this.stageIndex]], winStageHeight[this.difficulty][stageFrameOrder[this.stageIndex]], -stageShiftX[this.difficulty][stageFrameOrder[this.stageIndex]], -stageShiftY[this.difficulty][stageFrameOrder[this.stageIndex]]);
        // Four small figures share shakeIndex and step together through 17-pixel columns of sheets
        // 44 and 45.
        g.drawFrame(44, 12, 45, 17, 23, -shakeOffsets[this.shakeIndex], 0);
        g.drawFrame(45, 90, 26, 17, 23, -shakeOffsets[this.shakeIndex], 0);
        g.drawFrame(44, 138, 33, 17, 23, -shakeOffsets[this.shakeIndex], 0);
        g.drawFrame(45, 144, 69, 17, 23, -shakeOffsets[this.shakeIndex], 0);
    }

    private void drawHelp(ImageBank g) {
        this.view.drawBackground(g);
        g.drawImage(33, 0, 141);
        this.view.drawBottomBar(g);
        this.view.drawTitle(g);
        this.view.drawBox(g, this.view.boxX, this.view.boxY, this.view.boxWidth, this.view.boxHeight);
        // The page number is 1-based; the arrows below are placed from half the screen width plus
        // or minus half its width.
        GameView.FontRenderer.drawAligned(g, 88, this.view.textY, "" + (this.page + 1), (byte) 1);
        if (this.page > 0) {
            // Left arrow, only when a previous page exists: its right edge meets the number's left
            // edge and GameView.Offsets[demoIndex] pushes it further left; (lineHeight - 11) >> 1
            // centres the 11-pixel arrow on the text line.
            g.drawFrame(28, ((176 - GameView.FontRenderer.stringWidth("" + (this.page + 1))) >> 1) - 12 - GameView.Offsets[this.view.demoIndex], this.view.textY + ((GameView.FontRenderer.getLineHeight() - 11) >> 1), 12, 11, 0, 0);
        }
        if (this.page < helpTexts.length - 1) {
            // Right arrow, only when a next page exists, from the second 12-pixel cell of sheet
            // 28, one pixel right of the number and pushed out the same way.
            g.drawFrame(28, ((176 + GameView.FontRenderer.stringWidth("" + (this.page + 1))) >> 1) + 1 + GameView.Offsets[this.view.demoIndex], this.view.textY + ((GameView.FontRenderer.getLineHeight() - 11) >> 1), 12, 11, -12, 0);
        }
    }

    private void paintNothing(ImageBank g) {
    }

    private void drawGame(ImageBank g) {
        if (this.mode == 1) {
            // The level picture is the background, with the top and bottom strips of sheet 35 over
            // it; the clip is reset after the sheet draws.
            g.drawImage(this.pictureId, 0, 0);
            g.drawFrame(35, 0, 0, 176, 17, 0, 0);
            g.drawFrame(35, 0, 191, 176, 17, 0, -17);
            g.setClip(0, 0, 176, 208);
        } else {
            this.view.drawBackground(g);
            g.drawImage(33, 0, 141);
        }
        if (this.mode == 0 && this.hintLabel != null) {
            // The demo banner names the key being pressed, centred on the screen at the top of the
            // text box.
            drawBanner(g, GameView.FontRenderer, "Press " + this.hintLabel, 3342336, 16731730, (176 - GameView.FontRenderer.stringWidth("Press " + this.hintLabel)) / 2, this.view.boxY, 2, 1, 1);
        }
        for (int i = 0; i < this.slotState.length; i++) {
            // Three slot icons 19 pixels apart; a slot in use or spent also shows its animation
            // frame.
            g.drawImage(9, 2 + (i * 19), 185 - this.bottomOffsetY);
            if (this.slotState[i] != 0) {
                g.drawFrame(27, 2 + (i * 19) + 2, 186 - this.bottomOffsetY, 19, 21, -(this.slotFrame[i] * 19), 0);
                g.setClip(0, 0, 176, 208);
            }
        }
        g.drawImage(10, 66, 191 - this.bottomOffsetY);
        // Colour thresholds at a quarter (22) and a half (44) of the 88-pixel bar.
        if (this.timeBarWidth <= 22) {
            g.setColor(16583950);
        } else if (this.timeBarWidth <= 44) {
            g.setColor(16345856);
        } else {
            g.setColor(16763904);
        }
        // The bar keeps its right edge at x 156 and shrinks leftward.
        g.fillRect(156 - this.timeBarWidth, 200 - this.bottomOffsetY, this.timeBarWidth, 4);
        drawTiles(g);
        if (this.phase == 3) {
            drawPath(g);
        }
        if (this.showScoreFlag) {
            drawScore(g);
        }
        if (this.phase == 5 || this.phase == 6) {
            g.setClip(0, 0, 176, 208);
            g.setColor(6948618);
            // For a positive offset the banner runs from the offset to the right edge, for a
            // negative one from 0 to 176 plus the offset: 166 gives x 166 and width 10, -100 gives
            // x 0 and width 76. The outer band reaches 2 pixels past the inner one above and
            // below.
            g.fillRect(Math.max(0, this.bannerOffset), ((208 - (GameView.Layout.getLineHeight() + 4)) / 2) - 2, 176 + (this.bannerOffset < 0 ? this.bannerOffset : -this.bannerOffset), (GameView.Layout.getLineHeight() + 4) + 4);
            g.setColor(16711680);
            g.fillRect(Math.max(0, this.bannerOffset), (208 - (GameView.Layout.getLineHeight() + 4)) / 2, 176 + (this.bannerOffset < 0 ? this.bannerOffset : -this.bannerOffset), GameView.Layout.getLineHeight() + 4);
            GameView.Layout.drawAligned(g, this.bannerOffset + 88, (208 - GameView.Layout.getLineHeight()) / 2, "NO MATCH!!", (byte) 1);
        }
    }

    private void drawBanner(ImageBank g, BitmapFont f, String txt, int outerColor, int innerColor, int textX, int textY, int midOffset, int outerOffset, int textOffset) {
        // The outer box is filled with outerColor, and the inner box with innerColor, inset by
        // midOffset; the text sits further in. For a 60-pixel text with this call's 2, 1, 1, the
        // box is 66 wide and 6 taller than the line height.
        int x = textX - (midOffset + outerOffset);
        int y = textY - (midOffset + textOffset);
        int w = f.stringWidth(txt) + ((midOffset + outerOffset) * 2);
        int h = f.getLineHeight() + ((midOffset + textOffset) * 2);
        g.setColor(outerColor);
        g.fillRect(x, y, w, h);
        g.setColor(innerColor);
        g.fillRect(x + midOffset, y + midOffset, w - (midOffset * 2), h - (midOffset * 2));
        f.drawAligned(g, x + midOffset + outerOffset, y + midOffset + textOffset, txt, (byte) 0);
    }

    private void drawTiles(ImageBank g) {
        for (int i = this.firstRow; i <= this.lastRow; i++) {
            for (int j = this.firstCol; j <= this.lastCol; j++) {
                if (!this.tiles[i][j].done) {
                    this.tiles[i][j].draw(g, this.boardX, this.boardY);
                    // During the shuffle each tile gets a random overlay from sheet 8, picked
                    // afresh on each paint: r = (difficulty + 1) * randomInt(8) selects column (r
                    // + 1) % 8 and row r / 8, so difficulty 1 with 5 gives r = 10, column 3, row
                    // 1.
                    if (this.phase == 6) {
                        int r = (this.difficulty + 1) * GameCanvas.randomInt(8);
                        g.drawFrame(8, this.boardX + (i * 19) + 3, this.boardY + (j * 25) + 5, 13, 14, -(((r + 1) % 8) * 13), -((r / 8) * 14));
                    }
                }
            }
        }
        // In phase 3 a 33-pixel effect is centred on each tile of the pair, offset by (19 - 33) /
        // 2 = -7 and (25 - 33) / 2 = -4, with its frame taken from the tile's stepIndex; no cursor
        // is drawn then.
        if (this.phase == 3) {
            g.drawFrame(20, this.boardX + (this.selectedRow * 19) + -7, this.boardY + (this.selectedCol * 25) + -4, 33, 33, -(this.tiles[this.selectedRow][this.selectedCol].stepIndex * 33), 0);
            g.drawFrame(20, this.boardX + (this.otherRow * 19) + -7, this.boardY + (this.otherCol * 25) + -4, 33, 33, -(this.tiles[this.otherRow][this.otherCol].stepIndex * 33), 0);
            return;
        }
        // Marker for the first pick at sheet offset 0 and for the second at -44, drawn only while
        // those tiles are in the listed states.
        if (this.tiles[this.selectedRow][this.selectedCol].state == 5 || this.tiles[this.selectedRow][this.selectedCol].state == 3 || this.tiles[this.selectedRow][this.selectedCol].state == 1) {
            g.drawFrame(11, this.boardX + (this.selectedRow * 19) + -1, this.boardY + (this.selectedCol * 25) + -1, 21, 27, 0, -1);
        }
        if (this.tiles[this.otherRow][this.otherCol].state == 6 || this.tiles[this.otherRow][this.otherCol].state == 4 || this.tiles[this.otherRow][this.otherCol].state == 2) {
            g.drawFrame(11, this.boardX + (this.otherRow * 19) + -1, this.boardY + (this.otherCol * 25) + -1, 21, 27, -44, -1);
        }
        // The cursor frame follows blinkOn: sheet offset -21 with nothing held, -65 while the
        // first tile is held.
        switch (this.phase) {
            case 0:
                if (this.blinkOn) {
                    g.drawFrame(11, this.boardX + (this.cursorRow * 19) + -2, this.boardY + (this.cursorCol * 25) + -2, 23, 29, -21, 0);
                    return;
                }
                return;
            case 1:
                if (this.blinkOn) {
                    g.drawFrame(11, this.boardX + (this.cursorRow * 19) + -2, this.boardY + (this.cursorCol * 25) + -2, 23, 29, -65, 0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void drawScore(ImageBank g) {
        drawDigit(g, this.scoreX, this.scoreY, 10);
        // Example: a gain of 75 draws the leading glyph at scoreX, then 7 at +14 and 5 at +28.
        for (int i = 0; i < ("" + this.scoreGained).length(); i++) {
            drawDigit(g, this.scoreX + ((i + 1) * 14), this.scoreY, Integer.parseInt(("" + this.scoreGained).substring(i, i + 1)));
        }
    }

    private void drawDigit(ImageBank g, int x, int y, int n) {
        // digitRemap places digit 0 after 9 in the sheet; index 10 is the glyph drawScore places
        // before the number. popupFrame picks the column.
        g.drawFrame(15, x, y, 16, 17, -(this.popupFrame * 16), -(digitRemap[n] * 17));
    }

    public void onKeyChar(char c) {
        // Marks the key as scripted so that onKeyPress lets it through in the demo. Each scripted key
        // also shows its label, and N clears the label.
        this.scriptedKey = true;
        if (c == 'U') {
            this.hintLabel = "2 / up";
            onKeyPress(-1);
        } else if (c == 'D') {
            this.hintLabel = "8 / down";
            onKeyPress(-2);
        } else if (c == 'L') {
            this.hintLabel = "4 / left";
            onKeyPress(-3);
        } else if (c == 'R') {
            this.hintLabel = "6 / right";
            onKeyPress(-4);
        } else if (c == '5') {
            this.hintLabel = "5 / fire";
            onKeyPress(Canvas.KEY_NUM5);
        } else if (c == '*') {
            this.hintLabel = "*";
            onKeyPress(Canvas.KEY_STAR);
        } else if (c == 'N') {
            this.hintLabel = null;
        }
    }

    public void onKeyPress(int code) {
        // On an instruction page the view gets the key first; only keys it does not take are
        // handled here.
        if (this.mode == 0 && this.pendingScreen == 0 && !this.view.handleKey(code)) {
            switch (code) {
                // -7 is the right softkey (Back) and -6 the left (Demo), matching the labels
                // setScreen passes to setSoftKeys.
                case -7:
                    this.host.setScene((byte) 3);
                    break;
                case -6:
                    if (this.view.leftSoftkey == null) {
                        return;
                    }
                    setScreen((byte) 1);
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    // Page turns stop at the first and last page, with no wrap.
                    if (this.page < helpTexts.length - 1) {
                        this.page++;
                        setScreen((byte) 0);
                    }
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    if (this.page > 0) {
                        this.page--;
                        setScreen((byte) 0);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (this.screenState) {
            case 1:
                if (this.mode == 0 && this.pendingScreen == 1) {
                    // In the demo only scripted keys are accepted, plus the right softkey to leave.
                    if (!this.scriptedKey && code != -7 || this.scriptedKey && code == -6) {
                        return;
                    }
                    this.scriptedKey = false;
                }
                // No input while the popup plays or a pair is dissolving or being shown as wrong.
                if (this.showScoreFlag || this.phase == 3 || this.phase == 4) {
                    return;
                }
                switch (code) {
                    // Right softkey: a demo returns to its page; the game stops sounds and opens
                    // scene 6 with lock 1.
                    case -7:
                        if (this.mode == 0) {
                            setScreen((byte) 0);
                            return;
                        }
                        SoundManager.stopAll();
                        this.host.setLock((byte) 1);
                        this.host.setScene((byte) 6);
                        return;
                    // Left softkey ends the game: sounds stop, lock 1 is set and the menu opens.
                    case -6:
                        SoundManager.stopAll();
                        this.host.setLock((byte) 1);
                        exitToMenu();
                        return;
                    case -5:
                    case Canvas.KEY_NUM5:
                        // An emptied cell cannot be picked. Pressing fire again on the first pick
                        // goes to phase 2, which setPhase turns into an undo of the pick.
                        if (this.tiles[this.cursorRow][this.cursorCol].done) {
                            return;
                        }
                        switch (this.phase) {
                            case 0:
                                setPhase((byte) 1);
                                return;
                            case 1:
                                setPhase((byte) 2);
                                return;
                            default:
                                return;
                        }
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Right and left move the first index, down and up the second, wrapping:
                        // on a 4-wide board, right from 4 goes to 1.
                        moveCursor(this.cursorRow == this.lastRow ? this.firstRow : this.cursorRow + 1, this.cursorCol);
                        return;
                    case -3:
                    case Canvas.KEY_NUM4:
                        moveCursor(this.cursorRow == this.firstRow ? this.lastRow : this.cursorRow - 1, this.cursorCol);
                        return;
                    case -2:
                    case Canvas.KEY_NUM8:
                        moveCursor(this.cursorRow, this.cursorCol == this.lastCol ? this.firstCol : this.cursorCol + 1);
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        moveCursor(this.cursorRow, this.cursorCol == this.firstCol ? this.lastCol : this.cursorCol - 1);
                        return;
                    case Canvas.KEY_STAR:
                        // A hint needs a slot left; with none the key does nothing.
                        if (this.slotCount > 0) {
                            useHint();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                // The level-up screen takes only the left softkey, once its picture is gone, and
                // starts the next level.
                if ((this.delayTimer > 0 || this.introTimer < 24) || code != -6) {
                    return;
                }
                changeState((byte) 1);
                return;
            case 5:
                // The closing message lets the view take the key first; otherwise it runs on into
                // the lose case, where the left softkey submits the score.
                if (this.view.handleKey(code)) {
                    return;
                }
            case 3:
                if (code == -6) {
                    checkGameOver();
                    return;
                }
                return;
            case 4:
                // In mode 1 the win screen moves to the closing message on the left softkey once
                // its intro is over.
                if (this.mode != 0 && this.delayTimer <= 0 && this.introTimer >= 24) {
                    if (code == -6) {
                        changeState((byte) 5);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void releaseKey(int code) {
    }

    private void useHint() {
        if (this.phase != 3 && this.phase != 4) {
            // Marks the highest free slot as in use; tick lowers slotCount when its animation
            // ends.
            this.slotState[this.slotCount - 1] = 1;
            int i = this.firstRow;
            int j = this.firstCol;
            // Finds the first matchable pair in scan order, picks both and goes straight to phase
            // 3, skipping onMatch, so a hinted pair earns no points or time.
            while (true) {
                for (int m = this.firstRow; m <= this.lastRow; m++) {
                    for (int n = this.firstCol; n <= this.lastCol; n++) {
                        if (!this.tiles[i][j].done && !this.tiles[m][n].done && canMatch(i, j, m, n)) {
                            selectCursor(i, j);
                            selectOther(m, n);
                            setPhase((byte) 3);
                            return;
                        }
                    }
                }
                j++;
                if (j > this.lastCol) {
                    j = this.firstCol;
                    i++;
                    if (i > this.lastRow) {
                        return;
                    }
                }
            }
        }
    }
}
