/*
 * Action that sends SaveState action 1 when run and holds no state.
 */
package unnamed;

class ShowPanelAction implements Action {
  public void run() { SaveState.sendAction(1); }
}
