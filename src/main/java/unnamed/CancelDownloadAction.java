/*
 * Asks the loaded downloader to cancel, then clears downloading so the owner's download state
 * reads 0.
 */
package unnamed;

class CancelDownloadAction implements Action {
    final AppUpdate owner;

    CancelDownloadAction(AppUpdate owner) {
        this.owner = owner;
    }

    public void run() {
        UpdateDownloader dl = AppUpdate.downloader();
        if (dl != null) {
            dl.cancel();
        }

        this.owner.downloading = false;
    }
}
