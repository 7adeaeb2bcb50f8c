/*
 * Checks that menu music starts, that starting a game stops it, and that a placed stone plays
 * "/d.wav".
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    @Test
    public void menuMusicPlaysAndEachStonePlaysTheStoneSound() throws Exception {
        Phone.startToMenu(Phone.LEFT_SOFT);
        Player music = null;
        // Polls for up to five seconds, 250 times 20 ms, because the player is created and started
        // asynchronously.
        for (int i = 0; i < 250 && (music == null || music.getState() != Player.STARTED); i++) {
            Thread.sleep(20);
            music = (Player) Phone.get(AudioManager.class, "musicPlayer");
        }
        assertEquals(Player.STARTED, music.getState());

        Phone.newGame();
        // Both fields are null once a game has begun, so the stone sound seen below is a fresh
        // one.
        assertNull(Phone.get(AudioManager.class, "musicPlayer"));
        assertNull(Phone.get(AudioManager.class, "resourceName"));
        Phone.press(Phone.FIRE);
        assertEquals("/d.wav", Phone.waitFor(AudioManager.class, "resourceName", "/d.wav"));
    }
}
