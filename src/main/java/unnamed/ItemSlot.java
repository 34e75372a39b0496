/*
 * Holds the state of one item instance (its template key, upgrade, durability, quality, rank,
 * element, bonuses, and sale or auction data) and turns it into newline-separated description text
 * and a drawn icon. Each text method looks up the shared ItemTemplate through Catalog.getTemplate
 * and appends lines, most of them through formatLines, whose second argument becomes the first
 * character after each newline. The static filters scan Sprite.inventory and return new Vectors
 * that hold references to the matching slots. The static block fills statVisible at class load,
 * before getDetail reads it, and draw advances a per-instance glow counter on every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemSlot
{
    public String name;
    public String bidderName;
    public short index;
    public short quantity;
    public short stackLimit;
    public byte useId;
    public byte templateType;
    public short templateId;
    public short upgrade;
    public short durability;
    public short maxDurability;
    /**
     * Counted in minutes: getDesc subtracts the whole minutes elapsed since timeStart, and zero
     * means no time limit.
     */
    public int timeLimit;
    /**
     * Compared with System.currentTimeMillis, so it holds a millisecond clock value.
     */
    public long timeStart;
    public short[] options;
    public byte status;
    public byte category;
    /**
     * Used as the line prefix for the item's name line, passed to IconRenderer.getFrame, and
     * matched by the inventory filter methods below.
     */
    public byte quality;
    /**
     * Read only for template type 8: the value 1 selects the first two pairedParts entries, and
     * any other value selects the third and fourth.
     */
    public byte ringPosition;
    // which of STAT_NAMES are shown for each item type
    public static boolean[][] statVisible = {
        new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10],
        new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10], new boolean[10]
    };
    /**
     * Indexed by classType in getDesc; the sixth entry is empty.
     */
    static String armorTypes[] = {"Giáp nhẹ", "Giáp nặng", "Giáp vải", "Giáp nặng", "Giáp nhẹ", ""};
    static String effectLabels[] = {"Giảm st vật: ", "Giảm st ma: ", "Tăng tc: ", "Bỏ qua pt: ", "Phản st: ", "Bỏ qua tc ma", "Bỏ qua tc vật"};
    /**
     * Indexed by rank; entry 0 is empty, so rank 0 adds only a space to the name.
     */
    static String rankNames[] = {"", "hạng 1", "hạng 2", "hạng 3", "hạng 4", "hạng 5"};
    /**
     * Indexed by element (0 to 4); an element of -1 adds nothing.
     */
    static String elementNames[] = {"hệ Nước", "hệ Cỏ", "hệ Lửa", "hệ Đất", "hệ Thép"};
    /**
     * Indexed by damageType; the default of 2 selects the empty entry, so only a space is
     * appended.
     */
    static String[] damageTypes = { "đặc biệt", "vật lý", ""};
    /**
     * Chooses how getDetail derives stat 6 from stat 1 for the types it treats that way.
     */
    public static byte calcMode = 2;
    public int bidPrice;
    public long auctionEnd;
    /**
     * Indexed by upgrade - 13 in draw, so its three entries cover upgrades 13 to 15.
     */
    private static final int[] glowColors = {
        0x74fef3, 0x32e200, 0xfee600
    };
    /**
     * Indexed by template type 0 to 12 for the element hint in getDesc. Row 8 has four entries,
     * split between the two ring positions; every other row is read at positions 0 and 1.
     */
    private static String[][] pairedParts = {
        {
            "Quần", "Nhẫn dưới"
        }, {
            "Ngọc", "Găng"
        }, {
            "áo", "Dây chuyền"
        }, {
            "áo", "Dây chuyền"
        }, {
            "áo", "Dây chuyền"
        }, {
            "áo", "Dây chuyền"
        }, {
            "áo", "Dây chuyền"
        }, {
            "áo", "Dây chuyền"
        }, {
            "Nón", "Đồ cầm tay", "Phiến đá hệ", "Găng"
        }, {
            "Nhẫn dưới", "Quần"
        }, {
            "Nón", "Đồ cầm tay"
        }, {
            "Giày", "Nhẫn trên"
        }, {
            "Giày", "Nhẫn trên"
        }
    };
    /**
     * Indexed by element, with one title per row, inside the element hints.
     */
    private static String[][] elementTitles = {
        {
            "Thép"
        }, {
            "Nước"
        }, {
            "Cỏ"
        }, {
            "Lửa"
        }, {
            "Đất"
        }
    };
    /**
     * Indexed by type - 14, so its five rows cover the mount-part types 14 to 18.
     */
    private static String[][] mountParts = {
        {
            "Nón"
        }, {
            "Bàn đạp"
        }, {
            "Vòng chân"
        }, {
            "Yên cương"
        }, {
            "Giáp"
        }
    };
    /**
     * Printed beside the matching index of the Catalog.getStats result in getDetail, so its order
     * must follow that array.
     */
    public static final String[] STAT_NAMES = {
        "Tấn công", "Phòng thủ", "Né tránh", "Chính xác", "Chí mạng", "HP", "Phòng thủ đặc biệt", "Mã hình 1", "Mã hình 2", "Đánh dấu thời trang"
    };
    public byte[] statLevels = new byte[10];
    public byte[] optionValues = new byte[15];
    public byte[] socketValues = new byte[3];
    /**
     * Empty means no crafter line; a value containing "-" is printed without the " tạo" suffix in
     * getDesc.
     */
    public String crafter = "";
    /**
     * 3 selects the equipment text in getDesc, getDetail and getAuctionLines; 4 together with
     * inShop selects the usable-item text in getDetail.
     */
    public byte itemKind = 3;
    public byte mark = 0;
    public byte element = -1;
    /**
     * When it is 1, getDesc passes true to StatBonus.getColor.
     */
    public byte displayMode = 0;
    /**
     * -1 means no rank; ranks 1 to 4 add an element-activation hint in getDesc.
     */
    public byte rank = -1;
    public byte damageType = 2;
    public short[] baseStats = new short[10];
    /**
     * -1 hides the level line in getDetail and getInfo; getDesc instead checks the template's
     * levelReq but prints this value.
     */
    public short requiredLevel = -1;
    /**
     * When true, getDesc shows sellPrice instead of the resale price.
     */
    public boolean forSale = false;
    public boolean inShop = false;
    public int sellPrice = 0;
    /**
     * 1 adds a locked line in getDesc; getUnlockedItems keeps only slots where it is 0.
     */
    public int locked = 0;
    /**
     * -1 means none; otherwise it indexes armorTypes, Catalog.classLabels and ClassInfo.classes.
     */
    public byte classType = -1;
    public short[] other_sub = null;
    public boolean isNew = false;
    public boolean isHidden = false;
    /**
     * Holds StatBonus objects, each rendered as one label-value line, with "%" added when
     * isPercent is true.
     */
    public Vector bonuses = new Vector();
    public short[] di_delta = null;
    /**
     * Phase passed to Catalog.drawGlow; draw adds 3 per call and resets it to 0 once it passes 68.
     */
    int xuong = Catalog.randomInt(68);
    /**
     * Printed as its own line in getDesc's auction block.
     */
    public String bd = "";
    public byte auctionState = 0;

    /**
     * Marks the visible stats per type. For example, type 0 shows indices 1, 2, 3 and 6, and type
     * 13 shows only index 0. No row sets indices 7 to 9, so those STAT_NAMES entries are never
     * printed.
     */
    static
    {
        statVisible[0][1] = true;
        statVisible[0][2] = true;
        statVisible[0][3] = true;
        statVisible[0][6] = true;
        statVisible[1][1] = true;
        statVisible[1][2] = true;
        statVisible[1][3] = true;
        statVisible[1][6] = true;
        statVisible[2][1] = true;
        statVisible[2][2] = true;
        statVisible[2][3] = true;
        statVisible[2][6] = true;
        statVisible[3][0] = true;
        statVisible[3][3] = true;
        statVisible[3][4] = true;
        statVisible[4][0] = true;
        statVisible[4][3] = true;
        statVisible[4][4] = true;
        statVisible[5][0] = true;
        statVisible[5][3] = true;
        statVisible[5][4] = true;
        statVisible[6][0] = true;
        statVisible[6][3] = true;
        statVisible[6][4] = true;
        statVisible[7][0] = true;
        statVisible[7][3] = true;
        statVisible[7][4] = true;
        statVisible[8][0] = true;
        statVisible[8][3] = true;
        statVisible[9][0] = true;
        statVisible[9][4] = true;
        statVisible[10][1] = true;
        statVisible[10][2] = true;
        statVisible[10][6] = true;
        statVisible[11][1] = true;
        statVisible[11][3] = true;
        statVisible[11][4] = true;
        statVisible[11][6] = true;
        statVisible[12][3] = true;
        statVisible[12][4] = true;
        statVisible[12][5] = true;
        statVisible[13][0] = true;
        statVisible[14][1] = true;
        statVisible[14][6] = true;
        statVisible[15][0] = true;
        statVisible[15][3] = true;
        statVisible[16][1] = true;
        statVisible[16][6] = true;
        statVisible[17][0] = true;
        statVisible[17][4] = true;
        statVisible[18][1] = true;
        statVisible[18][6] = true;
        statVisible[19][1] = true;
        statVisible[19][6] = true;
    }

    /**
     * Applied to template attrs[9]. A value of 1 makes getDesc print only the name, crafter and
     * bonuses, and excludes the item from getUnlockedItems and getNonSpecialItems.
     */
    public static boolean isSpecial(int value)
    {
        return value == 1;
    }

    /**
     * True for every type below 3, including negative values.
     */
    public static boolean isArmor(int type)
    {
        return type < 3;
    }

    /**
     * Compares this slot's name field with the current player's name.
     */
    public boolean isMine()
    {
        return name.equals(Game2.instance.player.name);
    }

    // mount parts are types 14 to 18
    public static boolean isMountPart(int type)
    {
        return type >= 14 && type <= 18;
    }

    /**
     * Types below 13; getOtherItems and getFreeItems filter with it.
     */
    public static boolean isEquipment(int type)
    {
        return type < 13;
    }

    public ItemTemplate getTemplate()
    {
        return Catalog.getTemplate(templateType, templateId);
    }

    public String[] getAuctionLines()
    {
        String[] lines = {"", "", ""};
        if(itemKind == 3)
        {
            ItemTemplate iteminfo = Catalog.getTemplate(templateType, templateId);
            String s = "";
            if(upgrade > 0)
                s = new StringBuffer(String.valueOf(s)).append(" +").append(upgrade).toString();
            new StringBuffer(String.valueOf(s)).append(" ").append(damageTypes[damageType]).toString();
            lines[0] = new StringBuffer(String.valueOf(quality)).append(iteminfo.name).append(upgrade > 0 ? new StringBuffer(" +").append(upgrade).toString() : "").toString();
            lines[1] = new StringBuffer("Giá bán: ").append(sellPrice).append(" xu").toString();
            lines[2] = new StringBuffer("Giá bid: ").append(bidPrice).append(" xu").toString();
        }
        return lines;
    }

    /**
     * Builds the full tooltip. Special templates get only the name, crafter and bonus lines. Other
     * templates get a suffixed name line followed by optional type, crafter, lock, class, price,
     * level, durability, bonus and element-hint lines. Both paths then add the remaining time and
     * the auction block.
     */
    public String getDesc(boolean showResale)
    {
        String s = "";
        if(itemKind == 3)
        {
            String s1 = "";
            ItemTemplate iteminfo = Catalog.getTemplate(templateType, templateId);
            if(!isSpecial(iteminfo.attrs[9]))
            {
                if(upgrade > 0)
                    s1 = new StringBuffer(String.valueOf(s1)).append(" +").append(upgrade).toString();
                // The name suffix collects " +upgrade", the damage type, the rank and the element,
                // in that order.
                s1 = new StringBuffer(String.valueOf(s1)).append(" ").append(damageTypes[damageType]).toString();
                if(rank > -1)
                    s1 = new StringBuffer(String.valueOf(s1)).append(" ").append(rankNames[rank]).toString();
                if(element > -1)
                    s1 = new StringBuffer(String.valueOf(s1)).append(" ").append(elementNames[element]).toString();
                s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer(String.valueOf(iteminfo.name)).append(s1).toString(), new StringBuffer().append(quality).toString())).toString();
                if(EquipmentPanel.getTypeName(iteminfo.type) != null)
                    s = new StringBuffer(String.valueOf(s)).append("\n0Loại: ").append(EquipmentPanel.getTypeName(iteminfo.type)).toString();
                if(!crafter.equals(""))
                    s = new StringBuffer(String.valueOf(s)).append("\n0").append(crafter.toLowerCase()).append(crafter.indexOf("-") > -1 ? "" : " tạo").toString();
                if(locked == 1)
                    s = new StringBuffer(String.valueOf(s)).append("\nĐã khoá").toString();
                // Adds the armor label for types 0 to 2, indexed by classType.
                if(isArmor(iteminfo.type) && iteminfo.type != 13 && !isMountPart(iteminfo.type))
                    s = new StringBuffer(String.valueOf(s)).append("\n").append(armorTypes[classType]).toString();
                if(classType != -1 && iteminfo.type != 13 && iteminfo.type != 19 && !isMountPart(iteminfo.type))
                    s = new StringBuffer(String.valueOf(s)).append("\n").append(Catalog.classLabels[classType]).toString();
                // Resale is template price / 5 plus 1000 per upgrade; for example, price 5000 and
                // upgrade 3 give 1000 + 3000 = 4000.
                if(forSale)
                    s = new StringBuffer(String.valueOf(s)).append("\nGiá bán: ").append(PriceFormat.format(0, sellPrice)).toString();
                else
                if(showResale)
                    s = new StringBuffer(String.valueOf(s)).append("\nGiá bán lại: ").append(PriceFormat.format(0, iteminfo.price / 5 + upgrade * 1000)).toString();
                if(iteminfo.levelReq != -1)
                    s = new StringBuffer(String.valueOf(s)).append("\nYêu cầu lv: ").append(requiredLevel).toString();
                s = new StringBuffer(String.valueOf(s)).append("\nĐộ bền: ").append(durability).toString();
                for(byte b = 0; b < bonuses.size(); b++)
                {
                    StatBonus statbonus = (StatBonus)bonuses.elementAt(b);
                    String s2 = new StringBuffer(String.valueOf(statbonus.getLabel(classType))).append(statbonus.getValue()).append(statbonus.isPercent() ? "%" : "").toString();
                    s = new StringBuffer(String.valueOf(s)).append(formatLines(s2, new StringBuffer(String.valueOf(statbonus.getColor(displayMode == 1))).toString())).toString();
                }

                // Only ranks 1 to 4 on types 0 to 12 get the hint. For example, type 9 with
                // element 2 reads "cần Nhẫn dưier hoặc Quần hệ Cỏ để kích hệ". Type 8 picks its
                // pair of parts by ringPosition.
                if(rank > 0 && rank < 5 && iteminfo.type != 13 && iteminfo.type < 13)
                    if(iteminfo.type != 8)
                        s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("cần ").append(pairedParts[iteminfo.type][0]).append(" hoặc ").append(pairedParts[iteminfo.type][1]).append(" hệ ").append(elementTitles[element][0]).append(" để kích hệ").toString(), "0")).toString();
                    else
                    if(ringPosition == 1)
                        s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("Nhẫn trên cần ").append(pairedParts[iteminfo.type][0]).append(" hoặc ").append(pairedParts[iteminfo.type][1]).append(" hệ ").append(elementTitles[element][0]).append(" để kích hệ").toString(), "0")).toString();
                    else
                        s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("Nhẫn dưới cần ").append(pairedParts[iteminfo.type][2]).append(" hoặc ").append(pairedParts[iteminfo.type][3]).append(" hệ ").append(elementTitles[element][0]).append(" để kích hệ").toString(), "0")).toString();
                // Mount parts name a single companion part; type 15 uses mountParts[1], "Bàn đạp".
                if(rank > 0 && rank < 5 && isMountPart(iteminfo.type))
                    s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("cần ").append(mountParts[iteminfo.type - 14][0]).append(" hệ ").append(elementTitles[element][0]).append(" để kích hệ").toString(), "0")).toString();
            } else
            {
                s = new StringBuffer(String.valueOf(s)).append(iteminfo.name).toString();
                if(!crafter.equals(""))
                    s = new StringBuffer(String.valueOf(s)).append("\n0").append(crafter.toLowerCase()).append(crafter.indexOf("-") > -1 ? "" : " tạo").toString();
                for(byte b = 0; b < bonuses.size(); b++)
                {
                    StatBonus statbonus = (StatBonus)bonuses.elementAt(b);
                    String s2 = new StringBuffer(String.valueOf(statbonus.getLabel(classType))).append(statbonus.getValue()).append(statbonus.isPercent() ? "%" : "").toString();
                    s = new StringBuffer(String.valueOf(s)).append(formatLines(s2, new StringBuffer(String.valueOf(statbonus.getColor(displayMode == 1))).toString())).toString();
                }
            }
            // Remaining minutes are split into hours and minutes: a timeLimit of 200 with 45
            // minutes elapsed leaves 155 and prints "2h 35p". A negative remainder is clamped to 1
            // and prints "1p".
            if(timeLimit != 0)
            {
                long left = timeLimit - (System.currentTimeMillis() - timeStart) / 60000L;
                if(left < 0L)
                    left = 1L;
                s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("\nThời gian còn lại: ").append(left / 60L > 0L ? new StringBuffer(String.valueOf(left / 60L)).append("h ").toString() : "").append(left % 60L > 0L ? new StringBuffer(String.valueOf(left % 60L)).append("p").toString() : "").toString(), "0")).toString();
            }
            // Auction lines: the name, bd, the bid, then the bidder or "----" when bidderName is
            // empty, then the countdown text.
            if(auctionEnd > 0L)
            {
                s = new StringBuffer(String.valueOf(s)).append(formatLines(name, "0")).toString();
                s = new StringBuffer(String.valueOf(s)).append(formatLines(bd, "0")).toString();
                s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("Bid: ").append(bidPrice).append(" xu").toString(), "0")).toString();
                s = new StringBuffer(String.valueOf(s)).append(formatLines(bidderName.equals("") ? "----" : new StringBuffer(String.valueOf(bidderName)).append(" bid").toString(), "0")).toString();
                s = new StringBuffer(String.valueOf(s)).append(formatLines(getTimeLeftText(), "0")).toString();
            }
        }
        return s;
    }

    /**
     * Splits the text with StringSplitter at width 95 and prefixes each piece with "\n" plus the
     * prefix. The result therefore starts with a newline, or is empty if the split yields no
     * pieces. Pieces after the first are also sent to Console.print.
     */
    public static String formatLines(String text, String prefix)
    {
        String s = "";
        String[] s1 = StringSplitter.instance.split(text, 95);
        for(int i = 0; i < s1.length; i++)
        {
            String s2 = s1[i];
            if(i > 0)
                Console.print(new StringBuffer().append(prefix).append(s2).toString());
            s = new StringBuffer(String.valueOf(s)).append("\n").append(prefix).append(s2).toString();
        }

        return s;
    }

    /**
     * Builds catalog or shop detail text mainly from template data. Any exception is logged and
     * the text built so far is returned.
     */
    public String getDetail()
    {
        String s = "";
        try
        {
            // Local armor labels indexed by classType; it has five entries, one fewer than
            // armorTypes.
            String[] s1 = {
                "Giáp nhẹ", "Giáp nặng", "Giáp vải", "Giáp nặng", "Giáp nhẹ"
            };
            if(itemKind == 3)
            {
                String s2 = "";
                ItemTemplate iteminfo = Catalog.getTemplate(templateType, templateId);
                // Template ids 264 to 267 list template attrs 0 and 1 as percentages and attrs 2
                // and 3 as plain values instead of the usual stat table.
                if(templateId >= 264 && templateId <= 267)
                {
                    s = new StringBuffer(String.valueOf(s)).append(iteminfo.name).toString();
                    s = new StringBuffer(String.valueOf(s)).append("\nTấn công tăng: ").append(iteminfo.attrs[0]).append("%").toString();
                    s = new StringBuffer(String.valueOf(s)).append("\nThủ tăng: ").append(iteminfo.attrs[1]).append("%").toString();
                    s = new StringBuffer(String.valueOf(s)).append("\nHP tăng: ").append(iteminfo.attrs[2]).toString();
                    s = new StringBuffer(String.valueOf(s)).append("\nMP tăng: ").append(iteminfo.attrs[3]).toString();
                } else
                {
                    if(upgrade > 0)
                        s2 = new StringBuffer(String.valueOf(s2)).append("+").append(upgrade).toString();
                    s = new StringBuffer(String.valueOf(s)).append("\n").append(iteminfo.name).toString();
                    s = new StringBuffer(String.valueOf(s)).append(" ").append(s2).toString();
                    if(EquipmentPanel.getTypeName(iteminfo.type) != null)
                        s = new StringBuffer(String.valueOf(s)).append("\n0Loại: ").append(EquipmentPanel.getTypeName(iteminfo.type)).toString();
                    if((iteminfo.code < 79 || iteminfo.code > 137) && iteminfo.type != 13 && isArmor(iteminfo.type))
                        s = new StringBuffer(String.valueOf(s)).append("\n").append(s1[classType]).toString();
                    if(iteminfo.code > 113 && iteminfo.code <= 137 && iteminfo.type != 13)
                        s = new StringBuffer(String.valueOf(s)).append("\n").append(Catalog.classLabels[classType]).toString();
                    // A duration of 0 formats with mode 0 and adds 1000 per upgrade (price 2000
                    // and upgrade 2 give 4000); otherwise mode 1 adds the upgrade count itself.
                    if(iteminfo.duration == 0)
                        s = new StringBuffer(String.valueOf(s)).append("\nGiá: ").append(PriceFormat.format(0, iteminfo.price + upgrade * 1000)).toString();
                    else
                        s = new StringBuffer(String.valueOf(s)).append("\nGiá: ").append(PriceFormat.format(1, iteminfo.price + upgrade)).toString();
                    if(requiredLevel != -1)
                        s = new StringBuffer(String.valueOf(s)).append("\nYêu cầu lv: ").append(requiredLevel).toString();
                    s = new StringBuffer(String.valueOf(s)).append("\nĐộ bền: ").append(durability).toString();
                    if(iteminfo.classReq != -1 && iteminfo.type != 13)
                        s = new StringBuffer(String.valueOf(s)).append("\nDành cho: ").append(ClassInfo.classes[classType][ClassInfo.current].name).toString();
                    // The stat array is indexed like STAT_NAMES and visibleStat columns.
                    int ai[] = Catalog.getStats(templateType, templateId, iteminfo.type);
                    // For types 0, 1, 10, 11 and 14 to 18, take ai[1] = 250. Mode 0 sets ai[6] =
                    // 250 and ai[1] = 25. Any other mode, including the default 2, keeps ai[1] =
                    // 250 and sets ai[6] = 25.
                    if(iteminfo.type < 2 || iteminfo.type == 10 || iteminfo.type == 11 || isMountPart(iteminfo.type))
                        if(calcMode == 0)
                        {
                            ai[6] = ai[1];
                            ai[1] /= 10;
                        } else
                        {
                            ai[6] = ai[1] / 10;
                        }
                    for(int i = 0; i < 10; i++)
                        if(statVisible[iteminfo.type][i])
                            s = new StringBuffer(String.valueOf(s)).append("\n").append(STAT_NAMES[i]).append(": ").append(ai[i]).toString();

                }
                // The duration line is appended in both branches whenever the template duration is
                // positive.
                if(iteminfo.duration > 0)
                    s = new StringBuffer(String.valueOf(s)).append(formatLines(new StringBuffer("\nThời hạn: ").append(iteminfo.duration).append(" Phút.").toString(), "0")).toString();
            }
            // Usable-item text: name and price, an effect line chosen by the effect value, then
            // the owned count.
            if(itemKind == 4 && inShop)
            {
                String s2 = new StringBuffer(String.valueOf(new StringBuffer().append(GameData.usableInfos[useId].name).toString())).append("\nGiá: ").append(PriceFormat.format(0, Catalog.usables[useId].price)).toString();
                // Effects of 80 or more print the amount and stat name, 0 and -1 print fixed
                // lines, and any other value adds no line.
                if(Catalog.usables[useId].effect >= 80)
                    s2 = new StringBuffer(String.valueOf(s2)).append("\nTăng ").append(Catalog.usables[useId].effect).append(" ").append(GameData.usableInfos[useId].statName).toString();
                else
                if(Catalog.usables[useId].effect == 0)
                    s2 = new StringBuffer(String.valueOf(s2)).append("\nKhăn đeo dùng khi đánh nhau.").toString();
                else
                if(Catalog.usables[useId].effect == -1)
                    s2 = new StringBuffer(String.valueOf(s2)).append("\nDịch chuyển tức thời về làng.").toString();
                int owned = Game2.instance.player.usableCounts[useId];
                short pending = 0;
                // If several pending entries share this useId, the last one's quantity is used
                // rather than the sum.
                for(int k = 0; k < GameContext.getInstance().pendingItems.size(); k++)
                {
                    ItemSlot itemslot = (ItemSlot)GameContext.getInstance().pendingItems.elementAt(k);
                    if(itemslot.useId == useId)
                        pending = itemslot.quantity;
                }

                if(pending == 0)
                    s = new StringBuffer(String.valueOf(s2)).append("\nĐang có: ").append(owned).append(" cái.").toString();
                else
                    s = new StringBuffer(String.valueOf(s2)).append("\nĐang có: ").append(owned).append("+").append(pending).append(" cái.").toString();
                // Owned 990 plus pending 9 reaches 999, which adds the "(tối đa)" note.
                if(owned + pending >= 999)
                    s = new StringBuffer(String.valueOf(s)).append("\n(tối đa)").toString();
            }
        }
        catch(Exception exception)
        {
            Log.debug("LOI ROI ");
        }
        return s;
    }

    /**
     * Variant of the non-special getDesc text. It prints crafter in upper case with " tạo" always
     * appended, takes the level line from requiredLevel, shows the class name from ClassInfo,
     * always uses getColor(false), and puts the sale price on its own line when sellPrice is
     * positive.
     */
    public String getInfo()
    {
        String s = "";
        ItemTemplate iteminfo = Catalog.getTemplate(templateType, templateId);
        if(upgrade > 0)
            s = new StringBuffer(String.valueOf(s)).append(" +").append(upgrade).toString();
        s = new StringBuffer(String.valueOf(s)).append(" ").append(damageTypes[damageType]).toString();
        if(rank > -1)
            s = new StringBuffer(String.valueOf(s)).append(" ").append(rankNames[rank]).toString();
        if(element > -1)
            s = new StringBuffer(String.valueOf(s)).append(" ").append(elementNames[element]).toString();
        String s1 = "";
        s1 = new StringBuffer(String.valueOf(s1)).append(formatLines(new StringBuffer(String.valueOf(iteminfo.name)).append(s).toString(), new StringBuffer().append(quality).toString())).toString();
        if(!crafter.equals(""))
            s1 = new StringBuffer(String.valueOf(s1)).append("\n0").append(crafter.toUpperCase()).append(" tạo").toString();
        if(requiredLevel != -1)
            s1 = new StringBuffer(String.valueOf(s1)).append("\nYêu cầu lv: ").append(requiredLevel).toString();
        s1 = new StringBuffer(String.valueOf(s1)).append("\nĐộ bền: ").append(durability).toString();
        if(classType != -1)
            s1 = new StringBuffer(String.valueOf(s1)).append("\nDòng: ").append(ClassInfo.classes[classType][ClassInfo.current].name).toString();
        for(byte b = 0; b < bonuses.size(); b++)
        {
            StatBonus statbonus = (StatBonus)bonuses.elementAt(b);
            String s2 = new StringBuffer(String.valueOf(statbonus.getLabel(classType))).append(statbonus.getValue()).append(statbonus.isPercent() ? "%" : "").toString();
            s1 = new StringBuffer(String.valueOf(s1)).append(formatLines(s2, new StringBuffer(String.valueOf(statbonus.getColor(false))).toString())).toString();
        }

        if(sellPrice > 0)
        {
            s1 = new StringBuffer(String.valueOf(s1)).append("\nGiá bán:\n0").append(PriceFormat.format(0, sellPrice)).toString();
            Log.debug(new StringBuffer(String.valueOf(sellPrice)).append(" GIA BAN ").append(Game2.formatMoney((long)sellPrice)).toString());
        }
        return s1;
    }

    /**
     * Collects every inventory slot whose quality equals value; an empty inventory gives an empty
     * Vector.
     */
    public static Vector getItemsBySlot(int value)
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(itemslot.quality == value)
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Same as getItemsBySlot but accepts either of two quality values.
     */
    public static Vector getItemsBySlots(int value, int otherValue)
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(itemslot.quality == value || itemslot.quality == otherValue)
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Keeps equipment slots (types below 13) whose quality differs from value.
     */
    public static Vector getOtherItems(int value)
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(itemslot.quality != value && isEquipment(itemslot.getTemplate().type))
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Requires a matching quality, a matching rank and a mount-part type.
     */
    public static Vector getJewelryByRank(int value, int rankValue)
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(itemslot.quality == value && itemslot.rank == rankValue && isMountPart(itemslot.getTemplate().type))
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Keeps non-special slots that are unlocked and have no time limit.
     */
    public static Vector getUnlockedItems()
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(!isSpecial(Catalog.getTemplate(itemslot.templateType, itemslot.templateId).attrs[9]) && itemslot.locked == 0 && itemslot.timeLimit == 0)
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Keeps equipment with no time limit whose mark is 1 or whose quality is non-zero.
     */
    public static Vector getFreeItems()
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(isEquipment(Catalog.getTemplate(itemslot.templateType, itemslot.templateId).type) && itemslot.timeLimit == 0 && (itemslot.mark == 1 || itemslot.quality != 0))
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Keeps every slot whose template attrs[9] is not 1.
     */
    public static Vector getNonSpecialItems()
    {
        Vector vector = new Vector();
        for(int i = 0; i < Sprite.inventory.size(); i++)
        {
            ItemSlot itemslot = (ItemSlot)Sprite.inventory.elementAt(i);
            if(!isSpecial(Catalog.getTemplate(itemslot.templateType, itemslot.templateId).attrs[9]))
                vector.addElement(itemslot);
        }

        return vector;
    }

    /**
     * Centers the icon on (x, y): the background and upgrade badge are drawn from the corner at x
     * - 9, y - 9, an 18-pixel box.
     */
    public void draw(Graphics graphics, int x, int y)
    {
        ItemTemplate iteminfo = Catalog.getTemplate(templateType, templateId);
        // A negative frame from IconRenderer.getFrame skips the background.
        int frame = IconRenderer.getFrame(quality);
        if(frame >= 0)
            IconRenderer.drawBackground(graphics, x - 9, y - 9, 18, frame);
        ItemPainter.drawIcon(graphics, iteminfo.iconId, x, y);
        if(upgrade > 0)
            IconRenderer.drawUpgrade(graphics, x - 9, y - 9, upgrade);
        // Upgrades above 12 add a glow whose color is picked by upgrade - 13.
        if(upgrade > 12)
        {
            Catalog.drawGlow(graphics, x - 9, y - 9, 17, 17, xuong, glowColors[upgrade - 13], 0xfc0511);
            // Starting from 66, the counter steps to 69, which exceeds 68 and resets to 0.
            xuong += 3;
            if(xuong > 68)
                xuong = 0;
        }
    }

    /**
     * l is the number of milliseconds until auctionEnd. A value of 0 or less gives "Hết giờ".
     * Under one minute shows seconds, so 45000 gives "Còn lại: 45 giây". Otherwise it shows whole
     * minutes rounded down, so 125000 gives "Còn lại: 2 phút".
     */
    public String getTimeLeftText()
    {
        long l = auctionEnd - System.currentTimeMillis();
        if(l <= 0L)
            return "Hết giờ";
        if(l > 0L && l / 60000L == 0L)
            return l > 0L ? new StringBuffer("Còn lại: ").append(l / 1000L).append(" giây").toString() : "";
        else
            return l > 0L ? new StringBuffer("Còn lại: ").append(l / 60000L).append(" phút").toString() : "";
    }
}
