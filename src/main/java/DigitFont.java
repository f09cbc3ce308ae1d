import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws numbers from a strip of ten digit cells, 0 to 9 left to right.
 */
final class DigitFont
{
    private final Image strip;
    private final int cellWidth;
    private final int cellHeight;


    DigitFont(Image strip, int cellWidth, int cellHeight)
    {
        this.strip = strip;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * Draws the low digits of value, zero-padded, from x rightward: 2 digits of 1 draw 01. Each
     * digit sets the clip to its cell.
     */
    final void draw(Graphics graphics, int x, int y, int digits, int value)
    {
        for (int cellX = x + (digits - 1) * cellWidth; digits > 0; digits--, cellX -= cellWidth)
        {
            graphics.setClip(cellX, y, cellWidth, cellHeight);
            graphics.drawImage(strip, cellX - (value % 10) * cellWidth, y,
                    Graphics.TOP | Graphics.LEFT);
            value /= 10;
        }
    }
}
