/*
 * Runs the account registration form with four input fields, drawn either in the legacy frame or
 * in the modern dialog layout, as chosen in paintScreen. Registration takes two steps: submit
 * validates the fields, connects if needed and asks the server for a challenge with the device id;
 * handleResponse stores the returned token and opens a prompt through requestVerification;
 * SubmitRegisterCommand then sends the final request. pendingToken and awaitingReply carry this
 * state across calls, and onDisconnect clears the token. A success reply copies the credentials to
 * the login screen and drops the singleton, so the next getInstance builds a fresh form.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Màn đăng ký tài khoản mới: 4 ô nhập (tài khoản, mật khẩu, nhập lại mật khẩu, email).
public class RegisterScreen extends GameScreen {
    /**
     * Singleton; handleResponse resets it to null after a successful registration.
     */
    private static RegisterScreen instance;
    private final Field[] inputFields = new Field[4];
    private static final String[] labels = {"Tài khoản:", "Mật khẩu:", "Nhập lại mật khẩu:", "Email (không bắt buộc):"};
    private int selectedIndex;
    /**
     * Index of the field shown with an error highlight, or -1 for none.
     */
    private int errorIndex = -1;
    private String pendingToken; // chuỗi xác nhận máy chủ gửi về, null nếu chưa có
    private boolean awaitingReply; // đã gửi yêu cầu, đang chờ máy chủ trả chuỗi xác nhận

    private final MenuItem registerButton;

    private int computeTop() {
        // 22 pixels of title, four field rows and 6 pixels of margin; a 30-pixel row height gives
        // 148.
        int panelH = 22 + 4 * computeFieldHeight() + 6;
        // Centered vertically but never above y = 2, so with centerY 60 and panelH 148 the top
        // becomes 2.
        int topPanel = Game.centerY - panelH / 2;
        if (topPanel < 2) topPanel = 2;
        return topPanel;
    }

    private int computeWidth() {
        int rw = Game.screenWidth - 16;
        if (rw > 200) rw = 200; // khung đăng ký tự co
        return rw;
    }

    private int computeFieldHeight() {
        // chiều cao mỗi ô, tối đa rowHeight + 18
        int h = (Game.screenHeight - GameScreen.defaultHeight - 34) / 4;
        int hMax = GameScreen.rowHeight + 18;
        return h > hMax ? hMax : h;
    }

    public void onHide() {
        // Fields are 16 pixels narrower than the frame and centered on centerX.
        int w = computeWidth() - 16, x = Game.centerX - w / 2, y = computeTop();
        int fh = computeFieldHeight();
        for (int i = 0; i < 4; i++) {
            inputFields[i].x = x;
            inputFields[i].width = w;
            // Each field sits at the bottom of its fh-high row, leaving the space above it for the
            // label that paintScreen draws just above field.y.
            inputFields[i].y = y + 22 + i * fh + (fh - inputFields[i].height) - 2;
        }
    }

    private RegisterScreen() {
        for (int i = 0; i < 4; i++) {
            Field f = new Field();
            f.height = GameScreen.rowHeight + 2;
            f.setText(""); // ô trắng hoàn toàn khi bật lên
            inputFields[i] = f;
        }
        inputFields[0].setInputMode(3);
        inputFields[0].setMaxLength(20); // tài khoản
        inputFields[1].setInputMode(2);
        inputFields[1].setMaxLength(20); // mật khẩu che
        inputFields[2].setInputMode(2);
        inputFields[2].setMaxLength(20); // xác nhận che
        inputFields[3].setInputMode(0);
        inputFields[3].setMaxLength(100); // email
        // A shorter label is used when the screen is 200 pixels wide or less.
        registerButton = new MenuItem(Game.screenWidth > 200 ? "Đăng ký" : "Đ.Ký", new RegisterButtonCommand(this));
        rightCommand = registerButton;
        leftCommand = new MenuItem("Quay lại", new BackCommand(this));
        // Places the fields once so they have positions before the first show.
        onHide();
    }

    public static RegisterScreen getInstance() {
        if (instance == null) instance = new RegisterScreen();
        return instance;
    }

    // Điền sẵn tên từ màn đăng nhập nếu ô tài khoản còn trống, chọn ô tài khoản rồi hiện màn.
    public static void loadUsername() {
        RegisterScreen s = getInstance();
        // The copied name is lowercased and trimmed like getUsername, and it never replaces text
        // already typed.
        String u = Game.loginScreen != null ? Game.loginScreen.usernameField.getText().toLowerCase().trim() : "";
        if (s.inputFields[0].getText().length() == 0 && u.length() > 0) s.inputFields[0].setText(u);
        s.selectField(0);
        s.show();
    }

    private void selectField(int i) {
        selectedIndex = i;
        // Only field i keeps focus; onUpdate relies on this to detect a field focused by touch.
        for (int j = 0; j < 4; j++) inputFields[j].focused = j == i;
        // The screen's center command follows the selected field, and the right command is reset
        // to the register button.
        centerCommand = inputFields[i].centerCommand;
        this.rightCommand = registerButton;
    }

    // Mã máy: đọc từ bộ nhớ, tạo mới và lưu lại nếu chưa có hoặc quá ngắn.
    static String getDeviceId() {
        String deviceId = SaveStorage.readString("maMay");
        if (deviceId == null || deviceId.length() < 8) {
            java.util.Random rand = new java.util.Random(System.currentTimeMillis() ^ Runtime.getRuntime().freeMemory());
            StringBuffer sb = new StringBuffer("j2me-");
            String hex = "0123456789abcdef";
            // The unsigned shift makes the value non-negative, so % 16 gives 0..15; the id is
            // always 21 characters, which passes the length check on later reads.
            for (int i = 0; i < 16; i++) sb.append(hex.charAt((rand.nextInt() >>> 1) % 16));
            deviceId = sb.toString();
            SaveStorage.writeString("maMay", deviceId);
        }
        return deviceId;
    }

    private String getUsername() {
        return inputFields[0].getText().toLowerCase().trim();
    }

    protected void submit() {
        // Clears the previous highlight; showError sets it again if a check fails.
        errorIndex = -1;
        // Checks run in field order and stop at the first failure; email is not checked here.
        if (getUsername().length() == 0) {
            showError(0, "Vui lòng nhập tên tài khoản muốn đăng ký.");
            return;
        }
        if (inputFields[1].getText().length() == 0) {
            showError(1, "Vui lòng nhập mật khẩu.");
            return;
        }
        if (!inputFields[1].getText().equals(inputFields[2].getText())) {
            showError(2, "Mật khẩu nhập lại không khớp.");
            return;
        }
        // A token kept from an earlier reply is reused while the connection is up, skipping the
        // challenge round trip.
        if (pendingToken != null && NetworkSession.getInstance().connected) {
            requestVerification();
            return;
        }
        pendingToken = null;
        // awaitingReply makes handleResponse open the prompt as soon as the token arrives.
        awaitingReply = true;
        // Only connects: no account from an earlier login is logged in on the way.
        PacketRouter.loginUser = null;
        if (!NetworkSession.getInstance().connected) Game.connect();
        LoadingOverlay.startLoading(1, null);
        // The challenge is tied to this device's id from getDeviceId.
        GameClient.getInstance().requestChallenge(getDeviceId());
    }

    private void showError(int field, String message) {
        // Highlights the field in both paint paths; the dialog's ErrorCommand refocuses it when
        // dismissed.
        errorIndex = field;
        Game.showMessage(message, new ErrorCommand(this, field));
    }

    private void requestVerification() {
        String dummy = pendingToken;
        // The token is the dialog's question; the answer is typed into its text field, and
        // SubmitRegisterCommand sends the registration.
        Game.prompt.ask(dummy, new SubmitRegisterCommand(this), 0, 3, true);
        Game.prompt.show();
    }

    private static int errorCodeFor(String key) {
        // Maps server error keys to field indexes: trungTen or any key starting with ten gives 0,
        // keys starting with email give 3, and unknown keys give -1.
        if (key.startsWith("ten") || key.equals("trungTen")) return 0;
        if (key.equals("matKhauSai")) return 1;
        if (key.equals("matKhauKhongKhop")) return 2;
        if (key.startsWith("email")) return 3;
        return -1;
    }

    // Phản hồi đăng ký: 0 = chuỗi xác nhận, 1 = thành công, khác = danh sách lỗi (khóa, lời báo).
    public static void handleResponse(DataInputStream data) throws Exception {
        RegisterScreen sreen = getInstance();
        byte kind = data.readByte();
        if (kind == 0) {
            sreen.pendingToken = data.readUTF();
            // Without a pending submit the token is only stored, and the next submit uses it
            // directly.
            if (sreen.awaitingReply) {
                sreen.awaitingReply = false;
                // Closes the current dialog before opening the prompt.
                Game.closeDialog();
                sreen.requestVerification();
            }
            return;
        }
        if (kind == 1) {
            String username = data.readUTF();
            String expiryText = data.readUTF();
            // The third value is read only to keep the stream position and is not used.
            data.readBoolean();
            // The password is read before the fields are cleared so it can prefill the login
            // screen.
            String newPassword = sreen.inputFields[1].getText();
            for (int i = 0; i < 4; i++) sreen.inputFields[i].setText("");
            sreen.pendingToken = null;
            Game.loginScreen.usernameField.setText(username);
            Game.loginScreen.passwordField.setText(newPassword);
            Game.loginScreen.show();
            MessageDialog.showButtons(new String[] {"Đăng ký thành công tài khoản " + username + "! " + expiryText + ""}, new MenuItem("Đăng nhập", new LoginCommand()), null, new MenuItem("Đóng", null));
            MessageDialog.getInstance().cancelable = false;
            instance = null; // lần mở sau tạo form mới
            return;
        }
        // Error reply: N pairs of key and message, then a token string that may be empty.
        int N = data.readByte();
        Vector vFieldKeys = new Vector(); int firstField = -1; boolean hasSign = false;
        for (int i = 0; i < N; i++) {
            String key = data.readUTF(); vFieldKeys.addElement(data.readUTF());
            // Keeps the first key that maps to a field; keys mapping to -1 still let later keys
            // set it.
            if (firstField < 0) firstField = errorCodeFor(key);
            if (key.equals("traLoi")) hasSign = true;
        }
        String code = data.readUTF();
        sreen.pendingToken = code.length() > 0 ? code : null;
        sreen.awaitingReply = false;
        StringBuffer sb = new StringBuffer();
        // Messages are joined one per line in reply order.
        for (int i = 0; i < N; i++) sb.append(i == 0 ? "" : "\n").append(((String) vFieldKeys.elementAt(i)));
        // A single traLoi key with a non-empty token gives hasCode true, so dismissing the message
        // reopens the prompt; adding an email error sets firstField to 3, and the email field is
        // focused instead.
        boolean hasCode = hasSign && sreen.pendingToken != null && firstField < 0;
        int errorField = firstField; sreen.errorIndex = errorField;
        Game.showMessage(sb.toString(), new ResultCommand(hasCode, sreen, errorField));
    }

    // Mất kết nối khi đang ở màn đăng ký: bỏ chuỗi xác nhận, báo người dùng nếu đang chờ.
    public static boolean onDisconnect() {
        // Returns false and changes nothing unless the registration screen is showing; true means
        // it was showing.
        if (instance == null || Game.currentScreen != instance) return false;
        instance.pendingToken = null;
        if (instance.awaitingReply) {
            instance.awaitingReply = false;
            Game.showMessage("Mất kết nối với máy chủ. Vui lòng bấm Đăng ký lại.");
        }
        return true;
    }

    public boolean handleKey(int key) {
        // While a dialog is open, keys are not processed here and false is returned.
        if (Game.dialog != null) return false;
        // The selected field gets each key first; the base screen handles keys the field rejects.
        if (inputFields[selectedIndex].handleKey(key)) return true;
        return super.handleKey(key);
    }

    public void onUpdate() {
        int previous = selectedIndex;
        for (int i = 0; i < 4; i++) inputFields[i].update();
        if (Game.dialog == null) {
            // Key 2 moves to the previous field and key 8 to the next, wrapping around: from field
            // 0, key 2 selects field 3.
            if (Game.isKeyPressed(2)) selectField(selectedIndex == 0 ? 3 : selectedIndex - 1);
            else if (Game.isKeyPressed(8)) selectField(selectedIndex == 3 ? 0 : selectedIndex + 1);
            else {
                // ô nào vừa được chọn bằng chạm thì chuyển sang ô đó
                int clicked = -1;
                // A focused field other than the previous one was chosen by touch; the last such
                // index wins.
                for (int i = 0; i < 4; i++) if (inputFields[i].focused && i != previous) clicked = i;
                if (clicked >= 0) selectField(clicked);
                else if (!inputFields[previous].focused) inputFields[previous].focused = true;
            }
        }
        // The login screen's tick runs on each update while this screen is shown.
        if (Game.loginScreen != null) Game.loginScreen.tick();
        super.onUpdate();
    }

    private void paintRegisterForm(Graphics g) {
        this.customLayout = true;
        // Action objects for the button row are created on the first modern paint and reused
        // afterwards.
        if (registerAction == null) {
            registerAction = new RegisterMenuCommand(this);
            backAction = new ReturnMenuCommand(this);
        }
        Background.getInstance().paint(g);
        int rowH = LayoutHelper.getRowHeight(), pad = LayoutHelper.getPadding();
        int lineH = LayoutHelper.getLineHeight(), fh = LayoutHelper.getFieldHeight();
        int titleH = WidgetDraw.dialogHeight(false) + 16;
        // Preferred height fits two label-and-field rows and full height fits all four, each
        // adding padding, the title and the button row.
        int DkPrefH = titleH + 2*(lineH + fh) + 2 * pad + rowH;
        int DkFullH = titleH + 4*(lineH + fh) + 4 * pad + rowH;
        int[] R = LayoutHelper.layoutDialog(g, 420, DkPrefH, DkFullH, 150);
        int[] v = WidgetDraw.drawPanelAt(g, R[0], R[1], R[2], R[3], "Đăng ký tài khoản", null, 0, null, null);
        // Content area from drawPanelAt, inset 2 pixels on each side.
        int cx = v[0] + 2, cw = v[2] - 4, y = v[1];
        // j % 2 picks the grid column and j / 2 the row, so field 3 lands right and bottom; bottom
        // keeps the lowest edge plus padding for the buttons.
        if (R[2] >= 220) { // khung rộng: xếp 4 ô thành lưới 2 x 2
            int half = (cw - pad) / 2, bottom = y;
            for (int j = 0; j < 4; j++)
                bottom = Math.max(bottom, LayoutHelper.drawField(g, inputFields[j], labels[j], cx + (j % 2) * (half + pad), y + (j / 2) * (lineH + fh + pad), half, j == errorIndex) + pad);
            y = bottom;
        } else for (int j = 0; j < 4; j++) // khung hẹp: xếp thẳng
            y = LayoutHelper.drawField(g, inputFields[j], labels[j], cx, y, cw, j == errorIndex) + pad;
        LayoutHelper.drawButtonRow(g, cx, y, cw, new String[] { "Quay lại", "Đăng ký" }, new int[] { 4, 1 }, new Object[] { backAction, registerAction }, "dang-ky");
    }
    private Action registerAction, backAction;

    public void paintScreen(Graphics g) {
        // The modern layout draws everything itself and skips both the legacy path and
        // super.paintScreen.
        if (LayoutHelper.isModernLayout()) { paintRegisterForm(g); return; }
        Background.getInstance().paint(g);
        Game.resetGraphics(g);
        int w = computeWidth(), x = Game.centerX - w / 2, y = computeTop(), fh = computeFieldHeight();
        UiDrawing.drawLightRoundFrame(g, x, y, w, 22 + 4 * fh + 6);
        UiDrawing.drawTitleBar(g, x + 3, y + 3, w - 6, 16, "Đăng ký tài khoản");
        for (int i = 0; i < 4; i++) {
            Field field = inputFields[i];
            // The label sits one pixel above the field, in the space onHide leaves.
            Fonts.regular.drawString(g, labels[i], field.x + 1, field.y - Fonts.regular.getHeight() - 1, 0);
            // The error highlight is a red rounded rectangle drawn behind the field and slightly
            // larger than it.
            if (i == errorIndex) UiDrawing.fillRoundRect(g, field.x - 2, field.y - 2, field.width + 5, field.height + 5, 3, 0xE8312B);
            field.paint(g);
            // The full-screen clip is restored after each field, before the next label is drawn.
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        }
        super.paintScreen(g);
    }

    /**
     * Recomputes field positions each time the screen is shown.
     */
    public void show() { super.show(); onHide(); }
    /**
     * Static accessors let the command classes reach private members.
     */
    static void selectFieldOf(RegisterScreen s, int i) { s.selectField(i); }
    static String setPendingToken(RegisterScreen s, String v) { s.pendingToken = v; return v; }
    static String getUsernameOf(RegisterScreen s) { return s.getUsername(); }
    static Field[] getInputFieldsOf(RegisterScreen s) { return s.inputFields; }
    static void requestVerificationOf(RegisterScreen s) { s.requestVerification(); }
}
