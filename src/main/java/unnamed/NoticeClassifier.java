/*
 * Sorts short text notices into kinds 0 to 5 by matching Vietnamese keywords in a lowercased copy
 * of the text, keeps a per-kind tally, and sends each notice either to the HUD queue or to chat.
 * classify tests groups in a fixed order: system or connection messages (5), boss events (4),
 * failures (1), achievements (3), successes (0), and anything else (2). classifyLoose applies a
 * stricter filter on top of classify for personal or effect messages. showResult can consume one
 * notice stored earlier by setPending; otherwise it splits a catch message into a main line and an
 * optional encounter line. While a notice is being sent to chat, the shared suppressed flag is
 * set, and tryShow refuses everything during that time.
 */
package unnamed;

public final class NoticeClassifier {
    /**
     * The three tables are indexed by kind 0 to 4. For each kind they give a base delay, an amount
     * added per counted character, and an upper cap.
     */
    static final int[] ROUND_LIMITS  = { 2500, 4000, 3000, 5000, 6000 };
    static final int[] PER_CHAR_DELAYS = { 60,   40,   60,   60,   40 };
    static final int[] MAX_DELAYS    = { 6000, 6500, 8000, 8000, 8000 };

    /**
     * Holds one counter per kind, 0 to 5. Slot 5 counts messages routed to chat or refused by
     * tryShow.
     */
    public static final int[] counts = new int[6];

    /**
     * This is true only while showInChat is inside its send call. tryShow returns false for that
     * whole span.
     */
    static boolean suppressed;

    /**
     * Holds a single pending notice for showResult. Calling setPending again overwrites it, and a
     * successful match clears only pendingText.
     */
    static String pendingText;
    static int    pendingSlot;
    static int    pendingDuration;
    static int    pendingDelay;

    /**
     * Counts every character except '\n', so line breaks do not lengthen the delay. A null string
     * counts as 0.
     */
    static int countChars(String s) {
        if (s == null) return 0;
        int n = 0;
        for (int i = 0, L = s.length(); i < L; i++) {
            if (s.charAt(i) != '\n') n++;
        }
        return n;
    }

    /**
     * An out-of-range kind falls back to kind 2. The result is the base plus the per-character
     * cost, clamped to at least 2500 and at most the kind's cap. For example, kind 0 with 10
     * characters gives 2500 + 60·10 = 3100, while kind 1 with 100 characters gives 8000, which is
     * capped to 6500.
     */
    public static int computeDelay(int kind, String text) {
        int k = (kind < 0 || kind >= ROUND_LIMITS.length) ? 2 : kind;
        int d = ROUND_LIMITS[k] + PER_CHAR_DELAYS[k] * countChars(text);
        return Math.max(2500, Math.min(MAX_DELAYS[k], d));
    }

    /**
     * The result is the smaller of computeDelay and a length cap of max(2500, 1500 + 50·chars),
     * raised to 4000 for kinds 3 and 4. For example, kind 0 with 20 characters gives min(3700,
     * 2500) = 2500, and kind 3 with 20 characters gives min(4200, 4000) = 4000.
     */
    public static int computeCappedDelay(int kind, String text) {
        int shortCap = Math.max(2500, 1500 + 50 * countChars(text));
        if (kind == 3 || kind == 4) shortCap = Math.max(shortCap, 4000);
        return Math.min(computeDelay(kind, text), shortCap);
    }

    static boolean contains(String s, String kw) {
        return s.indexOf(kw) >= 0;
    }

    // Lowercases the text and maps a few Vietnamese capitals to their lowercase forms
    static String normalizeText(String s) {
        String l = s.toLowerCase();
        StringBuffer sb = null;
        for (int i = 0; i < l.length(); i++) {
            char c = l.charAt(i);
            char mapped = c;
            switch (c) {
                case '\u00C2': mapped = '\u00E2'; break;
                case '\u00CA': mapped = '\u00EA'; break;
                case '\u00D4': mapped = '\u00F4'; break;
                case '\u0102': mapped = '\u0103'; break;
                case '\u0110': mapped = '\u0111'; break;
                case '\u01A0': mapped = '\u01A1'; break;
                case '\u01AF': mapped = '\u01B0'; break;
                case '\u1EA4': mapped = '\u1EA5'; break;
                case '\u1ED0': mapped = '\u1ED1'; break;
                case '\u1EDE': mapped = '\u1EDF'; break;
                default: break;
            }
            if (mapped != c) {
                // The copy is made only on the first changed character, so text that needs no
                // mapping returns the lowercased string itself.
                if (sb == null) sb = new StringBuffer(l);
                sb.setCharAt(i, mapped);
            }
        }
        return sb == null ? l : sb.toString();
    }

    /**
     * Returns the number of newlines plus one, so an empty string counts as one line. The argument
     * must not be null.
     */
    static int countLines(String s) {
        int n = 1;
        for (int i = 0, L = s.length(); i < L; i++) {
            if (s.charAt(i) == '\n') n++;
        }
        return n;
    }

    /**
     * The size checks use the untrimmed raw text, so trailing newlines count toward the three-line
     * limit. Any text of three or more lines, or more than 170 counted characters, is treated as a
     * system message whatever its words are.
     */
    static boolean isConnectionIssue(String raw, String n) {
        if (countLines(raw) >= 3 || countChars(raw) > 170) return true;
        return (((contains(n, "bảo trì") && (contains(n, "máy chủ") || contains(n, "server")
                || contains(n, "phút") || contains(n, "giây")))
                || contains(n, "mất kết nối") || contains(n, "ngắt kết nối")
                || contains(n, "kết nối lại")
                || contains(n, "đăng nhập ở nơi khác") || contains(n, "đăng nhập từ nơi khác")
                || contains(n, "nơi khác đăng nhập")
                || (contains(n, "tài khoản") && (contains(n, "bị khoá") || contains(n, "bị khóa")
                        || contains(n, "bị cấm")))
                || contains(n, "phiên bản mới") || contains(n, "cập nhật phiên bản")
                || contains(n, "khởi động lại")));
    }

    static boolean isBossMessage(String n) {
        return contains(n, "boss") || contains(n, "trùm");
    }

    static boolean isAchievementMessage(String n) {
        return (contains(n, "shiny") || contains(n, "hiếm") || contains(n, "huyền thoại")
                || contains(n, "lên cấp") || contains(n, "tiến hoá") || contains(n, "tiến hóa")
                || contains(n, "chúc mừng") || contains(n, "danh hiệu")
                || contains(n, "đạt mốc") || contains(n, "vô địch")
                || contains(n, "trúng") || contains(n, "vĩnh viễn"));
    }

    /**
     * The prefix tests run on trimmed, normalized text, so they match only the first words of the
     * message. The contains tests match anywhere in it.
     */
    static boolean isFailureMessage(String n) {
        return (n.startsWith("không ") || n.startsWith("chưa ")
                || n.startsWith("bạn phải") || n.startsWith("bạn cần")
                || n.startsWith("bạn không") || n.startsWith("bạn chưa")
                || n.startsWith("cần ") || n.startsWith("chỉ ") || n.startsWith("hết ")
                || n.startsWith("thiếu ") || n.startsWith("phải ")
                || n.startsWith("vui lòng") || n.startsWith("lỗi") || n.startsWith("có lỗi")
                || contains(n, "không đủ") || contains(n, "không thể")
                || contains(n, "đã đầy") || contains(n, "thất bại")
                || contains(n, "không hợp lệ") || contains(n, "không tìm thấy")
                || contains(n, "không được phép") || contains(n, "đang tạm khoá") || contains(n, "đang tạm khóa")
                || contains(n, "không còn") || contains(n, "chưa đủ") || contains(n, "chưa đạt")
                || contains(n, "không trúng"));
    }

    /**
     * A bare '+' anywhere counts as success, but only when no earlier group in classify has
     * matched.
     */
    static boolean isSuccessMessage(String n) {
        return (contains(n, "nhận được") || contains(n, "câu được") || contains(n, "đào được")
                || contains(n, "đã mua") || contains(n, "đã bán")
                || contains(n, "thành công") || contains(n, "hoàn thành")
                || contains(n, "đã dùng") || contains(n, "nhặt") || contains(n, "đã nhận")
                || contains(n, "chế xong") || contains(n, "đổi được")
                || contains(n, "+"));
    }

    /**
     * The order decides overlaps. For example, "không trúng" contains the achievement word
     * "trúng", but the failure test runs first, so the result is 1. A null argument gives 2.
     */
    public static int classify(String raw) {
        if (raw == null) return 2;
        String n = normalizeText(raw.trim());
        if (isConnectionIssue(raw, n)) return 5;
        // A boss word alone is not enough; it also needs one of these event verbs. Otherwise the
        // text falls through to the later tests.
        if (isBossMessage(n) && (contains(n, "xuất hiện") || contains(n, "hạ gục")
                || contains(n, "tiêu diệt") || contains(n, "đã rời")))
            return 4;
        if (isFailureMessage(n)) return 1;
        if (isAchievementMessage(n)) return 3;
        if (isSuccessMessage(n)) return 0;
        return 2;
    }

    /**
     * This uses a looser size limit of 230 characters. Text that matches none of the personal or
     * effect phrases returns 4 at once. Text that does match is classified normally, and a 4 or 5
     * from classify is turned into 2. For example, a one-line message of 200 characters that
     * starts with "bạn " passes the first check, gets 5 from classify because it exceeds 170, and
     * ends as 2.
     */
    public static int classifyLoose(String raw) {
        if (raw == null) return 2;
        String n = normalizeText(raw.trim());
        if (countLines(raw) >= 3 || countChars(raw) > 230) return 5;
        if (!(n.startsWith("bạn ") || contains(n, " của bạn") || contains(n, "hết hạn")
                || contains(n, "hết tác dụng") || contains(n, "đã hết")
                || n.startsWith("thời gian sử dụng") || n.startsWith("kích hoạt")
                || n.startsWith("bị giảm") || contains(n, "tinh thông +")
                || contains(n, "sát thương")))
            return 4;
        int k = classify(raw);
        return (k == 4 || k == 5) ? 2 : k;
    }

    /**
     * Notices are allowed only when both a world and its player exist and the current screen is
     * the world itself, a BaseMenuScreen, or a class whose name has the given prefix.
     */
    public static boolean canShowNotice() {
        return Game.world != null && Game.world.player != null
                && Game.currentScreen != null
                && (Game.currentScreen == Game.world || (Game.currentScreen instanceof BaseMenuScreen)
                || Game.currentScreen.getClass().getName().startsWith("game.pokemon.Man"));
    }

    /**
     * Null or blank text is dropped without counting. Kind 5 is counted and sent to chat instead
     * of the HUD.
     */
    public static void showNotice(String text, int kind, int round, int size) {
        if (text == null || text.trim().length() == 0) return;
        if (kind == 5) {
            counts[5]++;
            showInChat(text);
            return;
        }
        // The clamped index is used only for the tally. The kind is passed to the HUD as given.
        int k = kind < 0 || kind > 4 ? 2 : kind;
        counts[k]++;
        NoticeHud.enqueueNotice(text, kind, round, size, false);
    }

    public static void showNoticeType(String text, int kind) {
        showNotice(text, kind, 0, 0);
    }

    /**
     * The finally block clears the flag even if the send throws, so tryShow cannot stay blocked.
     */
    static void showInChat(String text) {
        suppressed = true;
        try { ChatManager.sendSystemNotice(text); } finally { suppressed = false; }
    }

    public static void showClassified(String text) {
        showNoticeType(text, classify(text));
    }

    public static void showClassifiedShort(String text) {
        showNoticeType(text, classifyLoose(text));
    }

    /**
     * Returns true only when the notice was queued. A kind-5 result is counted but not shown, and
     * the method returns false.
     */
    public static boolean tryShow(String text) {
        if (suppressed || text == null || !canShowNotice()) return false;
        int kind = classify(text);
        if (kind == 5) {
            counts[5]++;
            return false;
        }
        showNoticeType(text, kind);
        return true;
    }

    /**
     * The round and size arguments become the duration and delay that showResult later passes to
     * the HUD.
     */
    static void setPending(String text, int kind, int round, int size) {
        pendingText = text;
        pendingSlot = kind;
        pendingDuration = round;
        pendingDelay = size;
    }

    /**
     * Text equal to the pending text is shown once with the stored kind and values. Any other text
     * is split and queued as kind 0, plus kind 2 when there is an encounter line.
     */
    public static void showResult(String text) {
        if (text == null) return;
        if (text.equals(pendingText)) {
            String detail = pendingText;
            int kind = pendingSlot;
            // The pending text is cleared before queuing, so a repeat of the same text takes the
            // split path.
            pendingText = null;
            counts[kind < 0 || kind > 4 ? 2 : kind]++;
            NoticeHud.enqueueNotice(detail, kind, pendingDuration, pendingDelay, true);
            return;
        }
        String[] parts = splitResultMessage(text);
        counts[0]++;
        NoticeHud.enqueueNotice(parts[0], 0, 3, 28, true);
        if (parts[1] != null) {
            counts[2]++;
            NoticeHud.enqueueNotice(parts[1], 2, 3, 4, false);
        }
    }

    /**
     * Trace for "Câu được: 3 Cá chép (bậc 2). Gặp Rồng! Thể lực còn 40.": the stamina tail becomes
     * "Thể lực còn 40", the encounter becomes "Bạn vừa gặp Rồng!", and the tier in brackets is
     * dropped. The quantity 3 is split off, giving "Câu được Cá chép ×3" followed by a newline and
     * the stamina line. Text without the prefix is returned unchanged with no second line.
     */
    public static String[] splitResultMessage(String text) {
        String[] out = new String[2];
        String prefix = "Câu được: ";
        if (!text.startsWith(prefix)) { out[0] = text; return out; }
        String r = text.substring(prefix.length());
        String caught = null;
        int hpSlot = r.indexOf(" Thể lực còn ");
        if (hpSlot >= 0) {
            caught = r.substring(hpSlot + 1).trim();
            if (caught.endsWith(".")) caught = caught.substring(0, caught.length() - 1);
            r = r.substring(0, hpSlot).trim();
        }
        String metMark = ". Gặp ";
        int metSlot = r.indexOf(metMark);
        if (metSlot >= 0) {
            String met = r.substring(metSlot + metMark.length()).trim();
            if (met.endsWith("!") || met.endsWith(".")) met = met.substring(0, met.length() - 1);
            out[1] = "Bạn vừa gặp " + met + "!";
            r = r.substring(0, metSlot);
        }
        int bacSlot = r.indexOf(" (bậc ");
        if (bacSlot >= 0) r = r.substring(0, bacSlot);
        int spaceSlot = r.indexOf(' ');
        String qty = spaceSlot > 0 ? r.substring(0, spaceSlot) : "1";
        // An empty or non-digit first word is not a quantity. In that case the whole remainder is
        // the name and the count shown is 1.
        boolean numericQty = qty.length() > 0;
        for (int i = 0; i < qty.length(); i++) {
            if (!Character.isDigit(qty.charAt(i))) { numericQty = false; break; }
        }
        String name = (numericQty && spaceSlot > 0)
                ? r.substring(spaceSlot + 1).trim() : r.trim();
        out[0] = "Câu được " + name + " ×" + (numericQty ? qty : "1")
                + (caught == null ? "" : ("\n" + caught));
        return out;
    }
}
