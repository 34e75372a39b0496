package unnamed;

/** Wild monster names by species id, as the server names them (quest goals). */
final class MonsterData {
    static String[] names = new String[0];

    static void setName(int id, String name) {
        if (id < 0) return;
        if (id >= names.length) {
            String[] grown = new String[id + 1];
            System.arraycopy(names, 0, grown, 0, names.length);
            names = grown;
        }
        names[id] = name;
    }
}
