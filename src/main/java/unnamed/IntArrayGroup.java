/*
 * Groups four independent int arrays as public fields, with no allocation or checks.
 */
package unnamed;

public class IntArrayGroup {
   public int[] valuesA;
   public int[] valuesB;
   public int[] valuesC;
   public int[] valuesD;
}
