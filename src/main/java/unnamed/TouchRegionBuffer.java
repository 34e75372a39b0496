package unnamed;

/**
 * Internal storage for a single render frame.
 *
 * <p>Houses up to {@link TouchRegions#MAX_REGIONS} regions in parallel
 * arrays so hit tests can iterate without allocating.
 */
final class TouchRegionBuffer {

    /** Number of regions currently registered this frame. */
    int count;

    /** X coordinate of the region's top-left corner (screen coords). */
    final int[]    xs    = new int[TouchRegions.MAX_REGIONS];
    /** Y coordinate of the region's top-left corner. */
    final int[]    ys    = new int[TouchRegions.MAX_REGIONS];
    /** Region width. */
    final int[]    widths     = new int[TouchRegions.MAX_REGIONS];
    /** Region height. */
    final int[]    heights    = new int[TouchRegions.MAX_REGIONS];
    /** Frame id stamped at registration; -1 regions are tested first in {@link TouchRegions#findRegion}. */
    final int[]    frameIds = new int[TouchRegions.MAX_REGIONS];
    /** Circle hit radius; 0 = plain rect. */
    final int[]    radii    = new int[TouchRegions.MAX_REGIONS];
    /** Captured action payload (Action / MenuItem / Runnable / Integer key code / sentinel). */
    final Object[] payloads = new Object[TouchRegions.MAX_REGIONS];
    /** Set by {@link TouchRegions#addRegionTrackingHit}: a press on this region is dispatched directly. */
    final boolean[] consumed = new boolean[TouchRegions.MAX_REGIONS];
    /** Region name, used for prefix lookups and {@link TouchRegions#lastHitName}. */
    final String[] names  = new String[TouchRegions.MAX_REGIONS];
    /** Highest frame id set since the last clear; only these regions take part in the second hit-test pass. */
    int activeFrame;
}
