package unnamed;

/**
 * Action that applies short parameters to the world and refreshes the
 * game state.
 */
class ApplyShortsAction implements Action {
	ApplyShortsAction(MenuContext context, short[] data) {
		owner = context;
		shortValues = data;
	}

  public void run() {
		// The array is stored as given, so changes made before run are what gets applied.
		Game.world.applyShortValues(shortValues);
		Game.refreshState();
	}

	final MenuContext owner;

	final short[] shortValues;
}
