/*
 * Arranges cells row by row into a rows-by-cols array, fits a scrollable window of them into the
 * widget area, and moves a selection through them with the keypad. setGridSize must run before
 * addCell, which fills slots in row-major order. reset must then run so that computeLayout can
 * derive the visible counts, slot sizes and centering offsets. Key presses go through moveCursor,
 * which updates the selection, scrolls the window through adjustScroll, and then either asks for a
 * full relayout or queues the old and new cells in dirtyCells. paint then redraws either only the
 * queued cells or the whole window, holding the dirtyCells lock that repaintRange also takes.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * GridView lays out {@link Cell} objects in a grid of
 * rows and columns, with optional scroll bars when not
 * all cells fit.
 */
public class GridView extends Widget {
    /**
     * selRow and selCol name the selected slot, and selIndex is the same slot counted in row-major
     * order. moveCursor and adjustScroll keep selIndex equal to selRow * cols + selCol.
     */
    protected int selRow = 0;
    protected int selCol = 0;
    protected int selIndex = 0;

    /**
     * Indexed [row][col]. Slots that addCell never filled stay null and are painted as blank white
     * rectangles.
     */
    protected Cell[][] cells;
    /**
     * Number of slots filled so far. The next addCell writes slot cellCount / cols, cellCount %
     * cols, and moveCursor never selects an index at or beyond it.
     */
    protected int cellCount = 0;

    protected int rows = 0;
    protected int cols = 0;

    /**
     * Derived by computeLayout: how many rows and columns fit in the window, and the pitch in
     * pixels of each slot.
     */
    protected int visibleRows;
    protected int visibleCols;
    protected int cellHeight;
    protected int cellWidth;
    /**
     * Leftmost column and top row of the visible window, moved only by adjustScroll and reset to 0
     * by computeLayout.
     */
    protected int firstCol;
    protected int firstRow;

    /**
     * Caps on the visible counts set by setGridSize. A value of zero or less means no cap, because
     * computeLayout only applies a cap greater than 0.
     */
    protected int maxVisibleRows = -1;
    protected int maxVisibleCols = -1;

    /**
     * Each bar takes a 3-pixel strip at the right or bottom edge. computeLayout sets these flags,
     * and the next layout pass subtracts the strips from the usable area.
     */
    protected boolean hasHScroll = false;
    protected boolean hasVScroll = false;

    protected boolean scrollable = true;
    
    /**
     * Margins that center the block of visible slots inside the grid area, never negative.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;

    /**
     * When true, every slot takes the size of the largest cell instead of an equal share of the
     * grid area.
     */
    protected boolean uniformCells = false;

    /**
     * Thumb offsets drawn last time, used to erase the old thumb in white before the new one is
     * drawn.
     */
    protected int hThumbPos = 0;
    protected int vThumbPos = 0;
    
    protected int anchor = 0;
    protected int anchorRow = 0;
    
    /**
     * Cells to redraw on the next paint without a full redraw. repaintRange fills this queue and
     * paintCells empties it, and both hold this object's lock.
     */
    protected Vector dirtyCells = new Vector();
    /**
     * Makes paintCells clear the margins and redraw every visible slot. computeLayout and
     * invalidateLayout set it, and a full redraw clears it.
     */
    protected boolean needsFullRepaint = true;

    public GridView(Context context,
            				String title,
                    boolean uniformCells) {
        super(context, title);
        this.uniformCells = uniformCells;
    }

    /**
     * Allocates a new cell array only when none exists yet or the dimensions change, so calling
     * again with the same size keeps the cells already added. cellCount is left as it is here.
     */
    public void setGridSize (int rows, int cols,
                        int maxRows, int maxCols) {

        if (cells == null ||
                this.rows != rows ||
                this.cols != cols) {

            // Every slot of a new array starts out null.
            cells = new Cell[rows][];
            
            for (int i = 0; i < rows; ++i) {
                cells[i] = new Cell[cols];
                
                for (int j = 0; j < cols; ++j) { 
                    cells[i][j] = null;
                }
            }
        }

        this.rows = rows;
        this.cols = cols;
        this.maxVisibleCols = maxCols;
        this.maxVisibleRows = maxRows;
    }

    /**
     * The first computeLayout pass sees the scroll flags from the previous layout, which start
     * false. If that pass finds that bars are needed, the second pass subtracts their strips and
     * resizes the slots to fit.
     */
    public void reset()
    {
        computeLayout();

        // if scrollable, compute layout one more
        // time now that we know whether to show scroll bars
        if (scrollable && (hasHScroll || hasVScroll)) {
            computeLayout();
        }
    }

    /**
     * Called by the Context each time the grid is shown: the slots around the cells still hold
     * the previous screen, so the next paint clears the whole area.
     */
    public void layout()
    {
        needsClear = true;
    }

    /**
     * Moves the selection and the window back to the top-left slot, then derives the sizing fields
     * from the widget size the screen reports and from the largest cell.
     */
    public void computeLayout()
    {
        needsFullRepaint = true;
        selRow = 0;
        selCol = 0;
        selIndex = 0;
        firstCol = 0;
        firstRow = 0;

        width = screen.getWidgetWidth(this);
        height = screen.getWidgetHeight(this);

        int gridWidth = width;
        int gridHeight = height;

        // Strips for bars already known are taken out of the usable area before the slots are
        // sized.
        if (scrollable) {
            gridWidth -= hasVScroll ? 3 : 0;
            gridHeight -= hasHScroll ? 3 : 0;
        }

        int maxCellWidth = 0;
        int maxCellHeight = 0;

        // Scans every slot for the largest width and the largest height, skipping null slots.
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                Cell cel = cells[i][j]; 
                if (cel != null) {
                    if (maxCellWidth < cel.width) {
                        maxCellWidth = cel.width;
                    }
                    if (maxCellHeight < cel.height) {
                        maxCellHeight = cel.height;
                    }
                }
            }
        }

        // With no cells, or only null ones, the maximum sizes stay 0, so the divisions below would
        // divide by zero. This branch leaves the visible counts and cell sizes unchanged.
        if (maxCellWidth == 0 || maxCellHeight == 0) {
            // empty
        } else {
            // determine maximum number of visible rows
            visibleRows = gridHeight / maxCellHeight;

            // Never shows more rows than the grid has, and the same check is applied to columns
            // below.
            if (visibleRows > rows) {
                visibleRows = rows;
            }

            // determine maximum number of visible cols
            visibleCols = gridWidth / maxCellWidth;

            if (visibleCols > cols) {
                visibleCols = cols;
            }

            // An explicit cap only lowers the count. It never raises the count above what fits.
            if (maxVisibleRows > 0 &&
                    maxVisibleRows < visibleRows) {

                visibleRows = maxVisibleRows;
            }

            if (maxVisibleCols > 0 &&
                    maxVisibleCols < visibleCols) {

                visibleCols = maxVisibleCols;
            }

            // At least one column and one row always stay visible, even when the largest cell is
            // bigger than the area. This also keeps the divisions below from dividing by zero.
            if (visibleCols == 0) {
                visibleCols = 1;
            }

            if (visibleRows == 0) {
                visibleRows = 1;
            }

            // Example: a 120x100 area, a 4x6 grid and cells at most 30x20. This gives 4 visible
            // columns and min(5, 4) = 4 visible rows, so cellWidth is 30 and cellHeight is 25.
            // Because 4 < 6 columns, hasHScroll becomes true. The second pass uses a height of 97,
            // giving 97 / 20 = 4 rows and cellHeight 97 / 4 = 24.
            cellWidth = gridWidth / visibleCols;
            cellHeight = gridHeight / visibleRows;

            if (uniformCells) {
                cellWidth = maxCellWidth;
                cellHeight = maxCellHeight;
            } 

            // The bar flags change only when the grid is scrollable. A bar is shown exactly when
            // some rows or columns fall outside the window.
            if (scrollable) {
                if (visibleRows < rows) {
                    // show vertical scroll bar of 3 pixels
                    hasVScroll = true;
                } else {
                    hasVScroll = false;
                }
                    
                if (visibleCols < cols) {
                    // show horizontal scroll bar of 3 pixels
                    hasHScroll = true;
                } else {
                    hasHScroll = false;
                }
            }

            // compute offsets
            offsetX = (gridWidth - visibleCols * cellWidth) / 2;

            if (offsetX < 0) {
                offsetX = 0;
            }

            offsetY = (gridHeight - visibleRows * cellHeight) / 2;

            if (offsetY < 0) {
                offsetY = 0;
            }
        }
    }
    
    /**
     * Holding the dirtyCells lock keeps repaintRange from queuing cells in the middle of a partial
     * repaint. After layout, the first paint wipes the whole widget, one pixel past its width and
     * height.
     */
    public void paint(int ox, int oy, Graphics g) {
        
        synchronized (dirtyCells) {
            if (needsClear) {
                g.setColor(0xffffff);
                g.fillRect(ox, oy, width + 1, height + 1);
                needsClear = false;
            }
            paintCells(ox, oy, g);
            paintScrollBars(ox, oy, g);
        }
    }
    
    protected void paintCells(int ox,
                int oy,
                Graphics g)
    {
        int i = 0;
        int j = 0;

        g.setColor(0x000000);

        int count = 0;
        int pcount = 0;
        int size = dirtyCells.size();

        // When cells are queued as dirty and no relayout is pending, only those cells that lie
        // inside the visible window are repainted, and the queue is emptied. The background is
        // left untouched.
        if (size > 0 && !needsFullRepaint) {
            for (i = 0; i < size; ++i) {
                Cell cel = (Cell)dirtyCells.elementAt(i);
                int row = cel.row;
                int col = cel.col;
                
                boolean selected = row == selRow &&
                    col == selCol;

                if (col < firstCol + visibleCols &&
                        col >= firstCol &&
                        row < firstRow + visibleRows &&
                        row >= firstRow) {

                    // The column and row passed here are relative to the window, because paintCell
                    // multiplies them by the slot pitch.
                    paintCell(g, cel,
                        col - firstCol, row - firstRow,
                        ox, oy, selected);
                }
            }

            dirtyCells.removeAllElements();
            return;
        }

        paintBackground(ox, oy, g);

        // The full redraw walks the window row by row and counts slots from the window's first
        // slot, stopping once cellCount slots have been counted. For example, with a 3x3 window at
        // row 0 and 7 cells, the last two slots of row 2 are skipped.
        for (i = 0; i < visibleRows && count <= cellCount; ++i) {
            for (j = 0; j < visibleCols; ++j) {
                ++ count;
                if (count > cellCount) {
                    break;
                }

                int row = firstRow + i;
                int col = firstCol + j;

                paintCell(g, getCell (row, col),
                    j, i,
                    ox, oy,
                    (row == selRow &&
                     col == selCol));
            }
        }

        dirtyCells.removeAllElements();
        // Later paints can now take the partial path until a relayout is requested.
        needsFullRepaint = false;
    }

    /**
     * A cell is centered in its slot. For example, with cellWidth 30, a 24-wide cell in window
     * column 2 is drawn at x = 60 + 3 + ox + offsetX. An empty slot is filled white at the full
     * slot size instead.
     */
    protected void paintCell (Graphics g,
                Cell cel,
                int col, int row,
                int ox, int oy,
                boolean selected)
    {
        if (cel != null) {
            cel.paint (g,
                col * cellWidth +
                (cellWidth - cel.width) / 2 +
                ox + offsetX,
                row * cellHeight +
                (cellHeight - cel.height) / 2 +
                oy + offsetY,
                selected);
        } else {
            g.setColor(0xffffff);
            g.fillRect(
                col * cellWidth + ox + offsetX,
                row * cellHeight + oy + offsetY,
                cellWidth,
                cellHeight);
        }
    }

    /**
     * Fills only the four margins around the block of slots, not the slots themselves, or the
     * whole area when there are no cells. With a vertical bar, the right, top and bottom strips
     * stop 3 pixels short of the right edge, which leaves that strip to paintScrollBars.
     */
    protected void paintBackground (int ox, int oy, Graphics g)
    {
        g.setColor(0xffffff);
        
        if (cellCount == 0) {
            g.fillRect (
                ox + 0, oy + 0,
                width + 1, height + 1);
        } else {
            // left
            g.fillRect (
                ox + 0, oy + 0,
                offsetX, height);
            
            // right
            int x = offsetX + visibleCols * cellWidth + 0;
            int niceHack = 0;

            if (scrollable && hasVScroll) {
                niceHack = 3;
            }

            g.fillRect (
                ox + x, oy + 0,
                width - x - niceHack, height);

            // top
            g.fillRect (
                ox + 0, oy + 0,
                width - niceHack, offsetY);
            
            // bottom
            int y = offsetY + visibleRows * cellHeight;

            g.fillRect (
                ox + 0, oy + y,
                width - niceHack, height - y);
        }
    }

    /**
     * Each bar is a dotted track along its 3-pixel strip, a 5-pixel solid thumb placed in
     * proportion to the selected column or row, and a small square at the start of the strip.
     */
    protected void paintScrollBars (int ox, int oy,
                Graphics g)
    {
        int x = 0;
        int y = 0;

        if (scrollable) {
            if (hasHScroll) {
                g.setColor(0xffffff);
                g.fillRect(
                    ox +
                        hThumbPos + 3,
                    oy +
                        height - 3,
                      5, 3);
                
                g.setColor(0x000000);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(
                    ox + 3,
                     oy +
                      height - 2,
                    ox +
                      width - 3,
                    oy +
                      height - 2);

                // selCol ranges from 0 to cols - 1
                // while hThumbPos ranges from 0
                // to width - 11
                if (cols == 1 || selCol == 0) {
                    x = 0;
                } else {
                    // Example: a width of 131 and 7 columns gives (131 - 11) / 6 = 20 pixels per
                    // column, so selCol 3 puts the thumb at 60. The last column is pinned to width
                    // - 11 so that integer division cannot leave its thumb short of the end.
                    x = (width - 11) /
                      (cols - 1) * selCol;
                }

                if (selCol == cols - 1) {
                    x = width - 11;
                }

                g.setStrokeStyle(Graphics.SOLID);
                g.fillRect(
                    ox +
                      x + 3,
                    oy +
                      height - 3,
                    5, 3);

                g.drawRect(
                    ox + 0,
                    oy +
                      height - 3,
                    2, 2);

                // Stored so that the next paint can erase this thumb.
                hThumbPos = x;
            }

            if (hasVScroll) {
                g.setColor(0xffffff);
                g.fillRect(
                    ox +
                    width - 3,
                    oy + vThumbPos + 3,

                    3, 5);

                g.setColor(0x000000);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(
                    ox +
                     width - 2,
                    oy + 3,
                    ox +
                     width - 2,
                    oy +
                     height - 3);

                if (rows == 1 || selRow == 0) {
                    y = 0;
                } else {
                    // Uses the same proportion as the horizontal thumb, with height in place of
                    // width and rows in place of cols.
                    y = (height - 11) /
                      (rows - 1) * selRow;
                }

                if (selRow == rows - 1) {
                    y = height - 11;
                }

                g.setStrokeStyle(Graphics.SOLID);
                g.fillRect(
                    ox +
                    width - 3, oy + y + 3,
                    3, 5);

                g.drawRect(    
                    ox +
                    width - 3, oy + 0,
                    2, 2);

                vThumbPos = y;
            }

            // Draws a corner square where the two strips meet, whenever either bar is shown.
            if (hasVScroll ||
                hasHScroll) {

                    g.setStrokeStyle(Graphics.SOLID);
                    g.drawRect(    
                        ox +
                        width - 3,
                        oy +
                        height - 3,
                        2, 2);
            }
        }
    }
    
    public void keyPressed(int kcode, int gameCode)
    {
        moveCursor (kcode, gameCode);
    }

    /**
     * Holding a key down repeats the same move as a single press.
     */
    public void keyRepeated(int kcode, int gameCode)
    {
        moveCursor (kcode, gameCode);
    }

    /**
     * Fills slots in row-major order. For example, with cols = 4, the sixth call (cellCount 5)
     * writes row 1, column 1. Calls after all rows * cols slots are filled are ignored. A null
     * cell still uses up a slot and counts toward cellCount.
     */
    public void addCell(Cell cel) {
        if (cellCount < rows * cols) {
            int row = cellCount / cols;
            int col = cellCount % cols;

            cells [row][col] = cel;

            if (cel != null) {
                cel.row = row;
                cel.col = col;
            }

            ++ cellCount;
        }
    }

    /**
     * Decodes selIndex instead of reading selRow and selCol. The two agree as long as selIndex
     * equals selRow * cols + selCol.
     */
    public Cell getSelectedCell()
    {
        int row = selIndex / cols;
        int col = selIndex % cols;

        if (row >= 0 &&
            col >= 0 &&
            row < rows &&
            col < cols) {

            return cells [row][col];
        }

        return null;
    }

    /**
     * A position outside the grid gives null, just like an empty slot, so callers handle both
     * cases the same way.
     */
    public Cell getCell(int row, int col)
    {
        if (row >= 0 &&
            col >= 0 &&
            row < rows &&
            col < cols) {

            return cells [row][col];
        }

        return null;
    }

    /**
     * Called after the selection has changed. If adjustScroll moved the window, every visible slot
     * is stale, so the whole layout is invalidated. Otherwise only the old and new cells are
     * redrawn, together with each bar strip whose thumb moved.
     */
    protected void moveSelection(int prevRow, int prevCol)
    {
        int oldFirstCol = firstCol;
        int oldFirstRow = firstRow;

        adjustScroll ();

        if (oldFirstCol != firstCol ||
            oldFirstRow != firstRow) {

            invalidateLayout ();
            screen.repaint ();
            return;
        }

        repaintRange (prevRow, prevCol, selRow, selCol);

        if (scrollable) {
            if (hasVScroll) {
                if (prevRow != selRow) {
		    requestRegionRepaint (width - 3, 0, 3, height);
                }
            }

            if (hasHScroll) {
                if (prevCol != selCol) {
		    requestRegionRepaint (0, height - 3, width, 3);
                }
            }
        }

        screen.repaint ();
    }

    /**
     * Scrolls the window by the least amount that brings the selected slot into view. For example,
     * with 3 visible columns from column 0 and a move to column 4, firstCol becomes 4 - 3 + 1 = 2,
     * showing columns 2 to 4. Returns true only when the window did not move.
     */
    protected boolean adjustScroll ()
    {
        int oldFirstCol = firstCol;
        int oldFirstRow = firstRow;

        if (selCol >= firstCol + visibleCols) {
            firstCol = selCol - visibleCols + 1;
        } else if (selCol < firstCol) {
            firstCol = selCol;
        }

        if (selRow >= firstRow + visibleRows) {
            firstRow = selRow - visibleRows + 1;
        } else if (selRow < firstRow) {
            firstRow = selRow;
        }

        selIndex = selRow * cols + selCol;

        if (oldFirstCol != firstCol ||
            oldFirstRow != firstRow) {

            return false;
        }

        return true;
    }

    @Override
    public void invalidateLayout()
    {
        // Set before delegating so that the next paint redraws every slot instead of only the
        // queued cells.
        needsFullRepaint = true;
        super.invalidateLayout();
    }

    /**
     * The old and new selected cells are queued as dirty, and the screen rectangle spanning them
     * is repainted. The local cols shadows the field.
     */
    protected void repaintRange (int prevRow, int prevCol,
                int selRow, int selCol)
    {
        synchronized (dirtyCells) {
            int cols = 1;

            Cell cel = getCell (prevRow, prevCol);
            if (cel != null) {
                dirtyCells.addElement (cel);
            }

            cel = getCell (selRow, selCol);
            if (cel != null) {
                dirtyCells.addElement (cel);
            }

            int height;
            int minRow, 
                minCol;

            // Spans include both ends. For example, a move from row 2 to row 3 gives height 2
            // starting at row 2.
            if (prevRow >= selRow) {
                height = prevRow - selRow + 1;
                minRow = selRow;
            } else {
                height = selRow - prevRow + 1;
                minRow = prevRow;
            }

            if (prevCol >= selCol) {
                cols = prevCol - selCol + 1;
                minCol = selCol;
            } else {
                cols = selCol - prevCol + 1;
                minCol = prevCol;
            }

            // A span as wide or as tall as the whole window is widened by one more slot.
            if (cols == visibleCols) {
                ++ cols;
            }

            if (height == visibleRows) {
                ++ height;
            }

            // The region is relative to the widget and starts at the window position of the
            // top-left cell, adding one pixel per slot to the pitch. For example, cellWidth 30,
            // offsetX 5, firstCol 0, minCol 1 and a span of 2 give x = 35 and width 62.
            requestRegionRepaint(
                    offsetX + (minCol - firstCol) * (cellWidth),
                    offsetY + (minRow - firstRow) * (cellHeight),
                    cols * (1 + cellWidth),
                    height * (1 + cellHeight));
        }
    }

    /**
     * Each move accepts either the game action or the matching keypad digit. LEFT and RIGHT step
     * one slot in row-major order, wrapping between rows, and stay within index 0 to cellCount -
     * 1. UP and DOWN move a whole row under the same limit. FIRE only calls screen.fireSelect.
     */
    private void moveCursor(int kcode, int gameCode) {
        int oldCol = selCol;
        int oldRow = selRow;
        int oldIndex = selIndex;
        boolean selChanged = false;

        if (gameCode == Canvas.RIGHT ||
            kcode == Canvas.KEY_NUM6) {

            // Example: with cols 3 and the selection at index 2 (row 0, column 2), RIGHT gives
            // selIndex 3 and selCol 3, which wraps to column 0 of row 1.
            if (selIndex + 1 < cellCount) {
                ++ selIndex;
                ++ selCol;

                if (selCol >= cols) {
                    selCol = 0;
                    ++ selRow;
                }

                selChanged = true;
            }
        } else if (gameCode == Canvas.LEFT ||
            kcode == Canvas.KEY_NUM4) {

            if (selIndex - 1 >= 0) {
                -- selCol;
                -- selIndex;

                if (selCol < 0) {
                    selCol = cols - 1;
                    -- selRow;
                }

                selChanged = true;
            }
        } else if (gameCode == Canvas.FIRE ||
            kcode == Canvas.KEY_NUM5) {

            screen.fireSelect();
        } else if (gameCode == Canvas.UP ||
            kcode == Canvas.KEY_NUM2) {

            if (selIndex - cols >= 0) {
                selIndex -= cols;
                -- selRow;
                selChanged = true;
            }
        } else if (gameCode == Canvas.DOWN ||
            kcode == Canvas.KEY_NUM8) {

            if (selIndex + cols < cellCount) {
                selIndex += cols;
                ++ selRow;
                selChanged = true;
            }
        }

        if (selChanged) {
            // Landing on an empty slot restores the row, the column and selIndex.
            if (getCell (selRow, selCol) == null) {
                selRow = oldRow;
                selCol = oldCol;
                selIndex = oldIndex;
            } else {
                moveSelection(oldRow, oldCol);
            }
        }
    }

    /**
     * Returns an empty string instead of null when the selected slot is empty or out of range.
     */
    public String getSelectedLabel () {
        Cell cel = getSelectedCell();

        if (cel != null) {
            return cel.getLabel ();
        }

        return "";
    }
}
