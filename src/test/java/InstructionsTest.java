/*
 * Drives the emulated MIDlet to the instructions screen. It checks that every wrapped text line
 * fits the panel width, and that paging stops at both the last and the first page. It then returns
 * to the menu with the left soft key.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class InstructionsTest {

    @Test
    public void theTextIsWrappedIntoThePanelAndPagedUpAndDown() throws Exception {
        // Three downs and fire reach the instructions item; screen 6 is that screen.
        Phone.startToMenu(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.get(MainCanvas.class, "screen"));

        // The last two entries hold layout data, not text.
        Vector lines = (Vector) Phone.get(MainCanvas.class, "textLines");
        int width = ((Integer) Phone.get(MainCanvas.class, "textWidth")).intValue();
        assertTrue(lines.size() - 2 > 1);
        assertTrue(lines.elementAt(0).toString().startsWith("Gomoku is played"));
        for (int i = 0; i < lines.size() - 2; i++) {
            assertTrue(GomokuMidlet.textRenderer.stringWidth(lines.elementAt(i).toString()) <= width);
        }

        int pages = ((Integer) Phone.get(MainCanvas.class, "pageCount")).intValue();
        assertTrue(pages > 1);
        // One press more than pages minus one, so the offset must stop at the last page and not
        // run past it.
        for (int page = 1; page <= pages; page++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(pages - 1, Phone.get(MainCanvas.class, "scrollOffset"));
        for (int page = 1; page <= pages; page++) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, Phone.get(MainCanvas.class, "scrollOffset"));

        Phone.press(Phone.LEFT_SOFT);
        // Screen 5 is the main menu that Phone.startToMenu waits for.
        assertEquals(5, Phone.get(MainCanvas.class, "screen"));
    }
}
