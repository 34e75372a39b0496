package unnamed;

/**
 * Same as InvokeStaticPairOne: passes the captured key and value to GameWorld.processPair.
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
        GameWorld.processPair(val$key, val$value);
    }
}
