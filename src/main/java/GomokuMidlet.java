import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// This class is the application entry point for the Gomoku MIDlet.
public class GomokuMidlet extends MIDlet {

	// Shared application instance used across other classes.
	public static GomokuMidlet instance;

	// Top-level UI canvas used by the game.
	private static GameScreen gameScreen = null;
	private static MainCanvas mainScreen = null;

	// Shared resource, audio, and rendering helpers.
	public static ResourceLoader assets = null;

	public static AudioManager settings = null;

	public static StyledTextRenderer textRenderer = null;

	public static Grid menu = null;

	public static BarPainter panel = null;

	// Background threads that animate the app/menu.
	public static Thread screenThread = null;

	public static Thread gameThread = null;

	private static Thread menuThread = null;

	// Simple shared font and screen metrics for layout code.
	public static Font font = null;

	public static int screenWidth = -1;

	public static int screenHeight = -1;

	public static int leftSoftKey = -6;

	public static int rightSoftKey = -7;

	static {
		new Random();
	}

	public static StringBuffer textBuffer = new StringBuffer();

	// Persistent storage handles used for settings and saved game data.
	private static RecordStore settingsStore = null;

	private static RecordStore gameStore = null;

	/**
	 * instance and the helpers are set before settings load, since other classes reach them
	 * through these static fields.
	 */
	public GomokuMidlet() {
		// Save the single application instance so shared screens and managers can be used app-wide.
		instance = this;

		// Create helper objects that other classes will depend on during app startup.
		assets = new ResourceLoader();

		settings = new AudioManager();

		panel = new BarPainter();

		textRenderer = new StyledTextRenderer();

		textRenderer.image = null;

		textRenderer.regularFont = textRenderer.boldFont = Font.getFont(0, 0,
				Font.SIZE_SMALL);

		font = Font.getFont(0, 0, Font.SIZE_SMALL);

		// Parse the fixed display size.
		String resolution = "240x320";

		try {
			// "240x320" splits at 'x' into 240 and 320; a parse failure leaves both at -1.
			screenWidth = Integer.parseInt(resolution.substring(0, resolution
					.indexOf("x")));

			screenHeight = Integer.parseInt(resolution.substring(resolution
					.indexOf("x") + 1));
		} catch (NumberFormatException e) {
		}

		// Use the common soft-key codes on most Nokia/CLDC devices.
		leftSoftKey = -6;

		rightSoftKey = -7;

		// Restore saved settings or create defaults if this is the first launch.
		applyDefaultSettings();

		// Defaults are already applied, so a missing or unreadable store never leaves the fields
		// unset.
		loadSettings();
	}

	// Start the app by showing the main menu screen.
	public void startApp() {
		// Take the display before a screen thread asks for it: the host makes it on first use.
		Display.getDisplay(this);

		// Id 2 builds the menu via openMenu(true); other non-zero ids pass false.
		showScreen(2);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	// Shut down the application cleanly and notify the platform that the MIDlet is done.
	static void quit() {
		instance.destroyApp(true);

		instance.notifyDestroyed();
	}

    public static void showScreen(int menuId) {
        // Create the shared main screen lazily the first time it is needed.
        if (mainScreen == null) {
            // Created once, and the screen thread is started only here, so repeat calls never
            // start a second thread.
            mainScreen = new MainCanvas();

            // Start its animation thread.
            screenThread = new Thread(mainScreen);

            screenThread.start();
        }

        // Build the on-screen menu data when requested.
        if (menuId != 0) {
            // Id 0 only switches the display and keeps the current menu data.
            MainCanvas.openMenu(menuId == 2);
        }

        // Switch the display to the shared main screen.
        Display.getDisplay(instance).setCurrent(mainScreen);
    }

	// Show the gameplay screen, optionally loading a previously saved match first.
	public final void loadGame(boolean loadFromStorage) {
		// Screen and game thread are created once; later games reuse them, and resetGame below
		// clears the previous match.
		if (gameScreen == null) {
			// Create the gameplay screen the first time the game screen is needed.
			gameScreen = new GameScreen();

			// Start the gameplay rendering thread.
			gameThread = new Thread(gameScreen);

			gameThread.start();
		}

		// Reset gameplay state before the board is drawn for a new match.
		GameScreen.resetGame();

		// Optionally restore a saved game into the active game screen.
		if (loadFromStorage) {
			// Restored games still begin in the loading state and wait for a fire press.
			System.out.println("loadGame() - in");

			// Open the saved-game record store used for the current slot.
			try {
				// With false, a missing store throws, the exception is swallowed and the freshly
				// reset game is played. Only the first enumerated record is read.
				gameStore = RecordStore.openRecordStore("B", false);

				// Read the saved game bytes back into the live game state.
				DataInputStream data = new DataInputStream(
						new ByteArrayInputStream(gameStore
								.getRecord((gameStore.enumerateRecords(null, null, false)).nextRecordId())));

				// Only cursor, marks and board are restored; timeLeft, moveCount and boardSize
				// keep the values resetGame just set, e.g. timeLeft 720. A short record stops with
				// an exception after some fields are already overwritten.
				readGame(data);

				gameStore.closeRecordStore();
			} catch (Exception ignored) {
			} finally {
				// Ensure the record store is closed even if reading fails.
				if (gameStore != null) {
					try {
						gameStore.closeRecordStore();
					} catch (Exception ignored) {
					}
				}
			}

			System.out.println("loadGame() - out");
		}

		// Stop any music and show the prepared gameplay screen.
		AudioManager.stopMusic();

		// The game thread repaints only while this screen is current.
		Display.getDisplay(instance).setCurrent(gameScreen);
	}

	// Show the menu screen and initialize its layout-dependent state.
	public final void showMenu(boolean t) {
		// Build the menu object once using the current screen metrics.
		if (menu == null) {
			// Compute the menu panel dimensions from the device resolution.
			int menuWidth = screenWidth - 16;

			// Same formula as drawBackground; e.g. titleHeight 20 gives 320 - 115 - 30 = 175. The
			// Grid gets origin (8, 115), matching the panel drawn there.
			int menuHeight = screenHeight - 115
					- ((ResourceLoader.titleHeight * 3) / 2);

			// Create the reusable menu screen for the shared grid UI.
			menu = new Grid("gomoku", this, font, Math.abs(leftSoftKey), Math
					.abs(rightSoftKey), 1, 8, 115, menuWidth,
					menuHeight, screenWidth, screenHeight);

			// Start the menu rendering thread.
			menuThread = new Thread(menu);

			menuThread.start();

			// Initialize the grid text layout once.
			menu.setLabelX(17);

			// Labels start three text lines below the content top; fields sit one text line plus 8
			// px below the labels.
			menu.setLabelY(menu.contentY + font.getHeight() * 3);

			menu.setFieldX(10);

			menu.setFieldY(menu.labelY + 6 + font.getHeight() + 2);

			menu.textColor = 0xFFFFFF;

			menu.fieldColor = 0xFFFFFF;
		}

		// Activate the menu and prepare it for interaction when requested.
		if (t) {
			// false only builds the menu; true also shows and activates it.
			Display.getDisplay(instance).setCurrent(menu);

			menu.activate();
		}
	}

	// Decode UTF-8 bytes into a Java string manually for older CLDC-style devices.
	private static String decodeUtf8(byte[] bytes) {
		// Allocate a temporary buffer large enough for the decoded characters.
		char[] output = new char[bytes.length];

		// Track how many characters have been written into the output buffer.
		int write = 0;

		for (int read = 0, len = bytes.length; read < len;) {
			int code;

			// Read the current raw byte and preserve it as an unsigned value.
			if ((code = bytes[read] & 0xff) < 0x80) {
				// Single-byte ASCII character, kept as it is.
			} else if (code < 0xe0) {
				// Two-byte UTF-8 sequence.
				code = ((code & 0x1f) << 6) | (bytes[++read] & 0x3f);
			} else {
				// Three-byte UTF-8 sequence.
				code = ((code & 0x0f) << 12) | ((bytes[++read] & 0x3f) << 6)
						| bytes[++read] & 0x3f;

				// Remove the BOM/zero-width marker if it appears in the text.
				if (code == 0xfeff) {
					// read points at the sequence's last byte; one step moves past it, and
					// continue writes nothing.
					read++;

					continue;
				}
			}

			// Store the decoded character and advance both read and write cursors.
			output[write++] = (char) code;

			// Moves past the last byte consumed for this char.
			read++;
		}

		return new String(output, 0, write);
	}

	// Read a text file from the JAR and decode it into a reusable string buffer.
	public final boolean loadTextResource(String path) {
		// Open the requested text resource from the packaged resources.
		System.out.println("loadTextResource() - in");

		boolean result = false;

		// Clear the shared text buffer before loading new content.
		textBuffer.setLength(0);

		try {
			InputStream input = getClass()
					.getResourceAsStream(path );

			// Read all characters from the stream into the shared text buffer.
			InputStreamReader reader = new InputStreamReader(input);

			// The reader and getBytes below both use the platform default encoding; decodeUtf8
			// sees the file's original bytes only if that encoding maps each byte to one char and
			// back.
			int ch = reader.read();

			while (ch != -1) {
				textBuffer.append((char) ch);

				ch = reader.read();
			}

			result = true;

			// Ask the runtime to release temporary objects created during file loading.
			System.gc();
		} catch (Exception e) {
			result = false;
		}

		// Decode the loaded bytes as UTF-8 and store the cleaned string back into the buffer.
		String str = decodeUtf8(textBuffer.toString().getBytes());

		textBuffer.setLength(0);

		textBuffer.append(str);

		System.gc();

		System.out.println("loadTextResource() - out");

		return result;
	}

	// Apply the default audio and vibration settings for a fresh install.
	private static void applyDefaultSettings() {
		System.out.println("Game.defaultSettings() - in");

		AudioManager.soundEnabled = true;

		AudioManager.soundVolume = 50;

		AudioManager.musicEnabled = true;

		AudioManager.musicVolume = 75;

		AudioManager.vibrationEnabled = true;

		System.out.println("Game.defaultSettings() - out");
	}

	// Load persisted settings from RMS and create defaults if none exist yet.
	final void loadSettings() {
		System.out.println("Game.loadSettings() - in");

		boolean existing = true;

		// Try to open the settings record store and restore the stored settings.
		try {
			// With false, a missing store throws and is handled as a first launch in the catch.
			settingsStore = RecordStore.openRecordStore("A", false);

			// Read the saved settings values back from the first record.
			DataInputStream data = new DataInputStream(
					new ByteArrayInputStream(settingsStore
							.getRecord((settingsStore.enumerateRecords(null, null,
									false)).nextRecordId())));

			// Record layout in order: sound on, sound volume, music on, music volume, vibration
			// on; createSettings and saveSettings write the same five fields.
			AudioManager.soundEnabled = data.readBoolean();

			// Volumes are single bytes, so only 0..127 read back unchanged; 50 and 75 fit.
			AudioManager.soundVolume = data.readByte();

			AudioManager.musicEnabled = data.readBoolean();

			AudioManager.musicVolume = data.readByte();

			AudioManager.vibrationEnabled = data.readBoolean();

			settingsStore.closeRecordStore();
		} catch (Exception ignored) {
			existing = false;
		}

		// If no stored settings were found, write the default settings into storage.
		if (!existing) {
			// Any read failure resets all five fields, so a partly read record never leaves mixed
			// values.
			applyDefaultSettings();

			System.out.println("Game.createSettings() - in");

			try {
				settingsStore = RecordStore.openRecordStore("A", true);

				// Only create the default settings record if the store is empty.
				if (settingsStore.getNumRecords() == 0) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					DataOutputStream data = new DataOutputStream(out);

					data.writeBoolean(AudioManager.soundEnabled);

					data.writeByte(AudioManager.soundVolume);

					data.writeBoolean(AudioManager.musicEnabled);

					data.writeByte(AudioManager.musicVolume);

					data.writeBoolean(AudioManager.vibrationEnabled);

					settingsStore.addRecord(out.toByteArray(), 0, out
							.toByteArray().length);
				}

				settingsStore.closeRecordStore();
			} catch (Exception ignored) {
			}

			System.out.println("Game.createSettings() - out");
		}

		System.out.println("Game.loadSettings() - out");
	}

	// Save the current in-memory settings back to the RMS record store.
	static void saveSettings() {
		System.out.println("Game.saveSettings() - in");

		try {
			settingsStore = RecordStore.openRecordStore("A", false);

			// Serialize the current runtime settings into a replacement record.
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			DataOutputStream data = new DataOutputStream(out);

			data.writeBoolean(AudioManager.soundEnabled);

			data.writeByte(AudioManager.soundVolume);

			data.writeBoolean(AudioManager.musicEnabled);

			data.writeByte(AudioManager.musicVolume);

			data.writeBoolean(AudioManager.vibrationEnabled);

			// Overwrites record id 1, the first id RMS assigns in a new store. If store A does not
			// exist, the exception is swallowed and nothing is saved.
			settingsStore.setRecord(1, out.toByteArray(), 0, out.toByteArray().length);

			settingsStore.closeRecordStore();
		} catch (Exception ignored) {
		}

		System.out.println("Game.saveSettings() - out");
	}

	// Write the current game state to the given stream.
	private static void writeGame(DataOutputStream data)
			throws IOException {
		System.out.println("saveGame(data) - in");

		// Persist the active gameplay state so the match can be restored later.
		data.writeInt(GameScreen.cursorRow);

		data.writeInt(GameScreen.cursorCol);

		data.writeInt(GameScreen.humanMark);

		data.writeInt(GameScreen.aiMark);

		// 14 x 14 x 3 = 588 ints; with the four header ints the record is 592 x 4 = 2368 bytes.
		// readGame must read the same fields in the same order.
		for (int i = 0; i < 14 * 14 * 3; i++) {
			data.writeInt(GameScreen.board.board[i]);
		}

		System.out.println("saveGame(data) - out");
	}

	// Replace any saved game with the current game state.
	public final void saveGame() {
		System.out.println("saveGame() - in");

		// Deleting first leaves the new record as the store's only one, the one loadGame reads.
		deleteSavedGame();

		// Open the save-game record store and serialize the current game state.
		try {
			gameStore = RecordStore.openRecordStore("B", true);

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Serialize the current gameplay state into the saved-game record.
			writeGame(new DataOutputStream(out));

			gameStore.addRecord(out.toByteArray(), 0, out.toByteArray().length);

			gameStore.closeRecordStore();
		} catch (Exception ignored) {
			// A failed save removes the partial store, so canLoadGame reports no game.
			deleteSavedGame();
		} finally {
			// Ensure the record store is closed even if saving fails.
			if (gameStore != null) {
				try {
					gameStore.closeRecordStore();
				} catch (Exception ignored) {
				}
			}
		}

		System.out.println("saveGame() - out");
	}

	// Delete the saved game from persistent storage.
	public static void deleteSavedGame() {
		System.out.println("deleteSavedGame(boolean) - in");

		// Remove the record store used for saved-game persistence.
		try {
			// Deleting a store that does not exist throws; that is logged and ignored.
			RecordStore.deleteRecordStore("B");
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		System.out.println("deleteSavedGame(boolean) - out");
	}

	// Read a saved game state from the given stream.
	private static void readGame(DataInputStream data)
			throws IOException {
		System.out.println("loadGame(data) - in");

		// Read the saved gameplay values back into the active game state.
		GameScreen.cursorRow = data.readInt();

		GameScreen.cursorCol = data.readInt();

		GameScreen.humanMark = data.readInt();

		GameScreen.aiMark = data.readInt();

		for (int i = 0; i < 14 * 14 * 3; i++) {
			GameScreen.board.board[i] = data.readInt();
		}

		System.out.println("loadGame(data) - in");
	}

	// Check whether a saved game record exists in persistent storage.
	public static boolean canLoadGame() {
		System.out.println("canLoadGame() - in");

		boolean loadable = false;

		// Open the save-game record store and check whether any records exist.
		try {
			gameStore = RecordStore.openRecordStore("B", false);

			// An existing but empty store counts as no saved game; a missing one throws and also
			// gives false.
			loadable = gameStore.enumerateRecords(null, null, false).numRecords() > 0;

			gameStore.closeRecordStore();

			// Cleared so the close below is skipped after a successful check.
			gameStore = null;

			System.gc();
		} catch (Exception ignored) {
			loadable = false;
		}

		// Ensure the record store is closed even if the check fails.
		if (gameStore != null) {
			try {
				gameStore.closeRecordStore();
			} catch (Exception ignored) {
			}
		}

		gameStore = null;

		System.gc();

		System.out.println("canLoadGame() - out");

		return loadable;
	}

	// Draw the shared menu background shown behind submenu content.
	public final void drawBackground(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		// Draw the main backdrop centered on the current screen.
		g.drawImage(ResourceLoader.backdrop, screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);

		// Compute the same content area used by the interactive menu panel.
		int menuWidth = screenWidth - 16;

		int menuHeight = screenHeight - 115
				- ((ResourceLoader.titleHeight * 3) / 2);

		// Fill and outline the content area of the submenu panel.
		g.setColor(0x609A);

		// Origin (8, 115) and size must match the Grid built in showMenu so the panel lines up.
		g.fillRect(8, 115, menuWidth, menuHeight);

		g.setColor(0xFFFFFF);

		g.drawRect(8, 115, menuWidth, menuHeight);
	}

	// Draw a bordered panel using the generic submenu color and outline.
	public final void drawPanel(Graphics g, int x, int y, int width, int height) {
		// Fill and outline the content area of the submenu panel.
		g.setColor(0x609A);

		g.fillRect(x + 1, y + 2, width - 16, height - 3);

		g.setColor(0xFFFFFF);

		g.drawRect(x, y + 1, width - 15, height - 2);

		g.setColor(0xFFFFFF);
	}

	// Draw the selected row highlight used by the shared submenu renderer.
	public final void drawFrame(Graphics g, int x, int y, int width,
			int height, boolean grey) {
		// Draw the highlight bar behind the currently selected submenu row.
		if (grey) {
			// Only the grey case draws; otherwise just the colour is reset to white.
			g.setColor(0x89DC);

			g.fillRect(1, y + 2, width - 1, height - 4);

			g.setColor(0xFFFFFF);

			g.drawLine(1, y, width - 1, y);

			g.drawLine(1, y + height - 2, width - 1, y + height - 2);
		}

		g.setColor(0xFFFFFF);
	}

	// Return to the top-level menu and discard the lazily created submenu screen.
	public final void returnToMenu() {
		// Activate the shared main menu screen.
		showScreen(1);

		// Release the game menu object so it can be rebuilt if needed later.
		menu = null;

		System.gc();
	}

	// Draw the highlighted submenu glyph for the selected game menu option.
	public final void drawSelectedItem(Graphics g, String item) {
		// Map the selected submenu label to its corresponding glyph id.
		int id = 0;

		// A label with no match keeps glyph 0.
		if (item.equals(Grid.labels[Grid.okIndex])) {
			id = 2;
		} else if (item.equals(Grid.labels[Grid.clearIndex])) {
			id = 3;
		} else if (item.equals(Grid.labels[Grid.backIndex])) {
			id = 0;
		}

		// Render the highlighted glyph using the shared menu icon renderer.
		MainCanvas.drawIcon(g, id, true);
	}

	// Draw the default submenu glyph for the current game menu option.
	public final void drawItem(Graphics g, String item) {
		// Map the submenu label to its default glyph id.
		int id = 0;

		// The back label would map to 0 as well, so it needs no branch here.
		if (item.equals(Grid.labels[Grid.okIndex])) {
			id = 2;
		} else if (item.equals(Grid.labels[Grid.clearIndex])) {
			id = 3;
		}

		// Render the default glyph using the shared menu icon renderer.
		MainCanvas.drawIcon(g, id, false);
	}
}
