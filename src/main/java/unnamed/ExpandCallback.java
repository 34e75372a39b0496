/*
 * Dialog callback that asks the server to open one more box slot.
 */
package unnamed;

class ExpandCallback implements Action {
    public void run() {
        PetStorage.sendExpand();
    }
}
