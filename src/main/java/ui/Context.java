/*
 * Full-screen canvas that hosts one widget at a time and, depending on style, frames it with a
 * title, a label bar and an icon footer. updateLayout measures the canvas and derives the bar
 * heights and the content offset. Widgets read their size from getWidgetWidth and getWidgetHeight,
 * and they ask for repaints through repaintWidget and repaintRegion, which shift coordinates by
 * that offset. paint draws the widget first and the framing on top, into an offscreen image when
 * buffered, which it then copies to the screen. Key events go to the current widget unless a
 * message is showing.
 */
package ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Context extends FullCanvas {

    public static final int STYLE_TOP_BAR = 1;
    public static final int STYLE_BOTTOM_BAR = 2;
    public static final int STYLE_PLAIN = 3;

    /**
     * When true, paint draws into buffer and copies it out at the end.
     */
    private boolean buffered = true;
    private Image buffer = null;

    /**
     * Receives select and cancel events with this context and the current widget; while it is null
     * the fire methods do nothing.
     */
    public WidgetListener listener;
    protected String title;
    protected String hint;
    protected Image icon;
    protected Display display;

    private int titleHeight;
    private int barHeight;
    private int footerHeight;
    private int width;
    private int height;
    private Widget currentWidget;
    private Font font;

    private int contentTop; // Really the actual top of the widget
    /**
     * Together with contentTop, this offset is added to widget-relative coordinates when painting
     * and repainting; both are 0 in STYLE_PLAIN.
     */
    private int contentLeft;

    private int style;

    /**
     * While true, keys are ignored and the bar shows message instead of the widget label; only
     * setCurrentWidget clears it.
     */
    protected boolean showingMessage = false;
    protected String message = "";

    public Context(Display display, int style, int fontSize, String title,
            Image icon, boolean buffered) {

        this.display = display;
        this.style = style;
        this.title = title;
        this.icon = icon;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize);

        // Must follow the font assignment, because the bar heights come from the font height.
        updateLayout();

        // Buffering is forced when requested; otherwise an offscreen image is used only when the
        // platform does not double buffer the canvas itself.
        if (buffered) {
            this.buffered = true;
        } else {
            this.buffered = !(isDoubleBuffered());
        }
        // The image takes the canvas size at construction time.
        ensureBuffer();
    }

    public void showMessage(String s) {
        message = s;
        showingMessage = true;

        repaint();
        // serviceRepaints makes the message appear on screen before this returns.
        serviceRepaints();
    }

    public void fireSelect() {
        if (listener != null) {
            listener.onSelect(this, currentWidget);
        }
    }

    public void fireCancel() {
        if (listener != null) {
            listener.onCancel(this, currentWidget);
        }
    }

    public void setStyle(int style) {
        // Layout is not recomputed here; the new style takes effect at the next updateLayout, for
        // example from setCurrentWidget.
        this.style = style;
    }

    public boolean updateLayout() {
        width = getWidth();
        height = getHeight();

        if (icon != null) {
            // Footer height is the icon height plus one, or 1 when there is no icon.
            footerHeight = icon.getHeight() + 1;
        } else {
            footerHeight = 1;
        }

        if (style == STYLE_TOP_BAR) {
            // Example: a font height of 14 gives barHeight 16 and titleHeight 15, and the widget
            // starts at y 16, below the title.
            barHeight = font.getHeight() + 2;
            titleHeight = font.getHeight() + 1;

            contentTop = barHeight;
            contentLeft = 1;

        } else if (style == STYLE_BOTTOM_BAR) {
            barHeight = font.getHeight() + 2;
            titleHeight = 1;

            // This style has no title, so the widget starts one pixel down, below the top border
            // line.
            contentTop = titleHeight;
            contentLeft = 1;
        } else { // STYLE_PLAIN

            // widget space
            contentTop = 0;
            contentLeft = 0;
        }

        return true;
    }

    public int getWidgetWidth(Widget w) {

        if (style == STYLE_TOP_BAR || style == STYLE_BOTTOM_BAR) {
            // Leaves a one-pixel border column on each side.
            return width - 2;
        } else {
            return width;
        }
    }

    public int getWidgetHeight(Widget w) {

        if (style == STYLE_TOP_BAR) {
            // Example: a 208-pixel canvas with a top bar and font height 14 gives 208 - (16 + 15 +
            // 1) = 176.
            return height - (barHeight + titleHeight + 1);
        } else if (style == STYLE_BOTTOM_BAR) {
            return height - (barHeight + titleHeight + 1);
        } else {
            return height;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrentWidget(Widget node) {
        currentWidget = node;

        // updateLayout runs before the widget's layout, because the widget reads getWidgetWidth
        // and getWidgetHeight, which depend on the values it sets.
        updateLayout();

        if (currentWidget != null) {
            currentWidget.layout();
        }

        showingMessage = false;

        if (currentWidget != null) {
            this.currentWidget.setFocused(true);
        }

        repaint();
    }

    public Widget getCurrentWidget() {
        return currentWidget;
    }

    public void repaintWidget(Widget widget) {
        // Covers the content area one pixel wider and taller than the widget size.
        repaint(
                contentLeft,
                contentTop,
                getWidgetWidth(widget) + 1,
                getWidgetHeight(widget) + 1);
    }

    public void repaintFooter() {

        // The bar sits directly above the footer. Example: height 208, barHeight 16 and a 20-pixel
        // icon (footer 21) give barTop 171.
        int barTop = height - (barHeight + footerHeight);

        if (style == STYLE_TOP_BAR) {
            repaint(0, barTop, width - 1, barHeight);

        } else if (style == STYLE_BOTTOM_BAR) {
            repaint(0, barTop, width, barHeight);
        }
    }

    public void repaintRegion(Widget widget, int left, int top, int w, int h) {
        // Converts widget-relative coordinates into canvas coordinates.
        repaint(left + contentLeft, top + contentTop, w, h);
    }

    private Graphics getDrawTarget(Graphics g) {

        if (buffered) {
            // Every paint draws into the same offscreen image, so anything not redrawn keeps its
            // previous pixels.
            return (buffer.getGraphics());
        } else {
            return g;
        }
    }

    private void ensureBuffer() {

        if (buffered) {
            if (buffer == null) {
                buffer = Image.createImage(getWidth(), getHeight());
            }
        }
    }

    protected void paint(Graphics wg) {

        Graphics g = getDrawTarget(wg);

        if (currentWidget != null) {
            g.setColor(255, 255, 255);
            // The widget is painted first, so the bars and borders drawn afterwards stay on top of
            // anything it draws past its area.
            currentWidget.paint(contentLeft, contentTop, g);
        }

        g.setFont(font);

        int barTop = height - (barHeight + footerHeight);

        if (style == STYLE_TOP_BAR) {
            // draw top bar and title
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, width, titleHeight);

            // bottom bar
            g.setColor(255, 255, 255);
            g.fillRect(0, barTop, width - 1, barHeight);

            // Draw centered title
            int textLeft = (width - font.stringWidth(title)) / 2;

            // A title wider than the canvas is left-aligned at x 1 instead of starting at a
            // negative x.
            if (textLeft <= 0) {
                textLeft = 1;
            }

            g.drawString(title, textLeft, 1, Graphics.LEFT | Graphics.TOP);

            // Draw border
            g.setColor(0, 0, 0);
            String text = null;
            if (showingMessage) {
                text = message;
            } else if (currentWidget != null) {
                text = currentWidget.getLabel();
            }
            // Text is drawn only while a widget is set, even when a message is pending.
            if (currentWidget != null && text != null) {
                g.drawString(text, 3, barTop + 2, Graphics.LEFT | Graphics.TOP);
            }

            g.drawRect(0, 0, width - 1, titleHeight);
            g.drawRect(0, barTop, width - 1, barHeight);

            // bounding box around work area
            g.drawLine(0, titleHeight, 0, height - (barHeight + footerHeight));
            // The side borders run from under the title down to the top of the bar.
            g.drawLine(width - 1, titleHeight, width - 1, height
                    - (barHeight + footerHeight));

        } else if (style == STYLE_BOTTOM_BAR) {

            // bottom bar
            g.setColor(255, 255, 255);
            g.fillRect(0, barTop, width, barHeight);

            // Draw border
            g.setColor(0, 0, 0);

            // bounding box around work area
            g.drawLine(0, 0, 0, height - footerHeight - 1);
            g.drawLine(width - 1, 0, width - 1, height - footerHeight - 1);

            g.drawLine(0, 0, width - 1, 0);

            String text = null;
            if (showingMessage) {
                text = message;
            } else if (currentWidget != null) {
                text = currentWidget.getLabel();
            }

            // In this style the bar outline is drawn only together with its text.
            if (currentWidget != null && text != null) {
                g.drawString(text, 1, barTop + 2, Graphics.LEFT | Graphics.TOP);
                g.drawRect(0, barTop, width - 1, barHeight);
            }
        } // else STYLE_PLAIN = no bar drawn

        if (style == STYLE_BOTTOM_BAR || style == STYLE_TOP_BAR) {
            if (icon != null) {
                g.setColor(255, 255, 255);
                // Clears the bottom strip, as tall as the icon, to white before drawing the icon
                // centred in it.
                g.fillRect(0, height - icon.getHeight(), width,
                        icon.getHeight());

                int textLeft = (width - icon.getWidth()) / 2;
                if (textLeft <= 0) {
                    textLeft = 1;
                }

                int textTop = height - icon.getHeight();
                g.drawImage(this.icon, textLeft, textTop, Graphics.LEFT
                        | Graphics.TOP);
            }
        }

        if (buffered) {
            // Copies the finished frame to the real screen in one step.
            wg.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void show() {

        display.setCurrent(this);
    }

    protected void keyPressed(int keyCode) {

        // Every key is dropped while a message is shown.
        if (!showingMessage) {
            if (keyCode == KEY_STAR) {
                fireCancel();
            } else if (currentWidget != null) {
                if (keyCode == -6) { // left soft key
                    // The soft keys are forwarded with the Canvas LEFT and RIGHT game-action
                    // constants in place of both arguments, so widgets treat them as directional
                    // actions.
                    currentWidget.keyPressed(LEFT, LEFT);
                } else if (keyCode == -7) { // right soft key
                    currentWidget.keyPressed(RIGHT, RIGHT);
                } else {
                    currentWidget.keyPressed(keyCode, getGameAction(keyCode));
                }
            }
        }
    }

    protected void keyRepeated(int keyCode) {

        if (!showingMessage) {
            if (currentWidget != null) {
                // Unlike keyPressed, repeats get no special handling for the star or soft keys.
                currentWidget.keyRepeated(keyCode, getGameAction(keyCode));
            }
        }
    }

    protected void keyReleased(int keyCode) {

        if (!showingMessage) {
            if (currentWidget != null) {
                currentWidget.keyReleased(keyCode, getGameAction(keyCode));
            }
        }
    }

    public void addCommand(Command c) {
        // stub
    }

    public void setCommandListener(CommandListener listener) {
        // stub
    }
}
