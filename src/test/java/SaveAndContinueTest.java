/*
 * Saves a game with the right soft key and resumes it through the menu's first item.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveAndContinueTest {

    @Test
    public void theRightSoftKeySavesAndContinueRestoresBoardAndCursor() throws Exception {
        Phone.startToMenu(Phone.LEFT_SOFT);
        assertEquals(false, Phone.get(MainCanvas.class, "canContinue"));
        Phone.newGame();
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // Copied, because the board array keeps changing once play resumes.
        int[] saved = (int[]) GameScreen.board.board.clone();

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(MainCanvas.class);
        assertEquals(true, Phone.get(MainCanvas.class, "canContinue"));
        assertEquals(0, Phone.get(MainCanvas.class, "selectedIndex"));

        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitForScreen(GameScreen.class) instanceof GameScreen);
        assertArrayEquals(saved, GameScreen.board.board);
        // Up and right from the start cursor (5,5) give (4,6).
        assertEquals(4, GameScreen.cursorRow);
        assertEquals(6, GameScreen.cursorCol);
    }
}
