/*
 * Draws the arena screen, a MenuScreen singleton with four tabs (fight, team, history and weekly
 * table), using data held in static MatchState fields. open() copies the attack and defense
 * lineups into the local teams grid. When arriving from another screen, it also resets state and
 * picks the starting tab. paintContent waits for MatchState.loaded and then sends each frame to
 * one tab painter. Lists go through drawScrollableList with a row painter class, and buttons get
 * small Action objects that call MatchState or this screen. Team edits run through selectedTeam,
 * selectedSlot and selectPokemon, which PC box taps reach via PokemonSelectAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ArenaScreen extends unnamed.MenuScreen {

    // Màn Đấu trường gồm 4 tab: Thách đấu, Đội hình, Lịch sử, Tuần.
    public static unnamed.ArenaScreen instance;

    // Đội hình 2 đội x 3 ô.
    // [0] = đội tấn công, [1] = đội phòng thủ. Giá trị = PokemonData.id, 0 = trống.
    final int[][] teams = new int[2][3];
    // Đội + ô đang được sửa trong lưới Tab Đội hình.
    int selectedTeam;
    /**
     * Slot 0–2 inside selectedTeam. selectPokemon writes the picked id here and then moves the
     * cursor to the first slot whose id does not resolve.
     */
    int selectedSlot;
    /**
     * Set by loadTeams. paintContent reloads lineups only while this is false, so later frames
     * keep the in-memory edits.
     */
    boolean loaded;
    /**
     * Indexed by team (0 attack, 1 defense), not by menu tab. These strings label the team rows
     * and the hint line in the team tab.
     */
    static final String[] tabNames = {"Tấn công", "Phòng thủ"};

    public static unnamed.ArenaScreen getInstance() {
        // Lazy creation on first use. Later calls return the stored object unchanged.
        if (instance == null) {
            instance = new unnamed.ArenaScreen();
        }
        return instance;
    }

    public static void open() {
        unnamed.ArenaScreen arena = getInstance();
        // Runs on every call, so any edits in teams are replaced by the lineups MatchState holds
        // right now.
        arena.loadTeams();
        if (unnamed.Game.currentScreen != arena) {
            // While a BattleScreen2 is showing and MatchState.inSync is false, the call stops
            // after reloading the lineups and keeps the current tab and state.
            if (unnamed.BattleScreen2.instance != null
                    && unnamed.Game.currentScreen == unnamed.BattleScreen2.instance
                    && !unnamed.MatchState.inSync) {
                return;
            }
            arena.resetState();
            // Assigns the field directly instead of calling setSelectedIndex, so the search and
            // weekly-request hooks there do not fire. A three-member attack lineup lands on the
            // fight tab, and anything else lands on the team tab.
            arena.selectedIndex = unnamed.MatchState.cardOrder.length == 3 ? 0 : 1;
        }
    }

    void loadTeams() {
        // Row 0 (attack) comes from cardOrder and row 1 (defense) from cardCosts. A null or short
        // array leaves the missing slots at 0, so a cardOrder of length 2 gives teams[0][2] = 0.
        int[][] rows = {unnamed.MatchState.cardOrder, unnamed.MatchState.cardCosts};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                teams[i][j] = rows[i] != null && j < rows[i].length ? rows[i][j] : 0;
            }
        }
        loaded = true;
    }

    protected String getTitle() {
        return "Đấu trường Bảo Bối";
    }

    protected String[] getMenuItems() {
        return new String[]{"Thách đấu", "Đội hình", "Lịch sử", "Tuần"};
    }

    protected int getHeaderHeight() {
        return GraphicsText.isLargeScreen() ? 700 : 600;
    }

    /**
     * Adds side effects to tab changes on top of the base selection.
     */
    protected void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        // Entering the fight tab asks for opponents only when none are listed, messagesDone is
        // false and the attack lineup has exactly three ids.
        if (index == 0 && !unnamed.MatchState.hasMessages && !unnamed.MatchState.messagesDone
                && unnamed.MatchState.cardOrder.length == 3) {
            unnamed.MatchState.sendFlag(false);
        }
        // readySent stops the weekly table request from repeating each time tab 3 is entered.
        if (index == 3 && !unnamed.MatchState.readySent) {
            unnamed.MatchState.sendReady();
        }
    }

    protected void paintContent(Graphics g, int x, int y, int w, int h) {
        // Until MatchState has loaded, every tab shows only a loading card.
        if (!unnamed.MatchState.loaded) {
            unnamed.UiWidgets.drawTitledCard(g, x, y, w, h, "Đang mở Đấu trường...", null);
            return;
        }
        // Lazy reload for the case where painting starts before open() has filled the grid.
        if (!loaded) {
            loadTeams();
        }
        if (selectedIndex == 0) {
            paintFightTab(g, x, y, w, h);
            return;
        }
        if (selectedIndex == 1) {
            paintDefenseTab(g, x, y, w, h);
            return;
        }
        if (selectedIndex == 2) {
            paintHistoryTab(g, x, y, w, h);
            return;
        }
        // Any selectedIndex other than 0, 1 or 2 falls through to the weekly table.
        paintStandingTab(g, x, y, w, h);
    }

    // ---- Tab Đấu (gộp cảnh báo trạng thái + danh sách đối thủ gần kề) ----

    void paintFightTab(Graphics g, int x, int y, int w, int h) {
        int gap = unnamed.UiWidgets.spacing();
        int lineH = GraphicsText.getLineHeight(1);
        int detailH = GraphicsText.getLineHeight(3);
        // Room for one title line, two detail lines and padding. With line heights 16 and 12 this
        // is 16 + 12 + 12 + 16 = 56.
        int headerHeight = lineH + detailH + detailH + 16;
        unnamed.UiWidgets.drawPanel(g, x, y + 2, w, headerHeight);
        int textX = x + 10;
        int textWidth = w - 20;
        int textY = y + 8;
        String statusText = unnamed.MatchState.matchId > 0
                ? "Hạng " + unnamed.MatchState.matchId
                : "Chưa xếp hạng";
        // The status width is measured first so the season line can be cut to textWidth −
        // statusWidth − 12 and the two texts never overlap.
        int statusWidth = GraphicsText.getTextWidth(statusText, 1);
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText("Mùa " + unnamed.MatchState.hpMax
                        + " · còn " + unnamed.MatchState.mpMax + " ngày", 1, textWidth - statusWidth - 12),
                textX,
                textY,
                1,
                0x3A2412,
                0);
        // Placed at the right edge of the text area with anchor 1, sharing the first line with the
        // season text.
        GraphicsText.drawText(g, statusText, textX + textWidth, textY, 1, 0xA04A08, 1);
        int dataY = textY + lineH + 2;
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(
                        "Điểm " + unnamed.MatchState.atk + " (" + unnamed.MatchState.opponentName + ") · "
                                + unnamed.MatchState.turnSide + " thắng / " + unnamed.MatchState.speed + " thua",
                        3,
                        textWidth),
                textX,
                dataY,
                3,
                0x3A2412,
                0);
        // The streak suffix and the highlight colour appear only when difficulty is above 1.
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(
                        "Lượt hôm nay " + unnamed.MatchState.phase + "/" + unnamed.MatchState.round
                                + " · Lượng khoá tuần " + unnamed.MatchState.energy + "/" + unnamed.MatchState.energyMax
                                + (unnamed.MatchState.difficulty > 1
                                ? " · Chuỗi thắng " + unnamed.MatchState.difficulty
                                : ""),
                        3,
                        textWidth),
                textX,
                dataY + detailH + 2,
                3,
                unnamed.MatchState.difficulty > 1
                        ? 0xA04A08
                        : 0x7A5634,
                0);

        int listY = y + 2 + headerHeight + gap;
        // Anything other than exactly three attack ids blocks opponent search and shows setup help
        // instead.
        if (unnamed.MatchState.cardOrder.length != 3) {
            // The card height leaves room below it for the bottom button and one gap.
            unnamed.UiWidgets.drawTitledCard(
                    g,
                    x,
                    listY,
                    w,
                    y + h - listY - unnamed.UiWidgets.clampToMinWidth(30) - gap,
                    "Chưa có đội tấn công",
                    "Xếp 3 Pokémon từ Hộp PC ở tab Đội hình: cấp chuẩn hoá 50, chỉ số cá thể và tính cách có tác dụng.");
            // Half-width button centred horizontally (x + w/4). Its action switches to the team
            // tab.
            unnamed.UiWidgets.drawStatusItem(
                    g,
                    x + w / 4,
                    y + h - unnamed.UiWidgets.clampToMinWidth(30),
                    w / 2,
                    unnamed.UiWidgets.clampToMinWidth(30),
                    "Xếp đội hình",
                    1,
                    new unnamed.ArenaTabAction(this),
                    "dt-xep-doi");
            return;
        }
        int buttonHeight = unnamed.UiWidgets.clampToMinWidth(28);
        // Three buttons share the row. The integer division remainder goes to the rightmost one: w
        // = 202 with gap 4 gives 64, 64 and 66.
        int buttonWidth = (w - 2 * gap) / 3;
        unnamed.UiWidgets.drawStatusItem(
                g,
                x + 2 * (buttonWidth + gap),
                listY,
                w - 2 * (buttonWidth + gap),
                buttonHeight,
                unnamed.MatchState.isLoginCached() ? "Tự chọn chiêu: Bật" : "Tự chọn chiêu: Tắt",
                unnamed.MatchState.isLoginCached() ? 2 : 6,
                new unnamed.AutoPickToggleAction(this),
                "dt-tu-chon");
        unnamed.UiWidgets.drawStatusItem(
                g,
                x,
                listY,
                buttonWidth,
                buttonHeight,
                unnamed.MatchState.messagesDone ? "Đang tìm..." : "Tìm đối thủ",
                unnamed.MatchState.messagesDone ? 3 : 1,
                new unnamed.FindOpponentAction(this),
                "dt-tim");
        // The refresh button uses style 0 only while stage is positive and messagesDone is false,
        // and style 3 otherwise. Its label shows stage.
        unnamed.UiWidgets.drawStatusItem(
                g,
                x + buttonWidth + gap,
                listY,
                buttonWidth,
                buttonHeight,
                "Làm mới (" + unnamed.MatchState.stage + ")",
                unnamed.MatchState.stage > 0 && !unnamed.MatchState.messagesDone
                        ? 0
                        : 3,
                new unnamed.RefreshOpponentsAction(this),
                "dt-lam-moi");
        int contentY = listY + buttonHeight + gap;
        Vector messages = unnamed.MatchState.messages;
        if (messages.size() == 0) {
            // The server's lastMessage, when non-empty, replaces the default explanation.
            String detail = unnamed.MatchState.lastMessage.length() > 0
                    ? unnamed.MatchState.lastMessage
                    : "Máy chủ ghép 3 đối thủ gần điểm và sức mạnh đội của bạn. Không gặp tài khoản cùng thiết bị / mạng.";
            unnamed.UiWidgets.drawTitledCard(
                    g,
                    x,
                    contentY,
                    w,
                    y + h - contentY,
                    unnamed.MatchState.messagesDone ? "Đang tìm đối thủ..." : "Chưa có đối thủ",
                    detail);
            return;
        }
        // Each row must fit a small button with padding and the two text lines, whichever is
        // taller.
        int maxRowHeight = Math.max(unnamed.UiWidgets.smallButtonSize() + 8, lineH + detailH + 16);
        unnamed.UiWidgets.drawScrollableList(
                g,
                scroller,
                x,
                contentY,
                w,
                y + h - contentY,
                messages.size(),
                maxRowHeight,
                new unnamed.OpponentListPainter(this, messages));
    }

    void paintHistoryTab(Graphics g, int x, int y, int w, int h) {
        // Each row of tableData is one past match that HistoryListPainter reads by index.
        int[][] matches = unnamed.MatchState.tableData;
        if (matches.length == 0) {
            unnamed.UiWidgets.drawTitledCard(
                    g,
                    x,
                    y,
                    w,
                    h,
                    "Chưa có trận nào",
                    "5 trận gần nhất của bạn sẽ ở đây để xem lại.");
            return;
        }
        // Same row-height rule as the opponent list.
        int maxRowHeight = Math.max(
                unnamed.UiWidgets.smallButtonSize() + 8,
                GraphicsText.getLineHeight(1) + GraphicsText.getLineHeight(3) + 16);
        unnamed.UiWidgets.drawScrollableList(
                g,
                scroller,
                x,
                y + 2,
                w,
                h - 2,
                matches.length,
                maxRowHeight,
                new unnamed.HistoryListPainter(this));
    }

    // ---- Tab Xếp hạng ----

    void paintStandingTab(Graphics g, int x, int y, int w, int h) {
        // Until slotReady, a placeholder card shows. Its title depends on whether the weekly
        // request has already been sent.
        if (!unnamed.MatchState.slotReady) {
            unnamed.UiWidgets.drawTitledCard(
                    g,
                    x,
                    y,
                    w,
                    h,
                    unnamed.MatchState.readySent ? "Đang tải bảng tuần..." : "Chưa có dữ liệu",
                    "Xếp theo điểm mùa kiếm được tuần này (thứ Hai 4 giờ đổi tuần).");
            return;
        }
        int gap = unnamed.UiWidgets.spacing();
        // The banner height also serves as the row height of the player list below.
        int banner = Math.max(unnamed.UiWidgets.smallButtonSize(), GraphicsText.getLineHeight(1) + 12);
        int[] ranks = unnamed.MatchState.slotValues;
        unnamed.UiWidgets.drawPanel(g, x, y + 2, w, banner);
        // ranks[0] is the player's rank and 0 or less means no matches this week. ranks[1] gets a
        // "+" when zero or positive, ranks[2] and ranks[3] show as wins/total, so four entries are
        // read whenever ranks[0] > 0.
        GraphicsText.drawTextCentered(
                g,
                GraphicsText.truncateText(
                        ranks[0] > 0
                                ? "Bạn: hạng " + ranks[0] + " · " + (ranks[1] >= 0 ? "+" : "") + ranks[1]
                                + " điểm · thắng " + ranks[2] + "/" + ranks[3]
                                : "Bạn chưa đấu tuần này",
                        1,
                        w - 16),
                x + 8,
                y + 2,
                banner,
                1,
                0xA04A08,
                0);

        int[][] players = unnamed.MatchState.tableExtra;
        int listY = y + 2 + banner + gap;
        // With no rows in tableExtra, a card fills the space below the banner.
        if (players.length == 0) {
            unnamed.UiWidgets.drawTitledCard(g, x, listY, w, y + h - listY, "Tuần này chưa có trận nào", null);
            return;
        }
        unnamed.UiWidgets.drawScrollableList(
                g,
                scroller,
                x,
                listY,
                w,
                y + h - listY,
                players.length,
                banner,
                new unnamed.WeeklyTablePainter(this));
    }

    // ---- Tab Đội hình (gộp Đội hình + Kho) ----

    // Tổng sức mạnh 3 ô của 1 đội.
    int teamPower(int team) {
        // Ids that findSoldierById cannot resolve, including 0 for an empty slot, add nothing to
        // the sum.
        int total = 0;
        for (int k = 0; k < 3; k++) {
            unnamed.PokemonData pokemon = unnamed.MatchState.findSoldierById(teams[team][k]);
            if (pokemon != null) {
                total += pokemon.power;
            }
        }
        return total;
    }

    /**
     * True only when all three ids resolve. The team tab uses this to style the save button.
     */
    boolean isTeamFull(int team) {
        for (int k = 0; k < 3; k++) {
            if (unnamed.MatchState.findSoldierById(teams[team][k]) == null) {
                return false;
            }
        }
        return true;
    }

    // Gán Pokémon vào ô đang chọn rồi chuyển sang ô trống đầu tiên.
    void selectPokemon(unnamed.PokemonData pokemon) {
        // Legendary Pokémon are rejected with a notice, and both the slot and the cursor stay
        // unchanged.
        if (pokemon.legendFlag != 0) {
            unnamed.NoticeHud.showNotice(pokemon.name + " là Huyền thoại, không vào Đấu trường được.",
                    1);
            return;
        }
        // Ô khác có cùng id hoặc cùng loài thì nhận Pokémon cũ của ô đang chọn.
        int[] slots = teams[selectedTeam];
        // Enforces one Pokémon per id and per species in a team by swapping. With [A, B, C], slot
        // 0 selected and B picked, slot 1 receives A and the team becomes [B, A, C]. If slot 0 was
        // empty, slot 1 becomes 0.
        for (int i = 0; i < 3; i++) {
            unnamed.PokemonData exist = unnamed.MatchState.findSoldierById(slots[i]);
            if (i != selectedSlot && exist != null
                    && (exist.id == pokemon.id || exist.speciesId == pokemon.speciesId)) {
                slots[i] = slots[selectedSlot];
            }
        }
        slots[selectedSlot] = pokemon.id;
        // Moves the cursor to the first empty slot so consecutive taps fill the team. With a full
        // team, the cursor stays put.
        for (int i = 0; i < 3; i++) {
            if (unnamed.MatchState.findSoldierById(slots[i]) == null) {
                selectedSlot = i;
                return;
            }
        }
    }

    void paintDefenseTab(Graphics g, int x, int y, int w, int h) {
        int gap = unnamed.UiWidgets.spacing();
        int lineH = GraphicsText.getLineHeight(1);
        // Bố cục theo chiều cao - đảm bảo hai hàng ô vừa khít với panel, không
        // tràn xuống/đè lên nhau. Ô co lại theo chiều cao thay vì to cố định.
        int maxCellByWidth = Math.max(unnamed.UiWidgets.clampToMinWidth(44),
                Math.min(unnamed.UiWidgets.clampToMinWidth(64), (w - 2 * gap) / 8));
        // Reserves the height of one PC box row (trayCell plus a text line and padding), so at
        // least one row of the box stays visible below the teams.
        int detailHeight = unnamed.UiWidgets.largeButtonSize() + 8 + GraphicsText.getLineHeight(3) + 14;
        // Space left for the two team rows after the hint line, that reserved box row, three gaps
        // and margins.
        int contentH = h - 2 - GraphicsText.getLineHeight(3) - detailHeight - 3 * gap - 4;
        // Each team row is cell + 8 tall, so half the space minus 8 is the largest cell that fits.
        // contentH = 130 gives 57.
        int maxCellByHeight = (contentH / 2) - 8;
        // The cell is the smaller of the width and height caps, but never below
        // HitRegions.minRegion + 2, so very short screens can still overflow.
        int cell = Math.max(HitRegions.minRegion + 2,
                Math.min(maxCellByWidth, maxCellByHeight));
        // The label column is wide enough for the team name or a four-digit power line. The cells
        // start after it.
        int labelWidth = Math.max(GraphicsText.getTextWidth("Phòng thủ", 1), GraphicsText.getTextWidth("Sức mạnh 9999", 3)) + 12;
        int maxSaveWidth = Math.max(unnamed.UiWidgets.clampToMinWidth(70), GraphicsText.getTextWidth("Lưu đội", 4) + 24);
        int rowY = y + 2;
        for (int r = 0; r < 2; r++) {
            int team = r;
            // Each row panel adds 4 px above and below the cell.
            int rowH = cell + 8;
            unnamed.UiWidgets.drawPanel(g, x, rowY, w, rowH);
            GraphicsText.drawText(g, unnamed.ArenaScreen.tabNames[r], x + 8, rowY + 6, 1, 0x3A2412,
                    0);
            GraphicsText.drawText(g, "Sức mạnh " + teamPower(r), x + 8, rowY + 8 + lineH, 3, 0x7A5634,
                    0);
            for (int c = 0; c < 3; c++) {
                int slot = c;
                int cellX = x + labelWidth + c * (cell + gap);
                boolean selected = selectedTeam == r && selectedSlot == c;
                unnamed.PokemonData pokemon = unnamed.MatchState.findSoldierById(teams[r][c]);
                // Đóng khuôn ĐỦ KÍCH THƯỚC Ô - đảm bảo ô vuông đầy và nút chọn
                // phủ toàn bộ ô, sprite vẽ đè lên trên.
                unnamed.UiWidgets.drawRadioButton(
                        g,
                        cellX,
                        rowY + 4,
                        cell,
                        pokemon != null,
                        selected,
                        new unnamed.PartySlotAction(this, team, slot),
                        "o-" + r + "-" + c);
                if (pokemon != null) {
                    // Sprite lấp gần kín ô; icon hệ nằm ở mép dưới ô.
                    unnamed.SpriteCache.drawIcon(g, pokemon.speciesId, pokemon.marked, cellX + cell / 2, rowY + 4 + cell / 2 - 4, cell - 14);
                    // Type dots scale with the cell between 8 and 12 px, and their total width
                    // centres them. Cell 60 gives size 10, step 1 and width 32.
                    int typeIconSize = Math.max(8, Math.min(12, cell / 6));
                    int typeIconStep = Math.max(1, typeIconSize / 8);
                    int iconsWidth = 3 * typeIconSize + 2 * typeIconStep;
                    drawTypeIcons(
                            g,
                            pokemon.typeIcons,
                            cellX + (cell - iconsWidth) / 2,
                            rowY + 4 + cell - typeIconSize / 2 - 3,
                            typeIconSize);
                }
            }
            // Width left after the third cell and one gap, minus an 8 px margin, capped at
            // maxSaveWidth.
            int saveWidth = Math.min(maxSaveWidth, x + w - 8 - (x + labelWidth + 3 * (cell + gap) + gap));
            // On narrow screens the save button is left out rather than drawn smaller than the
            // scaled 44 minimum.
            if (saveWidth >= unnamed.UiWidgets.clampToMinWidth(44)) {
                unnamed.UiWidgets.drawStatusItem(
                        g,
                        x + w - saveWidth - 6,
                        rowY + (rowH - unnamed.UiWidgets.clampToMinWidth(28)) / 2,
                        saveWidth,
                        unnamed.UiWidgets.clampToMinWidth(28),
                        "Lưu đội",
                        isTeamFull(r) ? 2 : 3,
                        new unnamed.SaveTeamAction(this, team),
                        r == 0 ? "luu-cong" : "luu-thu");
            }
            // After the loop, rowY points just below the second row, where the hint line is drawn.
            rowY += rowH + gap;
        }
        // Hướng dẫn - đặt NGAY SAU hai hàng ô (không neo đáy) để khỏi đè vào ô.
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(
                        "Chạm ô (" + unnamed.ArenaScreen.tabNames[selectedTeam] + " " + (selectedSlot + 1)
                                + ") rồi chạm Pokémon. Không trùng loài, không Huyền thoại.",
                        3,
                        w - 8),
                x + 4,
                rowY,
                3,
                0x7A5634,
                0);
        // Hộp PC phía dưới.
        int boxY = rowY + (GraphicsText.getLineHeight(3) + gap);
        Vector soldiers = unnamed.MatchState.soldiers;
        // With an empty box, only a card is drawn.
        if (soldiers.size() == 0) {
            unnamed.UiWidgets.drawTitledCard(
                    g,
                    x,
                    boxY,
                    w,
                    y + h - boxY,
                    "Hộp PC đang trống",
                    "Thu phục Pokémon hoang dã (Poké Ball ở Y tá Chansey) để lập đội.");
            return;
        }
        // Ô trong kho vuông, chừa khoảng trống để KHỚP layout xếp hàng dọc của
        // cuộn.
        int trayCell = unnamed.UiWidgets.largeButtonSize() + 8;
        // Adding one gap to w accounts for n cells needing only n − 1 gaps. With w = 300, gap 6
        // and trayCell 60, this gives 306/66 = 4 columns. At least 3 columns are used even when
        // cells must shrink.
        int trayColumns = Math.max(3, (w + gap) / (trayCell + gap));
        // Ceiling division: 10 Pokémon in 4 columns need 3 rows, and the list scrolls by row, not
        // by Pokémon.
        int rowCount = (soldiers.size() + trayColumns - 1) / trayColumns;
        // PcBoxPainter recomputes cell width from the full row width, so cells can end up wider
        // than trayCell (70 instead of 60 in the example above).
        unnamed.UiWidgets.drawScrollableList(
                g,
                scroller,
                x,
                boxY,
                w,
                y + h - boxY,
                rowCount,
                trayCell + GraphicsText.getLineHeight(3) + 14,
                new unnamed.PcBoxPainter(this, trayColumns, soldiers));
    }

    // Vẽ thẻ 1 Pokémon: vòng nền theo bậc hiếm + sprite + tên + SM + hệ.
    static void paintPokemonCard(Graphics g, unnamed.PokemonData pokemon, int x, int y, int w, int h) {
        int lineH = GraphicsText.getLineHeight(1);
        int detailH = GraphicsText.getLineHeight(3);
        // Height is split into the sprite area (usableH) and then the name, detail and type rows
        // below it.
        int typeIconSize = Math.max(10, Math.min(16, w / 7));
        int usableH = h - lineH - detailH - typeIconSize - 10;
        // spriteSize is a radius: half the smaller of w and usableH, minus 2, at least 8. With w =
        // 80, h = 120 and line heights 16 and 12, usableH = 71 and spriteSize = 33.
        int spriteSize = Math.max(8, Math.min(w, usableH) / 2 - 2);
        // Vòng nền tròn tô màu bậc hiếm pha nhạt.
        int rarity = unnamed.ColorUtil.rarityColor(pokemon.rarityCode);
        // The background circle is centred in the sprite area.
        int circleY = y + 4 + usableH / 2;
        PanelRenderer.fillRoundRect(
                g,
                x + w / 2 - spriteSize,
                circleY - spriteSize,
                2 * spriteSize,
                2 * spriteSize,
                spriteSize,
                PanelRenderer.blendColor(rarity, 0xFFFFFF, 4, 5));
        // The sprite gets the full diameter so it covers the tinted circle.
        unnamed.SpriteCache.drawIcon(g, pokemon.speciesId, pokemon.marked, x + w / 2, circleY, 2 * spriteSize);
        // The name line starts right after the sprite area.
        int nameY = y + 4 + usableH;
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(pokemon.name, 1, w - 6),
                x + w / 2,
                nameY,
                1,
                pokemon.legendFlag != 0 ? 0xA88A66 : 0x3A2412,
                2);
        // A legendary shows a legendary label instead of power and percentage, matching the
        // lighter name colour above.
        GraphicsText.drawText(
                g,
                GraphicsText.truncateText(
                        pokemon.legendFlag != 0
                                ? "Huyền thoại"
                                : "SM " + pokemon.power + " · " + pokemon.chance + "%",
                        3,
                        w - 6),
                x + w / 2,
                nameY + lineH,
                3,
                0x7A5634,
                2);
        // Same step and width formula as drawTypeIcons, so the three dots are centred under the
        // card.
        int typeIconStep = Math.max(1, typeIconSize / 8);
        int iconsWidth = 3 * typeIconSize + 2 * typeIconStep;
        drawTypeIcons(
                g, pokemon.typeIcons, x + (w - iconsWidth) / 2, nameY + lineH + detailH + typeIconSize / 2 + 2, typeIconSize);
        // Pokémon được đánh dấu thì vẽ thêm biểu tượng ở góc trên trái.
        if (pokemon.marked) {
            // The marker is at least 12 px even when type icons are smaller.
            int flag = Math.max(12, typeIconSize);
            unnamed.IconDraw.drawIcon(g, 2, x + flag / 2 + 3, y + flag / 2 + 3, flag);
        }
    }

    /** Up to three type dots of size px in a row from (x, cy): one per type, -1 skipped. */
    static void drawTypeIcons(Graphics g, int[] types, int x, int cy, int size) {
        int step = Math.max(1, size / 8);
        for (int i = 0; i < types.length; i++) {
            // A negative type still keeps its position, so later dots do not shift left.
            if (types[i] < 0) continue;
            PanelRenderer.fillRoundRect(g, x + i * (size + step), cy - size / 2, size, size, size / 2, ColorUtil.typeColor(types[i]));
        }
    }
}
