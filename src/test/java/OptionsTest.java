/*
 * Checks the Options screen: changes made there take effect at once, the right soft key writes
 * them to record store "A", and the left soft key restores the saved values.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void changesAreKeptByTheRightSoftKeyAndUndoneByTheLeft() throws Exception {
        Phone.startToMenu(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(7, Phone.get(MainCanvas.class, "screen"));

        // Right, then down and left, then down and fire, must give music volume 100, sound volume
        // 25 and vibration off.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(100, AudioManager.musicVolume);
        assertEquals(25, AudioManager.soundVolume);
        assertFalse(AudioManager.vibrationEnabled);

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Phone.get(MainCanvas.class, "screen"));
        // Layout from Phone.settingsRecord: sound on, 25, music on, 100, vibration off.
        DataInputStream data = Phone.settingsRecord();
        assertTrue(data.readBoolean());
        assertEquals(25, data.readByte());
        assertTrue(data.readBoolean());
        assertEquals(100, data.readByte());
        assertFalse(data.readBoolean());

        // Back in Options, music is switched off, then the left soft key cancels.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertFalse(AudioManager.musicEnabled);
        // The unsaved switch-off is undone and the saved volume kept.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(AudioManager.musicEnabled);
        assertEquals(100, AudioManager.musicVolume);
        assertEquals(5, Phone.get(MainCanvas.class, "screen"));
    }
}
