/*
 * Shows one image centered on a white background across the widget area. It passes only the first
 * key press after each showing or reset to the screen as a selection, and ignores later keys until
 * layout or reset clears the flag.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageView extends Widget {
    protected Image image;
    protected boolean notified = false;

    public ImageView(Context context, String title,
            				Image img) {
        super(context, title);
        image = img;
    }

    public void paint(int ox, int oy, Graphics g) {
        if (image != null) {
            int w = screen.getWidgetWidth (this);
            int h = screen.getWidgetHeight (this);

            g.setColor(0xffffff);
            g.fillRect(ox, oy, w, h);

            int x = (w - image.getWidth()) / 2;

            // An image larger than the area is drawn 1 pixel in from the top-left corner instead
            // of being centered, so the overflow spills to the right and downward.
            if (x <= 0) {
                x = 1;
            }

            int y = (h - image.getHeight()) / 2;

            if (y <= 0) {
                y = 1;
            }

            g.drawImage(image, ox + x, oy + y,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Called by the Context each time the view is shown, so it answers a key on every visit.
     */
    public void layout () {
        reset ();
    }

    public void reset () {
        notified = false;
    }

    public void keyPressed (int kcode, int gameCode)
    {
        if (!notified) {
            notified = true;
            screen.fireSelect ();
        }
    }
}
