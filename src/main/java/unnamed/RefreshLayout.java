/*
 * Action that refreshes the layout of Game.panel and keeps no state of its own.
 */
package unnamed;

class RefreshLayout implements Action
{
    RefreshLayout()
    {
    }

    public void run()
    {
        Game.panel.layout.refresh();
    }
}
