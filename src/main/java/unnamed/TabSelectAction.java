package unnamed;

class TabSelectAction implements Action {
    final TradeScreen screen;
    final int tab;

    TabSelectAction(TradeScreen screen, int tab) {
        this.screen = screen;
        this.tab = tab;
    }

    @Override
    public void perform() {
        this.screen.tab = this.tab;
        // Scroll resets because the other tab's list has a different length.
        this.screen.scroller.setPosition(0);
    }
}
