package unnamed;

/**
 * Opens the update link, url first, unless the downloader reports a completed download.
 */
class ReinstallAction implements Action {
    final AppUpdate owner;

    ReinstallAction(AppUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        UpdateDownloader dl = AppUpdate.downloader();
        if (dl == null || !dl.isComplete()) {
            this.owner.openLink(this.owner.url.length() > 0 ? this.owner.url : this.owner.fallbackUrl);
        }
    }
}
