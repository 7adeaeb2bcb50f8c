import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This helper parses and renders lightweight markup for menu text.
public final class StyledTextRenderer {

	// Scratch buffers.
	public StringBuffer spareBufferOne = new StringBuffer();

	public StringBuffer spareBufferTwo = new StringBuffer();

	public StringBuffer spareBufferThree = new StringBuffer();

	public StringBuffer spareBufferFour = new StringBuffer();

	public static StringBuffer sharedBuffer;

	public Vector items = new Vector();

	public Vector colors;

	// Fonts and style settings used while drawing parsed text.
	public Font normalFont = null;

	public Font boldFont;

	private Font currentFont;

	private int currentColor;

	// Color active at each drawn line index.
	public Vector colorStack;

	public int maxWidth;

	public int spacing;

	public Image image = null;

	public boolean enabled = true;

	public Vector pendingItems;

	public Vector queuedItems;

	public String text;

	public boolean dirty = false;

	// Create empty containers used by the markup renderer.
	public StyledTextRenderer() {
		colors = new Vector();

		colorStack = new Vector();

		pendingItems = new Vector();

		queuedItems = new Vector();

		sharedBuffer = new StringBuffer();

		Font.getFont(0, 1, Font.SIZE_SMALL);
	}

	// Ask the current font for the width of a plain text fragment.
	public final int textWidth(String text) {
		// Measure the fragment using the normal font, or return a sentinel if none exists.
		return normalFont != null ? normalFont.stringWidth(text) : -1;
	}

	// Draw text and add an underline below it using the supplied font metrics.
	private void drawUnderlined(String text, int x, int y, int divisor,
			Graphics g) {
		// Draw the text first, then underline it with a baseline-offset line.
		drawText(text, x, y, g);

		g.drawLine(x, y + normalFont.getHeight() / divisor, x + textWidth(text),
				y + normalFont.getHeight() / divisor);
	}

	// Draw raw text anchored at its top-left corner.
	public static void drawText(String text, int x, int y, Graphics g) {
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// Parse inline markup tags and render the resulting styled text segments.
	public final void drawMarkup(String s, int x, int y, int anchor0,
			int startIndex, int group, Graphics g) {
		// Seed the current rendering state from the active graphics context.
		int width = 0;

		int v = ' ';

		int color = g.getColor();

		g.getFont();

		text = s;

		if (s.length() != 0) {
			// Locate the supported inline markup tags in the current token.
			int startTag = text.indexOf("~");

			int endTag = text.indexOf("~", startTag + 1);

			int caret = startIndex + group;

			if (colorStack.size() == 0) {
				colorStack.addElement(Integer.toString(color));

				currentColor = color;
			}

			if (colorStack.size() == caret) {
				colorStack.addElement(Integer.toString(currentColor));
			}

			if (colorStack.size() >= caret) {
				g.setColor(Integer.parseInt(colorStack.elementAt(caret)
						.toString()));
			}

			if (startTag == -1) {
				startTag = 0;

				drawText(s, x, y, g);
			} else {
				// Normalize the tag range and draw any plain text before the first tag.
				if (endTag == -1) {
					endTag = text.length();
				}

				String temp = text
						.substring(0, startTag);

				v = text.charAt(startTag + 1);

				width += textWidth(temp);

				drawText(temp, x, y, g);
			}

			// Parse and render repeated markup tags until the token is exhausted.
			while (startTag != -1) {
				String substr = "";

				// Translate each supported tag into updated font, color, or text content.
				switch (v) {
				case 'b':
					substr = text.substring(startTag + 2, endTag);

					currentFont = Font.getFont(0, 1, Font.SIZE_SMALL);

					g.setFont(currentFont);

					drawText(substr, x + width, y, g);

					width += textWidth(substr);

					break;

				case 'd':
					substr = text.substring(startTag + 2, endTag);

					g.setColor(color);

					g.setFont(normalFont);

					drawText(substr, x + width, y, g);

					width += textWidth(substr);

					currentColor = color;

					break;

				case 'c':
					substr = text.substring(startTag + 2, endTag);

					// Six hex digits follow the leading character of the tag body.
					int nextColor = Integer.parseInt(substr.substring(1, 7), 16);

					substr = text.substring(startTag + 10,
							endTag);

					g.setColor(nextColor);

					drawText(substr, x + width, y, g);

					width += textWidth(substr);

					currentColor = nextColor;

					break;

				case 'l':
					substr = text.substring(startTag + 2, endTag);

					drawUnderlined(substr, x + width, y, 2, g);

					width += textWidth(substr);

					break;

				case 'u':
					substr = text.substring(startTag + 2, endTag);

					drawUnderlined(substr, x + width, y, 1, g);

					width += textWidth(substr);

					break;

				case 'p':
					Integer.parseInt(text.substring(startTag + 3, startTag + 6));

					break;
				}

				// Advance to the next markup tag and continue rendering the token.
				startTag = text.indexOf("~", startTag + 1);

				v = text.charAt(startTag + 1);

				endTag = text.indexOf("~", startTag + 1);

				if (endTag == -1) {
					endTag = text.length();
				}
			}

			// Restore the original color in case the markup token changed it.
			g.setColor(color);
		}

		if (colorStack.size() == startIndex + group) {
			colorStack.addElement(Integer.toString(currentColor));
		}
	}
}
