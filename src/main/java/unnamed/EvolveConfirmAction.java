/*
 * Confirm action that performAction builds for the convert command (mode 4); it sends the mode and
 * uid, then clears selectedUid so the grid returns.
 */
package unnamed;

class EvolveConfirmAction implements Action {
        final int mode;
        final Pokemon pokemon;
        final PcBoxScreen screen;
        EvolveConfirmAction(PcBoxScreen screen1, int act, Pokemon p) {
          screen = screen1;
          mode = act;
          pokemon = p;
        }
        public void run() {
          PokeBallManager.sendPokemonAction(mode, pokemon.uid);
          screen.selectedUid = -1;
        }
      }
