/*
 * Holds a string with its first line as the title and the rest, joined into one line, as the body,
 * which is null when blank. It also stores the whole string's width and height measured in font
 * fontId.
 */
package unnamed;

final class WrappedText {
    String text;
    String title;
    String body;
    int fontId;
    int lineLimit;
    int lineSpacing;
    long startTime;
    int textWidth;
    int textHeight;
    int scale = 1;
    int hoverIndex = -1;
    String[] lines;
    int lineCount;
    int selectedIndex = -1;

    /**
     * text must be non-null and fontId a valid index into Fonts.fonts, or construction throws.
     */
    WrappedText(String text, int fontId, int lineLimit, int lineSpacing) {
        this.text = text;
        int newline = text.indexOf('\n');
        this.title = newline < 0 ? text : text.substring(0, newline).trim();
        this.body = newline < 0 ? null : text.substring(newline + 1).trim().replace('\n', ' ');
        if (this.body != null && this.body.length() == 0) {
            this.body = null;
        }

        this.fontId = fontId;
        this.lineLimit = lineLimit;
        this.lineSpacing = lineSpacing;
        this.textWidth = Fonts.fonts[fontId].stringWidth(text);
        this.textHeight = Fonts.fonts[fontId].getHeight();
    }
    /**
     * Counts down one per millisecond from the text width: a width of 120 at 50 ms after startTime
     * gives 70, and the value turns negative once more milliseconds than pixels have passed.
     */
    int remainingTime(long time) {
        return (int)((long)this.textWidth - (time - this.startTime));
    }
}
