package unnamed;

class ClearAndInvokeStaticPair implements Action
{
    final String val$key;
    final String val$value;

    ClearAndInvokeStaticPair(final String val$key, final String val$value)
    {
        this.val$key = val$key;
        this.val$value = val$value;
    }

    public void execute()
    {
        // Cancels ReconnectManager before processPair runs, and holds no GameWorld reference.
        ReconnectManager.cancel();
        GameWorld.processPair(val$key, val$value);
    }
}
