import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// This class shows the table of best scores and takes the name for a new one.
public final class Grid extends Canvas implements Runnable {

	// Screen states; Worker moves through the storing ones.
	private static final int STATE_ENTRY = 1;

	private static final int STATE_TABLE = 2;

	private static final int STATE_FAILED = 6;

	private static final int STATE_REFUSED = 7;

	// Short texts shown on the score screens.
	static int okIndex = 0;

	static int clearIndex = 1;

	static int backIndex = 2;

	private static int nameIndex = 3;

	private static int waitIndex = 4;

	private static int failedIndex = 5;

	private static int refusedIndex = 6;

	static String[] labels = { "OK", "Clear", "Back", "Enter your name:",
			"Please wait ...", "Saving failed", "Please enter a name" };

	// Where the table is kept and how the screen is laid out.
	private final String storeName;

	private final GomokuMidlet midlet;

	private final Font font;

	private final int leftKey;

	private final int rightKey;

	private final int rows;

	public int contentY;

	private final int width;

	private final int height;

	private final int screenWidth;

	public int labelY;

	private int labelX;

	private int fieldX;

	private int fieldY;

	public int textColor;

	public int fieldColor;

	// The table: names, scores as text, and which rows hold an entry.
	private final String[][] names;

	private final String[][] scores;

	private final boolean[][] filled;

	// The entry being typed: its name, its score as text, and its cell.
	private final StringBuffer nameInput = new StringBuffer();

	private final StringBuffer scoreInput = new StringBuffer();

	private int row = -1;

	private int col = 0;

	private int state = STATE_TABLE;

	public Grid(String storeName, GomokuMidlet midlet, Font font, int leftKey,
			int rightKey, int cols, int rows, int contentY, int width,
			int height, int screenWidth, int screenHeight) {
		setFullScreenMode(true);

		this.storeName = storeName;

		this.midlet = midlet;

		this.font = font;

		this.leftKey = leftKey;

		this.rightKey = rightKey;

		this.rows = rows;

		this.contentY = contentY;

		this.width = width;

		this.height = height;

		this.screenWidth = screenWidth;

		names = new String[rows][cols];

		scores = new String[rows][cols];

		filled = new boolean[rows][cols];

		// Read the table kept so far.
		refresh();
	}

	public final void setLabelX(int x) {
		labelX = x;
	}

	public final void setLabelY(int y) {
		labelY = y;
	}

	public final void setFieldX(int x) {
		fieldX = x;
	}

	public final void setFieldY(int y) {
		fieldY = y;
	}

	// Accessors used by Worker while it stores an entry.
	static void setState(Grid grid, int state) {
		grid.state = state;
	}

	static StringBuffer nameInput(Grid grid) {
		return grid.nameInput;
	}

	static StringBuffer scoreInput(Grid grid) {
		return grid.scoreInput;
	}

	static String[][] getNames(Grid grid) {
		return grid.names;
	}

	static String[][] getScores(Grid grid) {
		return grid.scores;
	}

	static boolean[][] getFilled(Grid grid) {
		return grid.filled;
	}

	static int getRow(Grid grid) {
		return grid.row;
	}

	static int getCol(Grid grid) {
		return grid.col;
	}

	// Refuse an empty name with a positive result; accept the rest.
	static int checkName(Grid grid, String name, String score) {
		// An empty name returns a positive result and is refused; the grid and score arguments do
		// not affect the result.
		return name.length() == 0 ? 1 : 0;
	}

	// Write one column of the table to the record store: 0, or -1 when the store fails.
	static int saveColumn(Grid grid, int col) {
		RecordStore store = null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			DataOutputStream data = new DataOutputStream(out);

			// Each row is a boolean for "name present", then the name and score as UTF. refresh
			// reads this back in the same order.
			for (int r = 0; r < grid.rows; r++) {
				data.writeBoolean(grid.names[r][col] != null);

				if (grid.names[r][col] != null) {
					data.writeUTF(grid.names[r][col]);

					data.writeUTF(grid.scores[r][col]);
				}
			}

			byte[] bytes = out.toByteArray();

			store = RecordStore.openRecordStore(grid.storeName, true);

			// Record ids start at 1, so column col lives in record col + 1. An existing record is
			// overwritten, otherwise one is appended.
			if (store.getNumRecords() > col) {
				store.setRecord(col + 1, bytes, 0, bytes.length);
			} else {
				store.addRecord(bytes, 0, bytes.length);
			}

			return 0;
		} catch (Exception e) {
			System.out.println(e.toString());

			return -1;
		} finally {
			// Closing runs on both the success and the failure path, and close swallows its own
			// errors.
			close(store);
		}
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ignored) {
			}
		}
	}

	// Read the table back from the record store; an empty or missing store is an empty table,
	// and a store that can't be opened leaves the table as it is.
	final void refresh() {
		RecordStore store = null;

		try {
			// Opening without create throws when the store is absent. The rows are cleared only
			// after the open succeeds, so in that case the rows already in memory stay.
			store = RecordStore.openRecordStore(storeName, false);

			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < names[r].length; c++) {
					names[r][c] = scores[r][c] = null;

					filled[r][c] = false;
				}
			}

			// No more columns are read than the table has or the store holds, and a column with no
			// record stays empty.
			for (int c = 0; c < names[0].length && c < store.getNumRecords(); c++) {
				DataInputStream data = new DataInputStream(
						new ByteArrayInputStream(store.getRecord(c + 1)));

				for (int r = 0; r < rows; r++) {
					// This is an assignment, not a comparison: the flag is kept and then decides
					// whether a name and score follow.
					if (filled[r][c] = data.readBoolean()) {
						names[r][c] = data.readUTF();

						scores[r][c] = data.readUTF();
					}
				}
			}
		} catch (Exception ignored) {
		} finally {
			close(store);
		}
	}

	final void update() {
		repaint();
	}

	// A positive score that beats the lowest one kept, or finds a free row.
	public final boolean isHighScore(int score) {
		// Rows are sorted from the highest score down, and ties do not enter. With 300, 200 and
		// 100 in three rows, 100 is refused and 101 accepted.
		return score > 0
				&& (!filled[rows - 1][0] || score > Integer.parseInt(scores[rows - 1][0]));
	}

	// Make room for the score at its rank and wait for the name.
	public final void addScore(int score) {
		row = 0;

		// Equal scores rank below the ones already kept. Check isHighScore first: with a full
		// table and a lower score, row runs past the last index.
		while (filled[row][0] && score <= Integer.parseInt(scores[row][0])) {
			row++;
		}

		col = 0;

		// Rows from the new rank down shift by one, starting at the bottom, and the last row is
		// dropped. C 300, D 200, E 100 plus 250 gives row 1 and pushes E out.
		for (int r = rows - 1; r > row; r--) {
			names[r][0] = names[r - 1][0];

			scores[r][0] = scores[r - 1][0];

			filled[r][0] = filled[r - 1][0];
		}

		// The cell stays unfilled until Worker stores the typed name.
		names[row][0] = scores[row][0] = null;

		filled[row][0] = false;

		nameInput.setLength(0);

		scoreInput.setLength(0);

		scoreInput.append(score);

		state = STATE_ENTRY;
	}

	// Show the waiting entry, else the table.
	public final void activate() {
		// A pending entry survives leaving this screen and coming back.
		if (state != STATE_ENTRY) {
			state = STATE_TABLE;
		}

		repaint();
	}

	// Repaint while this is the current screen, until GomokuMidlet drops it.
	public final void run() {
		while (GomokuMidlet.menu == this) {
			if (Display.getDisplay(midlet).getCurrent() == this) {
				repaint();
			}

			try {
				// 40 ms between repaints gives about 25 a second.
				Thread.sleep(40L);
			} catch (Exception ignored) {
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		// Soft keys arrive as negative codes; the absolute value is what gets matched against
		// leftKey and rightKey.
		int key = Math.abs(keyCode);

		switch (state) {
		case STATE_ENTRY:
			if (key == leftKey) {
				new Worker(this).start();
			} else if (key == rightKey) {
				if (nameInput.length() > 0) {
					nameInput.setLength(nameInput.length() - 1);
				}
			} else if (keyCode >= 32 && keyCode <= 126
					&& font.stringWidth(nameInput.toString() + (char) keyCode) < width - 24) {
				nameInput.append((char) keyCode);
			}

			break;

		case STATE_TABLE:
			if (key == leftKey) {
				midlet.returnToMenu();
			}

			break;

		case STATE_FAILED:
		case STATE_REFUSED:
			// Any key dismisses the message and returns to editing the same name.
			state = STATE_ENTRY;

			break;
		}

		repaint();
	}

	public final void paint(Graphics g) {
		g.setFont(font);

		midlet.drawBackground(g);

		g.setColor(textColor);

		switch (state) {
		case STATE_ENTRY:
			// The score, the label and the field with the typed name.
			g.drawString(scoreInput.toString(), screenWidth / 2, contentY + font.getHeight(),
					Graphics.TOP | Graphics.HCENTER);

			g.drawString(labels[nameIndex], labelX, labelY, Graphics.TOP | Graphics.LEFT);

			midlet.drawPanel(g, fieldX, fieldY, width, font.getHeight() + 6);

			g.setColor(fieldColor);

			g.drawString(nameInput.toString(), fieldX + 4, fieldY + 3, Graphics.TOP | Graphics.LEFT);

			midlet.drawSelectedItem(g, labels[okIndex]);

			midlet.drawItem(g, labels[clearIndex]);

			break;

		case STATE_TABLE:
			// The filled rows in rank order, the one just stored framed.
			int rowHeight = height / rows;

			// Each row takes height / rows pixels, e.g. 175 / 8 = 21.
			for (int r = 0; r < rows; r++) {
				if (filled[r][0]) {
					int y = contentY + r * rowHeight;

					// row keeps the rank from addScore, so the entry just stored is framed; at -1
					// no row is.
					if (r == row) {
						midlet.drawFrame(g, 8, y, width + 8, rowHeight, true);
					}

					g.setColor(textColor);

					g.drawString((r + 1) + ". " + names[r][0], 14, y + 2, Graphics.TOP | Graphics.LEFT);

					g.drawString(scores[r][0], width + 2, y + 2, Graphics.TOP | Graphics.RIGHT);
				}
			}

			midlet.drawSelectedItem(g, labels[backIndex]);

			break;

		default:
			// Storing, or its failure or refusal, which a key leaves.
			int message = state == STATE_FAILED ? failedIndex
					: state == STATE_REFUSED ? refusedIndex : waitIndex;

			g.drawString(labels[message], screenWidth / 2, contentY + height / 2,
					Graphics.BASELINE | Graphics.HCENTER);

			break;
		}
	}
}
