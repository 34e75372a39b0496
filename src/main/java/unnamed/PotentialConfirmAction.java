package unnamed;

/** "Xác nhận" of the potential-point panel: sends the pending points. */
class PotentialConfirmAction implements Action {
    final PotentialPanel panel;

    PotentialConfirmAction(PotentialPanel panel) {
        this.panel = panel;
    }

    public void run() {
        this.panel.confirm();
    }
}
