/*
 * Draws a jagged, flickering trail from an origin to a set of targets, with an animated sprite at
 * the origin and a marker on each target. build() turns the targets into one polyline per target,
 * made of jittered steps plus short side spurs, where each point refers back by index to the point
 * it connects to. On odd game ticks tick() clears every point's flags, may move the origin forward
 * in loop mode, and rebuilds all paths, so the shape changes until the effect removes itself from
 * EffectList.bgList. paint() follows those links.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TrailEffect extends Effect
{
    /**
     * colors[0] draws every segment; colors[1] draws the extra offset lines that widen segments
     * marked target -1.
     */
    private static int[] colors = new int[]{
        0xfcfcfd, 0xaab7fc
    };
    /**
     * One vector of points per target; paint() joins each entry to the element whose index is in
     * its layer.
     */
    public Vector[] paths;
    private Coord origin;
    /**
     * build() keeps the vector it is given, so in non-loop mode the caller's vector is sorted in
     * place and reused on later ticks.
     */
    public Vector points = new Vector();
    /**
     * Times are kept in hundredths of a second: milliseconds divided by 10.
     */
    long startTime = 0L;
    long lastMoveTime = 0L;
    public boolean loop = false;
    public boolean pulse = true;
    int frame = 0;
    int drawCount = 0;
    /**
     * In loop-and-pulse mode, the number of segments paint draws before stopping.
     */
    int maxDraws = 7;

    public void reset()
    {
        startTime = System.currentTimeMillis() / 10L;
        lastMoveTime = System.currentTimeMillis() / 10L;
        points.removeAllElements();
    }

    /**
     * With no targets it returns and leaves the old state. Without repeat, every path starts at
     * start and targets are taken in random order; with repeat, they are taken in list order and
     * each path starts from the previous target, forming a chain.
     */
    public void build(Vector targets, Coord start, boolean repeat)
    {
        if (targets.size() == 0)
        {
            return;
        }
        loop = repeat;
        if (!repeat)
        {
            sortByX(targets);
        }
        points = targets;
        origin = start;
        paths = new Vector[targets.size()];
        for (int pathIdx = 0; pathIdx < paths.length; pathIdx++)
        {
            paths[pathIdx] = new Vector();
        }
        // The start point heads path 0 with layer -1, so no segment is drawn from it; the first
        // step of path 0 links back to it at index 0.
        start.layer = -1;
        paths[0].addElement(start);
        int targetIdx = -1;
        int built = 0;
        while (built < targets.size())
        {
            int fromX = start.x;
            int fromY = start.y;
            if (repeat && targetIdx != -1)
            {
                Coord prev = (Coord) targets.elementAt(targetIdx);
                fromX = prev.x;
                fromY = prev.y;
            }
            if (!repeat)
            {
                // pickFreeIndex marks what it picks, so a target is not taken twice within one
                // build.
                targetIdx = pickFreeIndex(targets);
            }
            else
            {
                targetIdx++;
            }
            pickLinkedIndex(targets, 1);
            // pathStart is the index of the path's last point, or -1 for an empty path; each new
            // point takes it as its link before it advances, so the points chain in order.
            int pathStart = paths[targetIdx].size() - 1;
            Coord target = (Coord) targets.elementAt(targetIdx);
            int deltaX = target.x - fromX;
            int deltaY = -(target.y - fromY);
            int baseAngle = MathUtil.angle(deltaX, deltaY);
            int distance = Assets.random(15) + 10;
            // Step towards the target until close enough, jittering the angle after the first step
            int s = 0;
            while (true)
            {
                int offset = 0;
                if (s != 0)
                {
                    offset = baseAngle - 5 + Assets.random(10);
                }
                int normAngle = MathUtil.normalizeAngle(offset);
                // sin and cos are scaled by 1024, which the shift removes; each point lies s steps
                // from the from position along a jittered angle, so s = 0 lands on from itself.
                int dx = distance * s * MathUtil.cos(normAngle) >> 10;
                int dy = -(distance * s * MathUtil.sin(normAngle)) >> 10;
                int segIdx = pathStart++;
                Coord pt = new Coord(fromX + dx, fromY + dy, segIdx);
                paths[targetIdx].addElement(pt);
                // With the target 100 away and 12-pixel steps, ignoring jitter, points are made at
                // 0, 12 and so on up to 84, and s = 7 ends the path about 16 short of the target.
                if (MathUtil.distance(fromX, fromY, fromX + dx, fromY + dy) >= MathUtil.distance(fromX, fromY, target.x, target.y) - 20)
                {
                    built++;
                    break;
                }
                s++;
            }
        }
        int midIdx = 0;
        for (int trace = 0; trace < paths.length; trace++)
        {
            // pathLen is read before the end point is added, so spurs grow only from stepped
            // points after index 0.
            int pathLen = paths[trace].size();
            Coord term = (Coord) targets.elementAt(trace);
            // The target records the index of the last stepped point, and a copy of it, linked to
            // that point and marked -1, closes the path so that segment is drawn wide.
            term.layer = (byte) (paths[trace].size() - 1);
            term.target = -1;
            Coord midTarget = new Coord(term.x, term.y, term.layer);
            midTarget.target = -1;
            paths[trace].addElement(midTarget);
            for (midIdx = 1; midIdx < pathLen; midIdx++)
            {
                Coord junction = (Coord) paths[trace].elementAt(midIdx);
                int branches = Assets.random(2);
                for (int b = 0; b < branches; b++)
                {
                    // Each spur is a short line off its junction point, marked target 0 so
                    // drawSegment draws it one pixel wide.
                    int branchAngle = 180 + Assets.random(180);
                    int branchDist = 5 + Assets.random(10);
                    int normAngle = MathUtil.normalizeAngle(branchAngle);
                    int bx = branchDist * MathUtil.cos(normAngle) >> 10;
                    int by = -(branchDist * MathUtil.sin(normAngle)) >> 10;
                    int branchIdx = midIdx;
                    Coord branchPt = new Coord(junction.x + bx, junction.y + by, branchIdx);
                    branchPt.target = 0;
                    paths[trace].addElement(branchPt);
                }
            }
        }
    }

    /**
     * Sorts in place by ascending x and returns the same vector: x values 30, 10, 20 become 10,
     * 30, 20 after the first pass and 10, 20, 30 after the second.
     */
    public static Vector sortByX(Vector items)
    {
        int n = items.size();
        for (int i = 0; i < n - 1; i++)
        {
            Coord smallest = (Coord) items.elementAt(i);
            for (int j = i + 1; j < n; j++)
            {
                Coord candidate = (Coord) items.elementAt(j);
                if (smallest.x > candidate.x)
                {
                    items.setElementAt(smallest, j);
                    items.setElementAt(candidate, i);
                    smallest = candidate;
                }
            }
        }
        return items;
    }

    /**
     * Counts entries whose target is not -1 and returns the index of the one where the one-based
     * match counter equals the random draw; returns -1 when none qualify or none match.
     */
    private int pickLinkedIndex(Vector v, int fromIndex)
    {
        int count = 0;
        for (int i = 0; i < v.size(); i++)
        {
            if (((Coord) v.elementAt(i)).target != -1)
            {
                count++;
            }
        }
        if (count == 0)
        {
            return -1;
        }
        int val = Assets.random(count);
        int counter = 0;
        for (int i = 0; i < v.size(); i++)
        {
            if (((Coord) v.elementAt(i)).target != -1 && val == ++counter)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks a random entry among those with target -1, counting from zero, and marks it 0 before
     * returning its index; returns -1 when none are free.
     */
    private int pickFreeIndex(Vector v)
    {
        int count = 0;
        for (int i = 0; i < v.size(); i++)
        {
            if (((Coord) v.elementAt(i)).target == -1)
            {
                count++;
            }
        }
        if (count == 0)
        {
            return -1;
        }
        int val = Assets.random(count);
        int counter = 0;
        for (int i = 0; i < v.size(); i++)
        {
            Coord c = (Coord) v.elementAt(i);
            if (c.target == -1)
            {
                if (val == counter)
                {
                    c.target = 0;
                    return i;
                }
                counter++;
            }
        }
        return -1;
    }

    public void tick()
    {
        if (Game.tick % 2 == 1)
        {
            // Flags are reset to -1 first because build() and pickFreeIndex treat -1 as unlinked
            // and not yet picked.
            origin.layer = -1;
            origin.target = -1;
            for (int i = 0; i < points.size(); i++)
            {
                Coord q = (Coord) points.elementAt(i);
                q.target = -1;
                q.layer = -1;
            }
            // After more than 30 hundredths of a second, the origin jumps to the first target,
            // which leaves the list; the size check keeps at least one target for build().
            if (loop && pulse && points.size() > 1 && System.currentTimeMillis() / 10L - lastMoveTime > 30L)
            {
                lastMoveTime = System.currentTimeMillis() / 10L;
                origin = (Coord) points.elementAt(0);
                points.removeElementAt(0);
            }
            build(points, origin, loop);
            // The limit is 60 time units, or 80 when looping; startTime also advances by 1 on each
            // odd tick, so the real lifetime runs longer.
            if (System.currentTimeMillis() / 10L - startTime > 60 + (loop ? 20 : 0))
            {
                maxDraws = 7;
                EffectList.bgList.removeElement(this);
            }
            startTime += 1L;
        }
    }

    public void paint(Graphics g)
    {
        drawCount = 0;
        // frame wraps at 12, so the origin sprite cycles frames 0 to 3, showing each for three
        // paints.
        Assets.trailSprites.drawFrame(frame / 3, origin.x, origin.y, 0, 3, g);
        frame++;
        if (frame >= 12)
        {
            frame = 0;
        }
        if (paths != null)
        {
            for (int pathIdx = 0; pathIdx < paths.length; pathIdx++)
            {
                for (int segIdx = 0; segIdx < paths[pathIdx].size(); segIdx++)
                {
                    Coord seg = (Coord) paths[pathIdx].elementAt(segIdx);
                    // Only entries with an in-range link are drawn, which skips the path 0 start.
                    if (seg.layer >= 0 && seg.layer < paths[pathIdx].size())
                    {
                        drawSegment(g, seg, (Coord) paths[pathIdx].elementAt(seg.layer));
                        // Each such paint stops after maxDraws segments and raises the limit by 7,
                        // so each frame reveals seven more segments; markers after the cut are not
                        // drawn that frame.
                        if (loop && pulse)
                        {
                            drawCount++;
                            if (drawCount >= maxDraws)
                            {
                                maxDraws += 7;
                                return;
                            }
                        }
                    }
                }
                // build() gives paths the same length as points, so pathIdx selects the matching
                // target for its marker.
                Coord trace = (Coord) points.elementAt(pathIdx);
                Assets.random(32);
                if (Assets.markerSprite != null)
                {
                    // Each target's mode counts from 0 to 11, giving marker frames 1 to 3.
                    Assets.markerSprite.drawFrame(1 + trace.mode / 4, trace.x, trace.y, 0, 3, g);
                }
                trace.mode++;
                if (trace.mode >= 12)
                {
                    trace.mode = 0;
                }
            }
        }
    }

    /**
     * Points marked -1 get a second line one pixel to the left in colors[1], and in loop-and-pulse
     * mode a third line one pixel to the right, making them three pixels wide.
     */
    private void drawSegment(Graphics g, Coord pt, Coord from)
    {
        g.setColor(colors[0]);
        g.drawLine(pt.x, pt.y, from.x, from.y);
        if (pt.target == -1)
        {
            g.setColor(colors[1]);
            g.drawLine(pt.x - 1, pt.y, from.x - 1, from.y);
            if (loop && pulse)
            {
                g.drawLine(pt.x + 1, pt.y, from.x + 1, from.y);
            }
        }
    }
}
