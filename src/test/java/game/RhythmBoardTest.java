/*
 * Drives a RhythmBoard by direct calls to check how the player moves, how shots score, what a
 * collision does, how cells are claimed, how a stage is cleared and where enemies are placed. Each
 * test builds a new board on the one MIDlet that Phone starts for the JVM, and paints into an
 * off-screen 128x128 Graphics. Tests that call still stop the board's own loop, so only their
 * explicit paint and key calls move the game. The last two tests let the loop run instead. They
 * change its state under board.lock, wait for results by polling, and stop the loop themselves at
 * the end.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.Phone.get;
import static ui.Phone.set;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import ui.Context;
import ui.Phone;

public class RhythmBoardTest {

    RhythmBoard board;
    Graphics g;

    @Before
    public void start() throws Exception {
        // Phone.start returns the same MIDlet on every call, so each test's board is new but all
        // of them share one Warrior.
        Warrior warrior = (Warrior) Phone.start();
        board = new RhythmBoard(new Context(Display.getDisplay(warrior), Context.STYLE_PLAIN, 8,
                "t", null, false), "t", warrior);
        board.init();
        // Paints go to a private image rather than to the emulated display, so tests can call
        // paint as often as they need.
        g = Image.createImage(128, 128).getGraphics();
    }

    /** Stops the game loop, so only the test moves the board, and starts a round. */
    void still() throws Exception {
        board.stopLoop();
        Thread.sleep(100);
        // Any key starts a round; WarriorTest shows key '1' switching running on.
        board.keyPressed('1', 0);
    }

    /**
     * Sets the enemy at a cell to a kind and returns it; kind 0 is an empty cell, as the 60 zeros
     * counted in a round-1 batch show.
     */
    Enemy cell(int row, int col, int kind) {
        Enemy e = (Enemy) board.getCell(row, col);
        e.setValue(kind);
        return e;
    }

    /**
     * Reads a private int field through Phone.get and unboxes it; a field that is not an Integer
     * fails the cast.
     */
    int value(String field) throws Exception {
        return (Integer) get(board, field);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and then asserts, so a timeout fails
     * showing the last value seen.
     */
    void waitFor(String field, int value) throws Exception {
        for (int i = 0; i < 100 && value(field) != value; i++) {
            Thread.sleep(50);
        }
        assertEquals(value, value(field));
    }

    @Test
    public void thePlayerStaysOnTheBoard() throws Exception {
        still();
        for (int i = 0; i < 10; i++) {
            // Ten left presses from the start position 8 would pass 0, so the position stops at 0.
            board.keyPressed('4', 0);
        }
        assertEquals(0, value("playerPos"));
        for (int i = 0; i < 20; i++) {
            // keyRepeated moves the player like keyPressed, and twenty steps stop at the upper
            // bound, 16.
            board.keyRepeated('6', 0);
        }
        assertEquals(16, value("playerPos"));
    }

    @Test
    public void aShotScoresByKindAndLeavesKindTwo() throws Exception {
        still();
        // Points indexed by kind - 1: kind 1 scores 3, kind 2 scores nothing, kind 3 scores 10 and
        // kind 4 scores 5, so the score ends at 18.
        int[] points = {3, 0, 10, 5};
        int score = 0;
        for (int kind = 1; kind <= 4; kind++) {
            Enemy target = cell(3, 4, kind);
            board.keyPressed('5', 0);
            // An enemy checks the shots where it is painted, one pixel in from x and y.
            int x = board.baseOffsetX + ((int[]) get(board, "shotX"))[0] - 1;
            int y = board.baseOffsetY + ((int[]) get(board, "shotY"))[0] - 1;
            // Painting 20 pixels to the right of shot 0 leaves the shot outside the enemy, so the
            // score must not change.
            target.paint(g, x + 20, y, false); // a miss
            assertEquals(score, value("score"));
            target.paint(g, x, y, false);
            score += points[kind - 1];
            assertEquals(score, value("score"));
            // A hit empties the cell (kind 0) for every kind except kind 2, which stays as it was.
            assertEquals(kind == 2 ? 2 : 0, target.getValue());
            // The hit also ends shot slot 0.
            assertFalse(((boolean[]) get(board, "shotActive"))[0]);
        }
    }

    @Test
    public void aCollisionCostsALifeAndAnyKeyGoesOn() throws Exception {
        still();
        board.batchCount = 1;
        cell(7, 4, 1); // under the player, who starts at position 8
        board.paint(0, 0, g);
        assertEquals(1, value("hitAnim")); // the hit animation plays
        // One life is taken, leaving 2.
        assertEquals(2, value("lives"));
        // Nine more paints run out the hit animation, after which the board stops until a key is
        // pressed.
        for (int i = 0; i < 9; i++) {
            board.paint(0, 0, g);
        }
        assertFalse((Boolean) get(board, "running"));
        board.keyPressed('0', 0);
        assertTrue((Boolean) get(board, "running"));
        // Resuming after a collision does not give the life back.
        assertEquals(2, value("lives"));
    }

    @Test
    public void aClaimedCellIsNotFree() throws Exception {
        still();
        Enemy left = cell(5, 2, 3);
        Enemy right = cell(5, 4, 3);
        right.movingForward = false;
        // Painting right first lets it claim (5, 3) before left tries to move; in the other order
        // left would take the cell.
        right.paint(g, 0, 0, false); // starts into (5, 3) and claims it
        left.paint(g, 0, 0, false);
        assertFalse(left.movingForward); // blocked: it turns
        assertEquals(0, left.dx);
        right.paint(g, 0, 0, false);
        // Right keeps moving left at 2 pixels per step, because its own claim does not block it.
        assertEquals(-2, right.dx); // its own claim stays free to it
    }

    @Test
    public void clearingAStageRaisesTheRoundAndCapsLives() throws Exception {
        // Unlike the tests above, this one leaves the loop running and lets it end the stage on
        // its own.
        board.keyPressed('1', 0);
        // The fields are changed under the lock the loop uses, so the loop never sees one changed
        // without the other.
        synchronized (board.lock) {
            board.batchCount = 10;
            board.rowIndex = 7;
        }
        waitFor("round", 2);
        assertEquals(2 * 20 + 100, value("score"));
        // Lives are still 3 after the stage bonus: the cap the test name speaks of.
        assertEquals(3, value("lives"));
        assertTrue((Boolean) get(board, "finished"));
        board.stopLoop();
    }

    /** Waits for the loop to generate the next batch of enemies and counts them by kind. */
    String nextBatch() throws Exception {
        // Takes the current batch count, then polls for up to about five seconds until the loop
        // has changed it.
        int batchCount = board.batchCount;
        for (int i = 0; i < 100 && board.batchCount == batchCount; i++) {
            Thread.sleep(50);
        }
        // One counter per kind 0 to 4; a flag outside that range would throw
        // ArrayIndexOutOfBoundsException.
        int[] kinds = new int[5];
        // The counting is done under the lock so the loop cannot rewrite flags partway through.
        synchronized (board.lock) {
            for (int[] row : (int[][]) get(board, "flags")) {
                for (int kind : row) {
                    kinds[kind]++;
                }
            }
        }
        // The result reads as counts by kind, index 0 being empty cells; for example, "[60, 4, 6,
        // 1, 1]".
        return java.util.Arrays.toString(kinds);
    }

    @Test
    public void enemiesOfARoundLandOnFreeCells() throws Exception {
        board.keyPressed('1', 0);
        // Round 1: 4 targets, 6 solids, 1 walker, 1 faller.
        assertEquals("[60, 4, 6, 1, 1]", nextBatch());
        synchronized (board.lock) {
            set(board, "round", 18);
            board.rowIndex = 7;
        }
        // Round 18 asks for 74 enemies on 72 cells: the fallers take the 18 cells that are left.
        assertEquals("[0, 18, 18, 18, 18]", nextBatch());
        board.stopLoop();
    }
}
