import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This helper parses and renders lightweight markup for menu text.
public final class StyledTextRenderer {

	// Scratch buffers.
	public StringBuffer lineBuffer = new StringBuffer();

	public StringBuffer spaceCounts = new StringBuffer();

	public StringBuffer markupWidths = new StringBuffer();

	public StringBuffer stripBuffer = new StringBuffer();

	public static StringBuffer scratchBuffer;

	public Vector lines = new Vector();

	public Vector extraLines;

	// Fonts and style settings used while drawing parsed text.
	public Font regularFont = null;

	public Font boldFont;

	private Font currentFont;

	private int currentColor;

	// Color active at each drawn line index.
	public Vector lineColors;

	public int wrapWidth;

	public int visibleLines;

	public Image image = null;

	public boolean styled = true;

	public Vector paragraphFlags;

	public Vector offsetFlags;

	public String lastFit;

	public boolean paragraphMarked = false;

	// Create empty containers used by the markup renderer.
	public StyledTextRenderer() {
		extraLines = new Vector();

		lineColors = new Vector();

		paragraphFlags = new Vector();

		offsetFlags = new Vector();

		scratchBuffer = new StringBuffer();

		Font.getFont(0, 1, Font.SIZE_SMALL);
	}

	// Ask the current font for the width of a plain text fragment.
	public final int stringWidth(String text) {
		// Measure the fragment using the normal font, or return a sentinel if none exists.
		return regularFont != null ? regularFont.stringWidth(text) : -1;
	}

	// Draw text and add an underline below it using the supplied font metrics.
	private void drawUnderlined(String text, int x, int y, int divisor,
			Graphics g) {
		// Draw the text first, then underline it with a baseline-offset line.
		drawLine(text, x, y, g);

		// Divisor 1 draws the line one font height below the top, under the text; 2 draws it at
		// half height, through the text.
		g.drawLine(x, y + regularFont.getHeight() / divisor, x + stringWidth(text),
				y + regularFont.getHeight() / divisor);
	}

	// Draw raw text anchored at its top-left corner.
	public static void drawLine(String text, int x, int y, Graphics g) {
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Parse inline markup tags and render the resulting styled text segments.
	public final void drawStyledLine(String s, int x, int y, int anchor0,
			int startIndex, int group, Graphics g) {
		// Seed the current rendering state from the active graphics context.
		int width = 0;

		int tag = ' ';

		int color = g.getColor();

		lastFit = s;

		// An empty token draws nothing; the charAt calls below rely on at least one character.
		if (s.length() != 0) {
			// Locate the supported inline markup tags in the current token.
			int startTag = lastFit.indexOf("~");

			// Markup is '~', a tag letter, then text up to the next '~' or the end. Example:
			// "ab~bBold~dx" draws "ab", bold "Bold", then "x" in the starting colour.
			int endTag = lastFit.indexOf("~", startTag + 1);

			// lineColors holds one decimal colour string per line index, so a colour set by markup
			// carries into later lines.
			int caret = startIndex + group;

			// The first call seeds slot 0 with the graphics colour.
			if (lineColors.size() == 0) {
				lineColors.addElement(Integer.toString(color));

				currentColor = color;
			}

			if (lineColors.size() == caret) {
				lineColors.addElement(Integer.toString(currentColor));
			}

			// Restores the colour in effect at this line's start; an index past the list leaves
			// the graphics colour unchanged.
			if (lineColors.size() >= caret) {
				g.setColor(Integer.parseInt(lineColors.elementAt(caret)
						.toString()));
			}

			// With no tag the whole token is drawn plainly; the loop below then runs once with tag
			// ' ', matches nothing and ends.
			if (startTag == -1) {
				startTag = 0;

				drawLine(s, x, y, g);
			} else {
				// Normalize the tag range and draw any plain text before the first tag.
				if (endTag == -1) {
					endTag = lastFit.length();
				}

				String temp = lastFit
						.substring(0, startTag);

				tag = lastFit.charAt(startTag + 1);

				width += stringWidth(temp);

				drawLine(temp, x, y, g);
			}

			// Parse and render repeated markup tags until the token is exhausted.
			while (startTag != -1) {
				String substr = "";

				// Translate each supported tag into updated font, color, or text content.
				switch (tag) {
				case 'b':
					substr = lastFit.substring(startTag + 2, endTag);

					currentFont = Font.getFont(0, 1, Font.SIZE_SMALL);

					g.setFont(currentFont);

					drawLine(substr, x + width, y, g);

					width += stringWidth(substr);

					break;

				case 'd':
					substr = lastFit.substring(startTag + 2, endTag);

					g.setColor(color);

					g.setFont(regularFont);

					drawLine(substr, x + width, y, g);

					width += stringWidth(substr);

					currentColor = color;

					break;

				case 'c':
					substr = lastFit.substring(startTag + 2, endTag);

					// Six hex digits follow the leading character of the tag body.
					int nextColor = Integer.parseInt(substr.substring(1, 7), 16);

					// Text starts 10 characters after '~': tag letter, one lead character, six hex
					// digits and one more character. For instance ~c[FF0000]red sets 0xFF0000 and
					// draws "red".
					substr = lastFit.substring(startTag + 10,
							endTag);

					g.setColor(nextColor);

					drawLine(substr, x + width, y, g);

					width += stringWidth(substr);

					currentColor = nextColor;

					break;

				case 'l':
					substr = lastFit.substring(startTag + 2, endTag);

					drawUnderlined(substr, x + width, y, 2, g);

					width += stringWidth(substr);

					break;

				case 'u':
					substr = lastFit.substring(startTag + 2, endTag);

					drawUnderlined(substr, x + width, y, 1, g);

					width += stringWidth(substr);

					break;

				case 'p':
					Integer.parseInt(lastFit.substring(startTag + 3, startTag + 6));

					break;
				}

				// Advance to the next markup tag and continue rendering the token.
				startTag = lastFit.indexOf("~", startTag + 1);

				// After the last tag startTag is -1, so this reads charAt(0), which the non-empty
				// token always has.
				tag = lastFit.charAt(startTag + 1);

				endTag = lastFit.indexOf("~", startTag + 1);

				if (endTag == -1) {
					endTag = lastFit.length();
				}
			}

			// Restore the original color in case the markup token changed it.
			g.setColor(color);
		}

		// An empty token still fills its line's colour slot, keeping later indexes aligned.
		if (lineColors.size() == startIndex + group) {
			lineColors.addElement(Integer.toString(currentColor));
		}
	}
}
