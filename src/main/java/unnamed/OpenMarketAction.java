/*
 * Market button action; running it only calls MarketScreen.reset().
 */
package unnamed;

class OpenMarketAction implements Action {
        final PcBoxScreen screen;
        OpenMarketAction(PcBoxScreen screen1) {
          screen = screen1;
        }
        public void run() { MarketScreen.reset(); }
      }
