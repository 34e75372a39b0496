/*
 * Binds one action-page button to its Pokémon and command code; every check is left to
 * PcBoxScreen.performAction.
 */
package unnamed;

class PokemonCommandAction implements Action {
        final Pokemon pokemon;
        final int command;
        final PcBoxScreen screen;
        PokemonCommandAction(PcBoxScreen screen1, Pokemon p, int action) {
          screen = screen1;
          pokemon = p;
          command = action;
        }
        public void run() { screen.performAction(pokemon, command); }
      }
