package unnamed;

import java.util.Vector;

/** The cells of one Sprite2 frame: the base layer and the overlay layer (Vector of Cell each). */
public class FrameGroup {
    public Vector base;
    public Vector overlay;

    public FrameGroup(Vector base, Vector overlay) {
        this.base = base;
        this.overlay = overlay;
    }
}
