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
        // Stops the ReconnectManager retries before logging in with the pair (user name, password).
        ReconnectManager.stopReconnect();
        Game.login(val$key, val$value);
    }
}
