/*
 * Drives Grid, the score table, both through a won game and directly on separate record stores.
 * The table helper builds a one-column Grid whose key codes 6 and 7 match the absolute soft-key
 * codes. The store helper adds a score, types a name and waits for Worker to return the screen to
 * state 2, the table.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TopScoreTest {

    @BeforeClass
    public static void startToMenu() throws Exception {
        Phone.startToMenu(Phone.RIGHT_SOFT);
    }

    private static Grid table(String store, int rows) {
        return new Grid(store, GomokuMidlet.instance, GomokuMidlet.font, 6, 7, 1, rows, 115, 224, 175, 240, 320);
    }

    private static void type(Grid grid, String name) {
        for (int i = 0; i < name.length(); i++) {
            // Each character's code, in the range 32 to 126, is appended to the name.
            grid.keyPressed(name.charAt(i));
        }
    }

    private static void store(Grid grid, int score, String name) throws Exception {
        grid.addScore(score);
        type(grid, name);
        // The left soft key starts Worker on its own thread, so the test must wait for the state.
        grid.keyPressed(Phone.LEFT_SOFT);
        assertEquals(2, Phone.waitFor(grid, "state", 2));
    }

    private static String[] names(Grid grid) {
        String[] names = new String[Grid.getNames(grid).length];
        for (int r = 0; r < names.length; r++) {
            names[r] = Grid.getNames(grid)[r][0];
        }
        return names;
    }

    @Test
    public void aWonGamesScoreIsEnteredStoredAndShown() throws Exception {
        Phone.newGame();
        for (int col = 1; col < 5; col++) {
            GameScreen.board.placeStone(GomokuBoard.indexOf(5, col), GameScreen.humanMark);
        }
        Phone.press(Phone.FIRE);
        // The first fire completes five from (5,1) to (5,5); the second leaves for the score entry
        // with "715".
        Phone.press(Phone.FIRE);
        Grid grid = (Grid) Phone.waitForScreen(Grid.class);
        assertEquals("715", Grid.scoreInput(grid).toString());

        type(grid, "Annx");
        // The right soft key deletes the last character, so "Annx" becomes "Ann".
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("Ann", Grid.nameInput(grid).toString());
        grid.paint(Image.createImage(240, 320).getGraphics());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, Phone.waitFor(grid, "state", 2));
        grid.paint(Image.createImage(240, 320).getGraphics());
        assertEquals("Ann", Grid.getNames(grid)[0][0]);
        assertEquals("715", Grid.getScores(grid)[0][0]);

        // The constructor's refresh reads the stored table back, and only row 0 is filled.
        Grid again = table("gomoku", 8);
        assertEquals("Ann", Grid.getNames(again)[0][0]);
        assertTrue(Grid.getFilled(again)[0][0]);
        assertFalse(Grid.getFilled(again)[1][0]);

        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitForScreen(MainCanvas.class) instanceof MainCanvas);
        // Leaving the table clears GomokuMidlet.menu, which ends Grid's repaint loop.
        assertNull(GomokuMidlet.menu);
    }

    @Test
    public void anEmptyNameIsRefusedAndScoresKeepTheirRank() throws Exception {
        // A separate store keeps these rows apart from the game's "gomoku" table.
        Grid grid = table("rules", 3);
        grid.addScore(300);
        grid.keyPressed(Phone.LEFT_SOFT);
        // An empty name is refused (state 7); any key returns to entry (state 1).
        assertEquals(7, Phone.waitFor(grid, "state", 7));
        grid.keyPressed(Phone.FIRE);
        assertEquals(1, Phone.get(grid, "state"));
        type(grid, "C");
        grid.keyPressed(Phone.LEFT_SOFT);
        assertEquals(2, Phone.waitFor(grid, "state", 2));

        store(grid, 100, "E");
        store(grid, 200, "D");
        assertArrayEquals(new String[] { "C", "D", "E" }, names(grid));
        // The table is full with C 300, D 200, E 100, so 100 must beat the last score and fails,
        // while 101 passes.
        assertFalse(grid.isHighScore(100));
        assertTrue(grid.isHighScore(101));

        // 250 passes 300 at row 0 and stops at row 1; D moves down and E drops out.
        store(grid, 250, "F");
        assertArrayEquals(new String[] { "C", "F", "D" }, names(grid));
        assertArrayEquals(new String[] { "C", "F", "D" }, names(table("rules", 3)));
    }
}
