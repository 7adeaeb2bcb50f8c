/*
 * Plays games through the emulator. The menu is reached once for the whole class, so both tests
 * share one running MIDlet and the static board of GameScreen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    @BeforeClass
    public static void startToMenu() throws Exception {
        Phone.startToMenu(Phone.LEFT_SOFT);
    }

    /**
     * Counts the cells holding the given mark over all 196 board cells.
     */
    private static int stones(int mark) {
        int count = 0;
        for (int i = 0; i < 196; i++) {
            count += GameScreen.board.board[i] == mark ? 1 : 0;
        }
        return count;
    }

    @Test
    public void fireOnTheBoardPlacesAStoneAndThePhoneAnswers() throws Exception {
        Phone.newGame();
        Phone.press(Phone.FIRE);

        // The cursor starts at (5,5), so fire puts the player's stone there, and the phone answers
        // with exactly one stone.
        assertEquals(GameScreen.humanMark, GameScreen.board.board[GomokuBoard.indexOf(5, 5)]);
        assertEquals(1, stones(GameScreen.humanMark));
        assertEquals(1, stones(GameScreen.aiMark));
    }

    @Test
    public void aLostGameScoresNothingAndFireLeavesForTheMenu() throws Exception {
        GomokuMidlet.instance.loadGame(false);
        Phone.waitForScreen(GameScreen.class);
        // This fire leaves the "Press joystick!" screen; the board is then fresh.
        Phone.press(Phone.FIRE);
        for (int col = 0; col < 4; col++) {
            // Placed straight into the board, outside the turn order, so the phone's next answer
            // can be a fifth stone in row 0.
            GameScreen.board.placeStone(GomokuBoard.indexOf(0, col), GameScreen.aiMark);
        }
        Phone.press(Phone.FIRE);
        assertEquals(5, stones(GameScreen.aiMark));
        // State 2 with no time left is the finished game that scores nothing.
        assertEquals(2, Phone.get(GameScreen.class, "state"));
        assertEquals(0, Phone.get(GameScreen.class, "timeLeft"));

        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitForScreen(MainCanvas.class) instanceof MainCanvas);
    }
}
