/*
 * Waits 20 seconds beside a connect attempt and, if that attempt neither finished nor stopped
 * connecting, closes the socket, marks the session disconnected and timed out, and reports an
 * error.
 */
package unnamed;

class ConnectTimeout implements Runnable {
    final ConnectTask task;

    ConnectTimeout(ConnectTask task) {
        this.task = task;
    }

    public void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException ignored) {
        }
        if (!task.done && task.owner.connecting) {
            try {
                task.owner.socket.close();
            } catch (Exception ignored) {
            }
            NetworkSession.timedOut = true;
            task.owner.connecting = false;
            task.owner.connected = false;
            task.owner.listener.onError();
        }
    }
}
