package unnamed;

/** Dismisses the panel, then passes the chosen index to its ChoiceListener. */
class SelectChoiceAction implements Action {
    final ItemActionPanel panel;
    final int choice;
    final ItemActionPanel outer;

    SelectChoiceAction(ItemActionPanel outer, ItemActionPanel panel, int choice) {
        this.outer = outer;
        this.panel = panel;
        this.choice = choice;
    }

    public void run() {
        // The listener is read before dismiss(), and select runs after dismissal as ChoiceListener
        // promises.
        ChoiceListener shp = this.panel.shop;
        this.panel.dismiss();
        shp.select(this.choice);
    }
}
