/*
 * Grid helpers for movement on a map of int cells addressed as row * gw + column, with pixel
 * positions mapped to 16-pixel cells. isOpen returns true for cells with bit 2 set or outside the
 * grid and false for values of 2000000000 or more, and callers treat true as unusable. findPath
 * runs a breadth-first search inside a window around start and goal and returns a packed path;
 * findStep and hasClearLine test short moves and sight lines. Results and scratch buffers sit in
 * static fields shared by every call.
 */
package unnamed;

public final class PathFinder {
  public static boolean failed;
  public static int searchCount;
  public static int nodesVisited;
  private static int[] visitedFrom = new int[0];
  private static int[] queueBuf = new int[0];
  public static int foundX;
  public static int foundY;

  /**
   * Adds 1 so that (0,0) packs to 1 rather than 0, letting 0 mean no cell; x=3, y=5 gives 0x0305 +
   * 1 = 774, and the unpack methods subtract 1 before splitting.
   */
  public static short packXY(int x, int y) {
    return (short) (((x & 255) << 8 | y & 255) + 1);
  }

  public static int unpackX(short packed) {
    return (packed & '\uffff') - 1 >> 8 & 255;
  }

  public static int unpackY(short packed) {
    return (packed & '\uffff') - 1 & 255;
  }

  public static boolean isNonZero(short val) {
    return val != 0;
  }

  public static boolean isOpen(int[] grid, int gw, int gh, int cx, int cy) {
    if (grid == null || cx < 0 || cy < 0 || cx >= gw || cy >= gh) {
      return true;
    }

    int cell = grid[cy * gw + cx];
    if (cell >= 2000000000) {
      return false;
    }
    return (cell & 2) == 2;
  }

  /**
   * Takes pixel coordinates; a cell is passable only if it is inside the grid, not marked 255 or
   * negative, below 2000000000 and has bit 2 clear. A null or empty grid allows everything.
   */
  public static boolean isPassable(int[] grid, short[] marks, int gw, int gh, int px, int py) {
    if (grid != null && gw > 0 && gh > 0) {
      if (px >= 0 && py >= 0) {
        int cx = px >> 4;
        int cy = py >> 4;
        if (cx >= gw || cy >= gh) {
          return false;
        }
        do {
          int idx = cy * gw + cx;
          if (idx >= grid.length) {
            return false;
          }

          if (marks != null && idx < marks.length &&
              (marks[idx] == 255 || marks[idx] < 0)) {
            return false;
          }

          int cell = grid[idx];
          return cell < 2000000000 && (cell & 2) == 0;
        } while (false);
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   * Moves at most step pixels towards the target, trying x and then y, and stores the first
   * passable position in foundX and foundY; from px 10 towards tx 50 with step 4, nx is 14.
   */
  public static boolean findStep(int[] grid, short[] marks, int gw, int gh, int px, int py, int tx, int ty, int step) {
    if (step < 1) {
      step = 1;
    }

    // try a step along x first, then along y
    for(int axis = 0; axis < 2; ++axis) {
      int nx = px;
      int ny = py;
      if (axis == 0 && px != tx) {
        nx = px + Math.max(-step, Math.min(step, tx - px));
      } else {
        if (axis != 1 || py == ty) {
          continue;
        }

        ny = py + Math.max(-step, Math.min(step, ty - py));
      }

      if (isPassable(grid, marks, gw, gh, nx, ny)) {
        foundX = nx;
        foundY = ny;
        return true;
      }
    }

    return false;
  }

  static boolean isBlocked(int[] grid, int gw, int cx, int cy) {
    int cell = grid[cy * gw + cx];
    return cell >= 2000000000;
  }

  public static boolean hasClearLine(int[] grid, int gw, int gh, int x0, int y0, int x1, int y1) {
    int dx = x1 - x0;
    int dy = y1 - y0;
    int samples = Math.max(Math.abs(dx), Math.abs(dy));
    // About one sample per four pixels: dx 40, dy 10 gives 11 divisions and 12 points checked.
    samples = samples / 4 + 1;

    for(int s = 0; s <= samples; ++s) {
      int px = x0 + dx * s / samples;
      int py = y0 + dy * s / samples;
      int cx = px >> 4;
      int cy = py >> 4;
      if (isOpen(grid, gw, gh, cx, cy)) {
        return false;
      }

      // The start point may sit on a blocked cell.
      if (s > 0 && isBlocked(grid, gw, cx, cy)) {
        return false;
      }
    }

    return true;
  }

  public static short[] findPath(int[] grid, int gw, int gh, int sx, int sy, int gx, int gy) {
    failed = false;
    if (grid == null || gw <= 0 || gh <= 0 || sx < 0 || sy < 0 || sx >= gw || sy >= gh) {
      return null;
    }
    if (gx < 0) {
      gx = 0;
    } else if (gx >= gw) {
      gx = gw - 1;
    }
    if (gy < 0) {
      gy = 0;
    } else if (gy >= gh) {
      gy = gh - 1;
    }
    // If the goal cell is unusable, the first usable cell in row order within distance 1, then 2,
    // becomes the goal; out-of-grid cells never qualify.
    if (isOpen(grid, gw, gh, gx, gy)) {
      // look for a nearby usable cell around the goal
      int foundIdx = -1;
      for (int radius = 1; radius <= 2 && foundIdx < 0; ++radius) {
        for (int dy = -radius; dy <= radius && foundIdx < 0; ++dy) {
          for (int dx = -radius; dx <= radius; ++dx) {
            if (!isOpen(grid, gw, gh, gx + dx, gy + dy)) {
              foundIdx = (gy + dy) * gw + (gx + dx);
              break;
            }
          }
        }
      }
      if (foundIdx < 0) {
        return null;
      }
      gx = foundIdx % gw;
      gy = foundIdx / gw;
    }
    if (sx == gx && sy == gy) {
      return null;
    }
    // The search stays in the bounding box of start and goal grown by 12 cells: start column 5 and
    // goal column 20 on a 50-wide grid give columns 0 to 32.
    int margin = 12;
    int minX = Math.max(0, Math.min(sx, gx) - margin);
    int minY = Math.max(0, Math.min(sy, gy) - margin);
    int maxX = Math.min(gw - 1, Math.max(sx, gx) + margin);
    int maxY = Math.min(gh - 1, Math.max(sy, gy) + margin);
    int w = maxX - minX + 1;
    int h = maxY - minY + 1;
    if (w > 100 || h > 100) {
      failed = true;
      return null;
    }
    int size = w * h;
    // The buffers only grow and are reused across searches.
    if (visitedFrom.length < size) {
      visitedFrom = new int[size];
      queueBuf = new int[size];
    }
    for (int i = 0; i < size; ++i) {
      visitedFrom[i] = -1;
    }
    ++searchCount;
    int start = (sy - minY) * w + (sx - minX);
    int goal = (gy - minY) * w + (gx - minX);
    // The start points to itself so that it reads as visited; -1 means unvisited.
    visitedFrom[start] = start;
    int head = 0;
    int tail = 0;
    queueBuf[tail++] = start;
    while (head < tail && visitedFrom[goal] < 0) {
      int cur = queueBuf[head++];
      int cx = cur % w;
      int cy = cur / w;
      for (int dir = 0; dir < 4; ++dir) {
        int nx = cx + (dir == 0 ? 1 : (dir == 1 ? -1 : 0));
        int ny = cy + (dir == 2 ? 1 : (dir == 3 ? -1 : 0));
        if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
        int ni = ny * w + nx;
        if (visitedFrom[ni] >= 0) continue;
        int wx = nx + minX;
        int wy = ny + minY;
        if (isOpen(grid, gw, gh, wx, wy)) continue;
        // Blocked cells are skipped unless they are the goal, so a path can end on a blocked goal.
        if (ni != goal && isBlocked(grid, gw, wx, wy)) continue;
        visitedFrom[ni] = cur;
        queueBuf[tail++] = ni;
      }
    }
    nodesVisited += head;
    if (visitedFrom[goal] < 0) {
      return null;
    }
    // The path leaves out the start and includes the goal, one entry per step.
    int steps = 0;
    int node = goal;
    while (node != start) {
      ++steps;
      node = visitedFrom[node];
    }
    // path is stored from goal back towards start
    short[] path = new short[steps];
    node = goal;
    int idx = 0;
    while (node != start) {
      int px = node % w + minX;
      int py = node / w + minY;
      path[idx++] = packXY(px, py);
      node = visitedFrom[node];
    }
    return path;
  }
}
