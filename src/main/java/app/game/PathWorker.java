/*
 * A background loop that turns PathManager's requested start and target into a walking route. Each
 * pass waits on the PathManager lock, with thread state 1 while idle, until notified. If pathing
 * is active, it sets state 0 and may move both endpoints through spreadAway. It asks buildRoute
 * for a route and, failing that, falls back to following an edge polygon. State 2, checked
 * throughout, cancels the pass: the result is dropped and the next pass starts without waiting. A
 * finished route is appended to PathManager's pending routes, which are cleared whenever pathing
 * is no longer active.
 */
package app.game;

import java.util.Vector;

final class PathWorker implements Runnable
{
    @Override
    public final void run() {
        // Set when a pass was cancelled, so the next pass skips the wait and starts over at once.
        boolean skipWait = false;
        while (true) {
            if (skipWait) {
                skipWait = false;
            }
            else {
                try {
                    synchronized (PathManager.getLock()) {
                        try {
                            PathManager.setThreadState(1);
                            // The very long timeout means a pass normally starts only when another
                            // thread notifies the lock.
                            PathManager.getLock().wait(1000000000L);
                        }
                        catch (Exception ex) {
                            GameUtil.logError(ex);
                        }
                    }
                }
                catch (Exception ex) {
                    continue;
                }
            }
            Point from;
            Point to;
            Vector vector;
            try {
                // When pathing is inactive the loop goes back to waiting without computing
                // anything.
                if (!PathManager.isActive()) {
                    continue;
                }
                PathManager.setThreadState(0);
                // The start is the player position and the target is the cached point, read as
                // getCachedY for x and getCachedLevel for y.
                from = Point.of(PathManager.getPlayerX(), PathManager.getPlayerY());
                to = Point.of(PathManager.getCachedY(), PathManager.getCachedLevel());
                // When isBlocked is false for the start, spreadAway within 10 may replace it, and
                // the replacement is written back to PathManager so later reads agree.
                if (!Unit.current().isBlocked(PathManager.getPlayerX(), PathManager.getPlayerY())) {
                    final Point spreadAway = Unit.current().spreadAway(from, 10, true);
                    if (spreadAway != null) {
                        PathManager.setPlayerX(spreadAway.x);
                        PathManager.setPlayerY(spreadAway.y);
                        from = spreadAway;
                    }
                }
                if (!Unit.current().isBlocked(PathManager.getCachedY(), PathManager.getCachedLevel())) {
                    final Point spreadAway2 = Unit.current().spreadAway(to, 10, true);
                    if (spreadAway2 != null) {
                        PathManager.setCachedY(spreadAway2.x);
                        PathManager.setCachedLevel(spreadAway2.y);
                        to = spreadAway2;
                    }
                }
                vector = PathManager.buildRoute(from, to, false);
            }
            catch (Exception ex) {
                continue;
            }
            if (vector == null) {
                // no direct route: walk along an edge polygon between the points nearest to both ends
                int edgeIndex = 0;
                int startSegment = 0;
                int endSegment = 0;
                try {
                    while (edgeIndex < GameScreen2.getInstance().edges.size() && PathManager.getThreadState() != 2) {
                        Point nearStart = null;
                        Point nearEnd = null;
                        int segment = 0;
                        // For every segment of this polygon, three candidates are tried for each
                        // end: the end's projection onto the segment and both segment points. A
                        // candidate counts only where canPlace from that end returns false. The
                        // nearest one is kept along with its segment index, and every check
                        // re-reads the state so a cancel stops the scan quickly.
                        while (segment < ((Polygon)GameScreen2.getInstance().edges.get(edgeIndex)).points.length - 1 && PathManager.getThreadState() != 2) {
                            final Point point = ((Polygon)GameScreen2.getInstance().edges.get(edgeIndex)).points[segment];
                            final Point[] points = ((Polygon)GameScreen2.getInstance().edges.get(edgeIndex)).points;
                            final int nextSegment = segment + 1;
                            final Point point2 = points[nextSegment];
                            final Point projected = GameUtil.projectOntoSegment(from, point, point2);
                            if (PathManager.getThreadState() == 2) {
                                break;
                            }
                            if (projected != null && !GameScreen2.getInstance().canPlace(from, projected)) {
                                if (nearStart == null || GameUtil.distance(from.x, from.y, nearStart.x, nearStart.y) > GameUtil.distance(from.x, from.y, projected.x, projected.y)) {
                                    nearStart = projected;
                                    startSegment = segment;
                                }
                            }
                            if (PathManager.getThreadState() == 2) {
                                break;
                            }
                            if (point != null && !GameScreen2.getInstance().canPlace(from, point)) {
                                if (nearStart == null || GameUtil.distance(from.x, from.y, nearStart.x, nearStart.y) > GameUtil.distance(from.x, from.y, point.x, point.y)) {
                                    nearStart = point;
                                    startSegment = segment;
                                }
                            }
                            if (PathManager.getThreadState() == 2) {
                                break;
                            }
                            if (point2 != null && !GameScreen2.getInstance().canPlace(from, point2)) {
                                if (nearStart == null || GameUtil.distance(from.x, from.y, nearStart.x, nearStart.y) > GameUtil.distance(from.x, from.y, point2.x, point2.y)) {
                                    nearStart = point2;
                                    startSegment = segment;
                                }
                            }
                            if (PathManager.getThreadState() == 2) {
                                break;
                            }
                            final Point projected2 = GameUtil.projectOntoSegment(to, point, point2);
                            if (projected2 != null && !GameScreen2.getInstance().canPlace(to, projected2)) {
                                if (nearEnd == null || GameUtil.distance(to.x, to.y, nearEnd.x, nearEnd.y) > GameUtil.distance(to.x, to.y, projected2.x, projected2.y)) {
                                    nearEnd = projected2;
                                    endSegment = segment;
                                }
                            }
                            if (PathManager.getThreadState() == 2) {
                                break;
                            }
                            if (point != null && !GameScreen2.getInstance().canPlace(to, point)) {
                                if (nearEnd == null || GameUtil.distance(to.x, to.y, nearEnd.x, nearEnd.y) > GameUtil.distance(to.x, to.y, point.x, point.y)) {
                                    nearEnd = point;
                                    endSegment = segment;
                                }
                            }
                            if (PathManager.getThreadState() == 2) {
                                break;
                            }
                            if (point2 != null && !GameScreen2.getInstance().canPlace(to, point2)) {
                                if (nearEnd == null || GameUtil.distance(to.x, to.y, nearEnd.x, nearEnd.y) > GameUtil.distance(to.x, to.y, point2.x, point2.y)) {
                                    nearEnd = point2;
                                    endSegment = segment;
                                }
                            }
                            segment = nextSegment;
                        }
                        // The first polygon that yields both a start point and an end point
                        // supplies the route; polygons missing either are passed over.
                        if (PathManager.getThreadState() == 2) {
                            skipWait = true;
                        }
                        else if (nearStart != null && nearEnd != null) {
                            vector = new Vector();
                            vector.addElement(from);
                            vector.addElement(nearStart);
                            // Vertices between the two segments are added in travel order. Start
                            // segment 2 and end segment 5 add points 3, 4 and 5; start 5 and end 2
                            // add points 5, 4 and 3; equal segments add none.
                            if (startSegment < endSegment) {
                                while (++startSegment <= endSegment) {
                                    if (PathManager.getThreadState() == 2) {
                                        break;
                                    }
                                    vector.addElement(((Polygon)GameScreen2.getInstance().edges.get(edgeIndex)).points[startSegment]);
                                }
                            }
                            else {
                                while (startSegment > endSegment) {
                                    if (PathManager.getThreadState() == 2) {
                                        break;
                                    }
                                    vector.addElement(((Polygon)GameScreen2.getInstance().edges.get(edgeIndex)).points[startSegment]);
                                    --startSegment;
                                }
                            }
                            vector.addElement(nearEnd);
                            vector.addElement(to);
                            break;
                        }
                        ++edgeIndex;
                    }
                }
                catch (Exception ex) {
                    continue;
                }
            }
            try {
                // A stop request during this pass makes the route stale; the next pass skips the wait.
                if (PathManager.getThreadState() == 2) {
                    skipWait = true;
                    vector = null;
                }
            }
            catch (Exception ex) {
            }
            if (vector != null) {
                try {
                    // Routes of four or more points are trimmed at both ends before being
                    // appended; shorter ones are appended as built.
                    if (vector.size() >= 4) {
                        PathManager.shortenFromStart(vector);
                        PathManager.shortenFromEnd(vector);
                    }
                    // The new route is added to what is already pending rather than replacing it.
                    PathManager.peekPendingRoutes().addAll(vector);
                }
                catch (Exception ex) {
                    continue;
                }
            }
            try {
                // A stop while computing discards everything still pending.
                if (!PathManager.isActive()) {
                    PathManager.peekPendingRoutes().clear();
                }
            }
            catch (Exception ex) {
            }
        }
    }
}
