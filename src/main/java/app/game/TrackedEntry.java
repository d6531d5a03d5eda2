/*
 * Record an ObjectTracker keeps for one entity or map object, with its element, count and
 * timestamp. It starts inactive, and the marker argument is unused.
 */
package app.game;

final class TrackedEntry {
   Entity entity;
   MapObject mapObject;
   public boolean active;
   public long timestamp;
   public UiElement element;
   public int count;
   final ObjectTracker tracker;

   private TrackedEntry(ObjectTracker tracker) {
      super();
      this.active = false;
      this.element = null;
      this.tracker = tracker;
   }

   TrackedEntry(ObjectTracker tracker, AccessMarker marker) {
      this(tracker);
   }

}
