/*
 * Singleton screen that shows the bag as a grid. open() sends command -528 to the server, and a
 * reply that passes isValid is handed to setItems, which splits each "name (bậc N xQ)" string into
 * parallel name, level and quantity arrays and keeps the command and flag to echo back.
 * drawContent lays the grid out for the current width, records the column count and grid height,
 * and paints a footer with the selected item and a "Chọn" button. onUpdate uses those recorded
 * values to move the selection by key and scroll it into view. Key 5 or the button leaves the
 * screen and sends command, flag and index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Màn hình "Túi sinh thái": lưới vật phẩm, chọn bằng phím hoặc chạm
public class BagScreen extends BaseMenuScreen {
    private static BagScreen instance;

    private String[] names;        // tên (đã bỏ phần trong ngoặc đơn)
    private int[] levels;          // bậc
    private int[] quantities;      // số lượng
    private int kind;              // mã lệnh gửi lên server khi chọn dùng
    /**
     * Second byte from the list reply, sent back unchanged with the use request.
     */
    private byte flag;
    /**
     * Index of the highlighted item in the three arrays; setItems and drawContent pull it back
     * inside when the list shrinks.
     */
    private int selected;
    /**
     * Screen that was showing when items first arrived; exitToMenu returns to it.
     */
    private BaseScreen parentScreen;
    private int columns = 8;       // số cột lưới hiện tại
    /**
     * Set only by drawContent, so it stays zero until the first paint.
     */
    private int footerHeight;      // chiều cao khung lưới (để cuộn tới ô đang chọn)

    public static BagScreen getInstance() {
        if (instance == null) {
            instance = new BagScreen();
        }
        return instance;
    }

    public static void open() {
        try {
            // Any error while sending is swallowed, so a failed request leaves the current screen
            // as it is.
            GameClient.getInstance().sendRequest(-528, (byte) 0, 4);
        } catch (Throwable t) {
        }
    }

    // Đọc số nguyên không dấu bắt đầu tại index; -1 nếu không có chữ số nào.
    private static int parseNumberAt(String text, int index) {
        int value = 0;
        boolean seen = false;
        // Stops at the first non-digit, so "12)" gives 12, while a leading space gives -1.
        for (int i = index; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') break;
            value = value * 10 + (c - '0');
            seen = true;
        }
        return seen ? value : -1;
    }

    // Chuỗi kiểu "Tên (bậc 2 x5)" → [bậc, số lượng]. null nếu sai định dạng.
    private static int[] parseLevelAndQuantity(String text) {
        // The last 'x' must come after the last '(' so the count is read inside the bracket. For
        // "Cá (bậc 2 x5)" the digits after x give 5, "bậc " is found after '(' and the digits four
        // characters later give 2, so the result is [2, 5].
        int xIndex = text.lastIndexOf('x');
        int parenIndex = text.lastIndexOf('(');
        if (xIndex > 0 && parenIndex >= 0 && parenIndex <= xIndex) {
            int quantity = parseNumberAt(text, xIndex + 1);
            int levelIndex = text.indexOf("b\u1eadc ", parenIndex);
            // A missing level word defaults to 1; a level word with no digits gives -1, which is
            // raised to 1 below.
            int level = levelIndex >= 0 ? parseNumberAt(text, levelIndex + 4) : 1;
            // Only the count is required; no digits after 'x' rejects the whole entry.
            if (quantity < 0) return null;
            return new int[]{level < 1 ? 1 : level, quantity};
        }
        return null;
    }

    public static boolean isValid(int cmdId, byte flag, String[] items) {
        // Accepts only command -528 with flag 2 and at least one entry, and every entry must
        // parse, so setItems can read parsed values without null checks.
        if (cmdId != -528 || flag != 2 || items == null || items.length == 0) return false;
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null || parseLevelAndQuantity(items[i]) == null) return false;
        }
        return true;
    }

    /**
     * Expects entries already checked by isValid; an entry that does not parse would fail at
     * parsed[0].
     */
    public void setItems(int kind, byte flag, String[] items) {
        this.kind = kind;
        this.flag = flag;
        int count = items.length;
        this.names = new String[count];
        this.levels = new int[count];
        this.quantities = new int[count];
        for (int i = 0; i < count; ++i) {
            int[] parsed = parseLevelAndQuantity(items[i]);
            int paren = items[i].lastIndexOf('(');
            // The name is the text before the last '(' trimmed; a '(' at index 0 keeps the whole
            // string.
            this.names[i] = paren > 0 ? items[i].substring(0, paren).trim() : items[i];
            this.levels[i] = parsed[0];
            this.quantities[i] = parsed[1];
        }
        // A shorter list resets the selection to the first item, not the last.
        if (this.selected >= count) {
            this.selected = 0;
        }
        Game.resetInput();
        // Only on arrival from another screen are the return target saved and the screen reset; a
        // refresh while open keeps the saved parent.
        if (Game.currentScreen != this) {
            this.parentScreen = Game.currentScreen;
            this.reset();
        }
    }

    public void exitToMenu() {
        EnvironmentController.fireFx(1);
        if (this.parentScreen != null && this.parentScreen != this) { // về đúng màn hình trước đó
            this.parentScreen.show();
        } else {
            Game.world.show(); // không có màn trước → về menu
        }
    }

    // Đóng túi rồi gửi vật phẩm đang chọn (kind, flag, chỉ số) lên server
    void useSelected() {
        if (this.names != null && this.selected >= 0 && this.selected < this.names.length) {
            // Command, flag and index are read before exitToMenu runs, and the request is sent
            // only after the screen has been left.
            int kind = this.kind;
            byte flag = this.flag;
            int selected = this.selected;
            this.exitToMenu();
            GameClient.getInstance().sendRequest(kind, flag, selected);
        }
    }

    protected String getTitle() {
        return "Túi sinh thái";
    }

    private static int slotSize() {
        return WidgetDraw.widthAtLeast(UiHelper.isLargeScreen() ? 40 : 34);
    }

    private static int columnsFor(int areaW) {
        int gap = WidgetDraw.gapSize();
        // Fits as many slot-plus-gap steps as the width minus 10 pixels allows, adding one gap
        // because the last slot has none after it, then clamps to 4..8. Width 300, gap 4, slot 34:
        // (300 - 10 + 4) / 38 = 7 columns.
        int cols = (areaW - 10 + gap) / (slotSize() + gap);
        if (cols < 4) return 4;
        if (cols > 8) return 8;
        return cols;
    }

    private static int footerBaseHeight() {
        // The footer is the taller of the button height plus 16 and two text lines plus 14.
        return Math.max(WidgetDraw.widthAtLeast(26) + 16, UiHelper.getFontHeight(1) + UiHelper.getFontHeight(3) + 14);
    }

    private int itemCount() {
        return this.names == null ? 0 : this.names.length;
    }

    protected int getHeaderHeight() {
        int gap = WidgetDraw.gapSize();
        // Always sized for eight rows of slots whatever the item count, plus 10 and 16 pixels of
        // padding.
        return 8 * (slotSize() + gap) - gap + 10 + 16;
    }

    protected int getContentHeight(int areaW) {
        int gap = WidgetDraw.gapSize();
        int slot = slotSize();
        int cols = columnsFor(areaW);
        // Ceiling division with at least one row, so 17 items in 8 columns give 3 rows and an
        // empty bag still reserves one.
        int rows = Math.max(1, (itemCount() + cols - 1) / cols);
        // The trailing gap is removed and added back, so the grid is rows times slot-plus-gap,
        // then the footer and 2 pixels.
        return rows * (slot + gap) - gap + gap + footerBaseHeight() + 2;
    }

    // Chọn biểu tượng [a, b] cho vật phẩm theo từ khoá trong tên
    private static int[] classify(String rawName) {
        // Keywords are tested on the lowercased name in this order and the first match wins; a
        // name containing both "đá" and "sao" gets {20, 12}.
        String n = AccentIndex.toLowerString(rawName);
        if (n.indexOf("berry") >= 0 || n.indexOf("oran") >= 0 || n.indexOf("rong") >= 0 || n.indexOf("h\u1ea1t") >= 0) {
            return new int[]{10, 4};
        }
        if (n.indexOf("r\u00e1c") >= 0) return new int[]{11, 7};
        if (n.indexOf("v\u1ecf s\u00f2") >= 0 || n.indexOf("ng\u1ecdc trai") >= 0) return new int[]{22, 2};
        if (n.indexOf("ho\u00e1 th\u1ea1ch") >= 0 || n.indexOf("h\u00f3a th\u1ea1ch") >= 0 || n.indexOf("x\u01b0\u01a1ng") >= 0) {
            return new int[]{19, 8};
        }
        // A fragment counts here only if "sao" is absent, so "mảnh sao" falls through to the next
        // rule.
        if (n.indexOf("\u0111\u00e1") >= 0 || n.indexOf("cu\u1ed9i") >= 0 || (n.indexOf("m\u1ea3nh") >= 0 && n.indexOf("sao") < 0)) return new int[]{20, 12};
        if (n.indexOf("sao") >= 0) return new int[]{15, 10};
        if (n.indexOf("v\u1ea3y") >= 0 || n.indexOf("tim") >= 0) return new int[]{16, 17};
        if (n.indexOf("b\u00e1nh") >= 0 || n.indexOf("s\u00fap") >= 0 || n.indexOf("c\u00e0 ri") >= 0 || n.indexOf("m\u1ed3i") >= 0) {
            return new int[]{2, 1};
        }
        if (n.indexOf("thu\u1ed1c") >= 0) return new int[]{18, 17};
        if (n.indexOf("trang tr\u00ed") >= 0 || n.indexOf("t\u01b0\u1ee3ng") >= 0 || n.indexOf("\u0111\u00e8n") >= 0) return new int[]{12, 16};
        return new int[]{21, 2};
    }

    static int[] classifyName(String rawName) {
        return classify(rawName);
    }

    protected void drawContent(Graphics g, int x, int y, int w, int h) {
        int count = itemCount();
        int gap = WidgetDraw.gapSize();
        int base = footerBaseHeight();
        // An empty bag shows only the empty-state message, with no grid and no footer.
        if (count == 0) {
            WidgetDraw.drawEmptyState(g, x, y, w, h, "Túi trống", "Câu cá, đào, trồng berry để có nguyên liệu.");
            return;
        }
        if (this.selected >= count) this.selected = count - 1;
        int slot = slotSize();
        int cols = columnsFor(w);
        int rows = (count + cols - 1) / cols;
        int gridW = cols * (slot + gap) - gap + 10; // khung lưới chỉ đủ bọc hàng ô
        // The grid takes the height left above the footer and one gap, but never less than one
        // slot.
        int gridH = Math.max(slot, h - base - gap);
        // Also saves the grid height, so onUpdate scrolls within the area that was actually
        // painted.
        this.columns = cols; // bàn phím: nhảy theo hàng
        this.footerHeight = gridH;
        // Centred horizontally because its width is trimmed to whole columns.
        int gridX = x + (w - gridW) / 2;
        SkillPainter painter = new BagGridRenderer(this, cols, count, slot);
        WidgetDraw.drawScrollList(g, this.scroller, gridX, y, gridW, gridH, rows, slot, painter);
        int fy = y + h - base;
        WidgetDraw.drawPastelLabel(g, x, fy, w, base);
        int btnH = WidgetDraw.widthAtLeast(26);
        // The button is at least twice its height wide, or the label width plus 32.
        int btnW = Math.max(btnH * 2, UiHelper.measureText("Chọn", 4) + 32);
        int btnX = x + w - 8 - btnW;
        WidgetDraw.drawLabeledItem(g, btnX, fy + (base - btnH) / 2, btnW, btnH, "Chọn", 1, new UseSelectedAction(this), "tui-chon");
        int textW = w - btnW - 24;
        int lineH1 = UiHelper.getFontHeight(1);
        int lineH3 = UiHelper.getFontHeight(3);
        // The name and level lines are centred together in the footer with 2 pixels between them.
        int gy = fy + (base - lineH1 - lineH3 - 2) / 2;
        UiHelper.drawText(g, UiHelper.truncateText(this.names[this.selected], 1, textW), x + 8, gy, 1, 0x24323F, 0);
        UiHelper.drawText(g, UiHelper.truncateText("Bậc " + this.levels[this.selected] + "  \u00b7  Số lượng: " + this.quantities[this.selected], 3, textW), x + 8, gy + lineH1 + 2, 3, 0x687887, 0);
    }

    public void onUpdate() {
        super.onUpdate();
        // Input is ignored while another screen is current or a dialog is open.
        if (Game.currentScreen != this || Game.dialog != null) return;
        int count = itemCount();
        if (count == 0) return;
        // Column count from the last paint, 8 before any paint.
        int cols = this.columns;
        int prev = this.selected;
        // Keys 4 and 6 step left and right and wrap at the ends; 2 and 8 move a whole row and stay
        // put if that would leave the list; 5 uses the item and returns at once.
        if (Game.isKeyPressed(4)) this.selected = this.selected > 0 ? this.selected - 1 : count - 1;
        else if (Game.isKeyPressed(6)) this.selected = this.selected < count - 1 ? this.selected + 1 : 0;
        else if (Game.isKeyPressed(2)) this.selected = this.selected - cols >= 0 ? this.selected - cols : this.selected;
        else if (Game.isKeyPressed(8)) this.selected = this.selected + cols < count ? this.selected + cols : this.selected;
        else if (Game.isKeyPressed(5)) {
            Game.resetInput();
            this.useSelected();
            return;
        }
        // Up and down presses scroll even when the selection could not move, so the current row is
        // still brought into view.
        if (this.selected != prev || Game.isKeyPressed(2) || Game.isKeyPressed(8)) {
            int gap = WidgetDraw.gapSize();
            int row = this.selected / Math.max(1, cols);
            // Row 3 with slot 34 and gap 4 starts at 114; above the view, the scroll snaps to it,
            // and if its bottom passes the grid height, the scroll moves just enough to show it.
            int rowTop = row * (slotSize() + gap);
            if (rowTop < scroller.getPosition()) scroller.setPosition(rowTop);
            else if (rowTop + slotSize() > scroller.getPosition() + this.footerHeight) scroller.setPosition(rowTop + slotSize() - this.footerHeight);
        }
    }

    /**
     * Static accessors let the renderer and actions in this package reach private state; the
     * arrays returned are the screen's own fields.
     */
    static int getSelected(BagScreen screen) {
        return screen.selected;
    }

    static int setSelected(BagScreen screen, int selected) {
        screen.selected = selected;
        return selected;
    }

    static String[] getNames(BagScreen screen) {
        return screen.names;
    }

    static int[] getQuantities(BagScreen screen) {
        return screen.quantities;
    }

    static int[] getLevels(BagScreen screen) {
        return screen.levels;
    }
}
