/*
 * Waits its attempt's delay off the calling thread, then hands the login runnable to
 * ReconnectManager, where processReconnect runs it; an interrupt drops the attempt.
 */
package unnamed;

class ReconnectTask implements Runnable {
    final int attempt;
    final Runnable task;

    ReconnectTask(int attemptIndex, Runnable loginTask) {
        attempt = attemptIndex;
        task = loginTask;
    }

    public void run() {
        try {
            Thread.sleep(ReconnectManager.retryDelaysMs[attempt]);
        } catch (InterruptedException e) {
            return;
        }
        ReconnectManager.setPendingTask(task);
    }
}
