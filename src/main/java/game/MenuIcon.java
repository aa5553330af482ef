/*
 * Draws an 18 by 18 main-menu tile with a common outline and a glyph picked by its value. paint
 * stores the graphics context and the tile origin in fields, so the private drawLine helper can
 * take coordinates relative to the tile. It then clears the context again, so drawLine works only
 * during a paint call.
 */
package game;

import ui.Cell;

import javax.microedition.lcdui.Graphics;

class MenuIcon extends Cell {
    /**
     * Origin and context shared with drawLine for the length of one paint call.
     */
    private int x, y;
    private Graphics g;

    public MenuIcon(String label, int value) {
        super(label, value, 18, 18);
    }

    public void paint(Graphics g, int x, int y, boolean active) {
        this.x = x;
        this.y = y;
        this.g = g;
        // Active tile: black fill with white lines; otherwise white fill with black lines.
        if (active) g.setColor(0, 0, 0);
        else g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(this.x, this.y, 18, 18);
        if (active) {
            g.setColor(0xFF, 0xFF, 0xFF);
            // White pixels near the corners cut into the black fill. A drawLine call whose two
            // endpoints are the same draws a single pixel.
            drawLine(0, 0, 1, 0);
            drawLine(0, 0, 0, 1);
            drawLine(17, 0, 16, 0);
            drawLine(17, 0, 17, 1);
            drawLine(17, 17, 17, 17);
            drawLine(0, 17, 0, 17);
        } else {
            g.setColor(0, 0, 0);
        }
        // Outline drawn in the current pen colour, with a raised tab along the top-left edge.
        drawLine(1, 4, 1, 15);
        drawLine(2, 16, 14, 16);
        drawLine(15, 16, 16, 15);
        drawLine(16, 15, 16, 4);
        drawLine(15, 3, 8, 3);
        drawLine(7, 2, 6, 1);
        drawLine(5, 1, 3, 1);
        drawLine(2, 2, 1, 3);

        // Draw icon
        switch (value) {
            case 0:
                // Play
                drawLine(6, 7, 6, 12);
                drawLine(12, 7, 12, 12);
                drawLine(7, 12, 11, 12);
                drawLine(7, 8, 11, 8);
                drawLine(9, 7, 9, 6);
                break;
            case 1:
                // Help
                drawLine(8, 5, 11, 5);
                drawLine(7, 6, 8, 6);
                drawLine(7, 7, 8, 7);
                drawLine(11, 6, 11, 9);
                drawLine(12, 6, 12, 8);
                drawLine(10, 10, 10, 11);
                drawLine(9, 11, 9, 11);
                drawLine(9, 13, 10, 13);
                drawLine(9, 14, 10, 14);
                break;
            case 2:
                // Info
                drawLine(9, 5, 10, 5);
                drawLine(9, 6, 10, 6);
                drawLine(8, 8, 10, 8);
                drawLine(8, 13, 11, 13);
                drawLine(9, 9, 9, 12);
                drawLine(10, 9, 10, 12);
                break;
            case 3:
                // Results
                drawLine(4, 6, 5, 6);
                drawLine(4, 7, 5, 7);
                drawLine(7, 6, 13, 6);
                drawLine(4, 9, 5, 9);
                drawLine(4, 10, 5, 10);
                drawLine(7, 9, 13, 9);
                drawLine(4, 12, 5, 12);
                drawLine(4, 13, 5, 13);
                drawLine(7, 12, 13, 12);
                break;
            case 4:
                // Exit
                drawLine(4, 9, 4, 10);
                drawLine(5, 8, 5, 11);
                drawLine(6, 7, 6, 12);
                drawLine(7, 6, 7, 13);
                drawLine(8, 5, 8, 14);
                drawLine(9, 9, 9, 10);
                drawLine(10, 8, 10, 11);
                drawLine(11, 7, 11, 12);
                drawLine(12, 6, 12, 13);
                drawLine(13, 5, 13, 14);
                drawLine(14, 11, 14, 8);
                break;
        }
        // The context is dropped once painting ends, so the tile keeps no reference to it between
        // paints.
        this.g = null;
    }

    private void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x + x1, y + y1, x + x2, y + y2);
    }
}
