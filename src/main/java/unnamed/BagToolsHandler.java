package unnamed;

/**
 * "Bỏ · Khoá · Tách" button of the whole-bag list: those actions sit on each item's card, so the
 * button tells how to reach them.
 */
class BagToolsHandler implements Action {
    final MenuPanel menu;
    BagToolsHandler(MenuPanel menu) { this.menu = menu; }
    public void run() { MessageDialog.show("H\u00e0nh trang", "Ch\u1ea1m m\u1ed9t v\u1eadt ph\u1ea9m \u0111\u1ec3 m\u1edf th\u1ebb: b\u1ecf, kho\u00e1, t\u00e1ch."); }
}
