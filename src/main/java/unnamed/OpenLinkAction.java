/*
 * Opens the fallback download page, using the main update URL when no fallback is set.
 */
package unnamed;

class OpenLinkAction implements Action {
    final AppUpdate owner;

    OpenLinkAction(AppUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.openLink(this.owner.fallbackUrl.length() > 0 ? this.owner.fallbackUrl : this.owner.url);
    }
}
