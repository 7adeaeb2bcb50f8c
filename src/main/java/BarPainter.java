/*
 * Draws a horizontal bar of a given width at (x, y) from a left and a right cap taken from frames
 * of the first title sprite, a filled middle span between them, and three lines along each of the
 * top and bottom edges of that span. It reads titleSprites, titleWidth and titleHeight from
 * ResourceLoader, so the title group must be loaded before any call. The active flag picks the
 * alternate cap frames and some of the colors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Paints a horizontal bar with sprite end caps and shaded edge lines.
 */
public final class BarPainter {
    public static void paintBar(Graphics graphics, int x, int y, int width, boolean active) {
        final Sprite sprite = ResourceLoader.titleSprites[0];
        sprite.setFrame(active ? 2 : 0);
        sprite.setPosition(x, y);
        sprite.paint(graphics);

        sprite.setFrame(active ? 3 : 1);
        // The right cap sits flush with the bar's right edge. For example, x=10, width=100 and
        // titleWidth=8 place it at 102, so it covers 102 to 110.
        sprite.setPosition(x + width - ResourceLoader.titleWidth, y);
        sprite.paint(graphics);

        graphics.setColor(active ? 0x89dc : 0x609a);
        // The fill spans only the gap between the caps, which is width minus two cap widths.
        graphics.fillRect(x + ResourceLoader.titleWidth, y, width - 2 * ResourceLoader.titleWidth, ResourceLoader.titleHeight);

        final int lineStart = x + ResourceLoader.titleWidth;
        final int lineEnd = x + width - ResourceLoader.titleWidth;

        // Top lines (gradient-like)
        graphics.setColor(0x9dfc);
        // The lines are drawn after the fill, so they paint over its top three and bottom three
        // rows.
        graphics.drawLine(lineStart, y, lineEnd, y);
        graphics.setColor(0xebfbff);
        graphics.drawLine(lineStart, y + 1, lineEnd, y + 1);
        graphics.setColor(0x66c5ff);
        graphics.drawLine(lineStart, y + 2, lineEnd, y + 2);

        // Bottom lines
        graphics.setColor(active ? 0x66c5ff : 0x1fabff);
        graphics.drawLine(lineStart, y + ResourceLoader.titleHeight - 3, lineEnd, y + ResourceLoader.titleHeight - 3);
        graphics.setColor(0x4d7c);
        graphics.drawLine(lineStart, y + ResourceLoader.titleHeight - 2, lineEnd, y + ResourceLoader.titleHeight - 2);
        graphics.setColor(0x6baB);
        graphics.drawLine(lineStart, y + ResourceLoader.titleHeight - 1, lineEnd, y + ResourceLoader.titleHeight - 1);
    }
}
