import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that play from the main menu of one running game. */
public abstract class PlayingTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Game.startToMenu();
    }

    @Before
    public void mainMenu() throws Exception {
        Game.toMenu();
    }
}
