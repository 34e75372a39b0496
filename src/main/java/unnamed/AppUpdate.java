package unnamed;

import game.GameMidlet;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AppUpdate extends BaseScreen2 {
    static AppUpdate current;
    public byte state;
    public int version;
    public String name = "";
    public String url = "";
    public String hash = "";
    public String size = "";
    public String changelog = "";
    public String fallbackUrl = "";
    public int flags;
    public int localVersion;
    static long startedAt;
    String notice;
    static boolean deferred;
    boolean downloading;
    static UpdateDownloader downloader;
    static boolean downloaderLoaded;
    // Platform-specific downloaders; the first class that loads is used
    static final String[] downloaderClassNames = new String[] {"htbb.pc.CapNhatPc", "com.htbb.pokemon.CapNhatApk"};
    final Action retryAction = new UpdateAction(this);
    final Action closeAction = new LaterAction(this);
    final Action exitAction = new ExitAction2(this);
    final Action cancelAction = new CancelDownloadAction(this);
    final Action openPageAction = new OpenLinkAction(this);
    final Action reinstallAction = new ReinstallAction(this);
    final String[] labels = new String[2];
    final String[] cancelLabels = new String[1];
    final int[] buttonStyles = new int[2];
    final int[] cancelStyles = new int[1];
    final Action[] buttonActions = new Action[2];
    final Action[] cancelActions = new Action[1];
    static final String[] buttonImageKeys = new String[]{"cap-nhat-phu", "cap-nhat-chinh"};
    static final String[] cancelImageKeys = new String[]{"cap-nhat-huy"};
    String cachedText;
    int cachedWidth;
    int cachedMaxLines;
    String[] cachedLines;
    public static final int[] savedBounds = new int[4];

    private AppUpdate() {}

    public static UpdateDownloader downloader() {
        if (!downloaderLoaded) {
            downloaderLoaded = true;

            for(int i = 0; i < downloaderClassNames.length && downloader == null; ++i) {
                try {
                    downloader = (UpdateDownloader)Class.forName(downloaderClassNames[i]).newInstance();
                } catch (Throwable e) {
                    downloader = null;
                }
            }
        }

        return downloader;
    }

    public static boolean readFromMessage(CacheEntry2 msg) {
        if (msg != null && msg.type == -115) {
            try {
                DataInputStream stream = msg.getInput();
                AppUpdate update = new AppUpdate();
                update.state = stream.readByte();
                update.version = stream.readInt();
                update.name = stream.readUTF();
                update.url = stream.readUTF();
                update.hash = stream.readUTF();
                update.size = stream.readUTF();
                update.changelog = stream.readUTF();
                update.fallbackUrl = stream.readUTF();
                update.flags = stream.readInt();
                update.localVersion = stream.readInt();
                activate(update);
            } catch (Throwable e) {
            }

            return true;
        } else {
            return false;
        }
    }

    static void activate(AppUpdate update) {
        if (current != null && current.downloading && downloader() != null && downloader().getStatus() != 0 && downloader().getStatus() != 4) {
            if (update.state == 2) {
                current.state = 2;
            }
        } else {
            current = update;
            startedAt = System.currentTimeMillis();
            if (update.state == 2) {
                deferred = false;
                ReconnectManager.markAttemptTime();
                openCurrent();
            } else if (update.state == 1) {
                deferred = !matchesStored(readStoredRecord(), currentDay(), update.version);
            }

        }
    }

    static void openCurrent() {
        if (current != null) {
            Game.menu.visible = false;
            current.leftCommand = null;
            current.centerCommand = null;
            current.rightCommand = null;
            Game.dialog = current;
        }
    }

    public static void tick() {
        AppUpdate update = current;
        if (update != null) {
            if (update.state == 2) {
                if (Game.dialog != update && System.currentTimeMillis() - startedAt > 600L) {
                    openCurrent();
                }

            } else {
                if (deferred && Game.dialog == null && !Game.menu.visible && NoticeClassifier.canShowNotice() && System.currentTimeMillis() - startedAt > 1500L) {
                    deferred = false;
                    writeStoredRecord(update.version);
                    openCurrent();
                }

            }
        }
    }

    // Day number counted in UTC+7
    public static int currentDay() {
        return (int)((System.currentTimeMillis() + 25200000L) / 86400000L);
    }

    // Stored record has the form "day:version"
    public static boolean matchesStored(String value, int day, int version) {
        if (value == null) {
            return false;
        } else {
            int sep = value.indexOf(':');
            if (sep <= 0) {
                return false;
            } else {
                try {
                    return Integer.parseInt(value.substring(0, sep).trim()) == day && Integer.parseInt(value.substring(sep + 1).trim()) == version;
                } catch (Throwable e) {
                    return false;
                }
            }
        }
    }

    static String readStoredRecord() {
        try {
            return SaveStorage.readString("htbbcapnhat");
        } catch (Throwable e) {
            return null;
        }
    }

    static void writeStoredRecord(int version) {
        try {
            SaveStorage.writeString("htbbcapnhat", currentDay() + ":" + version);
        } catch (Throwable e) {
        }

    }

    public String getVersionName() {
        if (this.name != null && this.name.length() > 0) {
            return this.name;
        } else {
            return this.version > 0 ? "b" + "\u1ea3" + "n " + this.version : "m\u1edb" + "i";
        }
    }

    static String describeVersion(int code) {
        Object installed = null;

        String jadVersion;
        try {
            jadVersion = GameMidlet.instance == null ? null : GameMidlet.instance.getAppProperty("HTBB-Phien-Ban");
        } catch (Throwable e) {
            jadVersion = null;
        }

        if (jadVersion != null && jadVersion.trim().length() > 0) {
            return jadVersion.trim();
        } else {
            return code > 0 ? "b" + "\u1ea3" + "n " + code : "b" + "\u1ea3" + "n c" + "\u0169";
        }
    }

    public String getStatusText() {
        return this.state == 2 ? "C\u1ea7n c\u1eadp nh\u1eadt \u0111\u1ec3 ti\u1ebfp t\u1ee5c ch\u01a1i" : "\u0110\u00e3 c\u00f3 b\u1ea3n m\u1edbi " + this.getVersionName();
    }

    public static String formatSize(long bytes) {
        if (bytes <= 0L) {
            return "0 MB";
        } else {
            long tenths = (bytes * 10L + 524288L) / 1048576L;
            return tenths / 10L + "," + tenths % 10L + " MB";
        }
    }

    public static int percentOf(long done, long total) {
        if (total <= 0L) {
            return -1;
        } else {
            long pct = done * 100L / total;
            return (int)(pct < 0L ? 0L : (pct > 100L ? 100L : pct));
        }
    }

    String buildMessage(int downloadState) {
        StringBuffer sb = new StringBuffer();
        UpdateDownloader dl = downloader();
        if (downloadState != 1 && downloadState != 2) {
            String text;
            if (downloadState == 3) {
                text = dl == null ? null : dl.getDoneMessage();
                return text != null && text.length() != 0 ? text : "\u0110\u00e3 t\u1ea3i xong b" + "\u1ea3" + "n " + this.getVersionName() + ".";
            } else if (downloadState != 4) {
                if (this.notice != null) {
                    sb.append(this.notice).append('\n');
                }

                if (this.state == 2) {
                    sb.append("B\u1ea3n ").append(describeVersion(this.localVersion)).append(" \u0111\u00e3 c\u0169. T\u1ea3i b\u1ea3n ").append(this.getVersionName()).append(" \u0111\u1ec3 v\u00e0o game.");
                } else {
                    sb.append("B\u1ea1n \u0111ang d\u00f9ng ").append(describeVersion(this.localVersion)).append(". B\u1ea5m \u0110\u1ec3 sau \u0111\u1ec3 ch\u01a1i ti\u1ebfp.");
                }

                if (this.size != null && this.size.length() > 0) {
                    sb.append("\nDung l\u01b0\u1ee3ng: ").append(this.size);
                }

                if (this.changelog != null && this.changelog.trim().length() > 0) {
                    sb.append("\n\u0001C\u00f3 g\u00ec m\u1edb" + "i");
                    String[] lines = UiHelper.splitLines(this.changelog.trim(), '\n');

                    for(int i = 0; i < lines.length; ++i) {
                        String line;
                        for(line = lines[i].trim(); line.startsWith("-") || line.startsWith("*") || line.startsWith("\u2022"); line = line.substring(1).trim()) {
                        }

                        if (line.length() > 0) {
                            sb.append("\n\u2022 ").append(line);
                        }
                    }
                }

                return sb.toString();
            } else {
                text = dl == null ? null : dl.getError();
                sb.append("Kh\u00f4ng t\u1ea3i \u0111\u01b0\u1ee3c b\u1ea3n m\u1edbi");
                sb.append(text != null && text.length() != 0 ? ": " + text : ".");
                sb.append("\nTh\u1eed l\u1ea1i, ho\u1eb7c t\u1ea3i \u1edf trang t\u1ea3i game.");
                return sb.toString();
            }
        } else {
            sb.append(downloadState == 2 ? "\u0110ang ki\u1ec3m tra t\u1ec7p t\u1ea3i v" + "\u1ec1\u2026" : "\u0110ang t\u1ea3i b\u1ea3n " + this.getVersionName() + "\u2026");
            if (this.state != 2) {
                sb.append("\nGi\u1eef game m\u1edf cho t\u1edbi khi t\u1ea3i xong.");
            }

            return sb.toString();
        }
    }

    static String[] wrapLines(String text, int width, int maxLines) {
        Vector lines = new Vector();
        String[] parts = UiHelper.splitLines(text, '\n');

        for(int i = 0; i < parts.length && lines.size() < maxLines; ++i) {
            String part = parts[i];
            if (part.length() > 0 && part.charAt(0) == '\u0001') {
                lines.addElement(part);
            } else {
                String[] wrapped = UiHelper.wrapText(part, 2, width, maxLines - lines.size());

                for(int j = 0; j < wrapped.length; ++j) {
                    lines.addElement(wrapped[j]);
                }
            }
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public String getLink() {
        return this.url != null && this.url.length() > 0 ? this.url : this.fallbackUrl;
    }

    public void doUpdate() {
        UpdateDownloader dl = downloader();
        if (dl != null && this.url.length() > 0 && dl.isReady(this.url, this.hash)) {
            this.downloading = true;
            dl.startDownload(this.url, this.hash, this.getVersionName());
            EnvironmentController.fireFx(1);
        } else {
            this.openLink(this.getLink());
        }
    }

    void openLink(String url) {
        boolean ok = false;

        try {
            ok = url != null && url.length() > 0 && GameMidlet.instance.platformRequest(url);
        } catch (Throwable e) {
            ok = false;
        }

        if (ok) {
            GameMidlet.instance.notifyDestroyed();
        } else if (this.state == 2) {
            this.notice = "\u0110\u00e3 m\u1edf link t\u1ea3i. C\u00e0i b\u1ea3n m\u1edbi r\u1ed3i m\u1edf l\u1ea1i game.";
        } else {
            this.closeScreen();
        }
    }

    public void later() {
        if (this.state != 2) {
            writeStoredRecord(this.version);
            this.closeScreen();
        }
    }

    void exitGame() {
        try {
            GameMidlet.instance.notifyDestroyed();
        } catch (Throwable e) {
        }

    }

    void closeScreen() {
        if (Game.dialog == this) {
            Game.dialog = null;
        }

        Game.onDialogClosed();
        if (current == this && this.state != 2) {
            current = null;
        }

    }

    int buildButtons(int downloadState) {
        boolean required = this.state == 2;
        if (downloadState != 1 && downloadState != 2) {
            if (downloadState == 3) {
                this.labels[0] = required ? "Tho\u00e1t game" : "\u0110\u00f3ng";
                this.buttonActions[0] = required ? this.exitAction : this.closeAction;
                this.labels[1] = "C\u00e0i l\u1ea1i";
                this.buttonActions[1] = this.reinstallAction;
            } else if (downloadState == 4) {
                this.labels[0] = "M\u1edf trang t\u1ea3i";
                this.buttonActions[0] = this.openPageAction;
                this.labels[1] = "Th\u1eed l\u1ea1i";
                this.buttonActions[1] = this.retryAction;
            } else {
                this.labels[0] = required ? "Tho\u00e1t game" : "\u0110\u1ec3 sau";
                this.buttonActions[0] = required ? this.exitAction : this.closeAction;
                this.labels[1] = required ? "T\u1ea3i b\u1ea3n m\u1edbi" : "C\u1eadp nh\u1eadt ngay";
                this.buttonActions[1] = this.retryAction;
            }

            this.buttonStyles[0] = 4;
            this.buttonStyles[1] = 1;
            return 2;
        } else {
            this.cancelLabels[0] = "Hu\u1ef7";
            this.cancelStyles[0] = 4;
            this.cancelActions[0] = this.cancelAction;
            return 1;
        }
    }

    int getState() {
        UpdateDownloader dl = downloader();
        return dl != null && this.downloading ? dl.getStatus() : 0;
    }

    public void paint(Graphics g) {
        Game.resetGraphics(g);
        int downloadState = this.getState();
        int buttonCount = this.buildButtons(downloadState);
        String[] btnLabels = buttonCount == 1 ? this.cancelLabels : this.labels;
        int[] btnStyles = buttonCount == 1 ? this.cancelStyles : this.buttonStyles;
        Action[] btnActions = buttonCount == 1 ? this.cancelActions : this.buttonActions;
        boolean required = this.state == 2;
        boolean progressVisible = downloadState == 1 || downloadState == 2;
        int dialogWidth = MessageDialog.getDialogWidth();
        int padding = MessageDialog.getBorderWidth();
        int lineH = MessageDialog.getLineHeight();
        int buttonRow = MessageDialog.getButtonRowHeight();
        int progressHeight = progressVisible ? Math.max(8, lineH) + lineH + padding : 0;
        int iconHalf = MessageDialog.getIconBoxSize() / 2;
        int maxDialogH = MessageDialog.getMaxDialogHeight();
        int headerH = MessageDialog.getHeaderHeight();
        int fixedH = iconHalf + headerH + padding * 3 + buttonRow + progressHeight + 4;
        int maxLines = Math.max(2, (maxDialogH - fixedH) / lineH);
        String text = this.buildMessage(downloadState);
        int textWidth = dialogWidth - padding * 2;
        if (this.cachedLines == null || !text.equals(this.cachedText) || this.cachedWidth != textWidth || this.cachedMaxLines != maxLines) {
            this.cachedLines = wrapLines(text, textWidth, maxLines);
            this.cachedText = text;
            this.cachedWidth = textWidth;
            this.cachedMaxLines = maxLines;
        }

        if (downloadState == 4) {
            MessageDialog.setIcon(49, 15221036, false);
        } else if (required) {
            MessageDialog.setIcon(48, 15964715, false);
        } else {
            MessageDialog.setIcon(27, 2078120, false);
        }

        int bodyHeight = this.cachedLines.length * lineH + progressHeight + buttonRow + padding * 2;
        Action closeAction = (required || progressVisible) ? null : this.closeAction;
        int[] geom = MessageDialog.drawDialog(g, dialogWidth, bodyHeight, this.getStatusText(), closeAction, false);
        savedBounds[0] = MessageDialog.buttonBounds[0];
        savedBounds[1] = MessageDialog.buttonBounds[1];
        savedBounds[2] = MessageDialog.buttonBounds[2];
        savedBounds[3] = MessageDialog.buttonBounds[3];
        int x = geom[0];
        int y = geom[1];
        int dialogHeight = geom[3];
        int contentHeight = geom[4];
        int ty = contentHeight + 2;
        int tx = x + padding;

        int progressBarHeight;
        for(progressBarHeight = 0; progressBarHeight < this.cachedLines.length; ++progressBarHeight) {
            MessageDialog.drawLine(g, this.cachedLines[progressBarHeight], tx, ty + progressBarHeight * lineH, false);
        }

        if (progressVisible) {
            UpdateDownloader dl = downloader();
            long done = dl == null ? 0L : dl.getDownloaded();
            long total = dl == null ? 0L : dl.getTotal();
            int percent = percentOf(done, total);
            int barY = ty + this.cachedLines.length * lineH + padding / 2;
            progressBarHeight = Math.max(8, lineH * 2 / 3);
            int filled = downloadState == 2 ? 100 : (percent < 0 ? 0 : percent);
            WidgetDraw.drawTimeBar(g, tx, barY, textWidth, progressBarHeight, (long)filled, 100L, 1, null);
            String info = downloadState == 2 ? "Ki\u1ec3m tra SHA-256\u2026" : (percent < 0 ? formatSize(done) : percent + "% " + '\u00b7' + " " + formatSize(done) + " / " + formatSize(total));
            UiHelper.drawText(g, info, tx + textWidth / 2, barY + progressBarHeight + 3, 3, 6846599, 2);
        }

        MessageDialog.drawButtons(g, x, y + dialogHeight - padding - buttonRow, dialogWidth, btnLabels, btnStyles, btnActions, buttonCount == 1 ? cancelImageKeys : buttonImageKeys);
    }

    public void handleKey(int key) {
        int downloadState = this.getState();
        if (key == -5 || key == 10 || key == 13) {
            if (downloadState != 1 && downloadState != 2) {
                if (downloadState == 3) {
                    this.reinstallAction.run();
                } else {
                    this.doUpdate();
                }
            }
        } else if (key == -7 || key == -6 || key == 27) {
            if (downloadState != 1 && downloadState != 2) {
                this.later();
            } else {
                this.cancelAction.run();
            }
        }

    }

    public void reset() {
    }
}
