/*
 * Tap handler that closes the current banner notice and lets advanceQueue promote the next pending
 * one.
 */
package unnamed;

class DismissCurrentAction implements Action {
	public void run() {
		NoticeHud.current = null;
		NoticeHud.advanceQueue(System.currentTimeMillis());
	}
}
