/*
 * A login form with two text fields, only one of them focused at a time; selectedIndex decides
 * which field gets keys and whose center command the soft keys show. login() checks both fields
 * and hands the account to Game.login. onUpdate keeps the focus in step with key presses and taps,
 * and its left and right keys cycle the server through Background.backgroundId. paintScreen draws
 * either a modern dialog with tap regions and a button row, or a classic frame that places the
 * fields itself and then lets the base class draw the soft commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Màn đăng nhập: ô tài khoản, ô mật khẩu, máy chủ đang chọn; Đăng nhập và Đăng ký.
public class LoginScreen extends GameScreen {
    public final Field usernameField = new Field();
    public final Field passwordField = new Field();
    private final MenuItem loginButton;
    private Action loginAction, registerAction;
    private int selectedIndex;

    public LoginScreen() {
        // Both fields are capped at 20 characters.
        usernameField.setInputMode(3);
        usernameField.setMaxLength(20);
        passwordField.setInputMode(2);
        passwordField.setMaxLength(20);
        loginAction = new LoginCommand();
        registerAction = new OpenRegisterCommand();
        loginButton = new MenuItem("Đăng nhập", loginAction);
        leftCommand = new MenuItem("Đăng ký", registerAction);
        // The right soft key logs in and the left one registers.
        rightCommand = loginButton;
        // Starting on the username field also sets centerCommand, which selectField alone keeps in
        // step with the focus flags.
        selectField(0);
    }

    private void selectField(int i) {
        selectedIndex = i;
        usernameField.focused = i == 0;
        passwordField.focused = i == 1;
        centerCommand = (i == 0 ? usernameField : passwordField).centerCommand;
    }

    public void show() {
        super.show();
        // The layout choice is read again on every show, so a change of layout applies the next
        // time the screen opens.
        customLayout = LayoutHelper.isModernLayout();
    }

    /** Checks the fields and logs in; the reply to the login request goes on from there. */
    public void login() {
        // The account name is lowercased and trimmed, for example " Ash " becomes "ash", while the
        // password is kept exactly as typed.
        String user = usernameField.getText().toLowerCase().trim();
        String pass = passwordField.getText();
        if (user.length() == 0) {
            selectField(0);
            Game.showMessage("Vui lòng nhập tên tài khoản.");
            return;
        }
        if (pass.length() == 0) {
            selectField(1);
            Game.showMessage("Vui lòng nhập mật khẩu.");
            return;
        }
        Game.login(user, pass);
    }

    public boolean handleKey(int key) {
        if (Game.dialog != null) return false;
        // Keys 10 or 13 submit only from the password field; on the username field they go to the
        // field like any other key.
        if ((key == 10 || key == 13) && selectedIndex == 1) {
            login();
            return true;
        }
        // The focused field gets the key first, and only a key it does not consume reaches the
        // base class's soft command handling.
        if ((selectedIndex == 0 ? usernameField : passwordField).handleKey(key)) return true;
        return super.handleKey(key);
    }

    /** Caret blink and field focus by key or tap; also ticked while RegisterScreen is up. */
    public void tick() {
        usernameField.update();
        passwordField.update();
    }

    public void onUpdate() {
        // The index is saved before tick, because field updates can change the focus flags after a
        // tap.
        int previous = selectedIndex;
        tick();
        if (Game.dialog == null) {
            // Key 2 or 8 toggles the field (1 - 0 = 1, 1 - 1 = 0). A tap that focused the other
            // field is adopted, and a tap that cleared both flags restores the previous field, so
            // one field always stays focused.
            if (Game.isKeyPressed(2) || Game.isKeyPressed(8)) selectField(1 - selectedIndex);
            else if (usernameField.focused && previous != 0) selectField(0);
            else if (passwordField.focused && previous != 1) selectField(1);
            else if (!usernameField.focused && !passwordField.focused) selectField(previous);
            if (Game.isKeyPressed(4) || Game.isKeyPressed(6)) nextServer.run();
        }
    }

    /** Left/right or a tap on the server line chooses the next server of the list (Background). */
    private final Action nextServer = new Action() {
        public void run() {
            // The modulo wraps the choice: with three servers, id 2 goes back to 0.
            Background.backgroundId = (Background.backgroundId + 1) % Background.names.length;
        }
    };

    public void paintScreen(Graphics g) {
        Background.getInstance().paint(g);
        // Every server of the list; with more than one, the chosen one in brackets.
        StringBuffer server = new StringBuffer();
        // The loop skips a null list. With names A and B and id 1 the line reads "A  [B]"; a
        // single name gets no brackets.
        for (int i = 0; Background.names != null && i < Background.names.length; i++)
            server.append(i == 0 ? "" : "  ").append(Background.names.length > 1 && i == Background.backgroundId
                    ? "[" + Background.names[i] + "]" : Background.names[i]);
        if (LayoutHelper.isModernLayout()) {
            int rowH = LayoutHelper.getRowHeight(), pad = LayoutHelper.getPadding();
            int lineH = LayoutHelper.getLineHeight(), fh = LayoutHelper.getFieldHeight();
            // Preferred height is the dialog chrome plus 16, two label and field rows, three
            // paddings, the server line and the button row.
            int prefH = WidgetDraw.dialogHeight(false) + 16 + 2 * (lineH + fh) + 3 * pad + lineH + rowH;
            int[] r = LayoutHelper.layoutDialog(g, 360, prefH, prefH, 150);
            int[] v = WidgetDraw.drawPanelAt(g, r[0], r[1], r[2], r[3], "Đăng nhập", null, 0, null, null);
            int cx = v[0] + 2, cw = v[2] - 4, y = v[1];
            y = LayoutHelper.drawField(g, usernameField, "Tài khoản:", cx, y, cw, false) + pad;
            y = LayoutHelper.drawField(g, passwordField, "Mật khẩu:", cx, y, cw, false) + pad;
            UiHelper.drawText(g, "Máy chủ: " + server, cx + 1, y, 3, 0x00687887, 0);
            // The server line becomes a tap region that runs nextServer, just as the left and
            // right keys do.
            HitRegions.addRegion(cx, y, cw, lineH, nextServer, "may-chu");
            y += lineH + pad;
            LayoutHelper.drawButtonRow(g, cx, y, cw, new String[] {"Đăng ký", "Đăng nhập"}, new int[] {4, 1},
                    new Object[] {registerAction, loginAction}, "dang-nhap");
            // The modern layout returns here, so super.paintScreen runs only for the classic
            // layout.
            return;
        }
        // The classic box is at most 200 px wide with 8 px margins, and each field block is a row
        // height plus 18 px tall.
        int w = Math.min(Game.screenWidth - 16, 200), fh = GameScreen.rowHeight + 18;
        // Box height is a 22 px title, two field blocks and 20 px for the server line, centred
        // vertically but never above y = 2.
        int x = Game.centerX - w / 2, y = Math.max(2, Game.centerY - (22 + 2 * fh + 20) / 2);
        UiDrawing.drawLightRoundFrame(g, x, y, w, 22 + 2 * fh + 20);
        UiDrawing.drawTitleBar(g, x + 3, y + 3, w - 6, 16, "Đăng nhập");
        Field[] fields = {usernameField, passwordField};
        String[] labels = {"Tài khoản:", "Mật khẩu:"};
        for (int i = 0; i < 2; i++) {
            Field f = fields[i];
            f.x = x + 8;
            f.width = w - 16;
            f.height = GameScreen.rowHeight + 2;
            // Each field sits 2 px above the bottom of its block (block i ends at y + 22 + (i + 1)
            // * fh), with its label drawn just above it.
            f.y = y + 22 + (i + 1) * fh - f.height - 2;
            Fonts.regular.drawString(g, labels[i], f.x + 1, f.y - Fonts.regular.getHeight() - 1, 0);
            f.paint(g);
            // The clip goes back to the full screen so that any clip left by painting the field
            // does not cut the next label or the server line.
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        }
        Fonts.regular.drawString(g, "Máy chủ: " + server, x + 9, y + 22 + 2 * fh + 2, 0);
        super.paintScreen(g);
    }
}
