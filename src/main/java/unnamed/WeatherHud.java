/*
 * Holds static weather, season and community-day state, fills it from messages of type -118 and
 * draws a weather icon with an optional forecast panel. handleWeatherPacket passes matching
 * messages to parseWeatherStream, which reads the fields in a fixed order and hands them to
 * applyForecast; that stores durations as absolute end times and posts notices on changes. Effect
 * settings are read from storage once by loadSettings, which cycleEffectMode, toggleEffects and
 * applyForecast call first. drawWeatherHud registers the icon as a tap region for TOGGLE_TASK and
 * draws the panel while hudVisible is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WeatherHud {

    /**
     * Indexed by effectMode 0..2; its length is the modulus used by cycleEffectMode.
     */
    public static final String[] EFFECT_LABELS = {"Tắt", "Thấp", "Đầy đủ"};

    /**
     * This class only sets it true, in applyForecast; it gates isWeatherActive and drawWeatherHud
     * and decides whether a forecast is the first one.
     */
    public static boolean enabled;
    public static boolean alertsEnabled;

    /**
     * -1 until a forecast arrives; buildForecastLines treats any negative value as indoors, and
     * isWeatherActive counts only values above 0 as weather.
     */
    public static int currentWeather = -1;
    public static String weatherName = "";
    public static String weatherDetail = "";
    /**
     * Absolute wall-clock time computed in applyForecast, so countdowns keep running between
     * messages.
     */
    public static long weatherEndMillis;
    /**
     * -1 means no upcoming weather is known.
     */
    public static int nextWeather = -1;
    public static int seasonIndex;
    public static String seasonName = "";
    /**
     * 0 hides the community-day line and dot; 2 triggers the entry notice and its own dot colour
     * and wording, other positive values use the alternate wording.
     */
    public static int festivalState;
    public static String festivalLine = "";
    public static long festivalEndMillis;
    public static boolean festivalNearby;
    public static String festivalNote = "";

    /**
     * -1 until loadSettings runs, then 0..2; 0 makes isWeatherActive false.
     */
    public static int effectMode = -1;
    /**
     * When false, the season line in the forecast gets an extra suffix and seasons alone no longer
     * make weather active.
     */
    public static boolean effectsOn = true;
    /**
     * Guards loadSettings so storage is read only on the first call.
     */
    private static boolean initialized;
    /** Whether the forecast panel is shown under the weather icon. */
    public static boolean hudVisible;
    static final String[] WEATHER_NAMES = {"Quang đãng", "Nắng gắt", "Mưa", "Tuyết", "Bão cát", "Sương mù", "Gió mạnh"};

    /** Toggles the forecast panel. */
    static final Runnable TOGGLE_TASK = new HudToggleTask();

    /** Bounds (x, y, width, height) of the last drawn forecast panel. */
    public static final int[] panelBounds = new int[4];

    /**
     * Out-of-range ids, including -1, give an empty string instead of throwing.
     */
    public static String weatherNameOf(int weather) {
        return weather >= 0 && weather < WEATHER_NAMES.length ? WEATHER_NAMES[weather] : "";
    }

    /**
     * Example: enabled, effectMode 1, currentWeather 0, seasonIndex 2 and effectsOn true gives
     * true through the season branch.
     */
    public static boolean isWeatherActive() {
        if (!(enabled) || effectMode <= 0) {
            return false;
        }
        return currentWeather > 0 || effectsOn && seasonIndex > 0;
    }

    public static void loadSettings() {
        // Later calls return at once, so values written by the setters are not re-read.
        if (initialized) {
            return;
        }
        initialized = true;
        boolean lowEnd = false;
        // If the screen check throws, the device is treated as not low-end.
        try {
            lowEnd = !GraphicsText.isLargeScreen();
        } catch (Throwable ignored) {
        }
        int tt = -1;
        int mm = -1;
        // If either read throws, any value not yet read stays -1 and the defaults below apply.
        try {
            tt = SaveStorage.readFirstByte("htbbTT");
            mm = SaveStorage.readFirstByte("htbbMM");
        } catch (Throwable ignored) {
        }
        // Stored values outside 0..2 are ignored: low-end devices default to 1, others to 2.
        effectMode = tt >= 0 && tt <= 2 ? tt : lowEnd ? 1 : 2;
        // Only 0 or 1 is honoured; otherwise effects default on except on low-end devices.
        effectsOn = mm == 0 || mm == 1 ? mm == 1 : !lowEnd;
    }

    public static void cycleEffectMode() {
        // Loading first keeps the cycle from stepping off -1; modes then go 0, 1, 2, 0.
        loadSettings();
        effectMode = (effectMode + 1) % EFFECT_LABELS.length;
        // A failed write is ignored and the new mode stays in memory only.
        try {
            SaveStorage.writeByte("htbbTT", effectMode);
        } catch (Throwable ignored) {
        }
    }

    public static void toggleEffects() {
        loadSettings();
        effectsOn = !effectsOn;
        try {
            // Stored as 1 or 0, the only values loadSettings accepts.
            SaveStorage.writeByte("htbbMM", effectsOn ? 1 : 0);
        } catch (Throwable ignored) {
        }
    }

    public static boolean handleWeatherPacket(CacheEntry2 m) {
        // The return value tells the caller whether this message was consumed.
        if (m.type != -118) {
            return false;
        }
        // Parse errors are swallowed inside readWeatherPacket, so true is returned even for a
        // malformed body.
        readWeatherPacket(m.getInput());
        return true;
    }

    public static void readWeatherPacket(DataInputStream in) {
        // A stream that ends early throws before applyForecast runs, so the stored forecast is
        // left as it was.
        try {
            parseWeatherStream(in);
        } catch (Throwable ignored) {
        }
    }

    static void parseWeatherStream(DataInputStream in) throws IOException {
        int flags = in.readUnsignedByte();
        // A flags value of 0 means no forecast: nothing more is read and all state is kept.
        if (flags < 1) {
            return;
        }
        // The order here must match the sender: signed weather byte, two strings, seconds, next
        // and season bytes, season name, festival byte, line text, seconds, nearby byte, note.
        int weather = in.readByte();
        String weatherLabel = in.readUTF();
        String detail = in.readUTF();
        int totalSeconds = in.readInt();
        int upcoming = in.readByte();
        int season = in.readByte();
        String seasonLabel = in.readUTF();
        int festival = in.readUnsignedByte();
        String festivalText = in.readUTF();
        int festivalTotal = in.readInt();
        // Only a byte of exactly 1 counts as nearby.
        boolean nearby = in.readUnsignedByte() == 1;
        String noteText = in.readUTF();
        applyForecast(weather, weatherLabel, detail, totalSeconds, upcoming, season, seasonLabel, festival, festivalText, festivalTotal, nearby, noteText);
    }

    public static void applyForecast(int weather, String weatherLabel, String detail, int totalSeconds, int upcoming, int season, String seasonLabel, int festival, String festivalText, int festivalTotal, boolean nearby, String noteText) {
        loadSettings();
        // Previous values are captured before overwriting so the notice checks below can compare
        // old and new.
        boolean hadForecast = enabled;
        int previousWeather = currentWeather;
        int previousFestival = festivalState;
        long now = System.currentTimeMillis();

        enabled = true;
        currentWeather = weather;
        weatherName = weatherLabel == null ? "" : weatherLabel;
        weatherDetail = detail == null ? "" : detail;
        // Negative durations clamp to 0 and the product is formed in long; e.g. 90 seconds gives
        // now plus 90000 ms.
        weatherEndMillis = now + Math.max(0, totalSeconds) * 1000L;
        nextWeather = upcoming;
        seasonIndex = season;
        seasonName = seasonLabel == null ? "" : seasonLabel;
        festivalState = festival;
        festivalLine = festivalText == null ? "" : festivalText;
        festivalEndMillis = now + Math.max(0, festivalTotal) * 1000L;
        festivalNearby = nearby;
        festivalNote = noteText == null ? "" : noteText;

        // No weather notice on the first forecast; afterwards it needs a change to a value above 0
        // and a non-empty detail.
        if (hadForecast && weather != previousWeather && weather > 0 && weatherDetail.length() > 0) {
            showNotice("Trời chuyển " + weatherName.toLowerCase() + ". " + weatherDetail, 2);
        }
        // Fires on entering state 2 even with the first forecast, since hadForecast is not checked
        // here.
        if (festival == 2 && previousFestival != 2) {
            showNotice("Giờ vàng Ngày cộng đồng: dòng " + festivalLine + " xuất hiện dày" + (nearby ? " ngay tại đây!" : " trên các tuyến của nó!"), 4);
        }
    }

    static void showNotice(String message, int type) {
        // Notice failures are swallowed so a forecast is still applied.
        try {
            NoticeHud.showNotice(message, type);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns GameHud's menu button x; drawWeatherHud uses it as the icon centre in touch mode.
     */
    public static int currentGameTime() {
        return GameHud.menuButtonX();
    }

    /**
     * Screen centre x, used for the icon without the touch HUD.
     */
    static int playerScreenX() {
        return Game.centerX;
    }

    public static boolean isTouchMode() {
        return GameHud.isTouchHudEnabled();
    }

    public static void syncHudVisible() {
        // Opens the panel exactly when a forecast has been received.
        hudVisible = enabled;
    }

    public static String formatDuration(long millis) {
        // Rounds down to whole minutes and shows at least 1; 3,780,000 ms is 63 minutes, shown as
        // 1 hour 3 minutes, and negative input shows 1 minute.
        long minutes = Math.max(0L, millis) / 60000L;
        if (minutes >= 60) {
            return (minutes / 60) + " giờ " + (minutes % 60) + " phút";
        }
        return Math.max(1L, minutes) + " phút";
    }

    /** Weather, season and community-day lines for the forecast panel. */
    public static String[] buildForecastLines() {
        // Read once so every countdown in this call uses the same instant.
        long now = System.currentTimeMillis();
        Vector lines = new Vector();
        // A negative currentWeather yields a single indoor line instead of the weather lines.
        if (currentWeather >= 0) {
            lines.addElement(weatherName + " · còn " + formatDuration(weatherEndMillis - now));
            if (weatherDetail.length() > 0) {
                lines.addElement(weatherDetail);
            }
            // The next weather is listed only when known and different from the current one.
            if (nextWeather >= 0 && nextWeather != currentWeather) {
                lines.addElement("Sau đó: " + weatherNameOf(nextWeather));
            }
        } else {
            lines.addElement("Trong nhà: không có thời tiết.");
        }
        // Needs both a season above 0 and a non-empty name.
        if (seasonIndex > 0 && seasonName.length() > 0) {
            lines.addElement("Mùa: " + seasonName + (effectsOn ? "" : " (đã tắt màu)"));
        }
        if (festivalState > 0) {
            lines.addElement(festivalState == 2 ? "Ngày cộng đồng: giờ vàng, còn " + formatDuration(festivalEndMillis - now) : "Ngày cộng đồng: giờ vàng sau " + formatDuration(festivalEndMillis - now));
            if (festivalNote.length() > 0) {
                lines.addElement(festivalNote);
            }
        }
        // The result always holds at least one line, the weather or indoor line.
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawWeatherHud(Graphics g) {
        // With no forecast, or neither weather nor community day, the panel flag is cleared too so
        // it does not reopen by itself later.
        if (!(enabled) || currentWeather < 0 && festivalState == 0) {
            hudVisible = false;
            return;
        }
        Game.resetGraphics(g);
        boolean touch = isTouchMode();
        // Touch layout takes position and radius from GameHud's centre button; otherwise a radius
        // 8 icon sits at y 9 on the screen centre.
        int iconX = touch ? currentGameTime() : playerScreenX();
        int iconY = touch ? GameHud.centerButtonY() : 9;
        int r = touch ? GameHud.centerButtonSize() : 8;
        // A dark disc shifted 1 px down, a dark disc, then a lighter face inset by 1 px.
        PanelRenderer.fillRoundRect(g, iconX - r, iconY - r + 1, r * 2 + 1, r * 2 + 1, r, 0x1B0E06);
        PanelRenderer.fillRoundRect(g, iconX - r, iconY - r, r * 2 + 1, r * 2 + 1, r, 0x1B0E06);
        PanelRenderer.fillRoundRect(g, iconX - r + 1, iconY - r + 1, r * 2 - 1, r * 2 - 1, r - 1, 0xF2E0B4);
        // Negative weather is drawn with icon 0.
        WeatherRenderer.drawWeatherIcon(g, currentWeather < 0 ? 0 : currentWeather, iconX, iconY, r * 2 - 2);
        // A small dot on the icon's top-right marks a community day, filled in one colour for
        // state 2 and another otherwise, with a dark outline.
        if (festivalState > 0) {
            g.setColor(festivalState == 2 ? 0xF07A1E : 0xF5B921);
            g.fillArc(iconX + r - 6, iconY - r - 1, 8, 8, 0, 360);
            g.setColor(0x1B0E06);
            g.drawArc(iconX + r - 6, iconY - r - 1, 8, 8, 0, 360);
        }
        // The tap region is added only with pointer input, no open dialog and the world screen
        // current.
        boolean hasPointer = touch || Game.canvas != null && Game.canvas.hasPointerEvents();
        if (hasPointer && (Game.dialog == null) && (Game.currentScreen == Game.world)) {
            HitRegions.addRegion(iconX - r, iconY - r, r * 2 + 1, r * 2 + 1, TOGGLE_TASK, "hud-thoi-tiet");
        }
        if (hudVisible) {
            // Placed below the icon, 6 px under it in touch mode and 4 px otherwise.
            drawForecastPanel(g, touch ? iconX : playerScreenX(), touch ? iconY + r + 6 : iconY + r + 4);
        }
    }

    static void drawForecastPanel(Graphics g, int cx, int top) {
        String[] lines = buildForecastLines();
        // 260 or 230 px by screen class, capped to leave 8 px margins on a narrow screen.
        int pw = Math.min(Game.screenWidth - 16, GraphicsText.isLargeScreen() ? 260 : 230);
        int pad = 8;
        int lineH = GraphicsText.getLineHeight(3) + 2;
        Vector items = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String[] wrapped = GraphicsText.wrapText(lines[i], i == 0 ? 1 : 3, pw - pad * 2, 4);
            for (int j = 0; j < wrapped.length; j++) {
                // Each wrapped row keeps its source line index so the first line can be styled
                // apart.
                items.addElement(new Object[]{wrapped[j], new Integer(i)});
            }
        }
        int ph = pad * 2 + items.size() * lineH + 2;
        // Centred on cx, then clamped into 8 px margins; e.g. screen 240, pw 224, cx 200 gives
        // max(8, min(8, 88)) = 8.
        int x = Math.max(8, Math.min(Game.screenWidth - 8 - pw, cx - pw / 2));
        // Moved up when it would pass 8 px above the bottom edge.
        int y = Math.min(top, Game.screenHeight - 8 - ph);

        // The shared array is refilled in place each draw, so readers see the latest panel.
        panelBounds[0] = x;
        panelBounds[1] = y;
        panelBounds[2] = pw;
        panelBounds[3] = ph;
        GraphicsText.drawPanel(g, x, y, pw, ph, 12);
        int ty = y + pad;
        for (int i = 0; i < items.size(); i++) {
            Object[] item = (Object[]) items.elementAt(i);
            int source = ((Integer) item[1]).intValue();
            // Detected by text prefix, which must stay equal to the start of the strings built in
            // buildForecastLines.
            boolean isFestivalLine = festivalState > 0 && ((String) item[0]).startsWith("Ngày cộng đồng");
            int textColor = source == 0 ? 0x3A2412 : isFestivalLine ? 0xE8861E : 0x7A5634;
            GraphicsText.drawText(g, (String) item[0], x + pad, ty, source == 0 ? 1 : 3, textColor, 0);
            ty += lineH;
        }
        // Added after the icon region; a tap on the panel also runs TOGGLE_TASK, which hides it.
        HitRegions.addRegion(x, y, pw, ph, TOGGLE_TASK, "nen-the-thoi-tiet");
    }
}
