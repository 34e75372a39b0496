/*
 * Tracks a vertical scroll offset for one viewport, driven by pointer drags and by inertia after
 * release. setViewport supplies the bounds and maxScroll that handleDrag and the clamping rely on.
 * Every mutator clamps position to 0..maxScroll and zeroes velocity when an edge is hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollState {
float dragStartPosition, position, velocity;
int lastTouchY, maxScroll, viewX, viewY, viewWidth, viewHeight;
boolean dragging, dragMoved;
/**
 * Adding the graphics translation stores the viewport in screen coordinates, so it can be compared
 * directly with pointer positions.
 */
public void setViewport(Graphics g, int x, int y, int w, int h, int contentH) {
    viewX=x+g.getTranslateX();
    viewY=y+g.getTranslateY();
    viewWidth=w;
    viewHeight=h;
    maxScroll=Math.max(0, contentH-h);
    clampPosition();
}
void clampPosition() {
    if (position<0) {
        position=0;
        velocity=0;
    }
    if (position>maxScroll) {
        position=maxScroll;
        velocity=0;
    }
}
boolean containsPoint(int x, int y) {
    return x>=viewX&&y>=viewY&&x<viewX+viewWidth&&y<viewY+viewHeight;
}
/**
 * Scrolling begins only once the pointer is more than 6 pixels from the press point vertically.
 * Position then equals the start position plus pressY minus pointerY, and velocity is the movement
 * since the last call. After release, velocity is multiplied by 0.88 per call and zeroed below
 * 0.4, so 10 becomes 8.8 and then 7.744.
 */
public void handleDrag() {
    if (Game.pointerHeld&&(dragging||containsPoint(Game.pressX, Game.pressY))) {
        if (!dragging) {
            dragging=true;
            dragMoved=false;
            dragStartPosition=position;
            lastTouchY=Game.pointerY;
            velocity=0;
        }
        int delta=Game.pressY-Game.pointerY;
        if (delta>6||delta<-6) dragMoved=true;
        if (dragMoved) {
            float nv=dragStartPosition+delta;
            velocity = lastTouchY -Game.pointerY;
            lastTouchY=Game.pointerY;
            position=nv;
            // Moves the stored press x to -9999, so later containsPoint checks on the press point
            // fail.
            Game.pressX=-9999;
        }
    } else {
        dragging=false;
        // inertial scrolling after release
        if (velocity!=0) {
            position+=velocity;
            velocity*=0.88f;
            if (velocity<0.4f&&velocity>-0.4f) velocity=0;
        }
    }
    clampPosition();
}
public int getPosition() {
    return (int) position;
}
public void setPosition(int p) {
    position=p;
    velocity=0;
    clampPosition();
}
public void scrollBy(int dy) {
    position+=dy;
    velocity=0;
    clampPosition();
}
public void drawScrollBar(Graphics g, int x, int y, int h) {
    if (maxScroll<=0) return;
    UiDrawing.fillRoundRect(g, x, y, 4, h, 2, 0x9aa6bc);
    // Thumb height is h*h/(maxScroll+h), with a minimum of 16, so h=100 and maxScroll=300 give 25.
    // The long product keeps the offset from overflowing.
    int barH= Math.max(16, h*h/Math.max(1, maxScroll+h));
    int barY=y+(int)(((long)(h-barH)*getPosition())/Math.max(1, maxScroll));
    UiDrawing.fillRoundRect(g, x, barY, 4, barH, 2, 0x1fb5a8);
}
}
