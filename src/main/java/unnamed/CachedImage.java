/*
 * Holds one loaded sprite strip with its frame count and per-frame size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class CachedImage {

    Image image;
    int frames;
    int frameWidth;
    int frameHeight;
    
    CachedImage() {
    }

}
