package unnamed;

/**
 * Action that sends an equip change for an item with the flag cleared,
 * then refreshes the game state.
 */
class UnequipItemAction implements Action {
	UnequipItemAction(MenuContext context, short cmd) {
		owner = context;
		itemId = cmd;
	}

  public void run() {
		// Same call as EquipItemAction but with the flag false; sends before refreshing.
		GameServerSender.getInstance().sendEquipChange(itemId, (byte) 1, false);
		Game.refreshState();
	}

	final short itemId;

	final MenuContext owner;
}
