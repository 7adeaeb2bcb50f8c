/*
 * Runs the game's startup and menu screens on one full-screen canvas, with a static screen number
 * choosing what input does and what is drawn: 0 is the sound prompt, 1 and 3 are backdrop splash
 * screens, 5 the main menu, 6 a paged text viewer and 7 the options list. keyPressed decodes each
 * key into static flags, acts on the current screen and requests a repaint, and paint then draws
 * from the same static state. The run loop ticks every 40 ms, counting down splash screens and
 * repainting the menu while its assets load. The text viewer word-wraps a loaded text buffer into
 * the shared renderer's line list, which paint reads page by page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Implements Runnable so a separate thread can drive the frame loop; all screen state is static,
 * which lets the static openMenu change it without an instance.
 */
public final class MainCanvas extends GameCanvas implements Runnable {

    /**
     * Selects the branch taken in keyPressed, paint and run; only 0, 1, 3, 5, 6 and 7 are ever
     * assigned to it here.
     */
    private static int screen;
    /**
     * These flags are overwritten on every keyPressed call, so each describes only the latest key,
     * and keyReleased never clears them.
     */
    private static boolean softLeftPressed;
    private static boolean softRightPressed;
    private static boolean firePressed;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean upPressed;
    private static boolean downPressed;
    /**
     * Only the sizes of these two vectors are read; the labels on screen come from sprite frames
     * chosen by position, so the stored strings themselves are never drawn.
     */
    private static Vector menuItems;
    private static Vector optionItems;
    /**
     * Shared by the main menu (0 to 5) and the options list (0 to 2); each switch between those
     * two screens sets it to a value valid for the new list.
     */
    private static int selectedIndex;
    /**
     * Wrapped lines of the loaded text followed by two layout entries; it is the renderer's own
     * line vector, not a copy.
     */
    private static Vector textLines;
    /**
     * Rows per page measured with the bold font; scrollOffset counts pages, not lines, and runs
     * from 0 to pageCount minus 1.
     */
    private static int linesPerPage;
    private static int scrollOffset;
    private static int pageCount;
    /**
     * Size in pixels of the text area on screen 6, set when that screen opens; textHeight is
     * trimmed to a whole number of bold-font rows.
     */
    private static int textWidth;
    private static int textHeight;
    /**
     * When false, the first menu entry is skipped: navigation wraps to index 1 and paint starts
     * drawing from it.
     */
    private static boolean canContinue;
    /**
     * Milliseconds left before a splash screen advances by itself; run subtracts 40 per frame.
     */
    private int countdown;
    /**
     * Time the last frame tick finished, used to keep ticks at least 40 ms apart.
     */
    private static long lastFrameTime;
    /**
     * Positions in labels of the prompt, the two soft-key answers and the loading message drawn by
     * paint.
     */
    private static int promptIndex = 0;
    private static int yesIndex = 1;
    private static int noIndex = 2;
    private static int waitIndex = 3;
    private static String[] labels = new String[]{ "Enable music?", "Yes", "No", "Please wait ..." };

    public MainCanvas() {
        // Passing false keeps key events flowing to keyPressed, which every screen depends on.
        super(false);
        setFullScreenMode(true);
        menuItems = new Vector();
        optionItems = new Vector();
        menuItems.addElement("Continue");
        menuItems.addElement("New game");
        menuItems.addElement("Instructions");
        menuItems.addElement("Options");
        menuItems.addElement("Top score");
        menuItems.addElement("Quit");
        optionItems.addElement("Vibrations");
        optionItems.addElement("Music");
        optionItems.addElement("Sounds");
        // Starts on the second entry because no saved game has been checked yet; openMenu
        // recomputes this.
        selectedIndex = 1;
        canContinue = false;
        // Loads the menu assets on their own thread when they are missing; until they are ready
        // the menu screen shows the wait message and run keeps repainting it.
        if (!ResourceLoader.isMenuLoaded()) {
            new Thread(GomokuMidlet.assets).start();
        }
    }

    /**
     * Picks the initial menu entry, 0 when a saved game can be loaded and 1 otherwise, then either
     * shows the sound prompt or resets the settings object and opens the main menu directly.
     */
    public static void openMenu(boolean showPrompt) {
        selectedIndex = 1;
        canContinue = GomokuMidlet.canLoadGame();
        if (canContinue) {
            selectedIndex = 0;
        }
        if (showPrompt) {
            screen = 0;
        } else {
            GomokuMidlet.settings.reset();
            screen = 5;
        }
    }

    /**
     * Loops only while this thread is the midlet's screenThread, so assigning another thread to
     * that field ends the loop after the current pass.
     */
    public final void run() {
        while (GomokuMidlet.screenThread == Thread.currentThread()) {
            Thread.yield();
            // A frame runs only when at least 40 ms have passed and this canvas is the one
            // displayed, so ticks pause while another screen is current.
            if (System.currentTimeMillis() - lastFrameTime >= 40L && Display.getDisplay(GomokuMidlet.instance).getCurrent() == this) {
                switch (screen) {
                    case 1:
                    case 2:
                    case 3:
                        // With a countdown of 1000 the screen advances on the 25th tick, since
                        // 1000 / 40 = 25; screen 3 is entered with 0, so it advances on its first
                        // tick.
                        countdown -= 40;
                        if (countdown <= 0) {
                            // The simulated 5 key goes through the same path as a real fire press.
                            keyPressed(Canvas.KEY_NUM5);
                        }
                        break;
                    case 5:
                        // Repainting every tick lets the menu replace the wait message as soon as
                        // background loading finishes.
                        repaint();
                }
                // Taken after the frame work, so the 40 ms gap runs from the end of one tick to
                // the start of the next.
                lastFrameTime = System.currentTimeMillis();
                try {
                    Thread.sleep(5L);
                } catch (Exception e) {
                }
            }
        }
    }

    protected final void keyPressed(int key) {
        // Comparing absolute values matches a soft key whichever sign its code has.
        softLeftPressed = Math.abs(key) == Math.abs(GomokuMidlet.leftSoftKey);
        softRightPressed = Math.abs(key) == Math.abs(GomokuMidlet.rightSoftKey);
        // Each flag accepts either the device's game action or the matching number key, so 2, 4,
        // 5, 6 and 8 work as a keypad.
        firePressed = getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5;
        leftPressed = getGameAction(key) == Canvas.LEFT || key == Canvas.KEY_NUM4;
        rightPressed = getGameAction(key) == Canvas.RIGHT || key == Canvas.KEY_NUM6;
        upPressed = getGameAction(key) == Canvas.UP || key == Canvas.KEY_NUM2;
        downPressed = getGameAction(key) == Canvas.DOWN || key == Canvas.KEY_NUM8;
        // A key that is both a soft key and fire counts only as the soft key, so it cannot also
        // trigger fire actions.
        if ((softLeftPressed || softRightPressed) && firePressed) {
            firePressed = false;
        }
        switch (screen) {
            case 0:
                // The left soft key, whose answer is drawn at bottom left, turns both music and
                // sounds on; the right one turns both off. The choice is saved before the first
                // splash, which lasts 1000 ms unless fire is pressed.
                if (softLeftPressed || softRightPressed) {
                    AudioManager.musicEnabled = softLeftPressed;
                    AudioManager.soundEnabled = softLeftPressed;
                    GomokuMidlet.saveSettings();
                    ResourceLoader.setBackdrop((byte) 0);
                    countdown = 1000;
                    screen = 1;
                    repaint();
                    return;
                }
                break;
            case 1:
                // Fire, or the expired countdown, moves to screen 3 with countdown 0, so the next
                // run tick passes straight on to the menu; serviceRepaints draws the new backdrop
                // before this call returns.
                if (firePressed) {
                    ResourceLoader.setBackdrop((byte) 2);
                    countdown = 0;
                    screen = 3;
                    repaint();
                    serviceRepaints();
                    return;
                }
                break;
            case 3:
                if (firePressed) {
                    // Leaving the last splash for the main menu resets the settings object, as
                    // openMenu does.
                    screen = 5;
                    GomokuMidlet.settings.reset();
                    repaint();
                    serviceRepaints();
                    return;
                }
                break;
            case 5:
                // Down past the last entry wraps to the first reachable one; up below it wraps to
                // the last. For example, with canContinue false and index 1, up gives 0, which is
                // below 1, so the index becomes 5.
                int menuItemsSize = menuItems.size();
                if (downPressed) {
                    selectedIndex++;
                    if (selectedIndex > menuItemsSize - 1) {
                        selectedIndex = canContinue ? 0 : 1;
                    }
                    repaint();
                    return;
                }
                if (upPressed) {
                    selectedIndex--;
                    if (selectedIndex < (canContinue ? 0 : 1)) {
                        selectedIndex = menuItemsSize - 1;
                    }
                    repaint();
                    return;
                }
                if (firePressed) {
                    // Each index acts on its position in menuItems, not on the string stored
                    // there.
                    switch (selectedIndex) {
                        case 0:
                            GomokuMidlet.instance.loadGame(true);
                            break;
                        case 1:
                            GomokuMidlet.instance.loadGame(false);
                            break;
                        case 2:
                            // Index 2 opens the options screen on its first row.
                            selectedIndex = 0;
                            screen = 7;
                            break;
                        case 3:
                            // Index 3 hands control to the midlet's showMenu.
                            GomokuMidlet.instance.showMenu(true);
                            break;
                        case 4: {
							// The width is the screen width divided by 10, then times 8, about 80
							// percent of it: 240 gives 24 << 3 = 192. The height leaves 115 pixels
							// at the top and one and a half title heights below; with 320 high and
							// titleHeight 30 it is 320 - 115 - 45 = 160.
							textWidth = (GomokuMidlet.screenWidth/10) << 3;
							textHeight = (GomokuMidlet.screenHeight - 115) - ((ResourceLoader.titleHeight / 2) * 3);
							// Dropping the old lines before loading allows their memory to be
							// reclaimed while the new text is read.
							textLines = null;
							System.gc();
							GomokuMidlet.instance.loadTextResource("/ins.d");
							// Rounds the height down to whole bold rows: 160 with a 14-pixel font
							// gives 11 rows and 154 pixels.
							linesPerPage = textHeight / GomokuMidlet.textRenderer.boldFont.getHeight();
							textHeight = linesPerPage * GomokuMidlet.textRenderer.boldFont.getHeight();

                            StyledTextRenderer renderer = GomokuMidlet.textRenderer;
                            // The renderer's line, count and scratch buffers are emptied so this
                            // layout does not append to a previous one.
                            StyledTextRenderer.scratchBuffer.setLength(0);
                            renderer.extraLines.setSize(0);
                            renderer.lines.setSize(0);
                            renderer.lineColors.setSize(0);
                            renderer.lineBuffer.setLength(0);
                            renderer.spaceCounts.setLength(0);
                            renderer.markupWidths.setLength(0);
                            renderer.stripBuffer.setLength(0);

                            // Word-wrap the text into renderer.lines; the last two entries hold
                            // the per-line space counts and markup widths.
                            String text = GomokuMidlet.textBuffer.toString();
                            int wrapWidth = textWidth;
                            renderer.wrapWidth = wrapWidth;
                            int length = text.length();
                            int pos = 0;
                            int lineStart = 0;
                            int breakPos = 0;
                            int spaceCount = 0;
                            int lastBreak = 0;
                            int fitSpaces = 0;
                            int fitMarkup = 0;
                            int markupWidth = 0;
                            boolean lineEnds = false;
                            // Each two-character tag is measured once; tags found in a line have
                            // their width subtracted, so the fit test counts only the text around
                            // them.
                            int tagWidthB = renderer.stringWidth("~b");
                            int tagWidthU = renderer.stringWidth("~u");
                            int tagWidthD = renderer.stringWidth("~d");
                            int tagWidthL = renderer.stringWidth("~l");
                            int tagWidthC = renderer.stringWidth("~c");
                            renderer.lineBuffer.setLength(0);
                            // Empty text adds nothing to the lines, not even the two layout
                            // entries.
                            if (length != 0) {
                                while (pos < length) {
                                    // Each pass takes the next word: breakPos becomes the nearer
                                    // of the next newline and next space, or the end of the text
                                    // when neither remains. A newline break sets lineEnds; a space
                                    // break counts one more space in the pending line.
                                    int newlinePos = text.indexOf('\n', pos);
                                    int spacePos = text.indexOf(' ', pos);
                                    if (newlinePos == -1 && spacePos == -1) {
                                        breakPos = length;
                                    } else if (newlinePos != -1 && spacePos != -1) {
                                        if (newlinePos < spacePos) {
                                            breakPos = newlinePos;
                                            lineEnds = true;
                                        }
                                        if (newlinePos > spacePos) {
                                            breakPos = spacePos;
                                            spaceCount++;
                                        }
                                    }
                                    if (newlinePos != -1 && spacePos == -1) {
                                        breakPos = newlinePos;
                                        lineEnds = true;
                                    }
                                    if (newlinePos == -1 && spacePos != -1) {
                                        breakPos = spacePos;
                                        spaceCount++;
                                    }
                                    // The word is appended with its delimiter, except the last
                                    // word of the text, which has none.
                                    if (newlinePos == -1 && spacePos == -1) {
                                        renderer.lineBuffer.append(text.substring(lineStart, breakPos));
                                    } else {
                                        renderer.lineBuffer.append(text.substring(lineStart, breakPos + 1));
                                    }
                                    // The whole pending line is rescanned on every pass, so
                                    // markupWidth always describes the line as it now stands.
                                    markupWidth = 0;
                                    int searchFrom = 0;
                                    while (renderer.lineBuffer.toString().indexOf("~", searchFrom) != -1) {
                                        int tagPos = renderer.lineBuffer.toString().indexOf("~", searchFrom);
                                        char tag = renderer.lineBuffer.toString().charAt(tagPos + 1);
                                        if (tagPos != -1) {
                                            switch (tag) {
                                                case 'b':
                                                    markupWidth += tagWidthB;
                                                    searchFrom = tagPos + 1;
                                                    continue;
                                                case 'c':
                                                    // A colour tag is counted together with the eight
                                                    // characters that follow it.
                                                    markupWidth += tagWidthC + renderer.stringWidth(renderer.lineBuffer.toString()
                                                            .substring(tagPos + 2, tagPos + 10));
                                                    searchFrom = tagPos + 1;
                                                    continue;
                                                case 'd':
                                                    markupWidth += tagWidthD;
                                                    searchFrom = tagPos + 1;
                                                    continue;
                                                case 'l':
                                                    markupWidth += tagWidthL;
                                                    searchFrom = tagPos + 1;
                                                    continue;
                                                case 'p': {
                                                    // A paragraph marker cancels the newline break for
                                                    // this word, so the line keeps going.
                                                    lineEnds = false;
                                                    renderer.paragraphMarked = false;
                                                    // the marker carries a number; it must parse
                                                    Integer.parseInt(renderer.lineBuffer.toString()
                                                            .substring(tagPos + 3, tagPos + 6));
                                                    String raw = renderer.lineBuffer.toString();
                                                    int scanFrom = 0;
                                                    int copyFrom = 0;
                                                    renderer.stripBuffer.setLength(0);
                                                    // drop every 7-character paragraph marker from the line
                                                    while (raw.indexOf('~', scanFrom) != -1) {
                                                        int markPos = raw.indexOf('~', scanFrom);
                                                        char mark = raw.charAt(markPos + 1);
                                                        scanFrom = markPos + 1;
                                                        if (mark == 'p') {
                                                            renderer.stripBuffer.append(raw.substring(copyFrom, markPos));
                                                            copyFrom = markPos + 7;
                                                        }
                                                    }
                                                    // Copies the text after the last removed marker.
                                                    if (copyFrom < raw.length()) {
                                                        renderer.stripBuffer.append(raw.substring(copyFrom, raw.length()));
                                                    }
                                                    String stripped = renderer.stripBuffer.toString();
                                                    renderer.lineBuffer.setLength(0);
                                                    renderer.lineBuffer.append(stripped);
                                                    // Searching resumes after the old tag position in
                                                    // the rewritten line.
                                                    searchFrom = tagPos + 1;
                                                    continue;
                                                }
                                                case 'u':
                                                    markupWidth += tagWidthU;
                                                    searchFrom = tagPos + 1;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    }
                                    // Handles a pending line that is too wide but holds at most
                                    // one space. A trailing space is not a gap between words, so
                                    // it is taken off the count; if no gap remains the line is a
                                    // single word, which is emitted whole since there is nowhere
                                    // to break it.
                                    if (renderer.stringWidth(renderer.lineBuffer.toString()) - markupWidth > wrapWidth
                                            && (spaceCount == 0 || spaceCount == 1)) {
                                        if (renderer.lineBuffer.toString().charAt(renderer.lineBuffer.toString().length() - 1) == ' ') {
                                            spaceCount--;
                                        }
                                        if (spaceCount == 0) {
                                            renderer.lines.addElement(renderer.lineBuffer.toString());
                                            renderer.spaceCounts.append(" ").append(Integer.toString(fitSpaces));
                                            renderer.markupWidths.append(" ").append(Integer.toString(fitMarkup));
                                            if (renderer.paragraphMarked) {
                                                renderer.paragraphFlags.addElement(Integer.toString(1));
                                                renderer.offsetFlags.addElement(Integer.toString(0));
                                            } else {
                                                renderer.paragraphFlags.addElement(Integer.toString(0));
                                                renderer.offsetFlags.addElement(Integer.toString(0));
                                            }
                                            renderer.paragraphMarked = false;
                                            renderer.lineBuffer.setLength(0);
                                            spaceCount = 0;
                                        }
                                    }
                                    // When the pending line fits, it becomes the best line so far,
                                    // with its count adjusted to gaps between words: "one two
                                    // three " reaches spaceCount 3, and the trailing space brings
                                    // fitSpaces to 2. A leading space is trimmed and also taken
                                    // off.
                                    if (renderer.stringWidth(renderer.lineBuffer.toString()) - markupWidth <= wrapWidth) {
                                        renderer.lastFit = renderer.lineBuffer.toString();
                                        fitSpaces = spaceCount;
                                        fitMarkup = markupWidth;
                                        if (renderer.lastFit.length() > 1 && renderer.lastFit.charAt(0) == ' ') {
                                            renderer.lastFit = renderer.lastFit.substring(1, renderer.lastFit.length());
                                            fitSpaces--;
                                        }
                                        if (renderer.lastFit.length() != 0
                                                && renderer.lastFit.charAt(renderer.lastFit.length() - 1) == ' ') {
                                            fitSpaces--;
                                        }
                                        if (lineEnds) {
                                            // A line that is only a newline becomes a blank entry:
                                            // " " is cut to "", so empty lines in the text keep
                                            // their place.
                                            if (renderer.lastFit.length() - 1 == 0) {
                                                renderer.lastFit = " ";
                                            }
                                            // Otherwise the final character, the newline, is cut
                                            // before the line is stored with zero space and markup
                                            // counts.
                                            renderer.lastFit = renderer.lastFit.substring(0, renderer.lastFit.length() - 1);
                                            renderer.lines.addElement(renderer.lastFit);
                                            if (renderer.paragraphMarked) {
                                                renderer.paragraphFlags.addElement(Integer.toString(1));
                                                renderer.offsetFlags.addElement(Integer.toString(0));
                                            } else {
                                                renderer.paragraphFlags.addElement(Integer.toString(0));
                                                renderer.offsetFlags.addElement(Integer.toString(0));
                                            }
                                            renderer.paragraphMarked = false;
                                            renderer.spaceCounts.append(" ").append(Integer.toString(0));
                                            renderer.markupWidths.append(" ").append(Integer.toString(0));
                                            lineEnds = false;
                                            renderer.lineBuffer.setLength(0);
                                            spaceCount = 0;
                                        }
                                        // lastBreak remembers the end of the last word that fit,
                                        // which is where wrapping restarts if the next word
                                        // overflows.
                                        lastBreak = breakPos;
                                        lineStart = breakPos + 1;
                                        pos = breakPos + 1;
                                        continue;
                                    }
                                    // The latest word made the line too wide, so the previous
                                    // fitting line is emitted and pos goes back to just after
                                    // lastBreak, rereading that word as the start of the next
                                    // line. For example, with 192 pixels and "alpha beta" fitting,
                                    // a word that brings the width to 210 emits "alpha beta " and
                                    // restarts on that word.
                                    renderer.lines.addElement(renderer.lastFit);
                                    renderer.spaceCounts.append(" ").append(Integer.toString(fitSpaces));
                                    renderer.markupWidths.append(" ").append(Integer.toString(fitMarkup));
                                    if (renderer.paragraphMarked) {
                                        renderer.paragraphFlags.addElement(Integer.toString(1));
                                        renderer.offsetFlags.addElement(Integer.toString(0));
                                    } else {
                                        renderer.paragraphFlags.addElement(Integer.toString(0));
                                        renderer.offsetFlags.addElement(Integer.toString(0));
                                    }
                                    renderer.paragraphMarked = false;
                                    renderer.lineBuffer.setLength(0);
                                    spaceCount = 0;
                                    lineStart = lastBreak + 1;
                                    pos = lastBreak + 1;
                                }
                                // After the loop the last fitting text is stored; unlike the lines
                                // above, its counts come from spaceCount and markupWidth as the
                                // loop left them.
                                if (renderer.lastFit.length() > 0) {
                                    renderer.lines.addElement(renderer.lastFit);
                                    if (renderer.paragraphMarked) {
                                        renderer.paragraphFlags.addElement(Integer.toString(1));
                                        renderer.offsetFlags.addElement(Integer.toString(0));
                                    } else {
                                        renderer.paragraphFlags.addElement(Integer.toString(0));
                                        renderer.offsetFlags.addElement(Integer.toString(0));
                                    }
                                    renderer.paragraphMarked = false;
                                    if (renderer.lastFit.length() != 0
                                            && renderer.lastFit.charAt(renderer.lastFit.length() - 1) == ' ') {
                                        spaceCount--;
                                    }
                                    renderer.spaceCounts.append(" ").append(Integer.toString(spaceCount));
                                    renderer.markupWidths.append(" ").append(Integer.toString(markupWidth));
                                    renderer.lineBuffer.setLength(0);
                                }
                                // Each layout entry is a string of numbers, one per stored line,
                                // each preceded by a space, such as " 2 0 3".
                                renderer.lines.addElement(renderer.spaceCounts.toString());
                                renderer.lines.addElement(renderer.markupWidths.toString());
                            }
                            // textLines and renderer.lines are the same vector, so a later layout
                            // into the renderer changes what this screen shows.
                            textLines = renderer.lines;

                            // Rounds up to whole pages: 25 text lines at 11 per page give 2 full
                            // pages plus 1 partial, so 3.
                            pageCount = ((textLines.size() - 2) / linesPerPage)
                            + (((textLines.size() - 2) % linesPerPage > 0) ? 1 : 0);
                            scrollOffset = 0;
                            screen = 6;
                            break;
                        }
                        // Index 5 quits the midlet.
                        case 5:
                            GomokuMidlet.quit();
                            break;
                    }
                    // Every menu choice repaints, whichever screen it led to.
                    repaint();
                    return;
                }
                break;
            case 6:
                // Down and up move one whole page and stop at the first and last page instead of
                // wrapping.
                if (downPressed) {
                    if (scrollOffset < pageCount - 1) {
                        scrollOffset++;
                        repaint();
                        return;
                    }
                    break;
                } else if (upPressed) {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        repaint();
                        return;
                    }
                    break;
                } else if (softLeftPressed) {
                    // The left soft key returns to the main menu with the same entry still
                    // selected.
                    screen = 5;
                    repaint();
                    return;
                }
                break;
            case 7:
                // Up and down wrap around the three rows.
                int optionItemsSize = optionItems.size();
                if (downPressed) {
                    selectedIndex++;
                    if (selectedIndex > optionItemsSize - 1) {
                        selectedIndex = 0;
                    }
                    repaint();
                    return;
                }
                if (upPressed) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = optionItemsSize - 1;
                    }
                    repaint();
                    return;
                }
                // Left and right change the volume of the selected enabled audio row in steps of
                // 25: lowering needs at least 50 and raising at most 75, so a step never takes it
                // below 25 or above 100. Row 2 has no volume.
                if (leftPressed) {
                    switch (selectedIndex) {
                        case 0:
                            if (AudioManager.musicEnabled) {
                                if (AudioManager.musicVolume >= 50) {
                                    // The compound assignment stores the new volume in the field
                                    // and passes that same value to setMusicVolume.
                                    AudioManager.setMusicVolume(AudioManager.musicVolume -= 25);
                                    break;
                                }
                            }
                            break;
                        case 1:
                            if (AudioManager.soundEnabled) {
                                if (AudioManager.soundVolume >= 50) {
                                    AudioManager.soundVolume -= 25;
                                    GomokuMidlet.settings.refreshSound();
                                    break;
                                }
                            }
                            break;
                    }
                    repaint();
                    return;
                }
                if (rightPressed) {
                    switch (selectedIndex) {
                        case 0:
                            if (AudioManager.musicEnabled) {
                                if (AudioManager.musicVolume <= 75) {
                                    AudioManager.setMusicVolume(AudioManager.musicVolume += 25);
                                    break;
                                }
                            }
                            break;
                        case 1:
                            if (AudioManager.soundEnabled) {
                                if (AudioManager.soundVolume <= 75) {
                                    AudioManager.soundVolume += 25;
                                    GomokuMidlet.settings.refreshSound();
                                    break;
                                }
                            }
                            break;
                    }
                    repaint();
                    return;
                }
                // Any key other than fire stops here. The left soft key calls loadSettings and the
                // right one saveSettings; both stop music and return to the main menu with entry
                // 2, the one that opened this screen, selected.
                if (!firePressed) {
                    if (softLeftPressed || softRightPressed) {
                        if (softLeftPressed) {
                            AudioManager.stopMusic();
                            GomokuMidlet.instance.loadSettings();
                            GomokuMidlet.settings.reset();
                        } else {
                            AudioManager.stopMusic();
                            GomokuMidlet.saveSettings();
                            GomokuMidlet.settings.reset();
                        }
                        screen = 5;
                        selectedIndex = 2;
                        repaint();
                    }
                    return;
                }
                // Fire toggles the selected row: row 0 the music flag, row 1 the sound flag and
                // row 2 vibration, which vibrates once when switched on.
                switch (selectedIndex) {
                    case 0:
                        AudioManager.musicEnabled = !AudioManager.musicEnabled;
                        if (AudioManager.musicEnabled) {
                            GomokuMidlet.settings.reset();
                        } else {
                            AudioManager.stopMusic();
                        }
                        break;
                    case 1:
                        AudioManager.soundEnabled = !AudioManager.soundEnabled;
                        GomokuMidlet.settings.refreshSound();
                        break;
                    case 2:
                        AudioManager.vibrationEnabled = !AudioManager.vibrationEnabled;
                        if (AudioManager.vibrationEnabled) {
                            AudioManager.vibrate(200);
                        }
                        break;
                }
                repaint();
                return;
        }
    }

    /**
     * Releases are ignored; every screen acts on key press.
     */
    protected final void keyReleased(int key) {
    }

    /**
     * Draws a bar along the bottom edge holding one frame of sprite 4. With slideIn true the bar
     * starts at minus titleWidth, so its left end is off screen and the icon sits 4 pixels from
     * the left edge; otherwise the bar ends titleWidth past the right edge and the icon ends 4
     * pixels from it.
     */
    public static void drawIcon(Graphics g, int iconIndex, boolean slideIn) {
        int width = ResourceLoader.menuSprite4Width + 2 * (ResourceLoader.titleWidth + 4);
        int posX = slideIn ? -ResourceLoader.titleWidth : (GomokuMidlet.screenWidth - width + ResourceLoader.titleWidth);
        int posY = GomokuMidlet.screenHeight - ResourceLoader.titleHeight + 4;
        BarPainter.paintBar(g, posX, posY, width, false);
        ResourceLoader.menuSprites[4].setFrame(iconIndex);
        ResourceLoader.menuSprites[4].setPosition(posX + ResourceLoader.titleWidth + 4, posY + ((ResourceLoader.titleHeight - ResourceLoader.menuSprite1Height) / 2));
        ResourceLoader.menuSprites[4].paint(g);
    }

    public final void paint(Graphics g) {
        // Each frame starts from a black screen, so screens draw only what they add.
        g.setFont(GomokuMidlet.font);
        g.setColor(0);
        g.fillRect(0, 0, GomokuMidlet.screenWidth, GomokuMidlet.screenHeight);
        switch (screen) {
            case 0:
                g.setColor(-1);
                // The answers sit at the bottom corners above the soft keys that select them in
                // keyPressed: left for the first, right for the second.
                g.drawString(labels[promptIndex], GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
                g.drawString(labels[yesIndex], 0, GomokuMidlet.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(labels[noIndex], GomokuMidlet.screenWidth, GomokuMidlet.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            case 1:
            case 2:
            case 3:
                g.drawImage(ResourceLoader.backdrop, GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 5:
                // Until the asset thread finishes, the wait message is drawn instead.
                if (ResourceLoader.isMenuLoaded()) {
                    g.drawImage(ResourceLoader.backdrop, GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    int menuItemsSize = menuItems.size();
                    // Visible entries start at 1 without a saved game; subtracting that start from
                    // i puts the first drawn bar at y 115 either way, and each following one
                    // titleHeight + 10 lower, e.g. 155 with titleHeight 30.
                    for (int i = canContinue ? 0 : 1; i < menuItemsSize; i++) {
                        boolean selectedItem = i == selectedIndex;
                        int barWidth = ResourceLoader.menuSprite1Width + ResourceLoader.menuSprite0Width + (2 * ResourceLoader.titleWidth) + 12;
                        int itemX = (GomokuMidlet.screenWidth - barWidth) / 2;
                        int itemY = 115 + ((i - (canContinue ? 0 : 1)) * (ResourceLoader.titleHeight + 10));
                        BarPainter.paintBar(g, itemX, itemY, barWidth, selectedItem);
                        // Frame 1 of sprite 0 marks the selected bar; sprite 1 uses the entry
                        // index as its frame, so label images follow menu positions.
                        ResourceLoader.menuSprites[0].setFrame(selectedItem ? 1 : 0);
                        ResourceLoader.menuSprites[0].setPosition(itemX + ResourceLoader.titleWidth + 4, itemY + ((ResourceLoader.titleHeight - ResourceLoader.menuSprite0Height) / 2));
                        ResourceLoader.menuSprites[0].paint(g);
                        ResourceLoader.menuSprites[1].setFrame(i);
                        ResourceLoader.menuSprites[1].setPosition(itemX + ResourceLoader.titleWidth + ResourceLoader.menuSprite0Width + 8, itemY + ((ResourceLoader.titleHeight - ResourceLoader.menuSprite1Height) / 2));
                        ResourceLoader.menuSprites[1].paint(g);
                    }
                    return;
                }
                g.setColor(0);
                g.fillRect(0, 0, GomokuMidlet.screenWidth, GomokuMidlet.screenHeight);
                g.setColor(-1);
                g.drawString(labels[waitIndex], GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
                return;
            case 6: {
                g.drawImage(ResourceLoader.backdrop, GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                // The panel is centred and padded 10 pixels around the text area, whose first row
                // starts at y 115.
                int panelX = (GomokuMidlet.screenWidth - textWidth) / 2;
                g.setClip(0, 0, GomokuMidlet.screenWidth, GomokuMidlet.screenHeight);
                g.setColor(24730);
                g.fillRect(panelX - 10, 105, textWidth + 20, textHeight + 20);
                g.setColor(-1);
                g.drawRect(panelX - 10, 105, textWidth + 20, textHeight + 20);
                g.setColor(-1);
                g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
                StyledTextRenderer renderer = GomokuMidlet.textRenderer;
                // The first line shown is the page number times linesPerPage.
                int firstLine = scrollOffset * linesPerPage;
                int y = 115;
                int lineHeight = renderer.regularFont.getHeight();
                // visibleLines is recomputed here from the regular font and caps the rows drawn.
                renderer.visibleLines = textHeight / lineHeight;
                // the last two entries of textLines are layout data, not text
                int lineCount = textLines.size() - 2;
                textLines.elementAt(textLines.size() - 1).toString();
                // With at least visibleLines lines, drawing stops after visibleLines rows or at
                // the end of the text, whichever comes first; shorter text is drawn in full.
                if (lineCount >= renderer.visibleLines) {
                    for (int row = 0; row < renderer.visibleLines && row + firstLine < lineCount; row++) {
                        if (renderer.styled) {
                            renderer.drawStyledLine(textLines.elementAt(firstLine + row).toString(), panelX, y, row - firstLine, row, firstLine, g);
                        } else {
                            StyledTextRenderer.drawLine(textLines.elementAt(firstLine + row).toString(), panelX, y, g);
                        }
                        y += lineHeight;
                    }
                } else {
                    for (int row = 0; row < lineCount; row++) {
                        if (renderer.styled) {
                            renderer.drawStyledLine(textLines.elementAt(firstLine + row).toString(), panelX, y, row - firstLine, row, firstLine, g);
                        } else {
                            StyledTextRenderer.drawLine(textLines.elementAt(firstLine + row).toString(), panelX, y, g);
                        }
                        y += lineHeight;
                    }
                }
                // Restores the menu font before drawing the bottom icon.
                g.setFont(GomokuMidlet.font);
				drawIcon(g, 0, true);
                return;
            }
            case 7:
                g.drawImage(ResourceLoader.backdrop, GomokuMidlet.screenWidth / 2, GomokuMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                int optionsSize = optionItems.size();
                for (int i = 0; i < optionsSize; i++) {
                    boolean selectedOption = i == selectedIndex;
                    int optionWidth = ResourceLoader.menuSprite2Width + ResourceLoader.menuSprite3Width + (2 * (ResourceLoader.titleWidth + 4)) + 8;
                    int optionX = (GomokuMidlet.screenWidth - optionWidth) / 2;
                    int optionY = 115 + (i * (ResourceLoader.titleHeight + 10));
                    BarPainter.paintBar(g, optionX, optionY, optionWidth, selectedOption);
                    ResourceLoader.menuSprites[2].setFrame(i);
                    ResourceLoader.menuSprites[2].setPosition(optionX + ResourceLoader.titleWidth + 4, optionY + ((ResourceLoader.titleHeight - ResourceLoader.menuSprite1Height) / 2));
                    ResourceLoader.menuSprites[2].paint(g);
                    // Sprite 3 shows either a volume level or an on/off state: an enabled audio
                    // row uses frame volume / 25 + 1, so 25 gives 2 and 100 gives 5, while a
                    // disabled row and the vibration row use frame 0 for on and 1 for off.
                    int statusFrame = 1;
                    int volumeFrame = -9999;
                    switch (i) {
                        case 0:
                            statusFrame = AudioManager.musicEnabled ? 0 : 1;
                            volumeFrame = (2 + (AudioManager.musicVolume / 25)) - 1;
                            break;
                        case 1:
                            statusFrame = AudioManager.soundEnabled ? 0 : 1;
                            volumeFrame = (2 + (AudioManager.soundVolume / 25)) - 1;
                            break;
                        case 2:
                            statusFrame = AudioManager.vibrationEnabled ? 0 : 1;
                            break;
                    }
                    int statusX = optionX + (ResourceLoader.titleWidth + 4 + ResourceLoader.menuSprite2Width + 8);
                    if (statusFrame != 1 && i != 2) {
                        ResourceLoader.menuSprites[3].setFrame(volumeFrame);
                        ResourceLoader.menuSprites[3].setPosition(statusX, optionY + ((ResourceLoader.titleHeight - ResourceLoader.menuSprite1Height) / 2));
                        ResourceLoader.menuSprites[3].paint(g);
                    } else {
                        ResourceLoader.menuSprites[3].setFrame(statusFrame);
                        ResourceLoader.menuSprites[3].setPosition(statusX, optionY + ((ResourceLoader.titleHeight - ResourceLoader.menuSprite1Height) / 2));
                        ResourceLoader.menuSprites[3].paint(g);
                    }
                }
                // Both bottom icons are shown, frame 0 at the left and frame 1 at the right,
                // beside the two soft keys handled in keyPressed.
                drawIcon(g, 0, true);
                drawIcon(g, 1, false);
                return;
        }
    }
}
