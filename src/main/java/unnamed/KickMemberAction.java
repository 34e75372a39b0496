/*
 * Asks for confirmation before a kick; slot holds the member id from MemberRow, and
 * ConfirmKickAction sends it.
 */
package unnamed;

class KickMemberAction implements Action {
    final MemberRow row;
    final int slot;

    KickMemberAction(MemberRow row, int slot) {
        this.row = row;
        this.slot = slot;
    }

    @Override
    public void run() {
        DialogScreen2.showHighlighted("\u0110u\u1ed5i kh\u1ecfi \u0111\u1ed9i", "M\u1eddi th\u00e0nh vi\u00ean n\u00e0y r\u1eddi \u0111\u1ed9i?", "\u0110u\u1ed5i", new ConfirmKickAction(this));
    }
}
