/*
 * Parses the prompt text as a quantity and sends it only when it is within 1..maxCount. Zero, a
 * value that is too large, or non-numeric input (its exception is caught) sends nothing and leaves
 * the menus open.
 */
package unnamed;

class QuantityConfirmAction implements Action {
        final QuantityPromptAction parent;
        QuantityConfirmAction(QuantityPromptAction parent1) {
          parent = parent1;
        }
        public void run() {
          try {
            int qty = Integer.parseInt(Game.prompt.input.getText().trim());
            if (qty <= 0 || qty > parent.maxCount) return;
            NetworkHub.getInstance().sendItem((short)parent.speciesId, 1, qty);
            Game.closeMenus();
          } catch (Throwable t) {}
        }
      }
