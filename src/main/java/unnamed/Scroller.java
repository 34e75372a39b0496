/*
 * Tracks a vertical scroll offset between 0 and maxPos, and update moves it each frame from the
 * Game pointer fields: by dragging the scrollbar thumb, by dragging the content, or by a decaying
 * fling after release. setArea should run before update so that maxPos and the touch area match
 * the current content. drawScrollBar records the bar's screen geometry, which update hit-tests on
 * the next frame. A touch the scroller uses is consumed by moving Game.pressX to -9999.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Scroller
{
  /**
   * pos is the offset in pixels; velocity is pixels per frame for the fling.
   */
  float       pos, velocity;
  int         maxPos;
  boolean     dragging, moved;
  float       dragStart;
  int         dragLast;
  int         viewX, viewY, viewW, viewH;
  boolean     snapping;
  int         snapFrom, snapIndex;
  int         barX, barY, barEndY, barLen, barTrack;
  
  public void setArea( Graphics g, int x, int y, int w, int h, int contentH )
  {
    // The view is kept in screen coordinates by adding the current translation, so contains can
    // test raw pointer positions.
    this.viewX = x + g.getTranslateX();
    this.viewY = y + g.getTranslateY();
    this.viewW = w;
    this.viewH = h;
    this.maxPos = Math.max( 0, contentH - h );
    if (maxPos <= 0)
      barLen = 0;
    clampPos();
  }
  
  void clampPos()
  {
    // Hitting either end also zeroes the velocity, so a fling stops there.
    if (pos < 0)
    {
      pos = 0;
      velocity = 0;
    }
    if (pos > maxPos)
    {
      pos = maxPos;
      velocity = 0;
    }
  }
  
  boolean contains( int x, int y )
  {
    return x >= viewX && y >= viewY && x < viewX + viewW && y < viewY + viewH;
  }
  
  public void update()
  {
    if (snapping)
    {
      // Thumb dragging lasts while the pointer is pressed or held; a release ends it.
      if ( !Game.pointerPressed && !Game.pointerHeld)
        snapping = false;
      else
      {
        pos = GeometryUtil.clampProgress( snapIndex, snapFrom, Game.pointerY, barLen, barTrack, maxPos );
        velocity = 0;
        // Moves the touch point far off screen so later checks of Game.pressX in this frame miss.
        Game.pressX = -9999;
      }
      clampPos();
      return;
    }
    if ( (Game.pointerHeld || Game.pointerPressed) && !dragging && barLen > 0 && maxPos > 0 && GeometryUtil.inHitArea(
    Game.pressX, Game.pressY, barX, barY, barEndY, barLen ))
    {
      int idx = (int)pos;
      // If the press is not within the thumb's span, the start index comes from centerOffset
      // instead of the current position.
      if ( !GeometryUtil.inSpan( Game.pressY, barEndY, barLen, barTrack, idx, maxPos ))
        idx = GeometryUtil.centerOffset( Game.pressY, barEndY, barLen, barTrack, maxPos );
      snapping = true;
      snapIndex = idx;
      snapFrom = Game.pressY;
      pos = GeometryUtil.clampProgress( idx, snapFrom, Game.pointerY, barLen, barTrack, maxPos );
      velocity = 0;
      Game.pressX = -9999;
      clampPos();
      return;
    }
    if (Game.pointerHeld && (dragging || contains( Game.pressX, Game.pressY)))
    {
      if ( !dragging)
      {
        dragging = true;
        moved = false;
        dragStart = pos;
        dragLast = Game.pointerY;
        velocity = 0;
      }
      int my = Game.pressY - Game.pointerY;
      // The pointer must move more than 6 px from the press point before content scrolls: a press
      // at y 100 with the pointer at 93 gives my = 7 and starts moving, so small moves stay taps.
      if (my > 6 || my < -6)
        moved = true;
      if (moved)
      {
        // Moving the pointer up raises pos by the same distance; velocity keeps the last frame's
        // step for the fling.
        float np = dragStart + my;
        velocity = dragLast - Game.pointerY;
        dragLast = Game.pointerY;
        pos = np;
        Game.pressX = -9999;
      }
    }
    else
    {
      dragging = false;
      if (velocity != 0)
      {
        pos += velocity;
        // The fling loses 12% per frame and stops below 0.4: from 10 px it takes 26 frames.
        velocity *= 0.88f;
        if (velocity < 0.4f && velocity > -0.4f)
          velocity = 0;
      }
    }
    clampPos();
  }
  
  public int getPos()
  {
    return (int)pos;
  }
  
  public int getMaxPos()
  {
    return maxPos;
  }
  
  public void setPos( int p )
  {
    pos = p;
    velocity = 0;
    clampPos();
  }
  
  public void scrollBy( int delta )
  {
    pos += delta;
    velocity = 0;
    clampPos();
  }
  
  public void drawScrollBar( Graphics g, int x, int y, int len )
  {
    // Without overflow, barLen 0 also turns off the thumb hit test in update.
    if (maxPos <= 0)
    {
      barLen = 0;
      return;
    }
    // The thumb length comes from scaleClamped with the view length over the content length
    // (maxPos + len), and ty places it for the current position.
    int track = GeometryUtil.scaleClamped( len, len, maxPos + len, 16 );
    int ty = GeometryUtil.interpolate( y, len, track, getPos(), maxPos );
    barX = x - 1 + g.getTranslateX();
    barY = 6;
    barEndY = y + g.getTranslateY();
    barLen = len;
    barTrack = track;
    // The drawn panels are used when drawPanel reports success; otherwise plain rounded rectangles
    // are drawn.
    if (UiDraw.drawPanel( g, 36, x - 1, y, 6, len ))
    {
      UiDraw.drawPanel( g, 37, x - 1, ty, 6, track );
      return;
    }
    PanelRenderer.fillRoundRect( g, x, y, 4, len, 1, 0x3A2414 );
    PanelRenderer.fillRoundRect( g, x, ty, 4, track, 1, 0xF2C54E );
  }
}
