/*
 * Checks ScrollableText's word wrapping and paging on one Context with a top bar, created once for
 * the class. shown puts each string into a Vector element and calls layout, so that lines,
 * linesPerPage, paged and scrollTop are set before a test reads them by reflection or presses
 * keys.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.Phone.get;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollableTextTest {

    static Context screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = new Context(Display.getDisplay(Phone.start()), Context.STYLE_TOP_BAR, 8, "t",
                null, false);
    }

    static ScrollableText shown(String... texts) {
        Vector v = new Vector();
        for (String s : texts) {
            v.addElement(s);
        }
        ScrollableText text = new ScrollableText(screen, "t", 8, v);
        text.layout();
        return text;
    }

    @Test
    public void wrapsWordsAndBreaksWordsWiderThanALine() throws Exception {
        // Fifty-two letters with no space are wider than one line, so the word itself has to be
        // broken.
        String long_word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        String s = "one two three four five six seven eight nine ten " + long_word + " end";
        ScrollableText text = shown(s);
        Vector lines = (Vector) get(text, "lines");
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Each line must fit within the widget width less 4 pixels.
            assertTrue(line, font.stringWidth(line) <= text.getWidth() - 4);
            all.append(line);
        }
        assertTrue(lines.size() >= 4);
        // Joined back together the lines equal the input, so wrapping neither drops nor adds
        // characters, spaces included.
        assertEquals(s, all.toString());
    }

    @Test
    public void pagesAWholePageAndStopsAtBothEnds() throws Exception {
        String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        ScrollableText text = shown(rows);
        int perPage = (Integer) get(text, "linesPerPage");
        // The top of the last page is the start of the final page: for example, 20 rows at 6 per
        // page make 4 pages, and the last starts at 18.
        int lastPage = ((rows.length + perPage - 1) / perPage - 1) * perPage;
        assertTrue(lastPage > perPage);
        // '8' moves down a whole page; five repeated DOWN game actions then stop at the last page
        // instead of passing it.
        text.keyPressed('8', 0);
        assertEquals(perPage, get(text, "scrollTop"));
        for (int i = 0; i < 5; i++) {
            text.keyRepeated(0, javax.microedition.lcdui.Canvas.DOWN);
        }
        assertEquals(lastPage, get(text, "scrollTop"));
        for (int i = 0; i < 5; i++) {
            // Five '2' presses page back up and stop at 0.
            text.keyPressed('2', 0);
        }
        assertEquals(0, get(text, "scrollTop"));
    }

    @Test
    public void textOnOnePageIgnoresKeys() throws Exception {
        // Two short lines fit on one page, so the text is not paged and keys leave scrollTop at 0.
        ScrollableText text = shown("one", "two");
        assertFalse((Boolean) get(text, "paged"));
        text.keyPressed('8', 0);
        assertEquals(0, get(text, "scrollTop"));
    }
}
