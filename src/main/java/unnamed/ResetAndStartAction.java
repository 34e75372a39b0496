package unnamed;

class ResetAndStartAction implements Action {
    final MenuPanel menu;
    ResetAndStartAction(MenuPanel menu) { this.menu = menu; }
    /**
     * The slot advances before the refresh, so the refresh sees the new slot.
     */
    @Override
	public void run() { SlotLoadout.advanceSlot(); SaveStorage.saveQuickSlots(); }
}
