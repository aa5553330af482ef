/*
 * Animates one board cell as a target, solid block, walker or faller, picked by the cell's value,
 * and moves the two moving kinds from cell to cell. Each paint call hands the drawn position to
 * the board's hit check, advances a private tick counter by the board speed, then draws the kind's
 * icon through the owning Warrior. A moving enemy slides pixel by pixel towards a neighbouring
 * cell it has claimed. Once the offset spans a whole cell, it hands its kind, direction and reset
 * offsets to that neighbour and empties itself, so motion is carried by the cells rather than by
 * one object.
 */
package game;

import ui.Cell;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Cell {
    /**
     * Ticks a moving enemy waits after turning or being blocked before it may move again.
     */
    public static final int PAUSE_TICKS = 5;

    private RhythmBoard board;
    /**
     * Enemy currently sliding into this cell; while it is set, isFree refuses this cell to every
     * other enemy.
     */
    private Enemy claimedBy = null;

    /**
     * Last screen position passed to paint, recorded before the one-pixel inset.
     */
    int posX = 0;
    int posY = 0;
    /**
     * Pixel offsets of a step in progress; the step completes when dx reaches plus or minus
     * Warrior.cellWidth, or when dy reaches Warrior.cellHeight.
     */
    int dx = 0, dy = 0;

    /**
     * For kind 4, falling means it is trying to move down.
     */
    boolean falling = true, movingForward = true;
    /**
     * Tick after which movement may resume; it is compared with tick, which grows by board.speed
     * on every paint call.
     */
    int nextTurn = 0;
    int tick = 0;
    public Enemy(RhythmBoard board, String label, int value) {
        super(label, value, Warrior.cellWidth, Warrior.cellHeight);
        this.board = board;
    }

    public void paint(Graphics g, int x, int y, boolean active) {
        posX = x; posY = y;
        // Inset the drawing one pixel inside the cell; the hit check below receives the inset
        // position.
        x++; y++;

        // Pixels moved per paint call while a step is under way.
        int speed = 1;
        board.checkHits(this, x, y);
        tick += board.speed;
        switch (getValue()) {
            case RhythmBoard.KIND_TARGET:
                board.warrior.drawIcon(g, 1, x, y);
                break;
            case RhythmBoard.KIND_SOLID:
                board.warrior.drawIcon(g, 2, x, y);
                break;
            case RhythmBoard.KIND_WALKER:
                Enemy neighbor;
                boolean free;
                // The neighbour is null past the grid edge, so isFree is false there and the
                // walker turns.
                if (movingForward) neighbor = ((Enemy)board.getCell(row, col + 1));
                else neighbor = ((Enemy)board.getCell(row, col - 1));
                free = isFree(neighbor);
                // Turns only when not mid-step; while sliding, the claimed neighbour still counts
                // as free for this walker.
                if (!free && dx == 0) {
                    movingForward = !movingForward;
                    // After a turn it waits PAUSE_TICKS ticks before moving, for example tick 10
                    // gives nextTurn 15.
                    nextTurn = tick + Enemy.PAUSE_TICKS;
                }
                // With cellWidth 8 and speed 1, eight qualifying paint calls take dx from 0 to 8,
                // and on the eighth the walker moves into the neighbour.
                if (tick > nextTurn && free) {
                    if (movingForward) dx = dx + speed;
                    else dx = dx - speed;
                    if (dx == Warrior.cellWidth || dx == -Warrior.cellWidth) {
                        board.warrior.drawIcon(g, 3, x + dx, y);
                        // When tryDrop returns true, the neighbour that takes over also starts
                        // with a PAUSE_TICKS wait.
                        boolean set = board.tryDrop(this, x + dx - 1, y, movingForward);
                        // This cell is emptied before the neighbour takes the walker kind, so only
                        // one of the two cells holds the walker afterwards.
                        setValue(RhythmBoard.KIND_NONE);
                        neighbor.setValue(RhythmBoard.KIND_WALKER);
                        neighbor.claimedBy = null;
                        dy = 0; dx = 0;
                        neighbor.dy = 0; neighbor.dx = 0;
                        neighbor.movingForward = movingForward;
                        claimedBy = null;
                        if (set) {
                            neighbor.nextTurn = neighbor.tick + Enemy.PAUSE_TICKS;
                            neighbor.movingForward = movingForward;
                        }
                    } else {
                        board.warrior.drawIcon(g, 3, x + dx, y);
                        // The claim is renewed every frame so other enemies see the target cell as
                        // taken during the slide.
                        neighbor.claimedBy = this;
                    }
                } else {
                    board.warrior.drawIcon(g, 3, x, y);
                    // Blocked or waiting: the sprite snaps back to the cell origin and any partial
                    // step is dropped.
                    dx = 0;
                }
                break;
            case RhythmBoard.KIND_FALLER:
                // While falling, the faller checks the cell below; when that is blocked it
                // switches to sideways and waits. When sideways is blocked it tries falling again
                // and waits. The sideways direction is never flipped here.
                if (falling) {
                    neighbor = ((Enemy)board.getCell(row + 1, col));
                    free = isFree(neighbor);
                    if (!free) {
                        falling = false;
                        nextTurn = tick + Enemy.PAUSE_TICKS;
                    }
                } else {
                    if (movingForward) neighbor = ((Enemy)board.getCell(row, col + 1));
                    else neighbor = ((Enemy)board.getCell(row, col - 1));
                    free = isFree(neighbor);
                    if (!free) {
                        nextTurn = tick + Enemy.PAUSE_TICKS;
                        falling = true;
                    }
                }
                if (tick > nextTurn && free) {
                    boolean set = false;
                    if (falling) {
                        dy = dy + speed;
                        // A fall completes at dy greater than or equal to cellHeight, while a
                        // sideways step needs dx to equal plus or minus cellWidth exactly.
                        if (dy >= Warrior.cellHeight) set = true;
                    } else {
                        if (movingForward) dx = dx + speed;
                        else dx = dx - speed;
                        if (dx == Warrior.cellWidth || dx == -Warrior.cellWidth) set = true;
                    }
                    if (set) {
                        board.warrior.drawIcon(g, 4, x + dx, y + dy);
                        setValue(RhythmBoard.KIND_NONE);
                        claimedBy = null;
                        dx = 0; dy = 0;
                        neighbor.setValue(RhythmBoard.KIND_FALLER);
                        neighbor.dx = 0;
                        neighbor.dy = 0;
                        // After a fall or a sideways step the enemy goes on trying to fall.
                        neighbor.falling = true;
                    } else {
                        board.warrior.drawIcon(g, 4, x + dx, y + dy);
                        neighbor.claimedBy = this;
                    }
                } else {
                    board.warrior.drawIcon(g, 4, x, y);
                    // Only the vertical offset is reset here.
                    dy = 0;
                }
                break;
        }
    }

    /**
     * Changing the kind also drops any claim, so an emptied cell is free to other enemies at once.
     */
    public void setValue(int value) {
        this.value = value;
        claimedBy = null;
    }

    /**
     * A cell is free for this enemy only if it exists, is empty, and is unclaimed or claimed by
     * this same enemy.
     */
    private boolean isFree(Enemy enemy) {
        return enemy != null && enemy.getValue() == RhythmBoard.KIND_NONE
                && (enemy.claimedBy == null || enemy.claimedBy == this);
    }
}
