/*
 * Runs the menu-style scenes: sound prompt, logo, press-any-key, title menu, settings, pause, high
 * scores, about, name entry and difficulty select. Behaviour switches on main.getCurrentScene()
 * throughout. enter fills the shared GameView with soft keys, items and layout. tick advances
 * animations or key repeat, and paint draws the scene. onKeyPress routes each key to a per-scene
 * handler that usually ends in main.setScene. Menu rows, selection and title live in the shared
 * view, so handlers edit fields that enter filled in.
 */
import javax.microedition.lcdui.Canvas;

public class MenuState implements GameState {
	private GameMain main;
	private GameView view;
	private int tick = 0;
    /**
     * Key being held in scenes 7 and 9 for auto-repeat; releaseKey sets it to the sentinel -9999
     * to stop repeating.
     */
    private int pendingKey;
    /**
     * Ticks left before the held key fires again; every press resets it to 5.
     */
    private int keyDelay;
    /**
     * Five indices into "ABCDEFGHIJKLMNOPQRSTUVWXYZ " (27 chars, index 26 is the space). All start
     * at 0, so the name begins as AAAAA.
     */
    private int[] nameChars = new int[5];
    private int nameY;
    private int nameX;
    /**
     * Quality picked in settings (0 low, 1 normal, 2 high). It is pushed to the view only when the
     * settings are confirmed.
     */
    private int qualityIndex;
    private boolean blink;
    /**
     * Scroll of background sheet 23, from 0 up to 104.
     */
    private int scrollY;
    /**
     * Vertical wobble of image 22, kept within 0..3.
     */
    private int bobOffset;
    /**
     * Final titleY: the height image 21 rises above the bottom edge, since it is drawn at 208 -
     * titleY.
     */
    private static final int slideLimit = 74 + GameView.Layout.getLineHeight();
    private int titleY;
    private boolean bobUp;
    /**
     * Counts ticks in scenes 2 and 3. The bob moves on every third count and the scroll on every
     * second.
     */
    private int frame;
    /**
     * Counts even frames while scrollY is still 0; scrolling starts when it reaches 12.
     */
    private int frameCounter;
    private int animCounter;
    private int animIndex;
    /**
     * Per level, maps animIndex to a picture column 0..2. Only row 0's values index the picture
     * tables; for rows 1 and 2 only the length (2 steps) is used.
     */
    private static final int[][] frameOrder = new int[][]{
            {0, 1, 2, 1},
            {0, 0},
            {1, 1}};
    /**
     * Cumulative thresholds on animCounter, not per-step lengths. For level 0, animIndex advances
     * at counts 4, 8, 12 and 16, and then wraps with the counter reset, giving 4 ticks per step.
     */
    private static final int[][] frameDurations = new int[][]{
            {4, 8, 12, 16},
            {3, 6},
            {3, 6}};
    /**
     * Source rectangles in sheet 36 per picture column. The x offsets are running sums of the
     * widths: 110 = 0 + 110 and 217 = 110 + 107.
     */
    private static final int[] spriteWidths = {110, 107, 106};
    private static final int[] spriteHeights = {117, 116, 118};
    private static final int[] spriteOffsetX = {0, 110, 217};
    private static final int[] spriteOffsetY = {0, 0, 0};
    private static final int[] pictureX = {59, 64, 66};
    private static final int[] pictureY = {34, 34, 35};
    /**
     * Matching rectangles in sheet 19; again 116 and 229 are running sums of 116 and 113.
     */
    private static final int[] frameWidths = {116, 113, 112};
    private static final int[] frameHeights = {123, 122, 124};
    private static final int[] frameOffsetX = {0, 116, 229};
    private static final int[] frameOffsetY = {1, 2, 0};
    private static final int[] markerX = {56, 61, 63};
    private static final int[] markerY = {31, 31, 32};
    /**
     * Cells in sheet 37 for the Normal button: index 1 when Normal is selected, 0 otherwise. bodyY
     * and tailY are indexed by animIndex while level 1 animates.
     */
    private static final int[] panelWidth = {51, 51};
    private static final int[] panelHeight = {48, 48};
    private static final int[] panelOffsetX = {0, 51};
    private static final int[] panelOffsetY = {0, 0};
    private static final int[] bodyY = {104, 105};
    private static final int[] tailY = {101, 102};
    /**
     * Cells in sheet 38 for the Hard button: index 0 when Hard is selected, 1 otherwise. ribbonY
     * and wingY follow animIndex at level 2.
     */
    private static final int[] bodyWidths = {57, 58};
    private static final int[] bodyHeights = {49, 45};
    private static final int[] ribbonOffsetX = {0, 57};
    private static final int[] ribbonOffsetY = {0, 0};
    private static final int[] ribbonY = {124, 125};
    private static final int[] wingY = {121, 122};
    /**
     * Position in the per-level char, paw and tail coordinate lists. It wraps at the longer of the
     * charX and charY lists for the level.
     */
    private int spriteIndex;
    /**
     * Per-level coordinate lists. A shorter list is clamped with Math.min when read, so a single
     * entry stays fixed. At level 1, x cycles 6, 7, 8, 7 while y stays 30.
     */
    private static final int[][] charX = new int[][]{
            {4},
            {6, 7, 8, 7},
            {83, 84, 85, 84}};
    private static final int[][] charY = new int[][]{
            {10, 11},
            {30},
            {45}};
    private static final int[][] pawX = new int[][]{
            {76},
            {38, 39, 40, 39},
            {95, 96, 97, 96}};
    private static final int[][] pawY = new int[][]{
            {15, 16},
            {80},
            {95}};
    private static final int[][] tailX = new int[][]{
            {95},
            {37, 38, 39, 38},
            {104, 105, 106, 105}};
    private static final int[][] tailPosY = new int[][]{
            {20, 21},
            {95},
            {110}};
    private int stageIndex;
    private int stageTimer;
    /**
     * Thresholds on stageTimer. stageIndex becomes 1 at 5 and 2 at 10, and everything resets to 0
     * at 15.
     */
    private static final int[] stepSizes = {5, 10, 15};
    public MenuState(GameMain main, GameView view) {
        this.main = main;
        this.view = view;
    }
	public void enter() {
        // The view is shared across scenes, so each scene starts on its first row.
        view.selected = 0;
        switch (main.getCurrentScene()) {
            case 0: // sound prompt
                view.setSoftKeys("Yes", "No");
                break;
            case 2: // press any key
                SoundManager.play(0, false);
                view.setSoftKeys(null, null);
                tick = 0;
                break;
            case 3: // main menu
                view.setSoftKeys("Select", "Exit");
                // Lock 1 marks a game left via Back to title, so a Resume Game row is put first.
                // Handlers match rows by text, so the shifted indices do not matter.
                if (main.getLock() == 1)
                    view.items = new String[]{"Resume Game", "New Game", "Continue", "High Score", "Settings", "Instructions", "About"};
                else
                    view.items = new String[]{"New Game", "Continue", "High Score", "Settings", "Instructions", "About"};
                tick = 0;
                // Places the menu line one font line above the top of image 21 once it has fully
                // risen.
                view.menuY = 208 - slideLimit - GameView.FontRenderer.getLineHeight();
                // Starts at the end of the intro scroll, so the menu accepts keys at once:
                // handleMainMenu is gated on titleY reaching slideLimit.
                scrollY = 104;
                titleY = slideLimit;
                bobUp = false;
                break;
            case 4: // settings opened from the main menu
            case 5: // settings opened from the pause menu
                view.title = "Settings".toUpperCase();
                view.setSoftKeys("Select", "Confirm");
                // Each row is "Label Value" with exactly one space, which paintOptions splits on
                // to draw two columns.
                view.items = new String[3];
                // Centres the menu vertically on the 208-pixel screen.
                view.menuY = (208 - GameView.FontRenderer.getLineHeight()) >> 1;
                view.items[0] = "Sound";
                if (SoundManager.isSoundEnabled()) {
                    view.items[0] += " On";
                } else {
                    view.items[0] += " Off";
                }
                view.items[1] = "Vibration";
                if (SoundManager.isVibrationEnabled()) {
                    view.items[1] += " On";
                } else {
                    view.items[1] += " Off";
                }
                qualityIndex = view.getQuality();
                switch (qualityIndex) {
                    case 0:
                        view.items[2] = "Quality Low";
                        break;
                    case 1:
                        view.items[2] = "Quality Normal";
                        break;
                    case 2:
                        view.items[2] = "Quality High";
                        break;
                }
                break;
            case 6: // pause menu
                view.title = "PAUSED";
                view.setSoftKeys("Select", null);
                view.items = new String[]{"Resume Game", "Settings", "Back to title"};
                view.menuY = (208 - GameView.FontRenderer.getLineHeight()) >> 1;
                break;
            case 7: // high score list
            case 9: // about
                if (main.getCurrentScene() == 7) {
                    view.title = "High Score".toUpperCase();
                    view.setSoftKeys(null, "Back");
                    // Here selected is the top visible row, not a highlighted one.
                    view.items = view.getNames();
                    view.selected = 0;
                } else {
                    view.title = "About".toUpperCase();
                    view.setSoftKeys(null, "Back");
                    // The text is wrapped to the box width minus 15 px. handleHighScore scrolls
                    // the resulting lines.
                    view.items = GameView.TextRenderer.wrap("Sample Games\nX'mas Match\nV.1.0.0\n\nProgram by Sample Games.\n(c) Sample Games 2005.\nAll Rights Reserved.\nwww.samplegames.example".toCharArray(), -15 + view.boxWidth);
                }
                break;
            case 10: // name entry
                view.title = "Your Name".toUpperCase();
                view.setSoftKeys("Next", null);
                // Five slots 12 px apart span 48 px. Starting 24 px left of the box centre puts
                // the slots at -24, -12, 0, 12 and 24 around it.
                nameX = view.boxX + (view.boxWidth >> 1) - 24;
                nameY = view.boxY + (view.boxHeight >> 1) - GameView.TextRenderer.getLineHeight() / 2;
                break;
            case 12: // difficulty select
                // The difficulty screen always opens on level 0.
                main.level = 0;
                view.setSoftKeys("Select", "Back");
                break;
        }
	}
	public void stop() {
	}
    public void pause() {
        SoundManager.stopAll();
    }
    public void resume() {
        switch (main.getCurrentScene()) {
            case 0:
            case 1:
            case 5:
            case 6:
                break;
            default:
                SoundManager.play(0, false);
        }
    }
	public void tick() {
        // The view updates every tick, whatever the scene.
        view.update();
        switch (main.getCurrentScene()) {
            case 1:
                // tick passes 24 on the 25th tick, so the logo shows for 25 ticks before
                // press-any-key.
                tick++;
                if (tick > 24) main.setScene((byte) 2);
                break;
            case 2:
                tick++;
                // The prompt toggles every 12 ticks. The case then falls through to share the
                // title animation with scene 3.
                if (tick % 12 == 0) blink = !blink;
            case 3:
                frame++;
                // The bob runs 0,1,2,3,2,1,0,1,… with one step every third frame. On hitting 3 or
                // 0 it steps back and flips direction in the same move.
                if (frame % 3 == 0) {
                    if (bobUp) {
                        if (bobOffset > 0) bobOffset--;
                        else {
                            bobOffset++;
                            bobUp = false;
                        }
                    } else {
                        if (bobOffset < 3) bobOffset++;
                        else {
                            bobOffset--;
                            bobUp = true;
                        }
                    }
                }
                if (frame % 2 == 0) {
                    // From scene 2, scrollY waits 24 frames (12 even frames), jumps to 2, then
                    // climbs 4 per even frame: 6, 10, … 102, capped at 104. After that, titleY
                    // rises 4 per even frame to slideLimit.
                    if (scrollY == 0) {
                        frameCounter++;
                        if (frameCounter == 12) {
                            frameCounter = 0;
                            scrollY += 2;
                        }
                    } else {
                        if (scrollY < 104) scrollY = Math.min(scrollY + 4, 104);
                        else if (titleY < slideLimit) titleY = Math.min(titleY + 4, slideLimit);
                    }
                }
                // Each loop pass bumps view.frameTick. On a multiple of 12, frameIndex advances
                // (wrapping to 0 after the last entry of Frames) and the loop stops. frameIndex
                // drives the selector arrow offsets in paintSelector.
                for (int i = view.frameIndex; i < GameView.Frames.length; i++) {
                    view.frameTick++;
                    if (view.frameTick % 12 == 0) {
                        view.frameIndex++;
                        if (view.frameIndex == GameView.Frames.length) {
                            view.frameTick = 0;
                            view.frameIndex = 0;
                        }
                        break;
                    }
                }
                break;
            case 7:
            case 9:
                // repeat the held key every few ticks
                if (pendingKey != -9999 && keyDelay > 0) {
                    // After a press, the key fires again every 5 ticks while held, because
                    // onKeyPress resets keyDelay each time.
                    keyDelay--;
                    if (keyDelay == 0) onKeyPress(pendingKey);
                }
                break;
            case 10:
                tick++;
                // The name-entry cursor blinks every 3 ticks.
                if (tick % 3 == 0) blink = !blink;
                break;
            case 12:
                animCounter++;
                // Level 1 thresholds {3, 6}: animIndex becomes 1 at count 3, then 2 at count 6,
                // which equals the row length, so both reset.
                if (animCounter % frameDurations[main.level][animIndex] == 0) {
                    animIndex++;
                    if (animIndex == frameOrder[main.level].length) {
                        animIndex = 0;
                        animCounter = 0;
                    }
                    // Steps with animIndex. Level 0 cycles 0,1 (max of 1 and 2 entries); level 1
                    // cycles 0..3.
                    spriteIndex++;
                    if (spriteIndex >= Math.max(charX[main.level].length, charY[main.level].length))
                        spriteIndex = 0;
                }
                stageTimer++;
                // Drives the two small indicator icons drawn near the end of paintDifficulty.
                if (stageTimer == stepSizes[stageIndex]) {
                    if (stageIndex < stepSizes.length - 1) {
                        stageIndex++;
                    } else {
                        stageTimer = 0;
                        stageIndex = 0;
                    }
                }
                break;
        }
	}
    public void paint(ImageBank images) {
        switch (main.getCurrentScene()) {
            case 0:
                paintSound(images);
                break;
            case 1:
                paintLogo(images);
                break;
            case 2:
                paintPressAny(images);
                break;
            case 3:
                paintTitle(images);
                break;
            case 4:
            case 5:
            case 6:
                paintOptions(images);
                break;
            case 7:
                paintHighScore(images);
                break;
            case 9:
                paintNameBox(images);
                break;
            case 10:
                paintNameEntry(images);
                break;
            case 12:
                paintDifficulty(images);
                break;
        }
    }
    private void paintSound(ImageBank images) {
        view.drawBackground(images);
        GameView.FontRenderer.drawAligned(images, 88, (208 - GameView.FontRenderer.getLineHeight()) >> 1, "Enable Sound?", (byte) 1);
        view.drawSoftKeys(images);
    }
    private void paintLogo(ImageBank images) {
        images.setColor(0xFFFFFF);
        images.fillRect(0, 0, 176, 208);
        images.drawImage(0, (176 - images.getWidth(0)) >> 1, (208 - images.getHeight(0)) >> 1);
    }
    private void paintPressAny(ImageBank images) {
        paintBackground(images);
        // Align 1 centres on x = 88, half the 176-pixel width.
        if (blink) GameView.FontRenderer.drawAligned(images, 88, 208 - slideLimit - GameView.FontRenderer.getLineHeight(), "Press Any Key", (byte) 1);
    }
    private void paintTitle(ImageBank images) {
        paintBackground(images);
        // The selector and soft keys appear only once the title image has fully risen.
        if (titleY == slideLimit) {
            paintSelector(images);
            view.drawSoftKeys(images);
        }
    }
    private void paintBackground(ImageBank images) {
        // Sheet 23 is shifted up by scrollY, so the background scrolls as scrollY grows.
        images.drawFrame(23, 0, 0, 176, 208, 0, -scrollY);
        images.setClip(0, 0, 176, 208);
        images.drawImage(22, 5, 4 + bobOffset);
        // Drawn at 208 - titleY, so image 21 slides up from below the screen as titleY grows.
        images.drawImage(21, 3, 208 - titleY);
    }
	private void paintOptions(ImageBank images) {
        view.drawTitle(images);
        // Pause rows are indented 25 px; settings rows use 7 px to leave room for the value
        // column.
        int x = view.boxX + (main.getCurrentScene() == 6 ? 25 : 7);
        // The marker sits on the selected row. Rows start at boxY + 30 and are spaced line height
        // + 10. The 11-px marker is centred in the line: for a 15-px line it goes 2 px lower.
        images.drawFrame(28, x, view.boxY + 30 + view.selected * (GameView.FontRenderer.getLineHeight() + 10) + ((GameView.FontRenderer.getLineHeight() - 11) / 2), 12, 11, -12, 0);
        int ix = 0;
        for (int i = 0; i < view.items.length; i++) {
            int iy = view.boxY + 30 + i * (GameView.FontRenderer.getLineHeight() + 10);
            if (main.currentScene == 6) {
                GameView.FontRenderer.drawAligned(images, x + 12 + 5, iy, view.items[i], (byte) 0);
            } else {
                // Label and value are split at the first space. The value keeps its leading space
                // and is drawn 80 px further right.
                GameView.FontRenderer.drawAligned(images, x + 12 + 5, iy, view.items[i].substring(0, view.items[i].indexOf(" ")), (byte) 0);
                GameView.FontRenderer.drawAligned(images, x + 12 + 5 + 80, iy, view.items[i].substring(view.items[i].indexOf(" ")), (byte) 0);
            }
        }
	}
	private void paintSelector(ImageBank images) {
        GameView.FontRenderer.drawAligned(images, 88, view.menuY, view.items[view.selected], (byte) 1);
        // Arrows flank the selected text. For a 60-px-wide item, the left arrow sits at (176-60)/2
        // - 12 = 46 and the right one at (176+60)/2 + 1 = 119, each pushed outward by
        // Offsets[frameIndex].
        images.drawFrame(28,
                ((176 - GameView.FontRenderer.stringWidth(view.items[view.selected])) >> 1) - 12 - GameView.Offsets[view.frameIndex],
                view.menuY + ((GameView.FontRenderer.getLineHeight() - 11) >> 1), 12, 11, 0, 0);
        images.drawFrame(28,
                ((176 + GameView.FontRenderer.stringWidth(view.items[view.selected])) >> 1) + 1 + GameView.Offsets[view.frameIndex],
                view.menuY + ((GameView.FontRenderer.getLineHeight() - 11) >> 1), 12, 11, -12, 0);
	}
	private void paintHighScore(ImageBank images) {
        view.drawBackground(images);
        images.drawImage(29, 7, 0);
        view.drawHeader(images);
        int iy = 0;

        int[] scores = view.getScores();
        byte[] difficulties = view.getDifficulties();

		// view.selected is the top visible row here. scores and difficulties are indexed by the same
		// row, so they need an entry for each item.
		for (int i = view.selected; i < view.selected + view.visibleRows && i < view.items.length; i++) {
            iy = view.boxY + 15 + (i - view.selected) * (GameView.TextRenderer.getLineHeight() + 10);
			switch (difficulties[i]) {
				// Difficulty icons are cells of sheet 34, each 19 px wide. Level 0 takes x offset
				// 19, level 1 takes 0 and level 2 takes 38. Levels 0 and 2 skip one pixel row, so
				// their cells are 15 px tall instead of 16.
				case 0:
                    images.drawFrame(34, view.boxX + 5 + 4,
                            iy + (GameView.TextRenderer.getLineHeight() - 16) / 2, 19, 15, -19, -1);
					break;
				case 1:
                    images.drawFrame(34, view.boxX + 5 + 4,
                            iy + (GameView.TextRenderer.getLineHeight() - 16) / 2, 19, 16, 0, 0);
					break;
				case 2:
                    images.drawFrame(34, view.boxX + 5 + 4,
                            iy + (GameView.TextRenderer.getLineHeight() - 16) / 2, 19, 15, -38, -1);
					break;
			}
			GameView.TextRenderer.draw(images, view.boxX + 5 + 4 + 30, iy, view.items[i]);
			// The score is right-aligned (align 2) against the box's inner right edge.
			GameView.TextRenderer.drawAligned(images, view.boxX + 5 + view.boxWidth - 15, iy, "" + scores[i], (byte) 2);
		}
        images.drawImage(18, 0, 167);
        view.drawSoftKeys(images);
	}
    private void paintNameBox(ImageBank images) {
        view.drawTitle(images);
        view.drawBox(images, view.boxX, view.boxY, view.boxWidth, view.boxHeight);
    }
    private void paintNameEntry(ImageBank images) {
        view.drawTitle(images);
        if (blink) {
            images.setColor(0);
            // The 2-px underline sits 2 px below the selected letter. It is one pixel wider than
            // the glyph on each side, because letters are centred on their slot x.
            images.fillRect(nameX + view.selected * 12 - GameView.TextRenderer.stringWidth("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(nameChars[view.selected])) / 2 - 1, nameY + GameView.TextRenderer.getLineHeight() + 2, GameView.TextRenderer.stringWidth("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(nameChars[view.selected])) + 2, 2);
        }
        for (int i = 0; i < 5; i++) {
            GameView.TextRenderer.drawAligned(images, nameX + i * 12, nameY, "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(nameChars[i]), (byte) 1);
        }
    }
    private void paintDifficulty(ImageBank images) {
        images.drawImage(16, 0, 0);
        // Only level 0 animates the main picture through frameOrder with sheets 36 and 19. Other
        // levels show column 1 of sheet 36 still.
        if (main.level == 0) {
            images.drawFrame(36, pictureX[frameOrder[main.level][animIndex]], pictureY[frameOrder[main.level][animIndex]],
                    spriteWidths[frameOrder[main.level][animIndex]], spriteHeights[frameOrder[main.level][animIndex]],
                    -spriteOffsetX[frameOrder[main.level][animIndex]], -spriteOffsetY[frameOrder[main.level][animIndex]]);
            images.drawFrame(19, markerX[frameOrder[main.level][animIndex]], markerY[frameOrder[main.level][animIndex]],
                    frameWidths[frameOrder[main.level][animIndex]], frameHeights[frameOrder[main.level][animIndex]],
                    -frameOffsetX[frameOrder[main.level][animIndex]], -frameOffsetY[frameOrder[main.level][animIndex]]);
        } else images.drawFrame(36, pictureX[1], pictureY[1], spriteWidths[1], spriteHeights[1], -spriteOffsetX[1], -spriteOffsetY[1]);
        images.drawFrame(37, 15, 149, 63, 39, 0, -48);
        // When Normal is selected, its button gets a sheet 31 highlight plus a panel and overlay
        // whose y follows animIndex. Otherwise it shows the plain panel at y 104.
        if (main.level == 1) {
            images.drawFrame(31, 12, 149, 69, 42, 0, -53);
            images.drawFrame(37, 13, bodyY[animIndex], panelWidth[1], panelHeight[1], -panelOffsetX[1], -panelOffsetY[1]);
            images.drawFrame(31, 10, tailY[animIndex], 57, 53, 0, 0);
        } else images.drawFrame(37, 13, 104, panelWidth[0], panelHeight[0], -panelOffsetX[0], -panelOffsetY[0]);
        images.drawFrame(38, 92, 162, 50, 31, -115, 0);
        // The same pattern for Hard, using sheet 38 cells, ribbonY and wingY.
        if (main.level == 2) {
            images.drawFrame(31, 89, 162, 56, 33, -73, -46);
            images.drawFrame(38, 89, ribbonY[animIndex], bodyWidths[0], bodyHeights[0], -ribbonOffsetX[0], -ribbonOffsetY[0]);
            images.drawFrame(31, 86, wingY[animIndex], 64, 45, -69, 0);
        } else images.drawFrame(38, 89, 124, bodyWidths[1], bodyHeights[1], -ribbonOffsetX[1], -ribbonOffsetY[1]);
        // stageIndex 0 and 1 show the first cell of the left icon and 2 shows the second. The
        // right icon appears only from stage 1, with cell offsets 22 then 40.
        images.drawFrame(32, 10, 54, 11, 12, -(stageIndex < 2 ? 0 : 11), 0);
        if (stageIndex > 0) images.drawFrame(32, 156, 37, 18, 19, -(stageIndex == 1 ? 22 : 40), 0);
        // Each list is clamped to its last entry, so a level with one x value keeps x fixed while
        // y alternates.
        images.drawFrame(24, charX[main.level][Math.min(spriteIndex, charX[main.level].length - 1)], charY[main.level][Math.min(spriteIndex, charY[main.level].length - 1)], 70, 45, 0, 0);
        images.drawFrame(24, pawX[main.level][Math.min(spriteIndex, pawX[main.level].length - 1)], pawY[main.level][Math.min(spriteIndex, pawY[main.level].length - 1)], 16, 10, 0, -45);
        images.drawFrame(24, tailX[main.level][Math.min(spriteIndex, tailX[main.level].length - 1)], tailPosY[main.level][Math.min(spriteIndex, tailPosY[main.level].length - 1)], 9, 7, -16, -45);
        // The level label is drawn over the character sprite, offset 35 px right of its x.
        GameView.FontRenderer.drawAligned(images, charX[main.level][Math.min(spriteIndex, charX[main.level].length - 1)] + 29 + 6,
                charY[main.level][Math.min(spriteIndex, charY[main.level].length - 1)] + 22 - GameView.FontRenderer.getLineHeight() + 7,
                main.level == 0 ? "Easy" : main.level == 1 ? "Normal" : "Hard", (byte) 1);
        view.drawSoftKeys(images);
    }
    public void releaseKey(int keyCode) {
        pendingKey = -9999;
    }
    /**
     * Each press records the key and resets the repeat delay before dispatching, so a repeat fired
     * from tick re-arms itself.
     */
    public void onKeyPress(int keyCode) {
        pendingKey = keyCode;
        keyDelay = 5;
        switch (main.getCurrentScene()) {
            case 0:
                onSoundKey(keyCode);
                break;
            case 2:
                main.setScene((byte) 3);
                break;
            case 3:
                if (titleY >= slideLimit) handleMainMenu(keyCode);
                break;
            case 4:
            case 5:
                handleSettings(keyCode);
                break;
            case 6:
                handlePause(keyCode);
                break;
            case 7:
            case 9:
                handleHighScore(keyCode);
                break;
            case 10:
                handleNameEntry(keyCode);
                break;
            case 12:
                handleDifficulty(keyCode);
                break;
        }
    }
    private void onSoundKey(int keyCode) {
        switch (keyCode) {
            // -6 (labelled Yes here) enables sound and -7 (No) disables it; either way the logo
            // comes next.
            case -7:
                SoundManager.setSoundEnabled(false);
                main.setScene((byte) 1);
                break;
            case -6:
                SoundManager.setSoundEnabled(true);
                main.setScene((byte) 1);
                break;
        }
    }
    private void handleMainMenu(int keyCode) {
        switch (keyCode) {
            case -4:
            // Left and right cycle through the rows and wrap at both ends.
            case Canvas.KEY_NUM6:
                if (view.selected < view.items.length - 1) view.selected++;
                else view.selected = 0;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (view.selected > 0) view.selected--;
                else view.selected = view.items.length - 1;
                break;
            // The second soft key, labelled Exit here.
            case -7:
                view.goBack();
                main.stop();
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                String selected = view.items[view.selected];
                // Choices are matched by row text, which works whether or not Resume Game is
                // present. Resume sets lock 2, so setScene re-enters the existing scene 11 object
                // instead of building one.
                if (selected.equals("Resume Game")) {
                    main.setLock((byte) 2);
                    SoundManager.stopAll();
                    main.setScene((byte) 11);
                } else if (selected.equals("New Game")) {
                    SoundManager.stopAll();
                    main.setScene((byte) 12);
                } else if (selected.equals("Continue")) {
                    SoundManager.stopAll();
                    // Continue sets lock 3 before starting the game; setScene treats 3 like 0.
                    main.setLock((byte) 3);
                    main.setScene((byte) 11);
                } else if (selected.equals("High Score")) main.setScene((byte) 7);
                else if (selected.equals("Settings")) main.setScene((byte) 4);
                else if (selected.equals("Instructions")) main.setScene((byte) 8);
                else if (selected.equals("About")) main.setScene((byte) 9);
                break;
        }
    }
    private void handleSettings(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                if (view.selected < view.items.length - 1) view.selected++;
                else view.selected = 0;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (view.selected > 0) view.selected--;
                else view.selected = view.items.length - 1;
                break;
            // Confirm (-7) applies the edited rows. Each setting changes only if the row text
            // differs from the current state, then quality is applied and everything is saved.
            case -7:
                boolean wasSound = SoundManager.isSoundEnabled();
                if (!wasSound && view.items[0].endsWith(" On")) SoundManager.setSoundEnabled(true);
                else if (wasSound && view.items[0].endsWith(" Off")) SoundManager.setSoundEnabled(false);
                boolean wasVibration = SoundManager.isVibrationEnabled();
                if (!wasVibration && view.items[1].endsWith(" On")) SoundManager.setVibrationEnabled(true);
                else if (wasVibration && view.items[1].endsWith(" Off")) SoundManager.setVibrationEnabled(false);
                view.setQuality(qualityIndex);
                view.saveSettings();
                switch (main.getCurrentScene()) {
                    case 4:
                        // Returning to the title after sound was just switched on starts sound 0,
                        // since nothing was playing.
                        if (!wasSound && view.items[0].endsWith(" On")) SoundManager.play(0, false);
                        main.setScene((byte) 3);
                        break;
                    case 5:
                        // Settings opened from the pause menu return there.
                        main.setScene((byte) 6);
                        break;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Select only edits the row text; nothing takes effect until Confirm.
                if (view.selected == 0) {
                    if (view.items[0].endsWith(" Off")) view.items[0] = "Sound On";
                    else view.items[0] = "Sound Off";
                } else if (view.selected == 1) {
                    if (view.items[1].endsWith(" Off")) {
                        view.items[1] = "Vibration On";
                        // Turning vibration on vibrates once as feedback.
                        SoundManager.vibrate();
                    } else view.items[1] = "Vibration Off";
                } else if (view.selected == 2) {
                    // Cycles 0, 1, 2, 0: from High (2), (2+1) % 3 = 0 gives Low.
                    qualityIndex = (qualityIndex + 1) % 3;
                    switch (qualityIndex) {
                        case 0:
                            view.items[2] = "Quality Low";
                            break;
                        case 1:
                            view.items[2] = "Quality Normal";
                            break;
                        case 2:
                            view.items[2] = "Quality High";
                            break;
                    }
                }
                break;
        }
    }
    private void handlePause(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                if (view.selected < view.items.length - 1) view.selected++;
                else view.selected = 0;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (view.selected > 0) view.selected--;
                else view.selected = view.items.length - 1;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                String selected = view.items[view.selected];
                if (selected.equals("Resume Game")) {
                    main.setLock((byte) 2);
                    SoundManager.stopAll();
                    main.setScene((byte) 11);
                } else if (selected.equals("Settings")) main.setScene((byte) 5);
                else if (selected.equals("Back to title")) {
                    // Lock 1 keeps objects alive across the trip to the title, and the title menu
                    // then offers Resume Game.
                    main.setLock((byte) 1);
                    SoundManager.play(0, false);
                    main.setScene((byte) 3);
                }
                break;
        }
    }
    private void handleHighScore(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                // Stops once the last page is full: with 10 rows and 4 visible, selected stays at
                // most 6.
                if (view.selected < view.items.length - view.visibleRows) view.selected++;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (view.selected > 0) view.selected--;
                break;
            case -7:
                main.setScene((byte) 3);
                break;
        }
    }
    private void handleNameEntry(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                // Moves to the next letter with wrap. From the space (26), (26+1) % 27 = 0 gives
                // A.
                nameChars[view.selected] = (nameChars[view.selected] + 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length();
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Adding 26 before the modulo avoids a negative index. From A (0), (0+26) % 27 =
                // 26 gives the space.
                nameChars[view.selected] = (nameChars[view.selected] + "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length() - 1) % "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length();
                break;
            case -4:
            case Canvas.KEY_NUM6:
                if (view.selected < nameChars.length - 1) view.selected++;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (view.selected > 0) view.selected--;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Builds the 5-char name, including any spaces, from the slot indices.
                String fullName = "";
                for (int i = 0; i < 5; i++) {
                    fullName += "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(nameChars[i]);
                }
                view.saveName(fullName);
                SoundManager.stopAll();
                SoundManager.play(0, false);
                main.setScene((byte) 7);
                break;
        }
    }
    private void handleDifficulty(int keyCode) {
        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
            case -4:
            case Canvas.KEY_NUM6:
                // Levels cycle 0→1→2→0. Image 19 is drawn only for level 0, so it is released when
                // leaving level 0. Image 31 is released when leaving level 2.
                if (main.level == 2) {
                    main.level = 0;
                    main.getImages().unloadImage(31);
                } else {
                    if (main.level == 0) main.getImages().unloadImage(19);
                    main.level++;
                }
                // bodyY, tailY, ribbonY and wingY have only 2 entries. Without this reset, an
                // animIndex of 2 or 3 left over from level 0 would overrun them.
                animIndex = 0;
                break;
            case -1:
            case Canvas.KEY_NUM2:
            case -3:
            case Canvas.KEY_NUM4:
                if (main.level == 0) {
                    main.level = 2;
                    main.getImages().unloadImage(19);
                } else {
                    if (main.level == 2) main.getImages().unloadImage(31);
                    main.level--;
                }
                animIndex = 0;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // A difficulty pick always starts a fresh game with lock 0.
                main.setLock((byte) 0);
                main.setScene((byte) 11);
                break;
            case -7:
                main.setScene((byte) 3);
                break;
        }
    }
}
