/*
 * Confirm button handler: dismisses its dialog, then runs the dialog's positive action if it is
 * set.
 */
package unnamed;

class RightButtonAction implements Action {

    final DialogScreen2 owner;

    RightButtonAction(DialogScreen2 owner) {
        this.owner = owner;
    }

    public void run() {
        owner.dismiss(owner.positiveAction);
    }
}
