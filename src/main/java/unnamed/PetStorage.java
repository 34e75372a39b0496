/*
 * Keeps the client's copy of a pet box that the server sends as packet type -119, and builds the
 * release and expansion requests that go back under the same type. handlePacket parses the pet
 * list into GroupState.pets and then passes the rest of the stream to load. load reads the box
 * counters, one record per pet and an optional party section, whose pets are appended after the
 * box pets. Queries such as isReleasable, xuValue and nickname find an ItemBadge's index in pets
 * by identity and read parallel arrays at that index, so they only answer for the objects load
 * stored. The confirm methods open dialogs whose callbacks call the send methods.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class PetStorage {
    /**
     * True only after load has parsed a full stream; a failed or empty stream sets it false.
     */
    public static boolean loaded;
    public static int usedSlots;
    public static int slotCount;
    public static int maxSlots;
    public static int expansionTickets;
    public static int xuPerPetCap = -1;
    /**
     * A negative value makes expandBox show an info notice instead of a buy dialog.
     */
    public static int shopItemId = -1;
    /**
     * Starts at Integer.MAX_VALUE, so cappedXu and totalXu return the raw xu until a box is
     * loaded.
     */
    public static int dailyXuRemaining = Integer.MAX_VALUE;
    /**
     * Box pets first, then any party pets; its indexes match those of the parallel arrays below.
     */
    static Vector pets = new Vector();
    /**
     * Counts only the box part of pets, so getDuplicates never looks at party pets.
     */
    static int petCount;
    public static boolean hasParty;
    public static Vector party = new Vector();
    public static ItemBadge leadPet;
    public static ItemBadge secondLeadPet;
    public static String pendingNote;
    /**
     * flags, speciesIds, levels, xuValues and nicknames are parallel arrays indexed like pets; bit
     * 1 of a flag is what isLocked reports, and bit 2 marks a pet that cannot be released.
     */
    static int[] flags = new int[0];
    static int[] speciesIds = new int[0];
    static int[] levels = new int[0];
    static int[] xuValues = new int[0];
    static String[] nicknames = new String[0];
    /**
     * Time of the last accepted release request, used by sendReleaseList's 3000 ms spacing.
     */
    static long lastReleaseTime;

    /**
     * All reads go into locals, and the static fields are assigned only after the whole stream has
     * parsed. A truncated stream therefore leaves the earlier arrays in place, but the catch marks
     * the box unloaded and clears the party state.
     */
    public static void load(DataInputStream stream, Vector box) {
        try {
            if (stream.available() <= 0) {
                loaded = false;
                reset();
                return;
            }
            // The leading byte is read and discarded.
            stream.readByte();
            short used      = stream.readShort();
            short slot      = stream.readShort();
            short max       = stream.readShort();
            short tickets   = stream.readShort();
            short xuCap     = stream.readShort();
            int shopId      = stream.readInt();
            int dailyXu     = stream.readInt();
            // Read as an unsigned byte, so there are 0 to 255 records. Each record is a byte flag,
            // an int species, a short level, an int xu and a UTF nickname.
            int count       = stream.readUnsignedByte();
            int[] rawFlags   = new int[count];
            int[] rawSpecies = new int[count];
            int[] rawLevels  = new int[count];
            int[] rawXu      = new int[count];
            String[] rawNames = new String[count];
            for (int i = 0; i < count; i++) {
                rawFlags[i]   = stream.readByte();
                rawSpecies[i] = stream.readInt();
                rawLevels[i]  = stream.readShort();
                rawXu[i]      = stream.readInt();
                rawNames[i]   = stream.readUTF();
            }
            Vector combined = new Vector();
            // Only the first min(box.size(), count) box pets are kept. For example, with 10 badges
            // and 8 records, the last two badges are dropped and total is 8.
            for (int i = 0; i < box.size() && i < count; i++) {
                combined.addElement(box.elementAt(i));
            }
            int total = combined.size();
            boolean party  = false;
            Vector partyVector = new Vector();
            ItemBadge lead    = null;
            ItemBadge second  = null;
            String note       = null;
            // The party section is optional; without it the arrays keep their original length
            // count, which may exceed total.
            if (stream.available() > 0) {
                stream.readByte();
                int partyCount = stream.readUnsignedByte();
                // The arrays are rebuilt at total plus partyCount, so that party records land
                // right after the kept box records.
                int[] newFlags = new int[total + partyCount];
                int[] newSpecies = new int[total + partyCount];
                int[] newLevels  = new int[total + partyCount];
                int[] newXu      = new int[total + partyCount];
                String[] newNames = new String[total + partyCount];
                System.arraycopy(rawFlags, 0, newFlags, 0, total);
                System.arraycopy(rawSpecies, 0, newSpecies, 0, total);
                System.arraycopy(rawLevels, 0, newLevels, 0, total);
                System.arraycopy(rawXu, 0, newXu, 0, total);
                System.arraycopy(rawNames, 0, newNames, 0, total);
                for (int i = 0; i < partyCount; i++) {
                    ItemBadge pet = new ItemBadge();
                    // A 0 selector reads the kind-0 layout with yOffset and no level or count; any
                    // other value reads the kind-1 layout with level, count and a local timestamp.
                    if (stream.readByte() == 0) {
                        pet.frame   = stream.readShort();
                        pet.xOffset = stream.readByte();
                        pet.iconOffset = stream.readByte();
                        pet.yOffset = stream.readByte();
                        pet.tooltip = stream.readUTF();
                        pet.label   = stream.readUTF();
                        pet.kind    = 0;
                        boolean isLead = stream.readByte() != 0;
                        // Only the first pet flagged as lead is kept as leadPet; later flags are
                        // ignored.
                        if (isLead && lead == null) {
                            lead = pet;
                        }
                    } else {
                        pet.frame   = stream.readShort();
                        pet.xOffset = stream.readByte();
                        pet.iconOffset = stream.readByte();
                        pet.tooltip = stream.readUTF();
                        pet.level   = stream.readByte();
                        pet.label   = stream.readUTF();
                        pet.count   = stream.readInt();
                        pet.timestamp = System.currentTimeMillis();
                        pet.kind    = 1;
                        boolean isSecond = stream.readByte() != 0;
                        // Likewise, only the first flagged kind-1 pet becomes secondLeadPet.
                        if (isSecond && second == null) {
                            second = pet;
                        }
                    }
                    newFlags[total + i]   = stream.readByte();
                    newSpecies[total + i] = stream.readInt();
                    newLevels[total + i]  = stream.readShort();
                    newXu[total + i]      = stream.readInt();
                    newNames[total + i]   = stream.readUTF();
                    partyVector.addElement(pet);
                    combined.addElement(pet);
                }
                // A nonzero byte means a UTF note follows.
                if (stream.readByte() != 0) {
                    note = stream.readUTF();
                }
                rawFlags   = newFlags;
                rawSpecies = newSpecies;
                rawLevels  = newLevels;
                rawXu      = newXu;
                rawNames   = newNames;
                party = true;
            }
            usedSlots       = used;
            slotCount       = slot;
            maxSlots        = max;
            expansionTickets = tickets;
            xuPerPetCap     = xuCap;
            shopItemId      = shopId;
            // A negative daily remainder from the server is stored as 0, so the daily-cap checks
            // treat it as exhausted.
            dailyXuRemaining = (dailyXu < 0) ? 0 : dailyXu;
            flags     = rawFlags;
            speciesIds = rawSpecies;
            levels    = rawLevels;
            xuValues  = rawXu;
            nicknames = rawNames;
            pets      = combined;
            petCount  = total;
            hasParty  = party;
            PetStorage.party = partyVector;
            leadPet       = lead;
            secondLeadPet = second;
            pendingNote   = note;
            loaded = true;
            // Clearing the timestamp lets the first release after a fresh load go through without
            // waiting.
            lastReleaseTime = 0;
        } catch (Throwable t) {
            loaded = false;
            reset();
        }
    }

    /**
     * The pet box the server sends (-119): the pets (GroupState.pets), each b kind, s frame,
     * b xOffset, b iconOffset, b yOffset, b level, u tooltip, u label, i count, then the box state
     * load reads. A pet already known (same kind and frame) keeps its object, so a selection stays.
     */
    public static boolean handlePacket(CacheEntry2 packet) {
        // Packets of any other type are left for other handlers. Any packet of this type is
        // reported as handled, even if parsing fails.
        if (packet.type != -119) return false;
        try {
            DataInputStream in = packet.getInput();
            Vector box = new Vector();
            for (int n = in.readUnsignedByte(); n > 0; n--) {
                byte kind = in.readByte();
                short frame = in.readShort();
                ItemBadge pet = null;
                // If several old pets match, the last match is reused.
                for (int i = 0; i < GroupState.pets.size(); i++) {
                    ItemBadge old = (ItemBadge) GroupState.pets.elementAt(i);
                    if (old.kind == kind && old.frame == frame) pet = old;
                }
                if (pet == null) pet = new ItemBadge();
                pet.kind = kind;
                pet.frame = frame;
                pet.xOffset = in.readByte();
                pet.iconOffset = in.readByte();
                pet.yOffset = in.readByte();
                pet.level = in.readByte();
                pet.tooltip = in.readUTF();
                pet.label = in.readUTF();
                pet.count = in.readInt();
                box.addElement(pet);
            }
            // GroupState.pets is replaced before load runs, so it holds the new list even if the
            // later box data fails to parse.
            GroupState.pets = box;
            load(in, box);
        } catch (Throwable t) { }
        return true;
    }

    /**
     * Clears only the party state and petCount; the parallel arrays and the pets vector are left
     * as they were.
     */
    static void reset() {
        hasParty      = false;
        party         = new Vector();
        leadPet       = null;
        secondLeadPet = null;
        pendingNote   = null;
        petCount      = 0;
    }

    /**
     * Matches by reference, not by kind and frame, so an equal but different ItemBadge is not
     * found.
     */
    static int indexOfPet(ItemBadge target) {
        for (int i = 0; i < pets.size(); i++) {
            if (pets.elementAt(i) == target) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isInBox(ItemBadge pet) {
        if (!loaded) {
            return false;
        }
        return indexOfPet(pet) >= 0;
    }

    /**
     * Pets outside pets report false here and in isReleasable, and they have xu 0 and an empty
     * nickname.
     */
    public static boolean isLocked(ItemBadge pet) {
        int idx = indexOfPet(pet);
        return idx >= 0 && (flags[idx] & 1) != 0;
    }

    public static boolean isReleasable(ItemBadge pet) {
        int idx = indexOfPet(pet);
        return idx >= 0 && (flags[idx] & 2) == 0;
    }

    /**
     * Example: with a raw value of 500 and 200 xu left today, this returns 200.
     */
    public static int cappedXu(ItemBadge pet) {
        return Math.min(xuValue(pet), dailyXuRemaining);
    }

    public static int xuValue(ItemBadge pet) {
        int idx = indexOfPet(pet);
        return idx >= 0 ? xuValues[idx] : 0;
    }

    /**
     * True only when the pet is worth xu and today's remainder is used up.
     */
    public static boolean isDailyCapped(ItemBadge pet) {
        return xuValue(pet) > 0 && dailyXuRemaining <= 0;
    }

    public static String nickname(ItemBadge pet) {
        int idx = indexOfPet(pet);
        return idx >= 0 ? nicknames[idx] : "";
    }

    /**
     * A null pet, or any kind other than 0, counts as category 1.
     */
    public static int categoryOf(ItemBadge pet) {
        return (pet != null && pet.kind == 0) ? 0 : 1;
    }

    /**
     * Builds a list in this order: the category's lead pet (leadPet for 0, secondLeadPet
     * otherwise), then the other party pets of that category, then the GroupState.pets of that
     * category that are not already listed.
     */
    public static Vector listForCategory(int category) {
        Vector list = new Vector();
        ItemBadge lead = null;
        if (hasParty) {
            lead = (category == 0) ? leadPet : secondLeadPet;
        }
        if (lead != null) {
            list.addElement(lead);
        }
        if (hasParty) {
            for (int i = 0; i < party.size(); i++) {
                ItemBadge pet = (ItemBadge) party.elementAt(i);
                if (pet != lead && categoryOf(pet) == category) {
                    list.addElement(pet);
                }
            }
        }
        for (int i = 0; i < GroupState.pets.size(); i++) {
            ItemBadge pet = (ItemBadge) GroupState.pets.elementAt(i);
            if (categoryOf(pet) == category && !list.contains(pet)) {
                list.addElement(pet);
            }
        }
        return list;
    }

    public static String categoryName(int category) {
        return (category == 0) ? "thú cưỡi" : "Pokémon đi theo";
    }

    /**
     * An unloaded box is never reported full.
     */
    public static boolean isFull() {
        return loaded && usedSlots >= slotCount;
    }

    /**
     * Returns the releasable extra copies of each species, in box order; a negative category means
     * all categories.
     */
    public static Vector getDuplicates(int category) {
        Vector result = new Vector();
        if (!loaded) {
            return result;
        }
        int n = Math.min(petCount, pets.size());
        boolean[] processed = new boolean[n];
        // Pets outside the category are marked processed up front, so they are neither grouped nor
        // chosen as the one to keep.
        for (int i = 0; i < n; i++) {
            if (category >= 0 && categoryOf((ItemBadge) pets.elementAt(i)) != category) {
                processed[i] = true;
            }
        }
        for (int i = 0; i < n; i++) {
            if (processed[i]) {
                continue;
            }
            // For the first unprocessed pet of a species, every later pet of the same species in
            // the category joins its group, and keep becomes the highest level. On a tie in level,
            // keep moves to the pet whose flag bit 2 is set, so the releasable copy goes.
            int keep = i;
            for (int j = i; j < n; j++) {
                if (speciesIds[j] == speciesIds[i] && (!processed[j] || j == i)) {
                    processed[j] = true;
                    boolean jLocked   = (flags[j] & 2) == 0;
                    boolean keepLocked = (flags[keep] & 2) == 0;
                    if (levels[j] > levels[keep] || (levels[j] == levels[keep] && !jLocked && keepLocked)) {
                        keep = j;
                    }
                }
            }
            // Every group member other than keep is added unless flag bit 2 is set. For example,
            // species [5,5,7] with levels [3,4,2] and no flags gives only pet 0.
            for (int j = i; j < n; j++) {
                if (speciesIds[j] != speciesIds[i]) {
                    continue;
                }
                if (j == keep) {
                    continue;
                }
                if ((flags[j] & 2) != 0) {
                    continue;
                }
                if (category >= 0 && categoryOf((ItemBadge) pets.elementAt(j)) != category) {
                    continue;
                }
                result.addElement(pets.elementAt(j));
            }
        }
        // Re-sorts the result into box order.
        Vector ordered = new Vector();
        for (int i = 0; i < n; i++) {
            if (result.contains(pets.elementAt(i))) {
                ordered.addElement(pets.elementAt(i));
            }
        }
        return ordered;
    }

    /**
     * Caps the summed xu at today's remainder, the same way cappedXu does for one pet.
     */
    public static long totalXu(Vector pets) {
        return Math.min(sumXu(pets), dailyXuRemaining);
    }

    static long sumXu(Vector pets) {
        long total = 0;
        for (int i = 0; i < pets.size(); i++) {
            total += xuValue((ItemBadge) pets.elementAt(i));
        }
        return total;
    }

    /**
     * Every request uses packet type -119, and its first byte is the opcode: 1 release list, 2
     * release one, 3 expand, 4 buy a ticket.
     */
    static CacheEntry2 newPacket(int opcode) {
        CacheEntry2 packet = new CacheEntry2(-119);
        try {
            packet.getOutput().writeByte(opcode);
        } catch (Throwable t) { }
        return packet;
    }

    /**
     * Errors while queuing or closing are swallowed, so callers learn nothing of a failed send.
     */
    static void sendPacket(CacheEntry2 packet) {
        try {
            GameClient.getInstance().connection.offer(packet);
            packet.close();
        } catch (Throwable t) { }
    }

    public static boolean sendReleaseList(Vector pets) {
        long now = System.currentTimeMillis();
        // Refuses an empty list, or a call within 3000 ms of the last accepted one; false tells
        // the caller that nothing was sent.
        if (pets.size() == 0 || now - lastReleaseTime < 3000) {
            return false;
        }
        // The timestamp is set before the packet is built, so a failed build still starts the
        // wait.
        lastReleaseTime = now;
        CacheEntry2 packet = newPacket(1);
        try {
            // At most 120 pets go in one request; any extra pets are left out. Each pet is written
            // as a kind byte (0 or 1) and its frame.
            int n = Math.min(120, pets.size());
            packet.getOutput().writeByte(n);
            for (int i = 0; i < n; i++) {
                ItemBadge badge = (ItemBadge) pets.elementAt(i);
                packet.getOutput().writeByte(badge.kind == 0 ? 0 : 1);
                packet.getOutput().writeShort(badge.frame);
            }
        } catch (Throwable t) {
            return false;
        }
        sendPacket(packet);
        return true;
    }

    /**
     * The opcode-2 request carries one pet and a keep-in-bag byte; a write error sends nothing.
     */
    public static void sendReleaseOne(ItemBadge pet, boolean keepInBag) {
        CacheEntry2 packet = newPacket(2);
        try {
            packet.getOutput().writeByte(pet.kind == 0 ? 0 : 1);
            packet.getOutput().writeShort(pet.frame);
            packet.getOutput().writeByte(keepInBag ? 1 : 0);
        } catch (Throwable t) {
            return;
        }
        sendPacket(packet);
    }

    public static void sendExpand() {
        sendPacket(newPacket(3));
    }

    public static void sendBuyExpansion() {
        sendPacket(newPacket(4));
    }

    /**
     * Checks in order: the box is loaded, it is below maxSlots, a ticket is owned, and a shop item
     * is known. The first failing check decides which notice or dialog is shown.
     */
    public static void expandBox() {
        if (!loaded) {
            return;
        }
        if (slotCount >= maxSlots) {
            NoticeHud.showWarning("Ô thú đã mở tối đa (" + maxSlots + " ô).");
            return;
        }
        if (expansionTickets > 0) {
            String prompt = "Dùng 1 Vé mở ô thú (còn " + expansionTickets + " vé): ô thú "
                    + slotCount + " -> " + (slotCount + 1) + " (tối đa " + maxSlots + ")?";
            DialogScreen2.show("Mở thêm ô thú", prompt, "Dùng vé", new ExpandCallback(), null);
            return;
        }
        if (shopItemId < 0) {
            NoticeHud.showInfo("Vé mở ô thú có ở Cửa hàng lượng (mục Tiện ích). Mỗi vé thêm 1 ô, tối đa "
                    + maxSlots + " ô.");
            return;
        }
        String message = "Mua 1 Vé mở ô thú ở Cửa hàng lượng. Vé vào hành trang (tab nguyên liệu), bấm Dùng hoặc nút Thêm ô để mở "
                + slotCount + " -> " + (slotCount + 1) + " ô.";
        DialogScreen2.show("Mở thêm ô thú", message, "Mua vé", 1, shopItemId, new BuyExpansionCallback());
    }

    /**
     * A non-releasable pet gets a warning that shows its nickname, or fixed text when the nickname
     * is empty, and no dialog.
     */
    public static void confirmRelease(ItemBadge pet, String animalName) {
        if (!isReleasable(pet)) {
            String displayName = nickname(pet).length() > 0 ? nickname(pet) : "không thả được";
            NoticeHud.showWarning(animalName + ": " + displayName + ".");
            return;
        }
        int xu = cappedXu(pet);
        String extra;
        // The notice covers three cases: the daily cap is reached, some xu is paid (noting the cap
        // when it cut the amount), or the pet is worth nothing.
        if (isDailyCapped(pet)) {
            extra = " Đã đạt trần xu thả hôm nay: thả không nhận xu.";
        } else if (xu > 0) {
            extra = " Nhận " + CurrencyHelper.formatGrouped((long) xu) + " xu"
                    + (xu < xuValue(pet) ? " (chạm trần xu thả hôm nay)." : ".");
        } else {
            extra = " Thú có hạn: không nhận xu.";
        }
        String message = "Thả " + animalName + " về tự nhiên? Thú sẽ mất hẳn, không lấy lại được." + extra;
        DialogScreen2.show("Thả về tự nhiên", message, "Thả", new ReleasePetCallback(pet));
    }

    /**
     * Uses the same duplicate set that the confirm callback later sends, so the count and xu shown
     * match the request.
     */
    public static void confirmReleaseDuplicates(int category) {
        Vector duplicates = getDuplicates(category);
        String categoryLabel = (category < 0) ? "thú" : categoryName(category);
        if (duplicates.size() == 0) {
            NoticeHud.showInfo("Không có " + categoryLabel + " trùng nào để thả (mỗi loài đã giữ con cấp cao nhất; con đang dùng / đã khoá được giữ)." );
        } else {
            long xu = totalXu(duplicates);
            long raw = sumXu(duplicates);
            String extra;
            // A positive capped total is shown with a cap note when it is below the raw sum. A raw
            // sum reduced to 0 by the cap gets the cap message. When no pet is worth xu, no text
            // is added.
            if (xu > 0) {
                extra = " Nhận tổng " + CurrencyHelper.formatGrouped(xu) + " xu"
                        + (xu < raw ? " (chạm trần xu thả hôm nay)." : ".");
            } else if (raw > 0) {
                extra = " Đã đạt trần xu thả hôm nay: thả không nhận xu.";
            } else {
                extra = "";
            }
            // For one category, a sentence names the other category as untouched.
            String scope = (category < 0) ? "" : " " + ((category == 0) ? "Pokémon đi theo" : "Thú cưỡi") + " không bị thả.";
            String message = "Thả " + duplicates.size() + " " + categoryLabel
                    + " trùng loài (mỗi loài giữ lại con cấp cao nhất; con đang dùng và đã khoá không bị thả)." + scope + extra;
            String title = (category == 0) ? "Thả thú cưỡi trùng"
                    : (category == 1 ? "Thả Pokémon đi theo trùng" : "Thả bản trùng");
            DialogScreen2.show(title, message, "Thả " + duplicates.size() + " con", new ReleasePetsCallback(duplicates));
        }
    }

    /**
     * pets is checked whether or not hasParty is set.
     */
    public static boolean isInBoxOrParty(ItemBadge pet) {
        return pet != null
                && (GroupState.pets.contains(pet) || (hasParty && party.contains(pet)));
    }

    /**
     * Unlike isInBoxOrParty, this checks only the party, and only when hasParty is set.
     */
    public static boolean isInParty(ItemBadge pet) {
        return pet != null && hasParty && party.contains(pet);
    }
}
