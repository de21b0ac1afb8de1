/*
 * Switches the game between numbered scenes (0 to 12) and owns the table of scene objects.
 * setScene stops the outgoing state, drops or keeps it according to lockState, adjusts frame delay
 * and the image cache, then builds and enters the incoming MenuState or MatchGame. Every state
 * gets the same GameView and reads lockState and level back from here.
 */
import javax.microedition.midlet.MIDlet;

public class GameMain extends GameCanvas {
	private GameView view;
    private byte lockState = 0;
    public byte level;
	public GameMain(MIDlet midlet, byte scene, short imageAmount, short soundAmount) {
		super(midlet, imageAmount, soundAmount);
		this.view = new GameView();
        // One slot per scene number, so any id passed to setScene must be below 13.
        scenes = new GameState[13];
        setScene(scene);
	}
    /**
     * With lockState 1 the outgoing object stays in its slot unless the target is 12. With
     * lockState 2 nothing is built, so whatever already sits in scenes[scene] is entered again.
     */
    public synchronized void setScene(byte scene) {
        if (scenes[currentScene] != null) scenes[currentScene].stop();
        if (lockState != 1 || scene == 12)
            scenes[currentScene] = null;
        switch (currentScene) {
            case 1:
            case 2:
                break;
            // Leaving 3 restores delay 80 (scenes 2 and 3 run at 40) and falls through to unload
            // every image; leaving 1 or 2 keeps images cached.
            case 3:
                setFrameDelay(80);
            default:
                getImages().unloadAll();
        }
        currentScene = scene;
        if (lockState != 2) {
            switch (scene) {
                case 0:
                case 1:
                    scenes[scene] = new MenuState(this, view);
                    break;
                case 2:
                case 3:
                    setFrameDelay(40);
                case 6:
                case 4:
                case 5:
                case 7:
                case 9:
                case 10:
                case 12:
                    scenes[scene] = new MenuState(this, view);
                    break;
                case 8: // instructions
                    // The byte argument (0 here, 1 for scene 11) selects the MatchGame mode; it is
                    // entered directly, skipping the shared enter call below.
                    scenes[scene] = new MatchGame(this, view, (byte) 0);
                    scenes[scene].enter();
                    return;
                case 11: // game
                    scenes[scene] = new MatchGame(this, view, (byte) 1);
                    scenes[scene].enter();
                    return;
            }
        }
        scenes[scene].enter();
    }
    public void setLock(byte state) {
        lockState = state;
    }
    public int getLock() {
        return lockState;
    }
}
