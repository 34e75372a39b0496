/*
 * Runs on its own thread as a connect timeout: after 20 seconds, if the task's connection is still
 * connecting, it closes the socket, clears both flags and reports failure.
 */
package unnamed;

class ConnectWatchdog implements Runnable {
  final ConnectTask task;

  ConnectWatchdog(ConnectTask task) {
    this.task = task;
  }

  public void run() {
    try {
      Thread.sleep(20000L);
    } catch (InterruptedException e) {
    }

    if (!task.conn.connecting) {
      return;
    } else {
      try {
        NetworkClient.getSocket(task.conn).close();
      } catch (Exception e) {
      }

      NetworkClient.enabled = true;
      task.conn.connecting = false;
      task.conn.connected = false;
      task.conn.listener.onConnectFail();
    }
  }
}
