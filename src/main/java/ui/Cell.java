/*
 * Holds a grid cell's label, integer value, preferred width and height, and its grid position. The
 * paint method has an empty body, so a plain Cell draws nothing.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public class Cell {

    protected String label;
    protected int value;
    
    /**
     * GridView.addCell writes these from the cell's slot. They are read back when the cell is
     * repainted from the dirty queue.
     */
    public int row;
    public int col;

    protected int width;
    protected int height;

    public Cell(String label, int value, int width, int height) {
        this.width = width;
        this.height = height;
        this.label = label;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void paint(Graphics g, int ox, int oy, boolean selected) {
    }
}
