package unnamed;

/**
 * Confirmed "Đổi thú": rides pet instead of the current mount.
 */
class SwapMountAction implements Action {
    final ItemBadge pet;
    final String name;
    SwapMountAction(ItemBadge pet, String name) { this.pet = pet; this.name = name; }
    public void run() {
        GameClient.getInstance().usePet(this.pet.frame, this.pet.kind);
        NoticeHud.showInfo("\u0110ang c\u01b0\u1ee1i " + this.name + "...");
    }
}
