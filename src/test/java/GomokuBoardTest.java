/*
 * Tests GomokuBoard directly, without the emulator: five-in-a-row detection in four directions,
 * refusal of stones on taken or outside cells, and what findBestMove picks. Each test starts from
 * a cleared board and sets up stones through the line helper. That helper asserts every placement,
 * so a setup that lands on a taken or refused cell fails at once instead of testing the wrong
 * position.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class GomokuBoardTest {

    /**
     * The values the board array holds for each side's stones, as the assertions on board.board
     * show.
     */
    private static final int PHONE = 1, PLAYER = 2;

    private static GomokuBoard emptyBoard() {
        GomokuBoard board = new GomokuBoard();
        board.clearBoard();
        return board;
    }

    // Places count stones from (row, col) in the direction (dRow, dCol).
    private static void line(GomokuBoard board, int row, int col, int dRow, int dCol, int count, int player) {
        for (int i = 0; i < count; i++) {
            // With dRow and dCol both 0 and count 1, this places a single stone at (row, col).
            assertTrue(board.placeStone(GomokuBoard.indexOf(row + i * dRow, col + i * dCol), player));
        }
    }

    @Test
    public void fiveInARowIsFoundInEachDirectionAndFourIsNot() {
        // Right, down, down-right and down-left; from (5,5) the fifth stone is four steps away,
        // e.g. (9,1) for the last direction.
        int[][] directions = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
        for (int[] d : directions) {
            GomokuBoard board = emptyBoard();
            Vector line = new Vector();
            line(board, 5, 5, d[0], d[1], 4, PLAYER);
            // Only four stones, at 5 plus 0 to 3 steps, so no line may be reported from the last
            // of them.
            assertFalse(board.findLine(line, GomokuBoard.indexOf(5 + 3 * d[0], 5 + 3 * d[1]), PLAYER));

            line(board, 5 + 4 * d[0], 5 + 4 * d[1], d[0], d[1], 1, PLAYER);
            // The stone at 5 plus 4 steps completes five, and the vector must then hold exactly
            // those five.
            assertTrue(board.findLine(line, GomokuBoard.indexOf(5 + 4 * d[0], 5 + 4 * d[1]), PLAYER));
            assertEquals(5, line.size());
            // The cell (5,5) holds a PLAYER stone, so asking for a PHONE line from it must fail.
            assertFalse(board.findLine(line, GomokuBoard.indexOf(5, 5), PHONE));
        }
    }

    @Test
    public void aStoneIsRefusedOnATakenCellAndOnTheBorder() {
        GomokuBoard board = emptyBoard();
        line(board, 0, 0, 0, 0, 1, PLAYER);
        assertFalse(board.placeStone(GomokuBoard.indexOf(0, 0), PHONE));
        assertEquals(PLAYER, board.board[GomokuBoard.indexOf(0, 0)]);
        // A negative row, column 12 and raw index 196 (the cell count the other tests loop over)
        // must all be refused.
        assertFalse(board.placeStone(GomokuBoard.indexOf(-1, 3), PLAYER));
        assertFalse(board.placeStone(GomokuBoard.indexOf(4, 12), PLAYER));
        assertFalse(board.placeStone(196, PLAYER));
    }

    @Test
    public void thePhoneTakesItsOwnFiveElseBlocksTheOpenFour() {
        GomokuBoard board = emptyBoard();
        line(board, 8, 3, 0, 1, 4, PLAYER);
        // The player has (8,3) to (8,6); with 0 as the search argument the phone must block at
        // either open end.
        int move = board.findBestMove(PHONE, 0).cell;
        assertTrue(move == GomokuBoard.indexOf(8, 2) || move == GomokuBoard.indexOf(8, 7));

        // Now the phone owns the diagonal (2,2) to (5,5), so completing its own five at (1,1) or
        // (6,6) must win over blocking.
        line(board, 2, 2, 1, 1, 4, PHONE);
        move = board.findBestMove(PHONE, 0).cell;
        assertTrue(move == GomokuBoard.indexOf(1, 1) || move == GomokuBoard.indexOf(6, 6));
    }

    @Test
    public void theLookAheadBlocksAnOpenThreeThatTheShallowSearchMisses() {
        // Row 4 holds the player's X.XX with both ends open: left alone, (4,6) makes an open four.
        int[][] stones = { { 4, 7, PLAYER }, { 3, 8, PHONE }, { 6, 7, PLAYER }, { 3, 3, PHONE }, { 8, 3, PLAYER },
                { 6, 6, PHONE }, { 7, 8, PLAYER }, { 4, 8, PLAYER }, { 7, 7, PHONE }, { 4, 5, PLAYER } };
        GomokuBoard board = emptyBoard();
        for (int[] s : stones) {
            line(board, s[0], s[1], 0, 0, 1, s[2]);
        }
        // With 1 as the search argument, either end of row 4's X.XX, (4,4) or (4,9), or its gap
        // (4,6) counts as a block.
        int move = board.findBestMove(PHONE, 1).cell;
        assertTrue(move == GomokuBoard.indexOf(4, 4) || move == GomokuBoard.indexOf(4, 6)
                || move == GomokuBoard.indexOf(4, 9));
    }
}
