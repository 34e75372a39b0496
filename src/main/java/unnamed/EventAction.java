/*
 * Bound to one tapped currency badge: holds its type, amount, absolute origin and height, and on
 * run shows the banner at the badge's bottom edge.
 */
package unnamed;

class EventAction implements Action {
        final int type;
        final long amount;
        final int originX;
        final int originY;
        final int size;
        EventAction(int type, long amount, int originX, int originY, int size) {
            this.type = type;
            this.amount = amount;
            this.originX = originX;
            this.originY = originY;
            this.size = size;
        }
        public void run() {
            CurrencyHelper.showEvent(type, amount, originX, originY + size);
        }
    }
