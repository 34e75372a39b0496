package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Static startup diagnostics. Fields are volatile because startup code writes them while paint and
 * the watchdog thread read them.
 */
public final class StartupMonitor {

	// Thoi diem khoi dong.
	public static final long startMillis = System.currentTimeMillis();

	// Buoc khoi dong hien tai va thoi diem bat dau buoc do.
	public static volatile String status = "bat dau";
	public static volatile long statusTime = StartupMonitor.startMillis;
	public static volatile String statusTag = "-";
	public static volatile long busySince;

	public static volatile long lastPaintMillis;
	public static volatile int pendingCount;
	public static volatile int paintCount;
	// Loi khoi dong dau tien va moi nhat.
	public static volatile int errorCount;
	public static volatile String firstError;
	public static volatile String lastError;

	public static volatile boolean done;
	/**
	 * Ensures the summary is sent at most once per run.
	 */
	private static boolean reported;

	public static void setStatus(String s) {
		StartupMonitor.status = s;
		StartupMonitor.statusTime = System.currentTimeMillis();
	}

	/**
	 * Ghi 1 dong bao loi khoi dong (ten loi + bo nho); giu loi dau tien
	 * va loi moi nhat.
	 */
	public static void logError(String label, Throwable t) {
		StartupMonitor.errorCount++;
		String line;
		line = label + ": " + StartupMonitor.describeError(t)
				+ StartupMonitor.memoryInfo();
		StartupMonitor.lastError = line;
		if (StartupMonitor.firstError == null) {
			StartupMonitor.firstError = line;
		}
		try {
			System.out.println("[KhoiDong] loi " + line);
		} catch (Throwable ignore) {
		}
	}

	/** Ten exception gon + thong diep (toi da 70 ky tu). */
	static String describeError(Throwable t) {
		if (t == null) {
			return "?";
		}
		String cls = t.getClass().getName();
		int dot = cls.lastIndexOf('.');
		cls = dot >= 0 ? cls.substring(dot + 1) : cls;
		String msg = t.getMessage();
		return cls + (msg != null && msg.length() > 0
				? "(" + (msg.length() > 70 ? msg.substring(0, 70) : msg) + ")"
				: "");
	}

	/** Bo nho trong/tong (KB); rong neu khong doc duoc. */
	static String memoryInfo() {
		try {
			Runtime rt = Runtime.getRuntime();
			// >> 10 turns bytes into KB, e.g. 2097152 -> 2048.
			return " [" + (rt.freeMemory() >> 10) + "/" + (rt.totalMemory() >> 10) + "KB]";
		} catch (Throwable t) {
			return "";
		}
	}

	public static String summary() {
		long now = System.currentTimeMillis();
		StringBuffer s = new StringBuffer();
		s.append("B:").append(StartupMonitor.status).append(' ')
				.append((now - StartupMonitor.statusTime) / 1000).append("s");
		s.append(" N:").append(StartupMonitor.statusTag)
				.append('#').append(StartupMonitor.pendingCount);
		// busySince 0 means not busy. The stall time is shown only after 3 s.
		if (StartupMonitor.busySince > 0 && now - StartupMonitor.busySince > 3000) {
			s.append(" DUNG ").append((now - StartupMonitor.busySince) / 1000).append("s");
		}
		s.append(" K").append(StartupMonitor.paintCount).append(memoryInfo());
		if (StartupMonitor.firstError != null) {
			s.append(" | ").append(StartupMonitor.firstError);
			if (StartupMonitor.errorCount > 1 && StartupMonitor.lastError != null
					&& StartupMonitor.lastError != StartupMonitor.firstError) {
				s.append(" | x").append(StartupMonitor.errorCount)
						.append(' ').append(StartupMonitor.lastError);
			}
		}
		return s.toString();
	}

	/** Hien lop chan khi co loi khoi dong hoac chua xong sau 10 giay. */
	public static boolean shouldShowOverlay() {
		if (StartupMonitor.firstError != null) {
			return true;
		}
		// The overlay also appears 10 s after start if done was never set.
		return !StartupMonitor.done
				&& System.currentTimeMillis() - StartupMonitor.startMillis > 10000;
	}

	/** Ve dong trang thai o chan man hinh khi shouldShowOverlay(). */
	public static void drawOverlay(Graphics g, int width, int height) {
		// Counted even when hidden, so the watchdog sees that paints happen.
		paintCount++;
		lastPaintMillis = System.currentTimeMillis();
		if (!shouldShowOverlay()) {
			return;
		}
		try {
			g.setClip(0, 0, width, height);
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			String text = summary();

			// Cat chuoi thanh toi da 8 dong vua chieu rong man hinh.
			int lineHeight = font.getHeight();
			Vector lines = new Vector();

			int start = 0;
			// Greedy wrap, keeping 3 px margins: a line grows one char at a time while width stays
			// under width - 6. Each line takes at least one char, so a narrow screen still
			// advances. Text past 8 lines is dropped.
			while (start < text.length() && lines.size() < 8) {
				int end = start + 1;
				while (end < text.length()
						&& font.substringWidth(text, start, end + 1 - start) < width - 6) {
					end++;
				}
				lines.addElement(text.substring(start, end));
				start = end;
			}

			// Example: 3 lines of 12 px give a 40 px panel anchored to the bottom edge.
			int panelHeight = lines.size() * lineHeight + 4;
			g.setColor(0x000000);
			g.fillRect(0, height - panelHeight, width, panelHeight);
			// Amber when an error exists, white when startup is only slow.
			g.setColor(StartupMonitor.firstError != null ? 0xFFD040 : 0xFFFFFF);
			for (int i = 0; i < lines.size(); i++) {
				g.drawString((String) lines.elementAt(i), 3,
						height - panelHeight + 2 + i * lineHeight,
						Graphics.TOP | Graphics.LEFT);
			}
		} catch (Throwable ignore) {
		}
	}

	// Thread rieng goi repaint() moi giay neu lau khong co paint().
	private static Thread watchdogThread;

	public static void startWatchdog(Canvas canvas) {
		// Only one watchdog per run.
		if (StartupMonitor.watchdogThread != null) {
			return;
		}
		try {
			StartupMonitor.watchdogThread = new Thread(new RepaintWatchdog(canvas));
			StartupMonitor.watchdogThread.start();
		} catch (Throwable ignore) {
		}
	}


	public static void reportStartup() {
		if (StartupMonitor.reported || StartupMonitor.firstError == null) {
			return;
		}
		StartupMonitor.reported = true;
		NetworkSession.sendLog("khoi dong: " + summary());
	}

}
