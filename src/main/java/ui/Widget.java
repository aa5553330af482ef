/*
 * Base for content shown inside a Context, which sets it current, calls layout, then calls paint
 * with its content offset and forwards keys. Subclasses fill width and height in layout and
 * override the no-op hooks. Repaint requests go back through the Context, which translates them to
 * canvas coordinates.
 */
package ui;

import javax.microedition.lcdui.Graphics;

/**
 * The Widget class. A widget is contained in a Context.
 */


public abstract class Widget {

    protected Context screen;
    protected String label;

    /**
     * Stay zero until a subclass layout sets them.
     */
    protected int width;
    protected int height;
    protected boolean focused = false;
    /**
     * Makes the next paint clear the widget's whole area; set by invalidateLayout.
     */
    protected boolean needsClear = false;

    public Widget(Context screen, String label) {
        this.screen = screen;
        this.label = label;
    }

    // Re-implement in the subclass
    public void paint(int left, int top, Graphics g) {
    }

    public void requestRepaint() {
        screen.repaintWidget(this);
    }

    public void setFocused(boolean focused) {
        // Context sets this to true in setCurrentWidget.
        this.focused = focused;
    }

    public void requestRegionRepaint(int left, int top, int w, int h) {
        // Coordinates are relative to the widget's content area; the Context adds its offset.
        screen.repaintRegion(this, left, top,
                w,
                h);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Context getScreen() {
        return screen;
    }

    public void layout() {
    }

    public void invalidateLayout() {
        needsClear = true;
    }

    public void keyPressed(int keyCode, int gameAction) {
    }

    public void keyReleased(int keyCode, int gameAction) {
    }

    public void keyRepeated(int keyCode, int gameAction) {
    }

    /**
     * Runs the paint through serviceRepaints before this returns.
     */
    public void repaintRegionNow(int x, int y, int w, int h) {
        screen.repaintRegion(this, x, y, w, h);
        // serviceRepaints blocks until the pending paint has run.
        screen.serviceRepaints();
    }

    public void repaintNow() {
        screen.repaintWidget(this);
        screen.serviceRepaints();
    }
}
