package unnamed;

/**
 * Starts the update through the owner: in-app download or a link.
 */
class UpdateAction implements Action {
    final AppUpdate owner;

    UpdateAction(AppUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.doUpdate();
    }
}
