package unnamed;

import javax.microedition.lcdui.Graphics;

// Màn hình/lớp overlay hiển thị khi đang tải game (nền, tiến trình %, thanh% bước tải, popup lỗi…).
public final class LoadingOverlay {
    static final String[] STAGE_MESSAGES;

    static {
        String[] stages = new String[]{
                "Đang tải dữ liệu game",     // 0
                "Đang kết nối máy chủ",      // 1
                "Đang đăng nhập",            // 2
                "Đang tải Pokémon của bạn",  // 3
                "Đang tải bản đồ"            // 4
        };
        STAGE_MESSAGES = stages;
    }

    /** Current stage index into {@link #STAGE_MESSAGES}. */
    public static int stage = 0;
    /** True while a loading sequence is running. */
    public static boolean loading = false;
    /** Status line shown under the stage message. */
    public static String statusText = null;
    /** Detail set by {@link #failLoading}; shown when there is no status line. */
    public static String detailText = null;
    /** Start of the current loading sequence — used for elapsed-time-based progress. */
    private static long startTime = System.currentTimeMillis();
    private static long stageStartTime = startTime; // baseline for stage subdivision
    private static int displayedProgress = 0;

    /** The dialog that displays this overlay. */
    public static final LoadingScreen screen = new LoadingScreen();

    /** Error shown by {@link #showError}; cleared on dismiss, retry or stop. */
    public static volatile String errorText;

    /** If the overlay sits on the same stage for longer than this (ms) AND no bytes
     *  arrived for {@link #warnMs}, report an error. */
    public static long timeoutMs = 60000L;
    /** If the overlay sits on the same stage for longer than this (ms), report an
     *  error regardless of traffic. */
    public static long stallMs = 180000L;
    private static long stallStartTime = 0;

    /**
     *  Start or continue a loading sequence at the given stage. A null status clears
     *  the status line unless a reconnect is running.
     */
    public static void startLoading(int stage, String status) {
        // && binds before ||: restart when idle, or when stepping back to stage 0 or 1 from a
        // later stage outside a reconnect. During a reconnect the bar keeps its position.
        if (!loading || stage <= 1 && LoadingOverlay.stage > 1
                && !ReconnectManager.reconnecting) {
            // Fresh start, or the stage went back outside a reconnect — restart the
            // progress clock.
            startTime = System.currentTimeMillis();
            displayedProgress = 0;
        }
        loading = true;
        detailText = null;
        // While reconnecting, a null status keeps the current one.
        if (status != null || !ReconnectManager.reconnecting) statusText = status;
        setStage(stage);
        screen.cancelable = true;
        screen.show();
    }

    /** Advance to a later stage. Ignored when idle or when the stage is not ahead. */
    public static void advanceStage(int stage) {
        if (loading && stage > LoadingOverlay.stage) setStage(stage);
    }

    private static void setStage(int stage) {
        LoadingOverlay.stage = stage;
        // computeProgress eases within a stage from this time, so each stage change starts its
        // slice again.
        stageStartTime = System.currentTimeMillis();
    }

    /** End the loading sequence, naming the stage that failed (if >= 0) as detail, and
     *  move to stage 4. */
    public static void failLoading(int errorStage) {
        loading = false;
        statusText = null;
        detailText = errorStage >= 0 ? "Lỗi ở bước \"" + stageMessage(errorStage) + "\"" : null;
        // Restart the progress clock.
        startTime = System.currentTimeMillis();
        displayedProgress = 0;
        // With loading false, computeProgress uses the startTime curve, so the bar restarts from
        // 0.
        setStage(4);
    }

    /** Stop showing the loading overlay (success path). Idempotent. */
    public static void stopLoading() {
        loading = false;
        statusText = null;
        errorText = null;
        // Only our own dialog is closed; any other active dialog stays.
        if (Game.dialog == screen) Game.closeDialog();
        Log.flush();
    }

    static boolean isLoadingScreenShown() {
        return Game.dialog == screen;
    }

    /** While the loading screen is shown, report an error with a "Thử lại" button when
     *  the same stage lasts longer than {@link #timeoutMs} with no bytes received for
     *  {@link #warnMs}, or longer than {@link #stallMs}. A change in the received byte
     *  count restarts the quiet-time clock. */
    public static void checkStall() {
        // Any Throwable is dropped, so a failure only skips this check.
        try {
            long now = System.currentTimeMillis();
            boolean waiting = isLoadingScreenShown()
                    && errorText == null && !ReconnectManager.reconnecting;
            int rx = NetworkSession.getInstance().bytesReceived;
            // The byte count is sampled even when not waiting.
            if (rx != lastReceived) { lastReceived = rx; lastChangeTime = now; }
            if (!waiting) { retryFlag = false; return; }
            // Entering the waiting state or a new stage restarts both clocks.
            if (!retryFlag || stage != lastStage) {
                retryFlag = true;
                lastStage = stage;
                stallStartTime = now;
                lastChangeTime = now;
            }
            long waited = now - stallStartTime;
            // Defaults: 65 s on a stage with the last byte 25 s ago reports; if bytes came 10 s
            // ago it waits until 20 s of quiet or 180 s total.
            if ((waited > timeoutMs && now - lastChangeTime > warnMs) || waited > stallMs) {
                // showError sets errorText, which makes waiting false on later calls, so this
                // reports once until the error is cleared.
                showError(new StringBuffer().append("Máy chủ không gửi đủ dữ liệu (").append(waited / 1000L)
                        .append(" giây ở bước \"").append(stageMessage(stage)).append("\").")
                        .toString());
            }
        } catch (Throwable ignored) {}
    }

    static String stageMessage(int stage) {
        // An out-of-range stage falls back to the first message.
        return stage >= 0 && stage < STAGE_MESSAGES.length ? STAGE_MESSAGES[stage]
                : STAGE_MESSAGES[0];
    }

    private static long lastChangeTime = 0;
    private static int lastReceived = -1;
    private static int lastStage = -1;
    private static boolean retryFlag = false;
    /** Quiet time (ms) without received bytes that, together with {@link #timeoutMs},
     *  triggers the error. */
    public static long warnMs = 20000L;

    /** Number of loading errors shown. */
    public static int errorCount = 0;

    /**
     * Show a loading failure popup with "Thoát" and "Thử lại" buttons. Acts only while
     * loading and no error is shown yet; otherwise the message is only logged.
     */
    public static void showError(String message) {
        boolean onScreen = loading || isLoadingScreenShown();
        // Only the first error is shown; later ones are logged until errorText is cleared.
        if (errorText == null && onScreen) {
            errorText = message;
            errorCount++;
            Watchdog.logMessage(new StringBuffer().append("loi tai: ").append(message).toString());
            NetworkSession.sendLog(message);
            // Credentials come from the login fields, "" when the screen or field is missing, and
            // feed the retry action.
            String name = ReconnectManager.getAccountName(
                    Game.loginScreen != null && Game.loginScreen.usernameField != null ? Game.loginScreen.usernameField.getText() : "");
            String pass = ReconnectManager.getPassword(
                    Game.loginScreen != null && Game.loginScreen.passwordField != null ? Game.loginScreen.passwordField.getText() : "");
            // Hint at low memory when the game has switched to its saving mode.
            String memHint2 = Log.lowMemoryCount > 0
                    ? " Máy / giả lập đang thiếu bộ nhớ: game đã chuyển sang chế độ tiết kiệm. Hãy đóng ứng dụng khác, tăng bộ nhớ Java (heap) trong cài đặt giả lập hoặc dùng bản nhẹ."
                    : " Kiểm tra mạng rồi thử lại.";
            if (Game.dialog == screen) Game.closeDialog();
            MessageDialog.showDialog("Không tải được dữ liệu", new StringBuffer().append(message).append(memHint2).toString(), 2,
                    new String[]{"Thoát", "Thử lại"},
                    new int[]{0, 1},
                    new Action[]{new DismissErrorAction(),
                            new ReconnectAction(name, pass)},
                    null);
        } else {
            // Not loading, or an error is already shown — log only.
            Watchdog.logMessage(
                new StringBuffer().append("loi tai (bo qua, khong dang tai): ").append(message).toString());
        }
    }

    public static boolean isLoadingScreen() {
        return Game.dialog == screen;
    }

    // Eased progress in thousandths; never decreases and is capped at 990.
    static int computeProgress() {
        long now = System.currentTimeMillis();
        int progress;
        if (loading && stage >= 1) {
            long sinceStart = now - stageStartTime;
            // Stages 1 to 4 each own 250 thousandths; within a stage progress eases toward 225
            // more, half reached at 900 ms. Example: stage 2 after 900 ms gives 250 + 225*900/1800
            // = 362.
            int span = 250;
            int sliceStart = (stage - 1) * span + (int) ((span * 9L) / 10L * sinceStart / (sinceStart + 900L));
            progress = sliceStart;
        } else {
            long sinceStart = now - startTime;
            // Example: 1200 ms after startTime gives 950*1200/2400 = 475.
            progress = (int) (950L * sinceStart / (sinceStart + 1200L));
        }
        if (progress < displayedProgress) progress = displayedProgress;
        if (progress > 990) progress = 990;
        // displayedProgress is reset to 0 only where the progress clock restarts.
        displayedProgress = progress;
        return displayedProgress;
    }

    public static void paint(Graphics graphics) {
        paintWithStage(graphics, stage);
    }

    public static void paintWithStage(Graphics graphics, int stage) {
        Game.resetGraphics(graphics);
        int screenW = Game.screenWidth;
        int screenH = Game.screenHeight;
        graphics.setClip(0, 0, screenW, screenH);

        // --- Background ---
        // Draw the banner if possible; otherwise fall back to a plain scene.
        boolean bannerShown = false;
        try {
            // Skip the banner in low-memory mode unless loading or at stage 0.
            if ((loading || stage == 0 || !Log.lowMemory)) {
                // A throwing banner counts as not shown and the sunset scene is drawn.
                bannerShown = SceneBackdrop.drawScene(graphics, -1, stage == 0);
            }
        } catch (Throwable ignored) { }
        Game.resetGraphics(graphics);
        if (!bannerShown) {
            PanelRenderer.drawSunsetScene(graphics, screenW, screenH);
        }
        try {
            if (bannerShown)
                NoticeRenderer.drawBanner(graphics, screenW >> 1, Math.max(8, (screenH >> 1) - 90), screenW);
            else
                NoticeRenderer.drawBanner(graphics, screenW >> 1, (screenH >> 1) - 60, screenW);
        } catch (Throwable ignored) { }

        // --- Status card ---
        boolean errorMode = loading && stage >= 1;
        // The status line takes precedence over the detail text.
        String detail = statusText != null ? statusText : detailText;
        // Fallback heights used if the text metrics throw.
        int titleH = 13;
        int bodyH = 11;
        try {
            titleH = GraphicsText.getLineHeight(1);
            bodyH = GraphicsText.getLineHeight(3);
        } catch (Throwable ignored) { }

        int cardW = Math.min(screenW - 32, 300);
        // Height is 12 top, the title, an optional detail line, 10 for the bar, 12 for stage dots
        // in errorMode, and 8 bottom.
        int cardH = 12 + titleH + (detail != null ? bodyH : 0) + 10
                + (errorMode ? 12 : 0) + 8;
        int cardX = (screenW - cardW) / 2;
        // Centred on the two-thirds line but kept 10 px above the bottom edge.
        int cardY = Math.min(screenH - 10 - cardH, (screenH * 2) / 3 - cardH / 2);
        GraphicsText.drawPanel(graphics, cardX, cardY, cardW, cardH, 14);

        int ball = 11;
        int ballX = cardX + 12 + ball;
        int ballY = cardY + 10 + ball;
        PanelRenderer.drawSpinningBall(graphics, ballX, ballY, ball);

        int textX = ballX + ball + 10;
        int textW = (cardX + cardW - 12) - textX;
        StringBuffer text = new StringBuffer(stage >= 0 && stage < STAGE_MESSAGES.length
                ? STAGE_MESSAGES[stage] : STAGE_MESSAGES[0]);
        // Adds 0 to 3 dots, one more every 400 ms.
        int dots = (int) ((System.currentTimeMillis() / 400L) % 4L);
        for (int dot = 0; dot < dots; dot++) text.append('.');
        int textY = cardY + 9;
        try {
            GraphicsText.drawText(graphics, GraphicsText.truncateText(text.toString(), 1, textW), textX, textY,
                    1, 3810322, 0);
            if (detail != null) {
                GraphicsText.drawText(graphics, GraphicsText.truncateText(detail, 3, textW), textX,
                        textY + titleH, 3, 8017460, 0);
            }
        } catch (Throwable ignored) { }

        // --- Progress bar ---
        int barY = textY + titleH + (detail != null ? bodyH : 0) + 4;
        int barH = 8;
        // Stage 0 uses its own curve, half reached at 1500 ms, and leaves displayedProgress
        // untouched.
        int percent = stage == 0
                ? (int) (950L * (System.currentTimeMillis() - startTime) / (System.currentTimeMillis() - startTime + 1500L))
                : computeProgress();
        int fill = textW * percent / 1000;
        // The fill is never narrower than the 8 px bar height, even at 0.
        if (fill < barH) fill = barH;
        PanelRenderer.drawProgressBar(graphics, textX, barY, textW, barH, fill, textW, 2);
        barY += barH + 6;

        // --- Stage dots ---
        if (errorMode) {
            // Dots for stages 1 to 4: past, current and later stages get distinct colours; each
            // link to the previous dot is coloured once its stage is reached.
            int stages = 4;
            int slotW = textW / stages;
            for (int stageIndex = 0; stageIndex < stages; stageIndex++) {
                int itemStage = 1 + stageIndex;
                int color = itemStage < stage ? 3577390
                        : itemStage == stage ? 15238686 : 13214826;
                int cx = textX + slotW * stageIndex + slotW / 2;
                PanelRenderer.fillRoundRect(graphics, cx - 3, barY, 7, 7, 3, color);
                if (stageIndex > 0) {
                    graphics.setColor(itemStage <= stage ? 3577390 : 13214826);
                    graphics.fillRect(cx - slotW + 5, barY + 3, slotW - 10, 1);
                }
            }
        }
    }

    /**
     * Returns its argument so it can be used inside expressions.
     */
    static boolean setRetryFlag(boolean v) {
        retryFlag = v;
        return v;
    }
}
