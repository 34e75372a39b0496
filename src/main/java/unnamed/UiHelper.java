/*
 * Measures and draws UI text and small shapes. Text work goes to TextBackend.instance when one is
 * set, and otherwise to a Fonts object chosen by type and color. The text type, 0 to 7, indexes
 * the size and style tables and picks the truncation cache slot. wrapText builds on measureText
 * and truncateText, and drawDotMarker also records recent marker positions in screen coordinates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UiHelper {
/**
 * Font size per text type 0 to 7: narrowWidths on small screens, wideWidths when isLargeScreen
 * holds.
 */
static final float[] narrowWidths=new float[] {
    9.4F, 7.4F, 7.2F, 6.3F, 6.6F,
    6.6F, 11.2F, 13.5F
};
static final float[] wideWidths=new float[] {
    10.4F, 8.4F, 8.2F, 7.2F, 7.4F,
    7.6F, 12.2F, 14.5F
};
static final int[] fontStyles=new int[] {
    3, 1, 0, 0, 2, 1, 3, 3
};
/**
 * One cached truncation per text type, reused when both the text and the width repeat.
 */
private static final String[] lastTexts= new String[8];
private static final String[] lastResults=new String[8];
private static final int[] lastWidths= new int[8];
public static final int[] pointX=new int[64], pointY=new int[64];
public static int pointCount;
public static boolean isLargeScreen() {
    return TouchRegions.minTouchSize>=24;
}
public static int getLineHeight() {
    return WidgetDraw.widthAtLeast(isLargeScreen()?30:22);
}
public static float getFontSize(int type) {
    return (isLargeScreen()?wideWidths:narrowWidths)[type];
}
/**
 * Any color with luminance above 150 gets Fonts.light. Otherwise types 3 and 4 use Fonts.small and
 * all other types use Fonts.regular.
 */
static Fonts selectFont(int type, int color) {
    boolean bold=UiDrawing.luminance(color)>150;
    if (type==0||type==6||type==7) return bold?Fonts.light:Fonts.regular;
    if (type==4||type==3) return bold?Fonts.light:Fonts.small;
    return bold?Fonts.light:Fonts.regular;
}
public static int getFontHeight(int type) {
    TextBackend be=TextBackend.instance;
    return be!=null ? be.getHeightForSize(getFontSize(type)) : selectFont(type, 0x24323f).getHeight();
}
public static int measureText(String text, int type) {
    if (text==null) return 0;
    TextBackend be=TextBackend.instance;
    if (be!=null) return be.measureWidth(text, getFontSize(type), fontStyles[type]);
    return selectFont(type, 0x24323f).stringWidth(text);
}
public static void drawText(Graphics g, String text, int x, int y, int type, int color, int align) {
    if (text==null||text.length()==0) return;
    TextBackend be=TextBackend.instance;
    if (be!=null) {
        be.drawText(g, text, x, y, getFontSize(type), fontStyles[type], color, align);
        return;
    }
    selectFont(type, color).draw(g, text, x, y, align==2?2:align==1?1:0);
}
public static void drawTextCentered(Graphics g, String text, int x, int y, int h, int type, int color, int align) {
    drawText(g, text, x, y+(h-getFontHeight(type))/2, type, color, align);
}
/**
 * Drops one char at a time until the prefix plus the ellipsis fits, stopping at one char, then
 * trims spaces before the ellipsis. A backend gets the single "…" char, and the Fonts fallback
 * gets two dots.
 */
public static String truncateText(String text, int type, int w) {
    if (text==null||measureText(text, type)<=w) return text;
    if (text.equals(lastTexts[type])&&lastWidths[type]==w) return lastResults[type];
    String dots=TextBackend.instance!=null?"\u2026":"..";
    int n=text.length();
    while (n>1&&measureText(new StringBuffer().append(text.substring(0,n)).append(dots).toString(), type) >w) {
        n--;
    }
    String r=new StringBuffer().append(text.substring(0, n).trim()).append(dots).toString();
    lastTexts[type]=text;
    lastWidths[type]=w;
    return lastResults[type]=r;
}
/**
 * Breaks each newline-separated line greedily. While the candidate is too wide, it cuts back to
 * the last space or, if there is none, by one char, so a single char always fits. Blank source
 * lines give blank output lines. Once n lines exist, text left over from that source line is
 * joined to the last line and truncated.
 */
public static String[] wrapText(String text, int type, int w, int n) {
    Vector lines=new Vector();
    if (text!=null) {
        String[] w2=splitLines(text, '\n');
        for (int i=0; i<w2.length&&lines.size()<n; i++) {
            String rest=w2[i].trim();
            if (rest.length()==0) {
                lines.addElement("");
                continue;
            }
            while (rest.length()>0&&lines.size()<n) {
                int chars=rest.length();
                while (chars>1&&measureText(rest.substring(0, chars), type)>w) {
                    int spacePos=rest.lastIndexOf(' ', chars-1);
                    chars= spacePos>0 ? spacePos : chars-1;
                }
                lines.addElement(rest.substring(0, chars).trim());
                rest=rest.substring(chars).trim();
                if (rest.length()>0&&lines.size()==n) {
                    String last=(String) lines.elementAt(n-1);
                    lines.setElementAt(truncateText(new StringBuffer().append(last).append(" ").append(rest).toString(), type, w), n-1);
                }
            }
        }
    }
    String[] result=new String[lines.size()];
    lines.copyInto(result);
    return result;
}
/**
 * Always returns at least one element; "a\nb\n" gives "a", "b" and an empty string.
 */
static String[] splitLines(String text, char sep) {
    Vector result=new Vector();
    int start=0;
    while (true) {
        int next=text.indexOf(sep, start);
        if (next<0) break;
        result.addElement(text.substring(start, next));
        start=next+1;
    }
    result.addElement(text.substring(start));
    String[] arr=new String[result.size()];
    result.copyInto(arr);
    return arr;
}
public static void drawDotMarker(Graphics g, int x, int y) {
    // ring buffer of the last 64 marker positions in screen coordinates
    int idx=pointCount&63;
    pointX[ idx]= x+g.getTranslateX();
    pointY[idx]=y+g.getTranslateY();
    pointCount++;
    int sz=isLargeScreen()?6:5;
    g.setColor(0xffffff);
    // A white disc one pixel wider on each side outlines the red dot.
    g.fillArc(x-sz/2-1,y-sz/2-1,sz+2,sz+2,0,360);
    g.setColor(0xe8412c);
    g.fillArc(x-sz/2,y-sz/2,sz,sz,0,360);
}
public static void drawCross(Graphics g, int cx, int cy, int r, int color) {
    TextBackend be=TextBackend.instance;
    if (be!=null&&be.tryDrawCross(g, cx, cy, r, color, 0)) return;
    g.setColor(color);
    // Drawing both diagonals again, shifted one pixel right, gives a two-pixel stroke.
    for (int i=0; i<=1; i++) {
        g.drawLine(cx-r+i, cy-r, cx+r+i, cy+r);
        g.drawLine(cx+r+i, cy-r, cx-r+i, cy+r);
    }
}
public static void drawPanel(Graphics g, int x, int y, int w, int h, int type) {
    UiDrawing.drawBevelPanel(g, x, y, w, h, type);
    Fonts.panelDrawn=true;
}
public static void drawBackground(Graphics g) {
    Game.resetGraphics(g);
    ColorUtil.fillTranslucentRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 0x73101828);
}
/**
 * Types 1 to 3 have their own colors and any other value gets the grey default; the three color
 * getters share this mapping.
 */
public static int getColorDark(int type) {
    switch (type) {
        case 1:
            return 0x2d8fd6;

        case 2:
            return 0x8e6be8;

        case 3:
            return 0xf39a2b;

        default:
            return 0x8a94a6;
    }
}
public static int getColorMid(int type) {
    switch (type) {
        case 1:
            return 0xe3eefc;

        case 2:
            return 0xeee8fc;

        case 3:
            return 0xfff4d2;

        default:
            return 0xeef3f6;
    }
}
public static int getColorLight(int type) {
    switch (type) {
        case 1:
            return 0x8cc8ff;

        case 2:
            return 0xcdb8ff;

        case 3:
            return 0xffc46b;

        default:
            return 0xd5dbe3;
    }
}
}
