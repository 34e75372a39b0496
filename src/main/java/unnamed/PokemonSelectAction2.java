/*
 * Grid card tap. In trade mode it toggles the Pokémon in tradeList; otherwise it sets selectedUid
 * so the next paint shows that Pokémon's action page.
 */
package unnamed;

class PokemonSelectAction2 implements Action {
        final Pokemon pokemon;
        final PokemonGridRenderer screen;
        PokemonSelectAction2(PokemonGridRenderer parent, Pokemon p) {
          screen = parent;
          pokemon = p;
        }
        public void run() {
          if (screen.screen.tradeMode) screen.screen.toggleSelection(pokemon);
          else screen.screen.selectedUid = pokemon.uid;
        }
      }
