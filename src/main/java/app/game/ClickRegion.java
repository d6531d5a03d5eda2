/*
 * Describes a clickable rectangle stored as left, top, right and bottom edges, together with an
 * action code, an optional Slider anchor, the Callback that owns it and an optional tag. When an
 * anchor is given, the constructors record the rectangle's offset from the anchor's x and y. Size
 * and centre are derived by subtraction.
 */
package app.game;

public final class ClickRegion {
      public long timestamp;
      public int offsetX;
      public int offsetY;
      public int code;
      public int left;
      public int top;
      public int right;
      public int bottom;
      public Slider anchor;
      public Callback owner;
      public Object tag;

      /**
       * The parameters named width and height are stored as right and bottom, so callers pass edge
       * coordinates; ScrollList passes cursor.x + cursor.width.
       */
      public ClickRegion(int actionCode, int x, int y, int width, int height, Slider itemSource, Callback source) {
            this.code = actionCode;
            this.left = x;
            this.top = y;
            this.right = width;
            this.bottom = height;
            this.anchor = itemSource;
            this.owner = source;
            // Without an anchor, offsetX and offsetY stay 0.
            if (itemSource != null) {
                  this.offsetX = x - itemSource.x;
                  this.offsetY = y - itemSource.y;
            }
      }

      public final int centerX() {
            // Integer division rounds down: left 10 and right 25 give 10 + 7 = 17.
            return this.left + (this.right - this.left) / 2;
      }

      public final int centerY() {
            return this.top + (this.bottom - this.top) / 2;
      }

      public final int width() {
            return this.right - this.left;
      }

      public final int height() {
            return this.bottom - this.top;
      }

      /**
       * Same as the other constructor, but also stores a tag object.
       */
      public ClickRegion(int actionCode, int x, int y, int width, int height, Slider itemSource, Callback source, Object body) {
            this.code = actionCode;
            this.left = x;
            this.top = y;
            this.right = width;
            this.bottom = height;
            this.anchor = itemSource;
            this.owner = source;
            this.tag = body;
            if (itemSource != null) {
                  this.offsetX = x - itemSource.x;
                  this.offsetY = y - itemSource.y;
            }
      }
}
