/*
 * Turns a free-text reward message into at most eight RewardEntry objects and draws them as a
 * centred grid of cells. parseRewards takes the text after the last reward keyword or colon, and
 * splitRewardParts cuts it on punctuation and on " và ". parseRewardEntry then reads an amount and
 * a name from each piece and resolves the name to a currency code, a skill index, a unit gem slot
 * or an item. The last input and its result are cached in static fields, so measureHeight followed
 * by drawRewards on the same text parses it once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RewardParser {

    private static String lastText = null;
    private static Vector cachedRewards = new Vector();

    public static Vector parseRewards(String text) {
        if (text == null) {
            return new Vector();
        }
        // The cached Vector itself is returned, so a caller that modifies it changes what later
        // calls receive.
        if (text.equals(lastText)) {
            return cachedRewards;
        }

        Vector result = new Vector();
        String payload = text;
        // Keywords are searched in a lowercase copy, while the payload is cut from the original
        // text so names keep their case.
        String lower = DiacriticMatcher.toLowerString(payload);
        // The last occurrence is used, so only text after the final keyword is parsed.
        int start = lastIndexOfText(lower, "thưởng");
        if (start < 0) {
            start = lastIndexOfText(lower, "nhận được");
            if (start >= 0) {
                start += 3;
            }
        }
        // With no keyword, the text after the first colon is used. With neither a keyword nor a
        // colon, the whole text is parsed.
        if (start < 0 && lower.indexOf(':') >= 0) {
            payload = payload.substring(lower.indexOf(':') + 1);
        } else if (start >= 0) {
            int colon = lower.indexOf(':', start);
            // A colon within 14 characters of the keyword marks where the list starts. Example:
            // "thưởng: 10 Xu" has its colon at 6, so the payload becomes " 10 Xu".
            payload = (colon >= 0 && colon <= start + 14)
                    ? payload.substring(colon + 1) : payload.substring(start + 6);
        }

        String[] parts = splitRewardParts(payload);

        // Pieces that resolve to null are dropped and do not count toward the limit of eight.
        for (int i = 0; i < parts.length && result.size() < 8; ++i) {
            RewardEntry entry = parseRewardEntry(parts[i].trim());
            if (entry != null) {
                result.addElement(entry);
            }
        }
        
        // The cache is updated only after a complete parse.
        lastText = text;
        cachedRewards = result;
        return result;
    }

    /**
     * Splits on , ; | and newline. A period splits only at the end of the text or before a space,
     * so "1.000" stays whole. A '+' splits only once the current piece has content, so a leading
     * '+' survives. Empty pieces are kept.
     */
    static String[] splitRewardParts(String s) {
        Vector parts = new Vector();
        StringBuffer part = new StringBuffer();

        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            boolean delimiter = c == ',' || c == ';' || c == '|' || c == '\n'
                    || (c == '.' && (i + 1 >= s.length() || s.charAt(i + 1) == ' '))
                    || (c == '+' && part.toString().trim().length() > 0);

            // The whole " và " word is consumed: i moves 3 ahead and the loop's increment skips
            // the last space. Example: "10 Xu và 2 Lượng" splits into "10 Xu" and "2 Lượng".
            if (!delimiter && c == ' ' && s.startsWith(" và ", i)) {
                delimiter = true;
                i += 3;
            }
            if (delimiter) {
                parts.addElement(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }

        // The final piece is always appended, even when it is empty.
        parts.addElement(part.toString());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static RewardEntry parseRewardEntry(String s) {
        // Empty pieces give null, and parseRewards skips them.
        if (s.length() == 0) {
            return null;
        }
        if (s.charAt(0) == '+') {
            s = s.substring(1).trim();
        }
        long amount = 1L;
        int numEnd = 0;

        String name = s;
        // A leading run of digits and dots is taken as the amount.
        while (numEnd < s.length() && (Character.isDigit(s.charAt(numEnd)) || s.charAt(numEnd) == '.')) {
            ++numEnd;
        }
        // Without a leading number, the text jumps to the first digit that follows a space or '+',
        // excluding the last character. The text before that digit is then lost from the name
        // whenever the number is accepted below.
        if (numEnd == 0) {
            for (int i = 1; i < s.length() - 1; ++i) {
                if ((s.charAt(i - 1) == ' ' || s.charAt(i - 1) == '+') && Character.isDigit(s.charAt(i))) {
                    s = s.substring(i);
                    break;
                }
            }
            while (numEnd < s.length() && (Character.isDigit(s.charAt(numEnd)) || s.charAt(numEnd) == '.')) {
                ++numEnd;
            }
        }
        // The number is accepted only when a space or an uppercase letter follows it. Example:
        // "1.000 Xu" gives amount 1000 and name "Xu", and "10Xu" gives 10 and "Xu".
        if (numEnd > 0 && numEnd < s.length() && (s.charAt(numEnd) == ' ' || Character.isUpperCase(s.charAt(numEnd)))) {
            amount = parseAmount(s.substring(0, numEnd));
            name = s.substring(numEnd).trim();
        } else {
            // Otherwise the method looks for a trailing count after " x" or " ×": "Name x3" gives
            // amount 3 and name "Name". When that count does not parse, amount stays 1 and the
            // name is the whole piece.
            final int sep = Math.max(lastIndexOfText(s, " x"), lastIndexOfText(s, " ×"));
            if (sep > 0) {
                final long parsed = parseAmount(s.substring(sep + 2).trim());
                if (parsed > 0L) {
                    amount = parsed;
                    name = s.substring(0, sep).trim();
                }
            }
        }
        final String lowerString = DiacriticMatcher.toLowerString(name);
        final RewardEntry rewardEntry = new RewardEntry();
        rewardEntry.amount = amount;
        rewardEntry.name = name;
        // Currencies get negative Integer codes, which drawRewards maps to currency -1-code: -1
        // becomes 0, -2 becomes 1 and -3 becomes 2.
        if (lowerString.equals("xu")) {
            rewardEntry.value = new Integer(-1);
            return rewardEntry;
        }
        // Both accent placements are accepted, and startsWith allows trailing text after the word.
        if (lowerString.startsWith("lượng khoá") || lowerString.startsWith("lượng khóa")) {
            rewardEntry.value = new Integer(-3);
            return rewardEntry;
        }
        if (lowerString.equals("lượng")) {
            rewardEntry.value = new Integer(-2);
            return rewardEntry;
        }
        // Experience names skip the lookups below and fall through to code -100, which drawRewards
        // draws with the generic icon because -1-(-100) is 99.
        if (lowerString.indexOf("kinh nghiệm") < 0 && !lowerString.equals("exp")) {
            try {
                // A matching skill is stored as its non-negative index. An error while scanning
                // the skills is ignored, and the search moves on to units.
                for (int i = 0; PlayerState.skills != null && i < PlayerState.skills.length; ++i) {
                    if (PlayerState.skills[i] != null && PlayerState.skills[i].name != null
                            && DiacriticMatcher.toLowerString(PlayerState.skills[i].name).equals(lowerString)) {
                        rewardEntry.value = new Integer(i);
                        return rewardEntry;
                    }
                }
            } catch (final Throwable t) {
            }
            for (int j = 0; j < GameData.units.size(); ++j) {
                final UnitInfo unitInfo = (UnitInfo) GameData.units.elementAt(j);
                if (unitInfo.name != null && DiacriticMatcher.toLowerString(unitInfo.name).equals(lowerString)) {
                    final GemSlot gemSlot = new GemSlot();
                    gemSlot.typeId = unitInfo.width;
                    // The amount is clamped to the int range because quantity is an int.
                    gemSlot.quantity = (int) Math.min(2147483647L, amount);
                    rewardEntry.value = gemSlot;
                    return rewardEntry;
                }
            }
            try {
                // Only the first item table is searched. Finding no match, or hitting any
                // exception, returns null, so the piece is dropped.
                final ItemInfo[] items = (ItemInfo[]) GameData.itemTables.elementAt(0);
                for (int k = 0; k < items.length; ++k) {
                    if (items[k] != null && items[k].name != null
                            && DiacriticMatcher.toLowerString(items[k].name).equals(lowerString)) {
                        final BagItem bagItem = new BagItem();
                        bagItem.templateId = items[k].id;
                        // The tier is taken from the current player when there is one, otherwise
                        // 0.
                        bagItem.gemTier = ((Game.world != null && Game.world.player != null)
                                ? Game.world.player.gemTier : 0);
                        bagItem.stackable = true;
                        rewardEntry.value = bagItem;
                        return rewardEntry;
                    }
                }
                return null;
            } catch (final Throwable t2) {
                return null;
            }
        }
        rewardEntry.value = new Integer(-100);
        return rewardEntry;
    }

    /**
     * Digits accumulate and dots are skipped, so "1.000" gives 1000. Parsing stops at the first
     * other character, so "3abc" gives 3. Text with no digit gives -1.
     */
    static long parseAmount(String s) {
        long value = 0L;
        boolean found = false;
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                value = value * 10L + (c - '0');
                found = true;
            } else if (c != '.') {
                return found ? value : -1L;
            }
        }
        return found ? value : -1L;
    }

    public static int getRewardWidth() {
        // Side length of a square reward cell, at least 30 px, or 34 px on large screens.
        return Math.max(UiWidgets.clampToMinWidth(28), GraphicsText.isLargeScreen() ? 34 : 30);
    }

    public static int measureHeight(String s, int width) {
        final Vector rewards = parseRewards(s);
        if (rewards.size() == 0) {
            return 0;
        }
        final int rewardWidth = getRewardWidth();
        final int spacing = UiWidgets.spacing();
        // This gives the same row count as drawRewards, because capping perRow at the entry count
        // there only matters when every entry fits in one row. Example: width 100, cell 30 and
        // spacing 4 give 3 per row, so 7 rewards take 3 rows and 98 px.
        final int perRow = Math.max(1, (width + spacing) / (rewardWidth + spacing));
        final int rows = (rewards.size() + perRow - 1) / perRow;
        return rows * (rewardWidth + spacing) - spacing;
    }

    public static int drawRewards(Graphics g, int x, int y, int width, String s, final Action baseAction) {
        final Vector rewards = parseRewards(s);
        if (rewards.size() == 0) {
            return 0;
        }
        final int rewardWidth = getRewardWidth();
        final int spacing = UiWidgets.spacing();
        final int perRow = Math.max(1, Math.min(rewards.size(), (width + spacing) / (rewardWidth + spacing)));
        final int rows = (rewards.size() + perRow - 1) / perRow;
        for (int i = 0; i < rewards.size(); ++i) {
            final RewardEntry rewardEntry = (RewardEntry) rewards.elementAt(i);
            final int col = i % perRow;
            final int row = i / perRow;
            // The last row may be shorter, and each row is centred on its own width.
            final int rowWidth = ((row == rows - 1) ? (rewards.size() - row * perRow) : perRow) * (rewardWidth + spacing) - spacing;
            final int cellX = x + (width - rowWidth) / 2 + col * (rewardWidth + spacing);
            final int cellY = y + row * (rewardWidth + spacing);
            // Negative Integer values are currency cells. Every other value, including skill
            // indices, is drawn as an item slot.
            if (rewardEntry.value instanceof Integer && (int) rewardEntry.value < 0) {
                final int currency = -1 - (int) rewardEntry.value;
                UiWidgets.drawRadioButton(g, cellX, cellY, rewardWidth, true, false, null, null);
                final int lineHeight = GraphicsText.getLineHeight(5);
                final int iconSize = Math.max(8, Math.min(16, rewardWidth - lineHeight - 7));
                if (currency >= 0 && currency < 5) {
                    CurrencyHelper.drawIcon(g, currency, cellX + (rewardWidth - iconSize) / 2, cellY + 3, iconSize);
                    CurrencyHelper.showTooltip(g, currency, rewardEntry.amount, cellX, cellY, rewardWidth, rewardWidth);
                } else {
                    VectorIcons.drawIcon(g, 6, cellX + (rewardWidth - iconSize) / 2, cellY + 3, iconSize, 15910222, 0);
                }
                // The amount is clamped to the int range before it is formatted.
                GraphicsText.drawTextVerticallyCentered(g, ColorUtil.formatCount((long) (int) Math.min(2147483647L, rewardEntry.amount)), cellX + rewardWidth / 2, cellY + rewardWidth - 3 - lineHeight, lineHeight, 5, 16777215, 1773062, 2);
            } else {
                // The flag is set only for this one drawItemSlot call and reset right after it.
                // The region id "phan-thuong-" plus the index tells the cells apart.
                BagPanel.suppressIcons = true;
                BagPanel.drawItemSlot(g, rewardEntry.value, cellX, cellY, rewardWidth, false, new RewardTipCallback(rewardEntry, baseAction), new StringBuffer().append("phan-thuong-").append(i).toString());
                BagPanel.suppressIcons = false;
                // GemSlot values already carry their quantity, so they get no count badge.
                if (rewardEntry.amount > 1L && !(rewardEntry.value instanceof GemSlot)) {
                    BagPanel.drawCountBadge(g, cellX, cellY, rewardWidth, (int) Math.min(2147483647L, rewardEntry.amount));
                }
            }
        }
        return rows * (rewardWidth + spacing) - spacing;
    }

    /**
     * Scans forward to the last match and returns -1 when the needle is absent.
     */
    static int lastIndexOfText(String haystack, String needle) {
        int last = -1;
        int idx = haystack.indexOf(needle);
        while (idx >= 0) {
            last = idx;
            idx = haystack.indexOf(needle, idx + 1);
        }
        return last;
    }
}
