/*
 * Confirmed kick: sends party action 0 with the member id that KickMemberAction was built with.
 */
package unnamed;

class ConfirmKickAction implements Action {
    final KickMemberAction parent;

    ConfirmKickAction(KickMemberAction parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        GameClient.getInstance().sendPartyAction(this.parent.slot, (byte) 0);
    }
}
