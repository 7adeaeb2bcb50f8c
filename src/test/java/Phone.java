import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator, in this JVM, and presses its keys as a player does.
final class Phone {

    /**
     * Negative key codes; Grid takes their absolute value, so the soft keys match 6 and 7.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void start() throws Exception {
        // The system class loader makes the MIDlet's static fields the ones the tests read. Memory
        // RMS keeps record stores in memory.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GomokuMidlet" });
        // This binds the test thread to the MIDlet so Display and RecordStore calls made here find
        // its context.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(GomokuMidlet.instance));
        waitForScreen(MainCanvas.class);
    }

    // Starts the MIDlet and answers the music prompt with the given soft key, up to the main menu.
    static void startToMenu(int softKey) throws Exception {
        start();
        press(softKey);
        // Screen 5 is the main menu; the loop then waits for the game resources.
        waitFor(MainCanvas.class, "screen", 5);
        while (!ResourceLoader.isGameLoaded()) {
            Thread.sleep(20);
        }
    }

    // From the main menu without a saved game: New game, then fire to leave "Press joystick!".
    static void newGame() throws Exception {
        press(FIRE);
        waitForScreen(GameScreen.class);
        press(FIRE);
    }

    static Displayable current() {
        return Display.getDisplay(GomokuMidlet.instance).getCurrent();
    }

    static void press(int keyCode) throws Exception {
        Displayable screen = current();
        // getDeclaredMethod looks only at the screen's own class, so each screen must declare
        // keyPressed itself.
        Method keyPressed = screen.getClass().getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        keyPressed.invoke(screen, keyCode);
    }

    // Waits until the display shows a screen of the given class.
    static Displayable waitForScreen(Class type) throws Exception {
        // 250 tries of 20 ms is about five seconds. The current screen is returned even on
        // timeout, so callers check its type.
        for (int i = 0; i < 250 && !type.isInstance(current()); i++) {
            Thread.sleep(20);
        }
        return current();
    }

    // The settings as record store "A" keeps them: sound, its volume, music, its volume, vibration.
    static DataInputStream settingsRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("A", false);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return data;
    }

    static Object get(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing a Class reads a static field; any other object reads an instance field.
        return field.get(owner instanceof Class ? null : owner);
    }

    // Waits up to five seconds for a field to take a value, and returns what it holds.
    static Object waitFor(Object owner, String name, Object value) throws Exception {
        // The comparison uses equals, so an int value compares as a boxed Integer.
        for (int i = 0; i < 250 && !value.equals(get(owner, name)); i++) {
            Thread.sleep(20);
        }
        return get(owner, name);
    }
}
