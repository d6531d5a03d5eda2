/*
 * Letterboxes the scaled world inside the window by centring it, unless a positive offsetX fixes
 * the left edge instead.
 */
package app.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

public final class ScaledView extends ScalingViewport {
   private Scaling source;
   /**
    * When positive, replaces the centred left edge in update.
    */
   private int offsetX;

   public ScaledView(Scaling src, float scaleX, float scaleY, Camera layout) {
      super(src, scaleX, scaleY, layout);
      this.source = src;
   }

   @Override
   public final void update(int DisplayWidth, int DisplayHeight, boolean Universal) {
      // Uses the Scaling passed to the constructor, and the result is rounded to whole pixels.
      Vector2 size = this.source.apply(getWorldWidth(), getWorldHeight(), DisplayWidth, DisplayHeight);
      int _Width = Math.round(size.x);
      int _Height = Math.round(size.y);
      // Centres the size from the source. For example, width 800 and content 600 give a
      // left edge of 100.
      int _Left = (DisplayWidth - _Width) / 2;
      int _Top = (DisplayHeight - _Height) / 2;
      int _L = this.offsetX;
      super.setScreenBounds(_L > 0?_L:_Left, _Top, _Width, _Height);
      this.apply(Universal);
   }
}
