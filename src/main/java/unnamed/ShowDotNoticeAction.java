package unnamed;

class ShowDotNoticeAction implements Action {
    final String name; final PokemonMenu menu;
    ShowDotNoticeAction(PokemonMenu menu, String name) { this.menu = menu; this.name = name; }
    @Override
	public void run() { MessageDialog.show(this.name + "."); }
}
