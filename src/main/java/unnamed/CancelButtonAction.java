/*
 * Closes the shared message dialog and runs its stored cancel action.
 */
package unnamed;

class CancelButtonAction implements Action {
	public void run() {
		MessageDialog.instance.closeWith(MessageDialog.instance.cancelAction);
	}
}
