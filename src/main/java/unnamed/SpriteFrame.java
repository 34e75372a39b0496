package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A loaded sprite sheet — the {@link Image} plus the per-frame
 * dimensions and frame count needed to slice frames.
 */
final class SpriteFrame {
    /** The sprite sheet image. */
    Image image;
    /** Number of animation frames in the sheet. */
    int frames;
    /** Width of a single frame (sheet width / frame count, after scaling). */
    int frameWidth;
    /** Height of a single frame (sheet height, after scaling). */
    int frameHeight;
}
