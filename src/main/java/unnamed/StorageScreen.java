/*
 * Shows the bag and the storage side by side, opened when the server sends the storage list.
 * Transfers change the local GameData vectors at once and are queued in moves, which close sends
 * in one batch through flush. A tap goes through BagItemRenderer, TransferItemTask and
 * transferItem to an ItemActionPanel offer whose TransferCallback calls deposit or withdraw. While
 * open, the world keeps updating with pointer input hidden from it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StorageScreen extends BaseScreen {

    static StorageScreen instance;

    final Scroller bagList = new Scroller();
    final Scroller storageList = new Scroller();
    /** Snapshots of the lists and the last tapped item from the previous visit. */
    Vector lastBagItems, lastStorageItems;
    Object lastSelection;
    /** Moves not yet sent: {item id, 1 deposit / 0 withdraw}, in the order made. */
    static final Vector moves = new Vector();

    /** The storage list (as BagPanel.readItems reads it) the server sends for view 8; opens the screen. */
    static void read(DataInputStream in) throws IOException {
        GameData.storageItems = BagPanel.readItems(in);
        open();
    }

    /** Moves a bag item into storage here at once; the server learns it on flush. */
    static void deposit(short id) {
        move(GameData.bagItems, GameData.storageItems, id, 1);
    }

    /**
     * Mirror of deposit: moves a storage item into the bag and queues it with 0.
     */
    static void withdraw(short id) {
        move(GameData.storageItems, GameData.bagItems, id, 0);
    }

    /**
     * Moves the first item with the id to the end of to, queues the move and marks save flag 0x8;
     * with no match nothing changes or is queued.
     */
    static void move(Vector from, Vector to, short id, int deposit) {
        for (int i = 0; i < from.size(); i++) {
            BagItem item = (BagItem) from.elementAt(i);
            if (item.id == id) {
                from.removeElementAt(i);
                to.addElement(item);
                moves.addElement(new int[] {id, deposit});
                SaveState.markDirty(0x8);
                return;
            }
        }
    }

    /** Sends the moves made since the last flush, if any. */
    static void flush() {
        // The queue is cleared only after the send returns, so if it throws the moves stay queued
        // for the next flush.
        if (moves.size() > 0) {
            GameClient.getInstance().sendStorageMoves(moves);
            moves.removeAllElements();
        }
    }

    public static StorageScreen getInstance() {
        if (instance == null) {
            instance = new StorageScreen();
        }
        return instance;
    }

    public static void open() {
        StorageScreen root = getInstance();
        // Opening while already shown keeps the current scroll positions.
        if (Game.currentScreen == root) {
            return;
        }
        root.bagList.setPos(0);
        root.storageList.setPos(0);
        root.lastBagItems = null;
        root.lastStorageItems = null;
        root.lastSelection = null;
        // Clears the input block, which handleKey would otherwise obey by ignoring keys.
        Game.inputState.blocked = false;
        Game.resetInput();
        root.show();
        EnvironmentController.fireFx(3);
    }

    void close() {
        try {
            // Send errors are swallowed so the screen still returns to the world; the moves then
            // remain queued.
            flush();
        } catch (Throwable t) {
        }
        EnvironmentController.fireFx(1);
        Game.world.show();
    }

    /**
     * Copies only BagItem entries, skipping any other objects in the bag vector.
     */
    static Vector getBagItems() {
        // Builds a new Vector from GameData.bagItems on every call, and paint calls it each frame.
        Vector result = new Vector();
        for (int i = 0; i < GameData.bagItems.size(); i++) {
            if (GameData.bagItems.elementAt(i) instanceof BagItem) {
                result.addElement(GameData.bagItems.elementAt(i));
            }
        }
        return result;
    }

    static Vector getStorageItems() {
        // Before any storage list arrives, an empty list is shown instead of null.
        if (GameData.storageItems == null) {
            return new Vector();
        }
        return GameData.storageItems;
    }

    void transferItem(BagItem item, boolean deposit) {
        // Ignored while an item panel or dialog is open, so only one offer shows at a time.
        if (ItemActionPanel.isOpen() || Game.dialog != null) {
            return;
        }
        ItemActionPanel.openShopItemLabeled(item, 0L, 0, 1, deposit ? "Gửi vào kho" : "Lấy ra",
                new TransferCallback(this, deposit, item), null);
    }

    public void update() {
        // Pointer flags are hidden from the world update and restored after, so taps here don't
        // reach the world beneath.
        boolean savedTick = Game.pointerPressed;
        boolean savedRender = Game.pointerReleased;
        Game.pointerPressed = false;
        Game.pointerReleased = false;
        try {
            Game.world.update();
        } catch (Throwable t) {
        }
        Game.pointerPressed = savedTick;
        Game.pointerReleased = savedRender;
    }

    public void onLeave() {
    }

    public boolean handleKey(int key) {
        if (Game.dialog != null || Game.inputState.blocked) {
            return false;
        }
        // Key -7 or 27 closes the screen, flushing pending moves.
        if (key == -7 || key == 27) {
            close();
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        try {
            GameWorld.paintBackground(g);
        } catch (Throwable t) {
        }
        UiWidgets.drawFrame(g);
        // layoutDialog returns the inner area as {left, top, width, height}.
        int[] frame = UiWidgets.layoutDialog(g, "Kho \u0111\u1ed3", null, 0, null, new CloseScreenTask(this));
        int left = frame[0];
        int top = frame[1];
        int width = frame[2];
        int height = frame[3];
        int gap = UiWidgets.spacing();
        // The bag gets half the width after the gap, rounded down, and storage the rest; e.g.
        // width 301 and gap 8 give 146 and 147.
        int halfWidth = (width - gap) / 2;
        drawSection(g, left, top, halfWidth, height, "H\u00e0nh trang", getBagItems(), true, bagList);
        drawSection(g, left + halfWidth + gap, top, width - halfWidth - gap, height, "Kho \u0111\u1ed3",
                getStorageItems(), false, storageList);
    }

    void drawSection(Graphics g, int x, int y, int w, int h, String title, Vector items, boolean bag, Scroller scroller) {
        UiWidgets.drawPanel(g, x, y, w, h);
        int pad = GraphicsText.getLineHeight(1) + 6;
        String label = title + " (" + items.size() + ")";
        GraphicsText.drawText(g, GraphicsText.truncateText(label, 1, w - 12), x + 8, y + 4, 1, 0x3A2412, 0);
        int listY = y + 4 + pad;
        // An empty list shows a titled card instead of the scroller.
        if (items.size() == 0) {
            UiWidgets.drawTitledCard(g, x + 4, listY, w - 8, y + h - 4 - listY,
                    bag ? "H\u00e0nh trang tr\u1ed1ng" : "Kho tr\u1ed1ng", null);
            return;
        }
        // The list fills the panel below the title with 4px margins, drawn by a renderer told
        // which side it shows.
        UiWidgets.drawScrollableList(g, scroller, x + 4, listY, w - 8, y + h - 4 - listY,
                items.size(), EquipmentScreen.getCellSize(), new BagItemRenderer(this, items, bag));
    }
}
