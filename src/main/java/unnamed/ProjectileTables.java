package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Direction and frame tables of the missile heads. A head sheet (Assets.getImage) holds square
 * frames stacked downward: rows 0-3 point at 0, 22.5, 45 and 67.5 degrees (counter-clockwise
 * from the right, y up), and a rotation transform turns them into the other three quadrants.
 */
public final class ProjectileTables {
    /** Frame width [0] and height [1] of each head sheet, filled when the sheet is first loaded. */
    public static final short[][] sizes = new short[2][256];

    /** Sheet row and transform for each of the 16 directions. */
    public static final byte[] rowTable = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    // MIDP rotations turn clockwise on screen: 270 turns a frame a quarter counter-clockwise.
    public static final byte[] colTable = {0, 0, 0, 0, 6, 6, 6, 6, 3, 3, 3, 3, 5, 5, 5, 5};

    /** Direction 0-15 nearest to an angle in degrees; 0 is right, 4 up. */
    public static int angleToIndex(int angle) {
        return (MathUtil.normalizeAngle(angle) * 2 + 22) / 45 % 16;
    }

    /** Head sheet id, recording its frame size; null when it has no art. */
    public static Image getImage(int id) {
        Image image = Assets.getImage(id);
        if (image != null && id >= 0 && id < sizes[0].length && sizes[0][id] == 0) {
            sizes[0][id] = (short) image.getWidth();
            sizes[1][id] = (short) Math.min(image.getWidth(), image.getHeight());
        }
        return image;
    }
}
