/*
 * Closes the shared message dialog and runs the button action stored at this index.
 */
package unnamed;

class IndexedButtonAction implements Action {
	final int index;
	IndexedButtonAction(int index){
		this.index = index;
	}
	public void run() {
		MessageDialog.instance.closeWith(MessageDialog.instance.buttonActions[index]);
	}
}
