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

    public void run()
    {
        // Cancels ReconnectManager before logging in with the pair (user name, password).
        ReconnectManager.cancel();
        Game.login(val$key, val$value);
    }
}
