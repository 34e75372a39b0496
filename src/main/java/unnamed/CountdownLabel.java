/*
 * Holds a caption, an optional icon and a deadline, and draws them with a one-pixel drop shadow
 * under the light text. In mode 1 it shows the time left until a wall-clock deadline, and
 * updateExpired sets expired once that deadline passes. Mode 0 shows only the caption, beside its
 * icon when it has one. formatTime renders seconds as h:m, m:s or plain seconds for both draw
 * paths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CountdownLabel {
	/**
	 * Absolute deadline in milliseconds since the epoch for mode 1; in mode 0 it holds the raw
	 * seconds argument instead, which draw never reads.
	 */
	long endTime;
	public String text;
	public boolean expired;
	public short posX;
	public short iconId;
	public byte mode;

	/**
	 * The seconds become a deadline from the current clock; example: seconds 90 at clock 1000000
	 * gives endTime 1090000. Mode 0 then overwrites that with the raw value.
	 */
	public CountdownLabel(short x, short image, long seconds, String str, byte lbl) {
		this.endTime = (System.currentTimeMillis() + (seconds * 1000));
		this.text = str;
		this.posX = x;
		this.iconId = image;
		this.mode = lbl;
		if (this.mode == 0) {
			this.endTime = seconds;
		}
	}

	public void draw(Graphics g, int x, int y) {
		if (this.iconId == -1) {
			if (this.mode == 1) {
				// Whole seconds left, truncated; nothing is drawn once this reaches zero, so the
				// label disappears instead of showing 0.
				int dt = (int) ((endTime - System.currentTimeMillis()) / 1000);
				if (dt > 0) {
					Fonts.shadow.drawString(g, new StringBuffer(String.valueOf(this.text)).append(" : ").append(
							CountdownLabel.formatTime(dt)).toString(), x - 5, y + 1, 1);
					Fonts.light.drawString(g, new StringBuffer(String.valueOf(this.text)).append(" : ").append(
							CountdownLabel.formatTime(dt)).toString(), x - 4, y, 1);
				}
			} else {
				Fonts.shadow.drawString(g, text, x + 1, y + 1, 1);
				Fonts.light.drawString(g, text, x, y, 1);
			}
		} else {
			IconInfo ii = IconCache.getIcon(this.iconId);
			if (ii != null && ii.image != null) {
				if (this.mode == 0) {
					int w = Fonts.shadow.getWidth(new StringBuffer(String.valueOf(this.text)).append(
							" : ").toString());
					// The icon sits the caption width plus two icon widths left of x, and the text
					// starts one icon width after it; both are lowered by a quarter of the icon
					// height.
					g.drawImage(ii.image, x - w - ii.image.getWidth() * 2, y
							+ ii.image.getHeight() / 4, 0);
					Fonts.shadow.drawString(g, this.text, x - w - ii.image.getWidth() * 2 + 1
							+ ii.image.getWidth(), y + 1
							+ ii.image.getHeight() / 4, 0);
					Fonts.light.drawString(g, this.text, x - w - ii.image.getWidth() * 2
							+ ii.image.getWidth(), y + ii.image.getHeight() / 4, 0);
				} else if (this.mode == 1) {
					int tm_remain = (int) ((endTime - System
							.currentTimeMillis()) / 1000);
					int w = Fonts.shadow.getWidth(new StringBuffer(String.valueOf(CountdownLabel.formatTime(tm_remain))).append(
									":").toString());
					g.drawImage(ii.image, x - w - ii.image.getWidth() * 2, y
							+ ii.image.getHeight() / 4, 0);
					Fonts.shadow.drawString(g, new StringBuffer(" : ").append(
							CountdownLabel.formatTime(tm_remain)).toString(), x - w
							- ii.image.getWidth() * 2 + 1 + ii.image.getWidth(), y
							+ 1 + ii.image.getHeight() / 4, 0);
					Fonts.light.drawString(g, new StringBuffer(" : ").append(
							CountdownLabel.formatTime(tm_remain)).toString(), x - w
							- ii.image.getWidth() * 2 + ii.image.getWidth(), y
							+ ii.image.getHeight() / 4, 0);
				}
			}
		}
	}

	public void setDuration(long tm) {
		endTime = (System.currentTimeMillis() + (tm * 1000));
	}

	/**
	 * Only mode 1 labels can expire, and this flag is never cleared here, so a new deadline from
	 * setDuration does not clear an expired label.
	 */
	public void updateExpired() {
		if (mode == 1) {
			long dt = System.currentTimeMillis() - endTime;
			if (dt >= 0) {
				expired = true;
			}
		}
	}

	/**
	 * Example: 3725 gives hours 1 and minutes 2, so "1:2"; seconds are dropped once hours show,
	 * and no part is zero padded, so 125 gives "2:5" and 45 gives "45".
	 */
	public static String formatTime(int s) {
		int minutes = s / 60;
		int seconds = s % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		if (hours > 0) {
			return new StringBuffer(String.valueOf(hours)).append(":").append(
					minutes).toString();
		}
		if (minutes > 0) {
			return new StringBuffer(String.valueOf(minutes)).append(":").append(
					seconds).toString();
		}
		return (seconds < 0) ? new StringBuffer("0:").append(seconds).toString()
				: new StringBuffer(String.valueOf(seconds)).toString();
	}
}
