/*
 * Holds one choice's item id, label, tier and kind.
 */
package unnamed;

public class Option {
   public byte tier = 0;
   public byte kind = 0;
   public short itemId;
   public String label = "";

   public Option(short itemId, String label, byte tier, byte kind) {
      this.itemId = itemId;
      this.label = label;
      this.kind = kind;
      this.tier = tier;
   }

   public byte getKind(boolean usingSpendableCopy) {
      byte displayKind = this.kind;
      // Kind 1 reads as 2 when the spendable copy is in use, and every other kind passes through
      // unchanged.
      if (displayKind == 1 && usingSpendableCopy) {
         displayKind = 2;
      }
      return displayKind;
   }
}
