/*
 * From the main menu, Up selects the last item, and fire on it must end the MIDlet within half a
 * second.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void theMenusLastItemEndsTheMidlet() throws Exception {
        Phone.startToMenu(Phone.RIGHT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Thread.sleep(500);
        assertNotSame(GomokuMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
