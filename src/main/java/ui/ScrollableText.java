package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A class for displaying some scrollable text in a widget. The scrollbar appears
 * when the text does not fit in the widget height, and is left out when
 * it does.
 */


public class ScrollableText extends Widget {

    private Font font;
    private Vector lines = new Vector();
    private Vector texts;

    private int lineHeight;
    private int linesPerPage;
    private int topPadding = 0;
    private int lineCount = 0;
    private int scrollTop = 0;
    private int pageCount = 0;
    private int slotCount = 0;
    private int contentHeight;
    private boolean paged = true;

    // Text is an vector of strings.
    public ScrollableText(Context screen, String s, int fontSize, Vector text) {
        super(screen, s);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                fontSize);
        texts = text;
    }

    /**
     * Wraps texts into lines and picks paged or single-page mode.
     */
    public void layout() {
        synchronized (lines) {
            lines.removeAllElements();

            // Width must be known before wrapping, which measures against it.
            width = screen.getWidgetWidth(this);
            height = screen.getWidgetHeight(this);

            for (int i = 0; i < texts.size(); i++) {
                String s = texts.elementAt(i).toString();
                if (s != null) {
                    wrapWords(s);
                }
            }

            // From here the text is held only as wrapped lines; texts is null after the first
            // call.
            texts = null;

            contentHeight = lines.size() * this.font.getHeight();
            if (contentHeight < height) {
                contentHeight = height;
            }

            lineHeight = font.getHeight();

            if ((lineHeight * lines.size()) > height) {
                paged = true;

                // Example: height 100 and lineHeight 14 give 7 lines per page using 98 px, and
                // topPadding 1 centres the spare pixels.
                linesPerPage = height / lineHeight;
                contentHeight += linesPerPage;
                topPadding = (height - (linesPerPage * lineHeight)) / 2;

                lineCount = lines.size();
                // Rounds up: 20 lines at 7 per page give 3 pages and 21 slots, so the last page
                // starts on a page boundary with one blank row.
                pageCount = lineCount / linesPerPage;
                if (pageCount * linesPerPage < lineCount) {
                    pageCount++;
                }

                slotCount = pageCount * linesPerPage;
            } else {
                // Single page mode (no scrollbar)
                topPadding = 2;

                paged = false;
                // When lines is empty this is 0. paint then draws nothing, and keys are ignored
                // since paged is false.
                linesPerPage = lines.size(); // lines vector is 0 based
                lineCount = lines.size();
                pageCount = 1;
                slotCount = pageCount * linesPerPage;
            }
            scrollTop = 0;
        }
    }

    /**
     * Appends each full line to lines and returns the tail that still fits, for the caller to keep
     * filling.
     */
    private String wrapChars(String s1) {
        int l = s1.length();
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < l; i++) {
            char c = s1.charAt(i);

            String s2 = buff.toString() + c;

            int strWidth = font.stringWidth(s2);
            // width - 4 keeps text clear of the scrollbar, which is drawn in the rightmost 3
            // pixels.
            if (strWidth > width - 4) {
                // first write out the string so far
                lines.addElement(buff.toString());
                buff.setLength(0);
                buff.append(c);

            } else {
                buff.append(c);
            }
        }
        return buff.toString();
    }

    /**
     * Each string starts on a fresh line, and an empty string adds none. Words keep their trailing
     * space, which counts toward the width.
     */
    private void wrapWords(String s1) {
        int strWidth;
        String s2;
        String s3;

        int l = s1.length();
        int lineWidth = 0;

        StringBuffer buff = new StringBuffer();
        StringBuffer lineBuff = new StringBuffer();

        for (int i = 0; i < l; i++) {
            char c = s1.charAt(i);

            buff.append(c);

            if (c == ' ' || i + 1 == l) {
                s2 = buff.toString();
                strWidth = font.stringWidth(s2);

                // Strict less-than: a word reaching exactly width - 4 goes to the next line.
                if ((lineWidth + strWidth) < width - 4) {
                    lineBuff.append(s2);
                    lineWidth += strWidth;
                    buff.setLength(0);

                    if (i + 1 == l) {
                        s3 = lineBuff.toString();
                        lines.addElement(s3);
                    }

                } else {
                    s3 = lineBuff.toString();
                    if (s3.length() > 0) {
                        lines.addElement(s3);
                    }
                    lineBuff.setLength(0);
                    buff.setLength(0);
                    if (strWidth < width - 4) {
                        lineBuff.append(s2);
                        lineWidth = strWidth;

                        if (i + 1 == l) {
                            s3 = lineBuff.toString();
                            lines.addElement(s3);
                        }

                    } else {
                        // Word is wider than a line: break it by characters
                        lineWidth = 0;
                        // Full chunks go straight into lines; the leftover starts the next line.
                        s3 = wrapChars(s2);
                        if (i + 1 == l) {
                            lines.addElement(s3);
                        } else {
                            lineBuff.append(s3);
                            lineWidth = font.stringWidth(s3);
                        }
                    }
                }
            }
        }

    }

    public void paint(int left, int top, Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(left, top, width, height);

        g.setColor(0, 0, 0xcc);
        g.setFont(font);

        // Wacky way of doing 1 and 0 based numbers.
        for (int i = 0, sl = scrollTop; sl < scrollTop + linesPerPage; sl++) {
            // Since lines is 0 based, its valid to request line 0
            // even though we initialise scrollTop to 0. But
            // we have to stop drawing if we reached the last line.
            if (sl >= 0 && sl < lineCount) {
                // i counts rows drawn, separate from sl, so rows start at the widget top whatever
                // scrollTop is. Slots past lineCount on the last page stay blank.
                g.drawString(((String) lines.elementAt(sl)), left + 1, top
                        + topPadding + (i * lineHeight),
                        Graphics.LEFT | Graphics.TOP);
                i++;
            }

        }
        // draw a scrollbar
        if (paged) {
            g.setColor(0, 0, 0xcc);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(left + width - 2, top + 3, left + width - 2, top + height
                    - 3);

            // scrollTop is always a multiple of linesPerPage (see handleKey), so this is the page
            // index.
            int page = scrollTop / linesPerPage;
            int thumbPos;
            // The track is height - 11, so the 5-pixel thumb drawn at thumbPos + 3 ends at height
            // - 3, where the bottom box starts. Example: height 100 with 3 pages gives 89 / 2 = 44
            // per page, so page 2 would reach only 88 without the override below.
            if (pageCount == 1 || page == 0) {
                thumbPos = 0;

            } else {
                // Lay out the thumb according to the start of each page
                thumbPos = (height - 11) / (pageCount - 1) * page;
            }

            if (page == pageCount - 1) {
                // Last page is always at the bottom even if it means
                // sitting on top of the top thumb
                thumbPos = height - 11;
            }

            g.setStrokeStyle(Graphics.SOLID);
            g.drawRect(left + width - 3, top + 0, 2, 2);
            // The thumb
            g.fillRect(left + width - 3, top + thumbPos + 3, 3, 5);
            g.drawRect(left + width - 3, top + height - 3, 2, 2);

        }
    }

    /**
     * Holding a key keeps paging.
     */
    public void keyRepeated(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    public void keyPressed(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    private void handleKey(int keyCode, int gameAction) {
        // Unpaged text ignores keys.
        if (paged) {
            // '2' and '8' are keypad alternatives for up and down.
            if (gameAction == Canvas.UP || keyCode == '2') {
                // Scroll an entire page at a time
                scrollTop -= (linesPerPage);
                if (scrollTop < 0) {
                    scrollTop = 0;
                }
            } else if (gameAction == Canvas.DOWN || keyCode == '8') {
                // Scroll an entire page at a time
                scrollTop += (linesPerPage);
                // Clamps to the start of the last page. slotCount is a multiple of linesPerPage,
                // so scrollTop stays on a page boundary: with 21 slots and 7 per page the maximum
                // is 14.
                if (scrollTop + linesPerPage > slotCount) {
                    scrollTop = slotCount - linesPerPage;
                }
            }
            // Repaints even when clamping left scrollTop unchanged.
            requestRepaint();
        }
    }
}
