/*
 * Answers collision queries against an array of polygons: whether a point lies inside one, the
 * nearest free point around a blocked one, and the first surface below a point. The downward
 * search also reads the barrier polygons and the map height from GameScreen2, and any exception
 * there makes it return null. A null obstacle array counts as empty everywhere.
 */
package app.game;

import java.util.Vector;

public final class ObstacleMap {

    public Polygon[] obstacles;

    public ObstacleMap(Polygon[] obstacles) {
        this.obstacles = obstacles;
    }

    /**
     * A point is blocked when any polygon contains it; with a null array nothing is blocked.
     */
    public final boolean isBlocked(int x, int y) {
        if (this.obstacles != null) {
            for (int i = 0; i < this.obstacles.length; i++) {
                if (this.obstacles[i].contains(x, y)) {
                    return true;
                }
            }

        }
        return false;
    }

    public final boolean isSolid(int x, int y) {
        return isBlocked(x, y);
    }

    /**
     * The walkable surface straight below (x, y): the closest obstacle or barrier edge that the
     * downward line crosses, as a Rect whose y and top are that surface. Null when nothing is hit.
     */
    public final Rect findTile(int x, int y) {
        Point hit = findClosestPoint(x, y);
        if (hit == null) {
            return null;
        }
        Rect tile = new Rect();
        // x, y and top all come from the crossing point; the other Rect fields keep their
        // defaults.
        tile.x = hit.x;
        tile.y = hit.y;
        tile.top = hit.y;
        return tile;
    }

    /**
     * Checks rings at distances i from 1 to 999: (x+i, y), (x, y+i), (x-i, y), (x, y-i), then the
     * four diagonals, and returns the first unblocked one. For example, if (x+1, y) is blocked but
     * (x, y+1) is free, the result is (x, y+1). If all 7992 candidates are blocked, the starting
     * point is returned.
     */
    public final Point findFreeTile(int posX, int posY) {
        if (!isBlocked(posX, posY)) {
            return Point.of(posX, posY);
        }

        for (int i = 1; i < 1000; i++) {
            if (!isBlocked(posX + i, posY)) {
                return Point.of(posX + i, posY);
            }
            if (!isBlocked(posX, posY + i)) {
                return Point.of(posX, posY + i);
            }
            if (!isBlocked(posX - i, posY)) {
                return Point.of(posX - i, posY);
            }
            if (!isBlocked(posX, posY - i)) {
                return Point.of(posX, posY - i);
            }
            if (!isBlocked(posX + i, posY + i)) {
                return Point.of(posX + i, posY + i);
            }
            if (!isBlocked(posX - i, posY + i)) {
                return Point.of(posX - i, posY + i);
            }
            if (!isBlocked(posX + i, posY - i)) {
                return Point.of(posX + i, posY - i);
            }
            if (!isBlocked(posX - i, posY - i)) {
                return Point.of(posX - i, posY - i);
            }
        }

        return Point.of(posX, posY);
    }

    /**
     * Draws a vertical segment from (limit, x) down to the same column at mapHeight + 10, collects
     * its crossings with every obstacle and every barrier edge, and returns the crossing whose y
     * is nearest the start.
     */
    public final Point findClosestPoint(int limit, int x) {
        try {
            Point startPoint = Point.of(limit, x);
            Point anchor = Point.of(startPoint.x, GameScreen2.getInstance().mapHeight + 10);
            Vector intersectionPoints = new Vector();
            int idx;
            if (this.obstacles != null) {
                for (idx = 0; idx < this.obstacles.length; idx++) {
                    intersectionPoints.addAll(this.obstacles[idx].intersections(startPoint, anchor));
                }

            }
            for (idx = 0; idx < GameScreen2.getInstance().barriers.size(); idx++) {

                // Barrier polygons are treated as open chains: edges join consecutive points only,
                // with none from the last point back to the first.
                for (int edge = 0; edge < ((Polygon) GameScreen2.getInstance().barriers.get(idx)).points.length - 1; edge++) {
                    Point intersection = Util.segmentIntersection(startPoint, anchor, ((Polygon) GameScreen2.getInstance().barriers.get(idx)).points[edge], ((Polygon) GameScreen2.getInstance().barriers.get(idx)).points[edge + 1]);
                    if (intersection != null) {
                        intersectionPoints.add(intersection);
                    }
                }
            }

            if (intersectionPoints.size() > 0) {
                Point closestPoint = null;
                int closestDistance = 0;
                for (int idx2 = 0; idx2 < intersectionPoints.size(); idx2++) {
                    Point currentPoint = (Point) intersectionPoints.get(idx2);
                    // The first crossing sets the minimum; later ones replace it only when
                    // strictly closer, so ties keep the earlier one. Example: start y 50 with
                    // crossings at 80 and 60 gives 60.
                    if (idx2 == 0 || Util.absolute(currentPoint.y - startPoint.y) < closestDistance) {
                        closestDistance = Util.absolute(currentPoint.y - startPoint.y);
                        closestPoint = currentPoint;
                    }
                }

                return closestPoint;
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }
}
