/*
 * Stateless callback that calls SlotLoadout.requestSeeds each time it runs.
 */
package unnamed;

class RequestSeedsAction implements Action { public void run() { SlotLoadout.requestSeeds(); } }
