/*
 * Stores up to 160 hit regions as parallel arrays indexed by slot; count gives filled slots and
 * currentFrame the newest frame id.
 */
package unnamed;

final class RegionBuffer {

    int count;
    final int[] x = new int[160];
    final int[] y = new int[160];
    final int[] width = new int[160];
    final int[] height = new int[160];
    final int[] frame = new int[160];
    final int[] radius = new int[160];
    final Object[] payload = new Object[160];
    final boolean[] enabled = new boolean[160];
    final String[] text = new String[160];
    int currentFrame;
    
    RegionBuffer() {
    }

}
