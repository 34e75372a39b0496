package unnamed;

/** Action that does nothing. */
class NoopAction implements Action {
    /**
     * Use it where an Action is required but a tap should do nothing.
     */
    public void run() {
    }
}
