/*
 * Opens the PC box screen with false and asks PokeBallManager to reset its ball state.
 */
package unnamed;

class OpenPcBoxAction implements Action {
   final PokedexScreen owner;

   OpenPcBoxAction(PokedexScreen owner) {
      this.owner = owner;
   }

   public void run() {
      PcBoxScreen.open(false);
      PokeBallManager.requestBallReset();
   }
}
