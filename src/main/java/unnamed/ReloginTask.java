package unnamed;

/**
 * A reconnect attempt: logs in again with the remembered account.
 */
class ReloginTask implements Runnable {
    final String user, pass;
    ReloginTask(String user, String pass) { this.user = user; this.pass = pass; }
    public void run() { Game.login(user, pass); }
}
