package unnamed;

/**
 * A chat or system line for the world's HUD (GameWorld.showMessage): the label (channel and
 * sender, empty for a system line), the text, and a code (9124 marks a line mirrored from the
 * chat).
 */
public class GameMessage {
    public String label;
    public String body;
    public int code;

    public GameMessage() {
    }

    public GameMessage(String label, String body, int code) {
        this.label = label;
        this.body = body;
        this.code = code;
    }
}
