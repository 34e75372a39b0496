package unnamed;

/**
 * Action that refreshes the game state and sends an action request
 * with mode 0.
 */
class ServerActionRequestAlt implements Action {
	ServerActionRequestAlt(MenuContext context, int cmd, byte x, String s) {
		owner = context;
		actionId = cmd;
		flag = x;
		text = s;
	}

  /**
   * Refreshes first, then sends with mode 0. ServerActionRequest differs only in sending mode 1.
   */
  public void run() {
		Game.refreshState();
		GameClient.getInstance().sendActionRequest(actionId, flag, text, 0);
	}

	final int actionId;

	final byte flag;

	final MenuContext owner;

	final String text;
}
