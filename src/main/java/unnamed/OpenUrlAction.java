package unnamed;

import game.GameMidlet;

/**
 * Action that opens a URL through a platform request.
 * Launches the platform browser request and closes the MIDP app.
 */
class OpenUrlAction implements Action {
	OpenUrlAction(MenuContext context, String url) {
		owner = context;
		this.url = url;
	}

	public void run() {
		try {
			GameMidlet.instance.platformRequest(url);
			// The pause gives the platform request time before the app is destroyed. Any failure
			// is ignored, and the app exits anyway.
			Thread.sleep(500L);
		} catch (Exception e) {
		}
		GameMidlet.instance.notifyDestroyed();
	}

	final MenuContext owner;

	final String url;
}
