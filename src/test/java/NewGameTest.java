import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void fireOnTheBoardPlacesAStoneAndThePhoneAnswers() throws Exception {
        Phone.startToMenu(Phone.LEFT_SOFT);
        Phone.newGame();
        Phone.press(Phone.FIRE);

        int[] board = GameScreen.board.board;
        assertEquals(GameScreen.humanMark, board[GomokuBoard.indexOf(5, 5)]);
        int phoneStones = 0;
        for (int i = 0; i < 196; i++) {
            phoneStones += board[i] == GameScreen.aiMark ? 1 : 0;
        }
        assertEquals(1, phoneStones);
    }
}
