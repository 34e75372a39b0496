/*
 * Polls each second on its own thread and repaints the canvas if nothing was painted for 1.5 s. It
 * stops once startup is done and, if an error was logged, ten minutes have passed since start.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

class RepaintWatchdog implements Runnable {
	final Canvas canvas;

	RepaintWatchdog(Canvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		while (!StartupMonitor.done
				|| (StartupMonitor.firstError != null
						&& System.currentTimeMillis() - StartupMonitor.startMillis < 600000)) {
			try {
				Thread.sleep(1000);
			} catch (Throwable t) {
			}
			try {
				if (System.currentTimeMillis() - StartupMonitor.lastPaintMillis > 1500) {
					this.canvas.repaint();
				}
			} catch (Throwable t) {
			}
		}
	}
}
