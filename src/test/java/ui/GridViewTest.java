/*
 * Builds GridView menus of 18x18 cells on a plain Context and checks scroll bars, empty slots, and
 * painting after a move. grid sets the rows and columns, adds the cells in order (null meaning an
 * empty slot) and calls reset before the test paints or presses keys. Each case builds a new grid.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The grid rules the main menu rests on, on the 128x128 screen with no bars. */
public class GridViewTest {

    Context context;
    Image image;

    @Before
    public void start() throws Exception {
        context = new Context(Display.getDisplay(Phone.start()), Context.STYLE_PLAIN, 8, "t",
                null, false);
        image = Image.createImage(128, 128);
    }

    GridView grid(int rows, int cols, boolean uniform, Cell... cells) {
        GridView grid = new GridView(context, "t", uniform);
        grid.setGridSize(rows, cols, -1, -1);
        for (Cell cell : cells) {
            grid.addCell(cell);
        }
        // reset comes after all cells are added, so the layout counts every cell.
        grid.reset();
        return grid;
    }

    static Cell[] cells(int n) {
        Cell[] cells = new Cell[n];
        for (int i = 0; i < n; i++) {
            cells[i] = new Cell("c" + i, i, 18, 18);
        }
        return cells;
    }

    @Test
    public void moreRowsThanFitKeepTheCellsOffTheVerticalBar() throws Exception {
        // Ten rows of 18 pixels need 180, more than the 128 available, so only a vertical bar
        // appears; three columns of 18 fit across.
        GridView grid = grid(10, 3, false, cells(30));
        assertTrue(grid.hasVScroll && !grid.hasHScroll);
        // Visible cells end at least 3 pixels before the right edge, which keeps them clear of the
        // bar.
        assertTrue(grid.offsetX + grid.visibleCols * grid.cellWidth <= 128 - 3);

        // Centred cells: the bar still stands at the widget's right edge.
        grid = grid(10, 3, true, cells(30));
        assertTrue(grid.offsetX > 0);
        grid.paint(0, 0, image.getGraphics());
        int[] column = new int[128];
        // Reads column x = 126, all 128 rows; any pixel that is black once alpha is masked off
        // counts as the bar.
        image.getRGB(column, 0, 1, 126, 0, 1, 128);
        boolean bar = false;
        for (int rgb : column) {
            bar |= (rgb & 0xffffff) == 0;
        }
        assertTrue(bar);
    }

    @Test
    public void emptySlotsAreNeitherSelectedNorMeasured() throws Exception {
        Cell[] cells = cells(2);
        GridView grid = grid(1, 3, false, cells[0], null, cells[1]);
        // The only move right lands on the null slot, so the selection stays on the first cell.
        grid.keyPressed('6', 0);
        assertSame(cells[0], grid.getSelectedCell());

        grid = grid(1, 2, false, null, null);
        // A grid with nothing but empty slots paints without a cell and reports an empty label.
        grid.paint(0, 0, image.getGraphics());
        assertEquals("", grid.getSelectedLabel());
    }

    @Test
    public void aRelayoutAfterAMovePaintsEveryCell() throws Exception {
        // Each cell counts its own paints in the slot given by its value.
        final int[] painted = new int[3];
        Cell[] cells = new Cell[3];
        for (int i = 0; i < 3; i++) {
            cells[i] = new Cell("c" + i, i, 18, 18) {
                public void paint(Graphics g, int x, int y, boolean selected) {
                    painted[value]++;
                }
            };
        }
        GridView grid = grid(1, 3, false, cells);
        grid.paint(0, 0, image.getGraphics());
        grid.keyPressed('6', 0); // queues the first two cells
        grid.reset();
        grid.paint(0, 0, image.getGraphics());
        // Each of the three cells is painted once before the move and once after reset, with none
        // skipped or painted twice.
        assertEquals("[2, 2, 2]", java.util.Arrays.toString(painted));
    }
}
