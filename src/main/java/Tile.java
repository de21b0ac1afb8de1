/**
 * Grid cell at col, row that counts ticks in its current state and draws itself as a 19×25 tile at
 * col × 19, row × 25 from the given origin. States 5 and 6 fall back to 0 and 1 after five ticks,
 * state 7 steps through counterSteps and sets done after the last, and state 0 or a done tile
 * doesn't tick. Drawing skips done tiles and state 7, adds a yellow backing in states 3 and 5 and
 * an overlay in states 5 and 6.
 */
public class Tile {
    public int frame;
    public byte state;
    public boolean done;
    public int col;
    public int row;
    private int stateTime;
    public int stepIndex;
    public static final int counterSteps[] = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
        11
    };
    public static final int extraFrames[] = {2, 4, 6, 8, 10};
    public Tile(int col, int row) {
        frame = -1;
        this.col = col;
        this.row = row;
        setState((byte)0);
    }
    public void tick() {
        if (done || state == 0)
            return;
        stateTime++;
        switch (state) {
        default:
            break;

        case 5:
        case 6:
            if (stateTime == 5)
                setState(state != 5 ? (byte)1 : (byte)0);
            break;

        case 7:
            // With steps 1 to 11, done is set on the eleventh tick in state 7.
            if (stepIndex < counterSteps.length && stateTime == counterSteps[stepIndex]) {
                stepIndex++;
                if (stepIndex == counterSteps.length)
                    done = true;
            }
            break;
        }
    }

    public void draw(ImageBank images, int x, int y) {
        if (done || state == 7)
            return;
        images.drawFrame(11, x + col * 19, y + row * 25, 19, 25, -88, 0);
        if (state == 5 || state == 3) {
            images.setColor(0xfff300);
            images.fillRect(x + col * 19 + 3, y + row * 25 + 5, 13, 14);
        }
        // frame picks a 13×14 cell from image 8: frame 2 shifts it 39 pixels left and 0 down.
        images.drawFrame(8, x + col * 19 + 3, y + row * 25 + 5, 13, 14, -((frame + 1) % 8) * 13, -(frame / 8) * 14);
        if (state == 5 || state == 6)
            images.drawFrame(27, x + col * 19 + 0, y + row * 25 + 2, 19, 21, -(extraFrames.length - 1) * 19, 0);
    }
    public void setState(byte newState) {
        stateTime = 0;
        stepIndex = 0;
        state = newState;
    }

}
