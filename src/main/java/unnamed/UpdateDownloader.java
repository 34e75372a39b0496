/*
 * Platform download backend; AppUpdate reads getStatus 1 as downloading, 2 as hash checking, 3 as
 * done, 4 as failed.
 */
package unnamed;

public interface UpdateDownloader {
    boolean isReady(String url, String hash);

    void startDownload(String url, String hash, String versionName);

    int getStatus();

    long getDownloaded();

    long getTotal();

    String getError();

    String getDoneMessage();

    void cancel();

    boolean isComplete();
}
