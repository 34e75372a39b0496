/*
 * Passes its stored index to PetStorage.confirmReleaseDuplicates each time it runs.
 */
package unnamed;

class IndexedAction implements Action {
    final int index; IndexedAction(int index) { this.index = index; }
    @Override
	public void run() { PetStorage.confirmReleaseDuplicates(this.index); }
}
