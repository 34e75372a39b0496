/*
 * Sends the ingredient list to the server and shows a progress status, then empties the list for
 * the next fuse.
 */
package unnamed;

class FuseConfirmAction implements Action {
    final FuseAction parent;

    FuseConfirmAction(FuseAction paramL) {
        this.parent = paramL;
    }

    public void run() {
        GameClient.getInstance().fuse(1, this.parent.screen.ingredients);
        Game.showStatus("Đang hợp..", false);
        this.parent.screen.ingredients.removeAllElements();
    }
}
