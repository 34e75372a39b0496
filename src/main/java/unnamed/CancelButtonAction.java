package unnamed;

/**
 * Closes the shared dialog; a null cancel action is skipped.
 */
class CancelButtonAction implements Action {
	public void onAction() {
		MessageDialog.instance.closeWith(MessageDialog.instance.cancelAction);
	}
}
