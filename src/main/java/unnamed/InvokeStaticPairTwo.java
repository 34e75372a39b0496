package unnamed;

/**
 * Same as InvokeStaticPairOne: logs in with the captured key and value.
 */
class InvokeStaticPairTwo implements Runnable
{
    final String val$key;
    final String val$value;
    final GameWorld this$0;

    InvokeStaticPairTwo(final GameWorld this$0, final String val$key, final String val$value)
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
