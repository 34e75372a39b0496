/*
 * Activates whichever entry the picker currently has selected when its left command fires.
 */
package unnamed;

class ConfirmListener2 implements Action {
    final PopupMenu2 menu;

    ConfirmListener2(final PopupMenu2 menu) {
        this.menu = menu;
    }

    public void run() {
        PopupMenu2.activateItem(menu, PopupMenu2.getSelected(menu));
    }
}
