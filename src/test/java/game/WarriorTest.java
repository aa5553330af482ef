package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ui.Phone.command;
import static ui.Phone.get;
import static ui.Phone.key;
import static ui.Phone.set;
import static ui.Phone.shown;
import static ui.Phone.widget;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import storage.RecordStoreList;
import ui.Context;
import ui.GridView;
import ui.ImageView;
import ui.Phone;

/** The jobs of the game, played through MicroEmulator in order, one test each. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarriorTest {

    /**
     * STAR is the character code of '*'. The negative values are the key codes the emulated device
     * sends for its soft keys and arrow keys.
     */
    static final int STAR = 42, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Static, so that all the ordered jobs act on the same running game.
     */
    static MIDlet warrior;

    @BeforeClass
    public static void start() throws Exception {
        warrior = Phone.start();
    }

    /** From the menu: back to Play, then n moves right and select. */
    static void choose(int n) throws Exception {
        // Four left presses bring the selection back to Play. Then n right presses pick by
        // position: 0 is Play, 1 Results, 2 Help, 3 Info and 4 Exit, as the jobs use them.
        key('4', '4', '4', '4');
        for (int i = 0; i < n; i++) {
            key('6');
        }
        key('5');
    }

    static String selected() {
        return ((GridView) widget()).getSelectedLabel();
    }

    static Vector lines() throws Exception {
        // Reads by reflection the wrapped text lines of the text screen now shown.
        return (Vector) get(widget(), "lines");
    }

    @Test
    public void job01Start() throws Exception {
        assertTrue(widget() instanceof ImageView);
        assertEquals("Press any key", widget().getLabel());
        assertEquals("Warrior 1.0", get(shown(), "title"));
    }

    @Test
    public void job02SplashToMenu() throws Exception {
        // Any key leaves the splash screen; '1' is only an example.
        key('1');
        assertTrue(widget() instanceof GridView);
        assertEquals("Play", selected());
    }

    @Test
    public void job03MenuMoves() throws Exception {
        key('6');
        assertEquals("Results", selected());
        // An arrow key and its number key move the same way, so each pair here moves two steps.
        key(RIGHT, '6');
        assertEquals("Info", selected()); // wrapped to the second row
        key(RIGHT_SOFT, '6');
        assertEquals("Exit", selected()); // past the five icons: refused
        key('2');
        assertEquals("Results", selected());
        key(DOWN, '8');
        assertEquals("Exit", selected());
        key(LEFT, LEFT_SOFT, '4', '4', UP);
        assertEquals("Play", selected());
    }

    @Test
    public void job04Help() throws Exception {
        key('6', '6');
        // The menu is captured before Help opens, so that the screen after returning can be
        // compared pixel for pixel.
        int[] menu = screen();
        key('5');
        assertEquals("Help", widget().getLabel());
        assertTrue(lines().size() > 5);
        assertTrue(((String) lines().elementAt(0)).startsWith("The purpose of game"));
        key(STAR);
        assertTrue(widget() instanceof GridView);
        assertArrayEquals("the menu keeps no help text", menu, screen());
    }

    static int[] screen() {
        // Takes the emulated device's display image; on this headless device it is a
        // J2SEMutableImage wrapping a BufferedImage.
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice()
                .getDeviceDisplay().getDisplayImage()).getImage();
        // Reads all 128x128 pixels as ARGB ints, with a row stride of 128.
        return image.getRGB(0, 0, 128, 128, null, 0, 128);
    }

    @Test
    public void job05Info() throws Exception {
        choose(3);
        assertEquals("Info", widget().getLabel());
        String text = lines().toString();
        assertTrue(text.startsWith("[Warrior 1.0, Build 92, "));
        assertTrue(text.contains("Total memory "));
        assertTrue(text.contains("Platform "));
        key(STAR);
        assertTrue(widget() instanceof GridView);
    }

    @Test
    public void job06Results() throws Exception {
        choose(1);
        // With no records the list shows one placeholder line.
        assertEquals("[List empty]", lines().toString());
        key(STAR);
        // Opens the same store the game reads, with room for 15 entries, and fills it with scores
        // 10 to 150.
        RecordStoreList list = new RecordStoreList("warrior", 15, true);
        for (int i = 1; i <= 15; i++) {
            list.insert("p" + i, i * 10);
        }
        list.close();
        choose(1);
        // Entries are listed highest first, so p15 with 150 leads and p1 with 10 comes last.
        assertEquals("1. p15 150", lines().elementAt(0));
        assertEquals("15. p1 10", lines().elementAt(14));
        key('8');
        // A down press scrolls the list off its top, and UP brings it back to 0.
        assertTrue((Integer) get(widget(), "scrollTop") > 0);
        key(UP);
        assertEquals(0, get(widget(), "scrollTop"));
        key(STAR);
        assertTrue(widget() instanceof GridView);
        // The store is deleted so that job09 starts from an empty list.
        RecordStore.deleteRecordStore("warrior");
    }

    @Test
    public void job07Play() throws Exception {
        choose(0);
        RhythmBoard board = (RhythmBoard) widget();
        // Opening the board does not start the round; the first key does.
        assertFalse((Boolean) get(board, "running"));
        key('1');
        assertTrue((Boolean) get(board, "running"));
        assertEquals(8, get(board, "playerPos"));
        key('4', '6', '6');
        // From position 8, one left and two right presses end at 9.
        assertEquals(9, get(board, "playerPos"));
        key('5');
        assertTrue(((boolean[]) get(board, "shotActive"))[0]);
        // Rows scroll in from the top with enemies on them.
        boolean enemies = false;
        // Polls up to 100 times at 100 ms for any non-empty cell on the 8-row, 9-column board.
        for (int i = 0; i < 100 && !enemies; i++) {
            Thread.sleep(100);
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 9; c++) {
                    enemies |= board.getCell(r, c).getValue() != 0;
                }
            }
        }
        assertTrue(enemies);
        int[] before = screen();
        Thread.sleep(1000);
        assertFalse("the board moves on the screen", java.util.Arrays.equals(before, screen()));
    }

    @Test
    public void job08EndGame() throws Exception {
        // The board is kept so the test can check that No returns to this same widget rather than
        // a new one.
        Object board = widget();
        key(STAR);
        assertEquals("End game?", ((Form) shown()).getTitle());
        command("No");
        assertSame(board, widget());
        key(STAR);
        command("Yes");
        assertTrue(widget() instanceof GridView);
    }

    /** Ends the game on the board as running out of lives does. */
    static Form endWith(int score) throws Exception {
        // Starts a new game from the menu, then forces the end by setting the score and zero lives
        // by reflection.
        choose(0);
        RhythmBoard board = (RhythmBoard) widget();
        set(board, "score", score);
        set(board, "lives", 0);
        // The repaint makes the board notice that no lives are left; settle waits for that paint
        // and the result screen that follows.
        board.requestRepaint();
        Phone.settle();
        return (Form) shown();
    }

    @Test
    public void job09Result() throws Exception {
        Form form = endWith(50);
        assertEquals("Result 1", form.getTitle());
        // The first result form has two items: the score text and a name field.
        assertEquals("Score 50", ((StringItem) form.get(0)).getText());
        ((TextField) form.get(1)).setString("ann");
        command("OK");
        assertTrue(widget() instanceof GridView);
        choose(1);
        assertEquals("[1. ann 50]", lines().toString());
        key(STAR);

        // Score 0 is reported as position 16, past the 15 kept, so the form has no name field.
        form = endWith(0);
        assertEquals("Result 16", form.getTitle());
        assertEquals(1, form.size());
        command("OK");
        // Fourteen entries of 100 fill the list to its limit of 15 together with ann's 50. A score
        // of 5 then also ranks 16th and is not kept.
        RecordStoreList list = new RecordStoreList("warrior", 15, true);
        for (int i = 0; i < 14; i++) {
            list.insert("q", 100);
        }
        list.close();
        form = endWith(5);
        assertEquals("Result 16", form.getTitle());
        assertEquals(1, form.size());
        command("OK");
        choose(1);
        assertEquals(15, lines().size());
        // The 15 shown entries are the fourteen 100s and ann, who ends up last.
        assertEquals("15. ann 50", lines().lastElement());
        key(STAR);
    }

    @Test
    public void job10BackToSplash() throws Exception {
        Object menu = widget();
        // STAR on the menu goes back to the splash screen. Any key then returns to the same menu
        // object, and the loop checks this twice.
        for (int i = 0; i < 2; i++) {
            key(STAR);
            assertTrue(widget() instanceof ImageView);
            key('0');
            assertSame(menu, widget());
        }
    }

    @Test
    public void job11Exit() throws Exception {
        choose(4);
        // Choosing Exit ends the MIDlet. The test polls up to about five seconds for MicroEmulator
        // to report a different current MIDlet.
        for (int i = 0; i < 50 && warrior == org.microemu.MIDletBridge.getCurrentMIDlet(); i++) {
            Thread.sleep(100);
        }
        assertNotSame(warrior, org.microemu.MIDletBridge.getCurrentMIDlet());
        assertFalse(shown() instanceof Context);
    }
}
