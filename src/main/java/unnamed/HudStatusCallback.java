/*
 * Sends a type -112 message holding one zero byte over the game connection, and swallows any
 * failure.
 */
package unnamed;

class HudStatusCallback implements Action {
    public void run() {
        try {
            final CacheEntry2 message = new CacheEntry2(-112);
            message.getOutput().writeByte(0);
            GameClient.getInstance().connection.offer(message);
            message.close();
        } catch (final Throwable t) {
        }
    }
}
