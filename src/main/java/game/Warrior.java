/*
 * Runs the game as a MIDlet. On first start it builds the commands and a shared Context screen and
 * shows a splash image, then a grid menu whose cell values lead to the game board and to the help,
 * info and high-score screens. Widget-listener callbacks and soft commands both go through
 * handleMenuSelection and handleBack, which swap the current widget and add or remove the Select
 * and Back commands to match. showResult ranks a final score against a fifteen-entry record store
 * and asks for a name, and the OK command then saves it.
 */
package game;

import storage.RecordStoreList;

import ui.Cell;
import ui.Context;
import ui.GridView;
import ui.ImageView;
import ui.ScrollableText;
import ui.Widget;
import ui.WidgetListener;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public final class Warrior extends MIDlet implements CommandListener, WidgetListener {

    public final int build = 92;

    public String title = "Warrior 1.0";
    private Display display;
    /**
     * Index order matters: 0 Exit, 1 OK, 2 Back, 3 Select, 4 Yes, 5 No; commandAction and the
     * handlers identify commands by index.
     */
    private Command[] commands = new Command[6];
    private Context screen;
    private RhythmBoard board;
    private GridView mainMenu;
    /**
     * Slots: 0 results, 1 help, 2 info; each slot is nulled when its screen is left.
     */
    private ScrollableText[] textScreens = new ScrollableText[3];
    private ImageView splash;

    private Image iconFrame = null;
    private Image iconCross = null;
    private Image iconGrid = null;
    Image iconPillar = null;
    private Image iconBall = null;
    private Image iconBell = null;
    private Image iconDoor = null;

    public static int calibratedDelay = -1;
    private TextField nameField;
    private int score = -1;
    /**
     * Cell size in pixels; Enemy uses it both for icon placement and as the length of one step.
     */
    public static int cellWidth = 8, cellHeight = 8;

    /**
     * Codes 5 to 7 for drawIcon are centred horizontally on x, while codes 1 to 4 are anchored at
     * the top-left corner.
     */
    public static final int ICON_CIRCLE = 5, ICON_BARRIER = 6, ICON_CROSS = 7;

    private RecordStoreList recordStore;
    private String loadingText = "";

    public Warrior() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        exitApp();
    }

    private void exitApp() {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        if (!initDisplay()) return;
        display.setCurrent(screen);
    }

    private boolean initDisplay() {
        // Setup runs only on the first start; later startApp calls reuse the display, commands and
        // screen.
        if (display == null) {
            display = Display.getDisplay(this);
            commands[0] = new Command("Exit", Command.EXIT, 1);
            commands[1] = new Command("OK", Command.OK, 1);
            commands[2] = new Command("Back", Command.BACK, 2);
            commands[3] = new Command("Select", Command.OK, 1);
            commands[4] = new Command("Yes", Command.OK, 2);
            commands[5] = new Command("No", Command.OK, 2);

            loadingText = "Loading...";

            showStartScreen();
        }
        return true;
    }

    private Image createBlankImage(int sx, int sy) {
        return Image.createImage(sx, sy);
    }

    /**
     * Clears the image to white and leaves a black pen for the drawing that follows.
     */
    private Graphics beginDrawing(Image image) {
        Graphics g = image.getGraphics();
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(0, 0, 0);
        return g;
    }

    /**
     * Icons are drawn at runtime into mutable images; the frame, door, bell and grid icons use the
     * cell size, and the others use fixed sizes.
     */
    private void createIcons() {
        iconFrame = createBlankImage(cellWidth, cellHeight);
        Graphics g = beginDrawing(iconFrame);
        g.drawLine(2, 1, 4, 1);
        g.drawLine(5, 2, 5, 4);
        g.drawLine(4, 5, 2, 5);
        g.drawLine(1, 4, 1, 2);

        iconDoor = createBlankImage(cellWidth, cellHeight);
        g = beginDrawing(iconDoor);
        g.fillRect(2, 1, 3, 5);
        g.drawLine(1, 2, 1, 4);
        g.drawLine(5, 2, 5, 4);

        iconBell = createBlankImage(cellWidth, cellHeight);
        g = beginDrawing(iconBell);
        g.fillRect(1, 0, 2, 2);
        g.fillRect(4, 0, 2, 2);
        g.fillRect(2, 1, 3, 4);
        g.drawLine(1, 3, 5, 3);
        g.drawLine(3, 5, 3, 5);

        iconCross = createBlankImage(7, 7);
        g = beginDrawing(iconCross);
        g.drawLine(1, 1, 1, 5);
        g.drawLine(5, 1, 5, 5);
        g.drawLine(2, 5, 4, 5);
        g.drawLine(2, 2, 4, 2);
        g.drawLine(3, 1, 3, 0);

        iconGrid = createBlankImage(cellWidth, cellHeight);
        g = beginDrawing(iconGrid);
        g.drawLine(1, 1, 2, 1);
        g.drawLine(2, 2, 5, 2);
        g.drawLine(5, 1, 5, 1);
        g.drawLine(3, 3, 4, 3);
        g.drawLine(2, 4, 5, 4);
        g.drawLine(1, 5, 2, 5);
        g.drawLine(5, 5, 5, 5);

        iconPillar = createBlankImage(3, 4);
        g = beginDrawing(iconPillar);
        g.drawLine(0, 0, 0, 3);
        g.drawLine(2, 0, 2, 3);

        iconBall = createBlankImage(9, 9);
        g = beginDrawing(iconBall);
        g.drawArc(0, 0, 8, 8, 0, 360);
        g.drawLine(4, 3, 5, 4);
        g.drawLine(3, 4, 4, 5);
    }

    /**
     * Enemy draws with codes 1 target, 2 solid, 3 walker and 4 faller; an unknown code draws
     * nothing.
     */
    void drawIcon(Graphics g, int icon, int x, int y) {
        switch (icon) {
            case 1:
                g.drawImage(iconFrame, x, y, Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                g.drawImage(iconGrid, x, y, Graphics.LEFT | Graphics.TOP);
                break;
            case 3:
                g.drawImage(iconBell, x, y, Graphics.LEFT | Graphics.TOP);
                break;
            case 4:
                g.drawImage(iconDoor, x, y, Graphics.LEFT | Graphics.TOP);
                break;
            case ICON_CIRCLE:
                g.drawImage(iconBall, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
            case ICON_BARRIER:
                g.drawImage(iconPillar, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
            case ICON_CROSS:
                g.drawImage(iconCross, x, y, Graphics.HCENTER | Graphics.TOP);
                break;
        }
    }

    private void showStartScreen() {
        // The screen is created once, with this object as both its command listener and its widget
        // listener.
        if (screen == null) {
            screen = new Context(display, Context.STYLE_TOP_BAR, 8, title, null, false);
            screen.setCommandListener(this);
            screen.listener = this;
            screen.repaint();
        }

        if (splash == null) {
            createIcons();
            Image logo = null;
            // If the logo image fails to load, logo stays null and the splash is still built with
            // its text.
            try {
                logo = Image.createImage("/icons/logonokia.png");
            } catch (IOException ex) {
            }
            splash = new ImageView(screen, "Press any key", logo);
        }
        screen.setCurrentWidget(splash);
        screen.show();
    }

    private void returnToMenu() {
        showMenu(true);
    }

    /**
     * When showLoading is true, the loading message is shown while the menu is built.
     */
    private void showMenu(boolean showLoading) {
        if (showLoading)
            screen.showMessage(loadingText);
        createMenu();
        screen.setStyle(Context.STYLE_TOP_BAR);
        screen.setTitle(title);
        screen.repaint();
        screen.setCurrentWidget(mainMenu);
        screen.show();
    }

    // Builds the main menu once
    private void createMenu() {
        if (mainMenu == null) {
            mainMenu = new GridView(screen, title, false);

            MenuIcon play = new MenuIcon("Play", 0);
            MenuIcon help = new MenuIcon("Help", 1);
            MenuIcon info = new MenuIcon("Info", 2);
            MenuIcon highscore = new MenuIcon("Results", 3);
            MenuIcon exit = new MenuIcon("Exit", 4);

            mainMenu.setGridSize(2, 3, 2, 3);

            // Cells are added in a different order than their values; handleMenuSelection routes
            // by value, not by position.
            mainMenu.addCell(play);
            mainMenu.addCell(highscore);
            mainMenu.addCell(help);
            mainMenu.addCell(info);
            mainMenu.addCell(exit);
            mainMenu.reset();
        }
    }

    private void saveScore(String name) {
        try {
            // The store is opened for each save and closed in finally; a RecordStoreException
            // skips the insert.
            recordStore = new RecordStoreList(recordName(), 15, true);
            recordStore.insert(name, score);
        } catch (RecordStoreException ex) {
        } finally {
            closeRecordStore();
        }
    }

    /**
     * Returns the rank from positionFor, or -1 when the store cannot be opened.
     */
    private int readPlace(int score) {
        int res = -1;
        try {
            recordStore = new RecordStoreList(recordName(), 15, true);
            res = recordStore.positionFor(score);
        } catch (RecordStoreException ex) {
        } finally {
            closeRecordStore();
        }
        return res;
    }

    void showResult(int score) {
        // The game loop is stopped and the board dropped, so the next Play builds a fresh board.
        board.stopLoop();
        board = null;

        this.score = score;

        int place;
        // A zero score gets place 16, one past the 15 stored entries, so no store is opened. For
        // example, score 0 shows "Result 16" with no name field, and score is reset to -1.
        if (score == 0) place = 16;
        else place = readPlace(score);

        Form res = new Form("Result "+place);

        res.append("Score "+this.score);

        res.addCommand(commands[1]);
        res.setCommandListener(this);
        // Only places 1 to 15 get a name field; otherwise score becomes -1, so OK saves nothing.
        if (place <= 15 && place > 0) {
            nameField = new TextField("Enter your name:", "", 12, TextField.ANY);
            res.append(nameField);
        } else {
            this.score = -1;
        }
        display.setCurrent(res);
    }

    public void onCancel(Context screen, Widget menu) {
        handleBack(menu);
    }

    public void onSelect(Context ctx, Widget menu) {
        // Leaving the splash adds Select and Back, which stay on the screen for the menu.
        if (menu == splash) {
            screen.addCommand(commands[3]);
            screen.addCommand(commands[2]);
            returnToMenu();
        } else {
            handleMenuSelection(menu);
        }
    }

    private void handleBack(Widget menu) {
        // Leaving a text screen nulls its slot, so the next visit rebuilds the content, for
        // example with fresh memory figures for info.
        if (menu == textScreens[2]) {
            screen.addCommand(commands[3]);
            returnToMenu();
            textScreens[2] = null;
        } else if (menu == textScreens[1]) {
            screen.addCommand(commands[3]);
            returnToMenu();
            textScreens[1] = null;
        } else if (menu == textScreens[0]) {
            // The results screen keeps its store open while shown; the store is closed only here.
            closeRecordStore();
            screen.addCommand(commands[3]);
            returnToMenu();
            textScreens[0] = null;
        } else if (menu == board) {
            Form form = new Form("End game?");
            form.append("Do you want to end this game?");
            form.addCommand(commands[4]);
            form.addCommand(commands[5]);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else if (menu == mainMenu) {
            // Back from the menu returns to the splash; Select and Back are added again when the
            // splash is selected.
            screen.removeCommand(commands[2]);
            screen.removeCommand(commands[3]);
            screen.showMessage(loadingText);
            showStartScreen();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == commands[1]) {
            // score is above zero only when the result form showed a name field, so nameField is
            // set whenever it is read.
            if (score > 0) saveScore(nameField.getString());
            nameField = null;
            score = -1;

            screen.addCommand(commands[3]);
            showMenu(false);
        } else if (c == commands[5]) {
            // Cancel
            display.setCurrent(screen);
        } else if (c == commands[4]) {
            // Confirm break game
            board.stopLoop();
            // Select is added back before the menu is shown.
            screen.addCommand(commands[3]);
            showMenu(false);
            display.setCurrent(screen);
            board = null;
        } else if (c == commands[0]) {
            exitApp();
        } else if (c == commands[2]) {
            // Back and Select act on whichever widget is current, taking the same path as the
            // listener callbacks.
            handleBack(screen.getCurrentWidget());
        } else if (c == commands[3]) {
            handleMenuSelection(screen.getCurrentWidget());
        }
    }

    // Handles a selection in the main menu
    private void handleMenuSelection(Widget menu) {
        if (menu == mainMenu) {
            Cell cell = mainMenu.getSelectedCell();
            // Exit leaves before any loading message is shown.
            if (cell.getValue() == 4) {
                exitApp();
                return;
            }

            // Select is removed while a sub-screen is shown; handleBack adds it back.
            screen.removeCommand(commands[3]);
            screen.showMessage(loadingText);
            if (cell.getValue() == 0) {
                // Play
                if (board == null)
                    board = new RhythmBoard(screen, title, this);
                board.init();
                screen.setStyle(Context.STYLE_PLAIN);
                screen.setCurrentWidget(board);
            } else if (cell.getValue() == 1) {
                // Help
                Vector text = new Vector();
                text.addElement("The purpose of game is to destroy as many targets of the enemy as possible. Shoot the targets avoiding bumping into enemies and barriers. Press \'4\' to move left, \'6\' to move right, \'5\' is fire. Navigation: Use cursor key to navigate menu and \'2\', \'4\', \'6\', \'8\' key to select. To choose activity use Fire or '5' key. Instead of Back use '*' key.");
                textScreens[1] = new ScrollableText(screen, "Help", 8, text);
                screen.setTitle(title);
                screen.setCurrentWidget(textScreens[1]);
            } else if (cell.getValue() == 2) {
                // Info
                Vector text = new Vector();
                text.addElement(title);
                text.addElement("Build "+build);
                text.addElement("(c) Author 2003 e-mail: contact@games.example www.games.example");
                // Memory figures are read when the screen is opened and are not refreshed while it
                // is shown.
                text.addElement("Total memory "+Runtime.getRuntime().totalMemory());
                text.addElement("Free Memory "+Runtime.getRuntime().freeMemory());
                text.addElement("Platform "+System.getProperty("microedition.platform")+" "+System.getProperty("microedition.configuration")+" "+System.getProperty("microedition.profiles"));
                textScreens[2] = new ScrollableText(screen, "Info", 8, text);
                screen.setTitle(title);
                screen.setCurrentWidget(textScreens[2]);
            } else if (cell.getValue() == 3) {
                // Results
                Vector results = new Vector();
                // The store is opened only if it already exists, and it stays open until Back
                // closes it through handleBack.
                if (RecordStoreList.exists(recordName())) {
                    try {
                        recordStore = new RecordStoreList(recordName(), 15, true);
                        results = recordStore.getEntries();
                    } catch (RecordStoreException ex) {
                        results.addElement("Internal error");
                    }
                }
                // Placeholder shown when no store exists or it holds no entries.
                if (results.size() == 0)
                    results.addElement("List empty");
                textScreens[0] = new ScrollableText(screen, cell.getLabel(), 8, results);
                screen.setTitle(title);
                screen.setCurrentWidget(textScreens[0]);
            }
            screen.show();
        }
    }

    private void closeRecordStore() {
        // Now we need to close the RecordStore
        if (recordStore != null) {
            recordStore.close();
        }
        recordStore = null;
    }

    /**
     * A single store name is shared by saving, ranking and the results list.
     */
    private String recordName() {
        return "warrior";
    }
}
