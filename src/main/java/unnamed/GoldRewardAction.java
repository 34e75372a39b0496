package unnamed;

/**
 * Action that adds an amount to the player's gold.
 */
class GoldRewardAction implements Action {
	GoldRewardAction(MenuContext context, int x) {
		owner = context;
		amount = x;
	}

  public void run() {
		// No cap: a negative amount lowers gold, and an int sum past the maximum wraps.
		Game.world.player.coins += amount;
	}

	final int amount;

	final MenuContext owner;
}
