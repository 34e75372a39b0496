package unnamed;

class OpenPageAction implements Action {
    final int pageId; final PokemonMenu menu;
    OpenPageAction(PokemonMenu menu, int pageId) { this.menu = menu; this.pageId = pageId; }
    @Override
	public void run() { NetworkHub.getInstance().openPage(this.pageId); }
}
