package unnamed;

/**
 * Mount / follower tab of the menu's pet list (0 mounts, 1 followers).
 */
class PetTabHandler implements Action {
    final MenuPanel menu;
    final int index;
    PetTabHandler(MenuPanel menu, int index) { this.menu = menu; this.index = index; }
    public void run() { this.menu.setFollowState(this.index); }
}
