package app.game;

import java.util.Vector;

public class Polygon {
    public Point[] points;
    public short minX;
    public short maxX;
    public short minY;
    public short maxY;

    // True when the point lies on the inner side of every edge
    private static boolean isInside(int px, int py, Point[] polygon) {
        // Only edges between consecutive points are tested; the closing edge from last back to
        // first is not tested unless the first point is repeated. Fewer than two points count as
        // inside.
        int index = 0;
        while(index < polygon.length - 1) {
            try {
                int[] start = new int[]{polygon[index].x, polygon[index].y};
                int[] end = new int[2];
                index++;
                Point next = polygon[index];
                // End coordinates are narrowed to short before the cross product.
                short endX = (short)(end[0] = next.x);
                short endY = (short)(end[1] = next.y);
                int[] edge = new int[]{endX - start[0], endY - start[1]};
                int dx = end[0] - px;
                int dy = end[1] - py;
                // A zero cross product, meaning the point lies on the edge's line, counts as
                // inside. Any exception in the try also falls through to false.
                if(edge[0] * dy - edge[1] * dx <= 0) {
                    continue;
                }
            } catch (Exception e) {
            }

            return false;
        }

        return true;
    }

    /**
     * Deep copy of the points. The bounds are copied, not recomputed.
     */
    public final Polygon copy() {
        Polygon polygon = new Polygon();
        polygon.minX = this.minX;
        polygon.minY = this.minY;
        polygon.maxX = this.maxX;
        polygon.maxY = this.maxY;
        polygon.points = new Point[this.points.length];

        for(int index = 0; index < this.points.length; ++index) {
            polygon.points[index] = new Point();
            polygon.points[index].set(this.points[index].x, this.points[index].y);
        }

        return polygon;
    }

    /**
     * Hits are collected in edge order over the same open chain of edges, without the closing
     * edge.
     */
    public final Vector intersections(Point from, Point to) {
        Vector result = new Vector();

        for(int index = 0; index < this.points.length - 1; ++index) {
            Point[] points = this.points;
            Point start = points[index];
            Point hit;
            if((hit = Util.segmentIntersection(from, to, start, points[index + 1])) != null) {
                result.add(hit);
            }
        }

        return result;
    }

    public final boolean contains(int x, int y) {
        return isInside(x, y, this.points);
    }

    public Object clone() {
        return this.copy();
    }

    /**
     * Returns the hit on the earliest edge, not the one nearest to from.
     */
    public final Point firstIntersection(Point from, Point to) {
        for(int index = 0; index < this.points.length - 1; ++index) {
            Point[] points = this.points;
            Point start = points[index];
            Point hit;
            if((hit = Util.segmentIntersection(from, to, start, points[index + 1])) != null) {
                return hit;
            }
        }

        return null;
    }
}
