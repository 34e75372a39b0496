package unnamed;

/**
 * Action that refreshes the game state and sends an action request
 * with mode 1.
 */
class ServerActionRequest implements Action {
	ServerActionRequest(MenuContext context, int cmd, byte x, String s) {
		owner = context;
		actionId = cmd;
		flag = x;
		text = s;
	}

  /**
   * Refreshes first, then sends with mode 1. ServerActionRequestAlt differs only in sending mode
   * 0.
   */
  public void run() {
		Game.refreshState();
		GameClient.getInstance().sendActionRequest(actionId, flag, text, 1);
	}

	final int actionId;

	final byte flag;

	final MenuContext owner;

	final String text;
}
