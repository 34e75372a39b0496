package unnamed;

/**
 * The server-built menu a server menu command (ServerActionRequest) came from: the options an NPC
 * of this type offered.
 */
final class MenuContext {
    final int type;

    MenuContext(int type) {
        this.type = type;
    }
}
