/*
 * Plays numbered MIDI and WAV sounds through MMAPI players, loading "/<index>.mid" or
 * "/<index>.wav" on demand, and handles vibration, backlight and the persisted sound settings. The
 * constructor fills the static players, display and instance fields, so it must run before any
 * static call. A play request stores its index, loop flag and type in shared static fields and
 * starts a thread on the single instance; that thread copies them, stops and releases the previous
 * players, then loads, prefetches and starts the requested one. Sound and vibration flags live in
 * records 1 and 2 of the "GameEffect" store.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager implements Runnable {
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    private static boolean backlightEnabled = true;
    private static Player[] players;
    private static int wavIndex = -1;
    private static int midiIndex = -1;
    private static int pendingIndex = 0;
    private static boolean pendingLoop = false;
    private static byte[] pendingTypes;
    private static boolean busy = false;
    private static SoundManager instance;
    private static Display display;

    protected SoundManager(short count, Display disp) {
        players = new Player[count];
        display = disp;
        pendingTypes = new byte[count];
        loadSettings();
        instance = this;
    }

    public static void load(int index, byte type) {
        try {
            switch (type) {
            // Type 0 is MIDI and type 1 WAV; any other type loads nothing, and a failed load
            // leaves the slot as it was.
            case 0:
                players[index] = Manager.createPlayer(instance.getClass().getResourceAsStream("/" + index + ".mid"), "audio/midi");
                break;

            case 1:
                players[index] = Manager.createPlayer(instance.getClass().getResourceAsStream("/" + index + ".wav"), "audio/x-wav");
                break;
            }
        } catch (Exception exception) {
        }
    }

    private static void stopPlayer(Player player) throws Exception {
        if (player != null)
            if (player.getState() != Player.CLOSED)
                player.stop();
    }

    private static void releasePlayer(Player player) throws Exception {
        if (player != null) {
            if (player.getState() != Player.CLOSED)
                player.deallocate();
        }
    }

    public static synchronized void play(int index, boolean loop) {
        if (soundEnabled)
            playWithType(index, loop, (byte)0);
    }
    public static synchronized void playWithType(int index, boolean loop, byte type) {
        if (soundEnabled)
        try {
            // Waits until the previous request's thread has copied the pending fields and cleared
            // busy; run locks the instance rather than the class, so this wait doesn't block it.
            while (busy)
                Thread.sleep(100L);
            busy = true;
            pendingLoop = loop;
            pendingIndex = index;
            // The type is kept per index so stopSound can tell which current index to compare
            // against.
            pendingTypes[index] = type;
            (new Thread(instance)).start();
        } catch (Exception exception) {
        }
    }

    public static synchronized void stopSound(int index) {
        try {
            // Stops index only if it is the current player of its type; any other index is
            // ignored.
            switch (pendingTypes[index]) {
            case 0:
                if (midiIndex == index)
                    stopPlayer(players[midiIndex]);
                break;

            case 1:
                if (wavIndex == index)
                    stopPlayer(players[wavIndex]);
                break;
            }
        } catch (Exception exception) {
        }
    }
    public static void stopAll() {
        for (int i = 0; i < players.length; i++)
            if (players[i] != null)
                stopSound(i);
    }
    public static void vibrate() {
        if (vibrationEnabled)
        try {
            display.vibrate(500);
        } catch (Exception exception) {
        }
    }
    public static void flashBacklight() {
        if (backlightEnabled)
            display.flashBacklight(10000);
    }
    private static void loadSettings() {
        // readRecord returns {-1} on failure, which reads as enabled; on first run both records
        // are created holding 1 and the defaults stay true.
        if (Storage.exists("GameEffect")) {
            byte effectState[] = Storage.readRecord("GameEffect", 1);
            byte vibrationState[] = Storage.readRecord("GameEffect", 2);
            setSoundEnabled(effectState[0] != 0);
            setVibrationEnabled(vibrationState[0] != 0);
        } else {
            Storage.createStore("GameEffect");
            Storage.addRecord("GameEffect", new byte[] {
                1
            });
            Storage.addRecord("GameEffect", new byte[] {
                1
            });
        }
    }
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    public static void setSoundEnabled(boolean enabled) {
        Storage.writeRecord("GameEffect", 1, new byte[] {(byte) (enabled ? 1 : 0)});
        soundEnabled = enabled;
        // Disabling also stops whatever is playing.
        if (!enabled)
            stopAll();
    }
    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }
    public static void setVibrationEnabled(boolean enabled) {
        Storage.writeRecord("GameEffect", 2, new byte[] {(byte) (enabled ? 1 : 0)});
        vibrationEnabled = enabled;
    }

    public synchronized void run() {
        // This run's own copies: once busy is cleared, the next play request overwrites the fields.
        int pendingIndex = SoundManager.pendingIndex;
        boolean pendingLoop = SoundManager.pendingLoop;
        try {
            busy = false;
            // Each request stops the current players, then releases the previous MIDI and WAV
            // players and records the new index in midiIndex or wavIndex, resetting the other to
            // -1.
            stopAll();
            switch (pendingTypes[pendingIndex]) {
            case 0:
                if (wavIndex != -1) {
                    stopPlayer(players[wavIndex]);
                    releasePlayer(players[wavIndex]);
                    wavIndex = -1;
                }
                if (midiIndex != -1) {
                    stopPlayer(players[midiIndex]);
                    releasePlayer(players[midiIndex]);
                }
                midiIndex = pendingIndex;
                break;

            case 1:
                if (wavIndex != -1) {
                    stopPlayer(players[wavIndex]);
                    releasePlayer(players[wavIndex]);
                }
                if (midiIndex != -1) {
                    stopPlayer(players[midiIndex]);
                    releasePlayer(players[midiIndex]);
                    midiIndex = -1;
                }
                wavIndex = pendingIndex;
                break;
            }
            // A player that was never loaded or has been closed is created again before use.
            if (players[pendingIndex] == null || players[pendingIndex].getState() == Player.CLOSED)
                load(pendingIndex, pendingTypes[pendingIndex]);
            if (players[pendingIndex] != null) {
                if (players[pendingIndex].getState() != Player.PREFETCHED)
                    players[pendingIndex].prefetch();
                // Loop count -1 repeats until stopped; 1 plays once.
                if (pendingLoop)
                    players[pendingIndex].setLoopCount(-1);
                else
                    players[pendingIndex].setLoopCount(1);
                players[pendingIndex].start();
            }
        } catch (Exception exception) {
        }
    }
}
