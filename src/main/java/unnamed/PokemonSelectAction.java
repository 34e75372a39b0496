/*
 * Passes a tapped PC box Pokémon to the arena screen's selectPokemon, reaching the screen through
 * the painter.
 */
package unnamed;

class PokemonSelectAction implements Action {

    final unnamed.PokemonData pokemon;
    final PcBoxPainter parent;

    PokemonSelectAction(PcBoxPainter parent, unnamed.PokemonData pokemon) {
        this.parent = parent;
        this.pokemon = pokemon;
    }

    public void run() {
        parent.arena.selectPokemon(pokemon);
    }
}
