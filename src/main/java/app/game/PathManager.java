package app.game;

import java.util.Vector;

/**
 * Static pathfinding state shared between the game loop and one worker thread; a request is cached
 * so that repeats trigger no new search.
 */
public final class PathManager {

    // Target and level of the most-recent request
    private static int cachedX;
    private static int cachedY;
    private static int cachedLevel;
    /**
     * Client levelId at the time of the cached request.
     */
    private static int cachedVersion;

    // Sprite position the cache was computed from
    private static int playerX;
    private static int playerY;

    // Thread-active flag
    private static volatile boolean active;

    // --- Pathfind state machine -----------------------------------------
    // threadState is shared with the worker thread.
    private static Vector        queue = new Vector();
    /**
     * The worker waits on this monitor while threadState is 1.
     */
    private static Object        lock  = new Object();
    private static volatile int  state = 0;
    /**
     * 1 means the worker is waiting on lock; 2 records a wake request made while it was not
     * waiting.
     */
    private static volatile int  threadState = 0;

    // Static accessors
    // Returns the pending-routes vector
    static Vector peekPendingRoutes() { return queue; }
    static int getThreadState() { return threadState; }
    static int setThreadState(int s) {
        return threadState = s;
    }
    static boolean isActive() { return active; }
    static int getPlayerY() { return playerY; }
    static int setPlayerY(int y) {
        return playerY = y;
    }
    static int getCachedY() { return cachedY; }
    static int setCachedY(int y) {
        return cachedY = y;
    }
    static int getPlayerX() { return playerX; }
    static int setPlayerX(int x) {
        return playerX = x;
    }
    static int getCachedLevel() { return cachedLevel; }
    static int setCachedLevel(int lvl) {
        return cachedLevel = lvl;
    }
    static Object getLock() { return lock; }

    // Builds a path of up to four points between `from` and `to`.
    // Returns a Vector of Points, null if a detour is blocked, or an
    // empty Vector if no detour was found within the step budget.
    public static Vector buildRoute(Point from, Point to, boolean save) {
        Vector pts = new Vector();

        // Corners are needed when the straight line is blocked, or when
        // there is no target, the option is off, `save` is false and the
        // points differ on both axes.
        if (((Unit.current().findTarget() == null
                && !OptionsScreen3.getInstance().active
                && !save)
                || Client.getInstance().canPlace(from, to))
            && ((from.x != to.x && from.y != to.y)
                || Client.getInstance().canPlace(from, to))) {
            // Try a 1-corner detour through (to.x, from.y).
            Point corner = Point.of(to.x, from.y);
            // canPlace returning true is treated here as the segment being blocked.
            if (!Client.getInstance().canPlace(from, corner)
                    && !Client.getInstance().canPlace(to, corner)) {
                // Just a 1-corner detour is enough — build [from, corner, to]
                pts.add(from);
                pts.add(corner);
                pts.add(to);
                return pts;
            }

            // Otherwise try the other corner (from.x, to.y) the same way.
            corner = Point.of(from.x, to.y);
            if (!Client.getInstance().canPlace(from, corner)
                    && !Client.getInstance().canPlace(to, corner)) {
                pts.add(from);
                pts.add(corner);
                pts.add(to);
                return pts;
            }

            // Otherwise step further and further above both points,
            // bail out at 200 iterations.
            int y = from.y;
            // Climbing starts from the smaller y of the two points.
            if (to.y < y) y = to.y;

            for (int i = 1; i < 200; i++) {
                // The offset grows each step, so y drops by 10, 30, 60, 100... from the start,
                // i.e. 10 * i * (i + 1) / 2.
                y -= i * 10;
                Point c0 = Point.of(from.x, y);
                Point c1 = Point.of(to.x, y);
                if (Client.getInstance().canPlace(from, c0)
                            || Client.getInstance().canPlace(to, c1)) {
                    return null;    // no path exists
                }
                if (!Client.getInstance().canPlace(c0, c1)) {
                    pts.add(from);
                    pts.add(c0);
                    pts.add(c1);
                    pts.add(to);
                    return pts;
                }
            }
            // All 199 steps failed: an empty Vector, unlike the null returned when a leg is
            // blocked.
            return pts;
        } else {
            // A straight route [from, to].
            pts.add(from);
        }
        pts.add(to);
        return pts;
    }

    // Starts the pathfind worker thread.
    public static void start2() {
        active = true;
        // Cleared before the worker starts so that stale routes are not followed.
        queue.removeAllElements();
        try {
            Thread worker = new Thread(new PathWorker());
            // It waits for routes as long as the program runs, and does not keep it running.
            worker.setDaemon(true);
            worker.start();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    // When the request, the level or the player position changed (or the
    // worker is waiting), store the new request and wake the worker.
    public static void refreshCache(int x, int y, int levelId) {
        // threadState 1 forces a refresh even when nothing changed.
        boolean needFresh = getThreadState() == 1
            || x != cachedX
            || y != getCachedY()
            || levelId != getCachedLevel()
            || cachedVersion != Client.getInstance().levelId
            || getPlayerX() != Unit.current().x
            || getPlayerY() != Unit.current().y;
        if (!needFresh) return;

        cachedX = x;
        setCachedY(y);
        setCachedLevel(levelId);
        // Routes from the previous request no longer apply.
        peekPendingRoutes().removeAllElements();
        cachedVersion = Client.getInstance().levelId;
        setPlayerX(Unit.current().x);
        setPlayerY(Unit.current().y);
        active = true;
        state = 0;
        // The new request is stored before the wake-up so that the worker sees it.
        notifyWaiter();
    }

    // Stops following routes, drops the queue and wakes the worker.
    public static void stop() {
        active = false;
        queue.removeAllElements();
        notifyWaiter();
    }

    // Wakes the pathfind worker if it is in state 1, otherwise sets state 2.
    private static void notifyWaiter() {
        if (getThreadState() == 1) {
            // notify needs the monitor of lock; calling it without holding the monitor throws
            // IllegalMonitorStateException.
            synchronized (lock) {
                lock.notify();
            }
        } else {
            setThreadState(2);
        }
    }

    // Shortens the start of a path: going back from the end, looks for a
    // shortcut point reachable straight from the first point and replaces
    // the points between them with it.
    public static void shortenFromStart(Vector path) {
        // firstElement throws on an empty path. Example: [A,B,C,D] with a cut found at i = 3
        // becomes [A,cut,D].
        Point start = (Point)path.firstElement();
        for (int i = path.size() - 1; i > 0; i--) {
            Point corner = (Point)path.get(i);
            Point joint  = (Point)path.get(i - 1);
            Point cut    = Util.findShortcut(start, joint, corner);
            if (cut != null && !Client.getInstance().canPlace(start, cut)) {
                // Removing from the highest index down keeps the lower indices valid.
                for (int j = i - 1; j > 0; j--) {
                    path.remove(j);
                }
                path.insertElementAt(cut, 1);
                return;
            }
        }
    }

    // Shortens the end of a path: going forward from the start, looks for a
    // shortcut point reachable straight from the last point and replaces
    // the points after it with that point and the end.
    public static void shortenFromEnd(Vector path) {
        // lastElement throws on an empty path. Example: [A,B,C,D] with a cut found at i = 0
        // becomes [A,cut,D].
        Point end = (Point)path.lastElement();
        // Stopping at size - 2 keeps joint from ever being the end point itself.
        for (int i = 0; i < path.size() - 2; i++) {
            Point corner = (Point)path.get(i);
            Point joint  = (Point)path.get(i + 1);
            Point cut    = Util.findShortcut(end, corner, joint);
            if (cut != null && !Client.getInstance().canPlace(end, cut)) {
                // Drop everything after `corner` and route through the cut.
                for (int j = path.size() - 1; j > i; j--) {
                    path.remove(j);
                }
                path.add(cut);
                path.add(end);
                return;
            }
        }
    }

    // Returns true if a pathfind is queued up and ready to execute.
    public static boolean hasQueued() {
        return getPendingRoutes().size() > 0;
    }

    // Returns the live queue
    public static Vector getPendingRoutes() {
        return peekPendingRoutes();
    }

    // Drives one step of the outstanding path: pops the reached point and
    // sends the unit towards the next one in a fresh AnimatedSprite.
    public static void processQueue() {
        if (active) {
            // Nothing is done while the unit still moves toward its current destination.
            if (peekPendingRoutes().size() <= 0 || Unit.current().destination != null) {
                return;
            }

            // The head of the queue is the point just reached.
            peekPendingRoutes().removeElementAt(0);
            if (peekPendingRoutes().size() <= 0) {
                return;
            }

            // Build a sprite for the next route.
            Point dst = (Point)peekPendingRoutes().firstElement();
            Unit.current().destination = new AnimatedSprite(dst.x, dst.y,
                Unit.current().speed, Unit.current().speed);
            Unit.current().faceToward(Unit.current().destination);

            Rect sprite = Unit.findTile(dst.x, dst.y);

            // With zero energy the waypoint keeps the unit's height, or is
            // moved 80px above it.
            if (Client.getInstance().energy == 0) {
                if (OptionsScreen3.getInstance().active) {
                    Unit.current().destination.y = Unit.current().y;
                } else if (!Unit.current().isNearEdge(Unit.current().destination.y)) {
                    Unit.current().destination.y = (short) (Unit.current().y - 80);
                }
            }

            // The destination is started from the unit's height only when the target is higher, no
            // tile is found at the unit or at dst.x on the unit's row, and the horizontal gap fits
            // in one speed step.
            if (dst.y < Unit.current().y
                    && Unit.findTile(Unit.current().x, Unit.current().y) == null
                    && Unit.findTile(dst.x, Unit.current().y) == null
                    && (sprite != null
                        || !Unit.current().isNearEdge(dst.y))
                        && Util.abs(Unit.current().x - Unit.current().destination.x)
                            <= Unit.current().speed) {
                Unit.current().destination.start(Unit.current().y, 40);
                Unit.current().destination.visible = true;
                UiManager.getInstance().playQuietSound67();
            }
            // The queue is kept unless energy is zero and dst has a tile.
            if (Client.getInstance().energy != 0 || sprite == null) {
                return;
            }
        }
        // Reached when inactive, or when energy is zero and a tile lies at dst; every pending
        // point is dropped.
        peekPendingRoutes().clear();
    }

}
