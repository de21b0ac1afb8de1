/**
 * Callbacks every scene implements: enter and stop around scene switches, pause and resume, a
 * per-frame tick and paint, and key press and release.
 */
public interface GameState {
	public abstract void enter();
	public abstract void stop();
    public abstract void pause();
    public abstract void resume();
	public abstract void tick();
    public abstract void releaseKey(int keyCode);
    public abstract void onKeyPress(int keyCode);
    public abstract void paint(ImageBank images);
}
