/*
 * Cancel button handler: dismisses its dialog, then runs the dialog's negative action, which may
 * be null.
 */
package unnamed;

class LeftButtonAction implements Action {

    final DialogScreen2 owner;

    LeftButtonAction(DialogScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        owner.dismiss(owner.negativeAction);
    }
}
