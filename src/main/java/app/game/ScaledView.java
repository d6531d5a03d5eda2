package app.game;

import g.a_2;
import j.j_2;
import m.h0;

public final class ScaledView extends o.c_2 {
   private h0 source;
   private int offsetX;

   public ScaledView(h0 src, float scaleX, float scaleY, a_2 layout) {
      this.source = src;
      this.m(scaleX, scaleY);
      this.k(layout);
   }

   @Override
   public final void p(int DisplayWidth, int DisplayHeight, boolean Universal) {
      j_2 size = this.source.a(i(), h(), DisplayWidth, DisplayHeight);
      int _Width = Math.round(size.a);
      int _Height = Math.round(size.b);
      // Centres the size from the source. For example, width 800, content 600 and f() 0 give a
      // left edge of 100.
      int _Left = this.f() + (DisplayWidth - _Width) / 2;
      int _Top = (DisplayHeight - _Height) / 2;
      int _L = this.offsetX;
      // A positive offsetX replaces the computed left edge.
      super.l(_L > 0?_L:_Left, _Top, _Width, _Height);
      this.a(Universal);
   }
}
