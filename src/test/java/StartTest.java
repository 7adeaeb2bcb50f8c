/*
 * Checks that the first-start music prompt is saved to the settings record and read back by a
 * later start.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class StartTest {

    @Test
    public void musicPromptSavesTheChoiceAndLeadsToTheMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof MainCanvas);
        assertEquals(0, Phone.get(MainCanvas.class, "screen"));

        // Cleared first, so the true values read below can only come from the left soft key's
        // choice.
        AudioManager.musicEnabled = AudioManager.soundEnabled = false;
        AudioManager.soundVolume = 25;
        Phone.press(Phone.LEFT_SOFT);

        DataInputStream data = Phone.settingsRecord();
        assertTrue(data.readBoolean());
        assertEquals(25, data.readByte());
        assertTrue(data.readBoolean());
        assertEquals(5, Phone.waitFor(MainCanvas.class, "screen", 5));

        // A second start reads the saved choice back over the defaults.
        AudioManager.musicEnabled = AudioManager.soundEnabled = false;
        // A new MIDlet must load the record over the cleared values.
        new GomokuMidlet();
        assertTrue(AudioManager.musicEnabled);
        assertTrue(AudioManager.soundEnabled);
        assertEquals(25, AudioManager.soundVolume);
    }
}
