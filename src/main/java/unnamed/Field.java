package unnamed;

import javax.microedition.lcdui.Graphics;

// Ô nhập chữ: nhận phím ký tự, xoá bằng phím xoá hoặc phím giữa, chạm để chọn ô.
public class Field implements Action {
    /** Digits and other printable codes pass the name filters only when this is set. */
    public static boolean allowPrintable = true;

    public int x, y, width, height = 20;
    public boolean focused;
    public boolean enabled = true;
    /** The centre soft key while the field is focused: deletes the last character. */
    public final MenuItem centerCommand = new MenuItem("Xoá", this);
    

    private final StringBuffer text = new StringBuffer();
    private int maxLength = 100;
    /** 0 any text, 1 digits, 2 hidden (password), 3 account name (letters, digits, no spaces). */
    private int inputMode;
    private int cursor;
    private int blink;

    public void setText(String s) {
        text.setLength(0);
        if (s != null) text.append(s.length() > maxLength ? s.substring(0, maxLength) : s);
        cursor = text.length();
    }

    public String getText() {
        return text.toString();
    }

    public void setMaxLength(int n) {
        maxLength = n;
        if (text.length() > n) setText(text.toString());
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setInputMode(int mode) {
        inputMode = mode;
    }

    public void setCursor(int pos) {
        cursor = Math.max(0, Math.min(pos, text.length()));
    }

    /** 1 while the field is taking input, 0 otherwise. */
    public int getState() {
        return focused && enabled ? 1 : 0;
    }

    public void reset() {
        setText("");
        focused = false;
    }

    public void run() {
        if (cursor > 0) {
            text.deleteCharAt(--cursor);
        }
    }

    private boolean accepts(int c) {
        if (c < 32 || c == 127) return false;
        if (inputMode == 1) return c >= '0' && c <= '9';
        if (inputMode == 3) return c > ' ' && c < 127;
        return c < 0xD800;
    }

    /** Returns true when the key was taken by the field. */
    public boolean handleKey(int key) {
        if (!focused || !enabled) return false;
        if (key == 8 || key == -8) {
            run();
            return true;
        }
        if (!accepts(key)) return false;
        if (text.length() < maxLength) {
            text.insert(cursor++, (char) key);
        }
        return true;
    }

    /** A tap inside the field focuses it, a tap elsewhere takes the focus away. */
    public void update() {
        blink++;
        if (Game.pointerReleased && enabled) {
            focused = Game.pressX >= x && Game.pressX < x + width && Game.pressY >= y && Game.pressY < y + height;
        }
    }

    public void paint(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.setColor(enabled ? 0xFFFFFF : 0xDDDDDD);
        g.fillRect(x, y, width, height);
        g.setColor(focused ? 0xE8412C : 0x7A6A5A);
        g.drawRect(x, y, width - 1, height - 1);
        String shown = text.toString();
        if (inputMode == 2) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) stars.append('*');
            shown = stars.toString();
        }
        Fonts fnt = Fonts.regular;
        int ty = y + (height - fnt.getHeight()) / 2;
        int before = fnt.getWidth(shown.substring(0, Math.min(cursor, shown.length())));
        // The text scrolls left so the cursor stays inside the box.
        int tx = x + 3 + Math.min(0, width - 8 - before);
        g.setColor(0x202020);
        fnt.drawString(g, shown, tx, ty, 0);
        if (focused && (blink / 8) % 2 == 0) {
            g.setColor(0x202020);
            g.drawLine(tx + before, y + 3, tx + before, y + height - 4);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
