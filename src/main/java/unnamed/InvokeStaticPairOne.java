package unnamed;

/**
 * Runnable that logs in with the captured key and value (user name, password).
 */
class InvokeStaticPairOne implements Runnable
{
    final String val$key;
    final String val$value;
    final GameWorld this$0;

    InvokeStaticPairOne(final GameWorld this$0, final String val$key, final String val$value)
    {
        this.this$0 = this$0;
        this.val$key = val$key;
        this.val$value = val$value;
    }

    public void run()
    {
        Game.login(val$key, val$value);
    }
}
