import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// This class renders and updates the active Gomoku match.
public final class GameScreen extends GameCanvas implements Runnable {

	// Track the currently held input devices for the gameplay screen.
	private static boolean leftSoftHeld;

	private static boolean rightSoftHeld;

	private static boolean fireHeld;

	private static boolean leftHeld;

	private static boolean rightHeld;

	private static boolean upHeld;

	private static boolean downHeld;

	// Store timing and board state used by the live game loop.
	private static long lastFrameTime;

	public static GomokuBoard board;

	private static int state;

	private static final int GAME_LOADING = 0;

	private static final int GAME_PLAYING = 1;

	private static final int GAME_OVER = 2;

	public static int cursorRow;

	public static int cursorCol;

	private static int timeLeft;

	public static int humanMark;

	public static int aiMark;

	private static int maxMoves;

	private static int moveCount;

	private static int lastResult;

	private Vector moves = new Vector(8);

	private static int boardSize;

	// Store short UI messages used by the loading and game-over overlays.
	private static int joystickIndex = 0;

	private static int waitIndex = 1;

	private static String[] message = { "Press joystick!", "Please wait ..." };

	// Create the game canvas and kick off background asset loading when needed.
	public GameScreen() {
		// Passing false keeps key events delivered to keyPressed; this screen reacts to presses
		// rather than polling key states.
		super(false);

		setFullScreenMode(true);

		board = new GomokuBoard();

		// The constructor runs only when loadGame finds no screen yet, so this starts the asset
		// worker at most once, and not at all if loading already finished.
		if (!ResourceLoader.isGameLoaded()) {
			// Start the asset-loading worker that fills shared images and sprites.
			Thread assets = new Thread(GomokuMidlet.assets);

			assets.start();
		}
	}

	// Initialize the board, cursor, and match settings for a new game.
	public static void resetGame() {
		// Start in the loading state until all game assets are ready.
		state = GAME_LOADING;

		board.clearBoard();

		// Center the cursor and initialize the game's scoring settings.
		boardSize = 12;

		// 12 / 2 - 1 = 5, so the cursor starts at row 5, column 5 of rows 0..11.
		cursorRow = boardSize / 2 - 1;

		cursorCol = boardSize / 2 - 1;

		moveCount = 0;

		// 12 x 12 = 144 cells; the draw check after each round compares against this.
		maxMoves = boardSize * boardSize;

		humanMark = 2;

		aiMark = 1;

		// timeLeft doubles as the score: each accepted human stone costs 5, an AI win sets it to 0
		// and a full board halves it.
		timeLeft = 720;
	}

	// Run the gameplay loop, repainting while the game screen is active.
	public final void run() {
		// Keep repainting while the gameplay thread still belongs to this canvas.
		while (GomokuMidlet.gameThread == Thread.currentThread()) {
			// Let other work run, then repaint when the frame interval has elapsed.
			Thread.yield();

			// Frames are at least 40 ms apart (at most 25 per second) and only while this canvas
			// is on screen; otherwise the loop just yields without sleeping.
			if (System.currentTimeMillis() - lastFrameTime >= 40L
					&& Display
							.getDisplay(
									GomokuMidlet.instance)
							.getCurrent() == this) {
				// Repaint only for the loading and live board states.
				switch (state) {
				// GAME_OVER is left out: its screen is painted by the repaint() calls made on the
				// transition.
				case GAME_LOADING:
				case GAME_PLAYING:
					repaint();

					break;
				}

				// Record the current frame time for the next timing check.
				lastFrameTime = System.currentTimeMillis();

				// An interrupted pause is ignored; only the loop condition decides when to stop.
				try {
					Thread.sleep(5L);
				} catch (Exception ignored) {
				}
			}
		}
	}

	// Translate key input into gameplay actions and state transitions.
	protected final void keyPressed(int keyCode) {
		// Translate game actions and numeric keys into directional input states.
		leftSoftHeld = Math
				.abs(keyCode) == Math.abs(GomokuMidlet.leftSoftKey);

		// Soft keys are matched by absolute value, so a code of -6 or 6 both count as the left
		// soft key.
		rightSoftHeld = Math.abs(keyCode) == Math.abs(GomokuMidlet.rightSoftKey);

		fireHeld = getGameAction(keyCode) == FIRE || keyCode == KEY_NUM5;

		// Every flag is reassigned on each press, so only the current key counts. Keys 1, 3, 7 and
		// 9 set a horizontal and a vertical flag and move the cursor diagonally.
		leftHeld = getGameAction(keyCode) == LEFT
				|| keyCode == KEY_NUM4 || keyCode == KEY_NUM7 || keyCode == KEY_NUM1;

		rightHeld = getGameAction(keyCode) == RIGHT
				|| keyCode == KEY_NUM6 || keyCode == KEY_NUM9 || keyCode == KEY_NUM3;

		upHeld = getGameAction(keyCode) == UP
				|| keyCode == KEY_NUM2 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3;

		downHeld = getGameAction(keyCode) == DOWN
				|| keyCode == KEY_NUM8 || keyCode == KEY_NUM7 || keyCode == KEY_NUM9;

		// A soft key never places a stone or dismisses a screen, even if the device also reports
		// it as FIRE.
		if (leftSoftHeld || rightSoftHeld) {
			fireHeld = false;
		}

		// Process input differently depending on the current gameplay state.
		switch (state) {
	
		case GAME_OVER:
			// Offer the score to the score screen, or return to the menu.
		
			if (fireHeld) {				
				// The finished match's save is removed first, so it cannot be resumed.
				GomokuMidlet.deleteSavedGame();

				// showMenu(false) only makes sure GomokuMidlet.menu exists; the high-score check
				// below needs it.
				GomokuMidlet.instance
						.showMenu(false);

				// The remaining timeLeft is the score offered to the table.
				if (GomokuMidlet.menu.isHighScore(timeLeft)) {
					GomokuMidlet.menu.addScore(timeLeft);

					GomokuMidlet.instance
							.showMenu(true);
				} else {					
					GomokuMidlet.showScreen(1);
				}
			}

			break;

		case GAME_LOADING:
			// Leave the loading state once the required game assets are ready.
	
			if (fireHeld && ResourceLoader.isGameLoaded()) {
				// Fire is ignored until loading completes, so play never starts without the
				// images.
				state = GAME_PLAYING;

				repaint();
			}

			break;

		case GAME_PLAYING:
			// Move the board cursor using the arrow keys.
			if (leftHeld) {
				// Each axis is clamped to 0..boardSize-1; a press at the edge leaves the cursor
				// where it is.
				if (--cursorCol < 0) {
					cursorCol = 0;
				}
			}
			if (rightHeld) {
				if (++cursorCol >= boardSize) {
					cursorCol = boardSize - 1;
				}
			}
			if (upHeld) {
				if (--cursorRow < 0) {
					cursorRow = 0;
				}
			}
			if (downHeld) {
				if (++cursorRow >= boardSize) {
					cursorRow = boardSize - 1;
				}
			}

			// Place the human stone at the cursor and let the AI make its reply.
			if (fireHeld) {

				int move = GomokuBoard.indexOf(cursorRow, cursorCol);

				// When placeStone refuses the cell, the press does nothing: no time cost and no AI
				// reply.
				if (board.placeStone(move, humanMark)) {
					GomokuMidlet.settings.startWorker(0, 1, 0);					

					timeLeft -= 5;

					// Check whether the human win
			
					if (!board.findLine(moves, move, humanMark)) {
						// Ask the AI to choose the best reply when no victory was found.
				
						ScoreEntry comMove = board.createMove();

						// The body always ends in break, so findBestMove is tried once; an
						// exception only triggers the fallback scan.
						int retries = 0;

						while (retries >= 0) {					
							try {
								comMove = board.findBestMove(aiMark, 0);
							} catch (Exception e) {
								retries--;
			
								// Fall back to the first free cell.
								for (int i = 0; i < 196; i++) {
								
									// Scans 196 cells (14 x 14). If no cell holds 3, comMove keeps
									// what createMove gave it.
									if (board.board[i] == 3) {
										comMove.cell = i;

										break;
									}
								}
							}
							break;
						}
					
						board.placeStone(comMove.cell, aiMark);
						// Check whether the AI completed a winning line after its move.
				
						if (board.findLine(moves, comMove.cell, aiMark)) {
							// Clear the score, vibrate, and show the losing result.
							timeLeft = 0;

							AudioManager.vibrate(
									300);

							// paint maps lastResult to the result art: humanMark is a win, -9999 a
							// draw, anything else a loss.
							lastResult = aiMark;

							state = GAME_OVER;

							repaint();
						} else {
							// End the round as a draw when the board is full.
						
							moveCount += 2;

							// Two stones per completed round, so 144 cells fill after 72 rounds;
							// for example 720 - 72 x 5 = 360, halved to 180.
							if (moveCount >= maxMoves) {
								timeLeft /= 2;

								AudioManager.vibrate(
										300);

								// -9999 marks a draw and differs from the marks 1 and 2 set by
								// resetGame.
								lastResult = -9999;

								state = GAME_OVER;

								repaint();
							}
						}
					} else {
						// Handle the human reaching five in a row immediately after placing a stone.
					
						AudioManager.vibrate(
								300);

						lastResult = humanMark;

						state = GAME_OVER;

						repaint();
					}
				}
			}

			// Save the current board and return to the menu when the save key is pressed.
			
			if (rightSoftHeld) {
				// The right soft key saves and leaves; fire was cleared for it above, so the same
				// press never also places a stone.
				GomokuMidlet.instance
						.saveGame();

				GomokuMidlet.showScreen(1);
			}

			break;
		}
	}

	// Handle keyReleased input for the gameplay screen.
	protected final void keyReleased(int keyCode) {
		// No special keyReleased behavior is required on this screen.
	}

	// Draw the current gameplay screen, board, cursor, sprites, and overlays.
	public final void paint(Graphics g) {
		// Clear the full canvas before drawing the current gameplay or loading view.
		g.setFont(GomokuMidlet.font);
		g.setColor(0x000000);
		g.fillRect(0, 0, GomokuMidlet.screenWidth, GomokuMidlet.screenHeight);

		if (!ResourceLoader.isGameLoaded()) {
			// Show a loading message while assets are still loading.
			g.setColor(0xFFFFFF);
			g.drawString(message[waitIndex],
					GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2,
					Graphics.BOTTOM
							| Graphics.HCENTER);

			return;
		}

		// Draw the game background image behind the board and overlay widgets.
		g.drawImage(ResourceLoader.gameImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

		// Draw the visible portion of the board using the sprite-based stones.
		for (int row = 0; row < boardSize; row++) {
			for (int col = 0; col < boardSize; col++) {
				// Only values 1 and 2 are drawn: mark 1 uses frame 0, mark 2 frame 1, and any
				// other value leaves the cell empty.
				int piece = board.board[GomokuBoard.indexOf(row, col)];

				if (piece == 1 || piece == 2) {
					// Position the stone sprite relative to the current board coordinates.
					ResourceLoader.gameSprites[1].setFrame(piece == 1 ? 0 : 1);

					// Cells are 17 px apart from an origin at (26, 99); the sprite is shifted by
					// half its width on both axes to centre it. Example: row 11, column 11 centres
					// at (213, 286).
					ResourceLoader.gameSprites[1].setPosition(26 + col * 17
							- ResourceLoader.gameSprite1Width / 2, 99 + row * 17
							- ResourceLoader.gameSprite1Width / 2);

					ResourceLoader.gameSprites[1].paint(g);
				}
			}
		}

		// Draw the cursor sprite over the currently selected board location.
		g.drawImage(ResourceLoader.gameImages[2], 26 + cursorCol * 17, 99 + cursorRow * 17,
				Graphics.HCENTER
						| Graphics.VCENTER);

		switch (state) {

		case GAME_LOADING:	
			// Measure the loading banner before centering it on the canvas.
			int width = 2 * ResourceLoader.titleWidth
					+ GomokuMidlet.font
							.stringWidth(message[joystickIndex]);

			// The banner is the text width plus titleWidth of padding on each side.
			BarPainter.paintBar(g,
					((GomokuMidlet.screenWidth - width) / 2), 
					((GomokuMidlet.screenHeight - ResourceLoader.titleHeight) / 2), width, false);

			// Draw the text inside the panel.
			g.setColor(0xFFFFFF);

			g.drawString(message[joystickIndex],
					GomokuMidlet.screenWidth / 2,
					(GomokuMidlet.screenHeight - GomokuMidlet.font.getHeight()) / 2,
					Graphics.TOP | Graphics.HCENTER);

			break;

		case GAME_PLAYING:
	
			break;

		case GAME_OVER:		
	
			int bar = 0;

			if (lastResult == -9999) {
				// Use the draw result art when neither side completed a five-in-a-row line.
				bar = 2;
			} else if (lastResult == humanMark) {
				// Use the win result art when the human completed a five-in-a-row line.
				bar = 0;
			} else {
				// Use the loss result art when the AI completed a five-in-a-row line.
				bar = 1;
			}			
			
			// Measure the game-over panel and draw the appropriate result art inside it.
	
			int resultWidth = ResourceLoader.gameSprite3Width + 4 * ResourceLoader.titleWidth;

			BarPainter.paintBar(g, ((GomokuMidlet.screenWidth
							- resultWidth) / 2), ((GomokuMidlet.screenHeight - ResourceLoader.titleWidth) / 2),
					resultWidth, false);

			// Draw the sprite art that describes the match result inside the banner.
		
			ResourceLoader.gameSprites[3].setFrame(bar);

			// Offsetting by 2 * titleWidth matches the padding in resultWidth, centring the sprite
			// horizontally; vertically it is centred within titleHeight.
			ResourceLoader.gameSprites[3].setPosition(
					((GomokuMidlet.screenWidth - resultWidth) / 2)
							+ 2 * ResourceLoader.titleWidth,
					((GomokuMidlet.screenHeight - ResourceLoader.titleWidth) / 2)
							+ (ResourceLoader.titleHeight - ResourceLoader.gameSprite3Height) / 2);

			ResourceLoader.gameSprites[3].paint(g);

			break;
		}
	}
}
