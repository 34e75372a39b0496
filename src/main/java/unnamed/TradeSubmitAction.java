/*
 * Submit button in trade mode; while tradeList is empty, the tap does nothing.
 */
package unnamed;

class TradeSubmitAction implements Action {
        final PcBoxScreen screen;
        TradeSubmitAction(PcBoxScreen screen1) {
          screen = screen1;
        }
        public void run() { if (screen.tradeList.size() > 0) screen.submitTrade(); }
      }
