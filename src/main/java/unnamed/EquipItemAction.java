package unnamed;

/**
 * Action that sends an equip change for an item with the flag set,
 * then refreshes the game state.
 */
class EquipItemAction implements Action {
	EquipItemAction(MenuContext context, short cmd) {
		owner = context;
		itemId = cmd;
	}

  public void run() {
		// Sends before refreshing, the reverse of the request actions. The flag true marks
		// equipping.
		GameServerSender.getInstance().sendEquipChange(itemId, (byte) 1, true);
		Game.refreshState();
	}

	final short itemId;

	final MenuContext owner;
}
