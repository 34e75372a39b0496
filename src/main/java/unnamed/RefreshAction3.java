/*
 * Stateless callback that calls PetStorage.expandBox each time it runs.
 */
package unnamed;

class RefreshAction3 implements Action { public void run() { PetStorage.expandBox(); } }
