/*
 * Drives a libGDX application loop for screens that draw with Graphics. Each render call runs
 * frame(true), which advances the shared game tick counters and calls the subclass update. It then
 * draws the subclass overlay and the cursor effects, disposes queued and stale textures, and
 * throttles toward about 28 ms per frame. After that the scene2d stage acts and draws. init builds
 * the camera, Graphics, viewport, stage and input chain, and updateScale picks the pixel scale
 * that init and the scaled-size getters depend on. The static lists and the reload flag are shared
 * by all screens and are drained inside frame.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.Vector;

/**
 * Base class for screens that purely implement rendering and input handling
 * with GLES.
 */
public abstract class GameScreen implements ApplicationListener {
   /**
    * Textures queued here are disposed at the end of the next frame, oldest first.
    */
   public static Vector disposables;
   /**
    * Bitmaps checked every frame; a bitmap whose lastUsed is more than 10000 ms before the frame
    * start is dropped and its texture disposed.
    */
   public static Vector textures;
   /**
    * Consumed by the next frame: the font and its texture are disposed and the batch projection is
    * reset.
    */
   public static boolean needsReload;
   private static long statsTime;
   private static int statsFrames;
   /**
    * Number of frames counted in the last full one-second window.
    */
   private static int fps = 0;
   public Graphics g;
   public OrthographicCamera screenBuffer;
   public int width;
   public int height;
   public ScalingViewport viewport;
   private InputMultiplexer mux;
   public Stage stage;
   /**
    * True from create until pause; read through isShown.
    */
   private boolean shown;
   /**
    * frameTicks and time form the one-second window that produces fps.
    */
   private int frameTicks;
   private long time;

   static {
      disposables = new Vector();
      textures = new Vector();
      needsReload = false;
   }

   public abstract void update();

   public abstract void drawOverlay(Graphics graphics);

   public abstract void keyUp(int keyCode);

   public abstract void keyDown(int keyCode);

   public abstract void keyTyped(char character);

   public abstract void touchDragged(int x, int y);

   public abstract void touchUp(int x, int y);

   public abstract void touchDown(int x, int y);

   /**
    * init runs during construction so the camera, Graphics and stage exist before any callback; a
    * failure is logged rather than thrown.
    */
   public GameScreen() {
      super();
      this.shown = false;
      this.frameTicks = 0;
      this.time = System.currentTimeMillis();

      try {
         this.init();
      } catch (Exception e) {
         Util.logError(e);
      }
   }

   // The flag is ignored: frames run from here are never drawn.
   static void runFrame(GameScreen screen, boolean ignored) {
      screen.frame(false);
   }

   static boolean isShown(GameScreen screen) {
      return screen.shown;
   }

   /**
    * Animates the view tracker when it is active. In state 2, level shrinks by a sixth per frame
    * until it falls below 65, then it is pinned at 65 and the state becomes 3; for example 100,
    * 84, 70, 59, then pinned at 65. In state 5, level shrinks by a fifteenth and scale rises as
    * (65 - level) / 30, so 65 becomes 61 with scale 0.13. Below 35, level is pinned at 35, the
    * tracker turns off and the state goes back to 1. Any other state just steps up by one each
    * frame, so state 3 reaches 5 after two frames.
    */
   private void drawEffects(Graphics graphics) {
      if (Game2.get().viewTracker.active) {
         ViewportTracker tracker = Game2.get().viewTracker;
         if(tracker.state == 2) {
            tracker.level = tracker.level - tracker.level / 6;
            if(tracker.level < 65) {
               tracker.level = 65;
               tracker.state = 3;
            }
         } else if(tracker.state == 5) {
            tracker.level = tracker.level - tracker.level / 15;
            tracker.scale = (float)(65 - tracker.level) / 30.0F;
            if(tracker.level < 35) {
               tracker.level = 35;
               tracker.active = false;
               tracker.state = 1;
            }
         } else {
            ++tracker.state;
         }
      }

      ViewportTracker cursorTracker = Game2.get().viewTracker;
      if(cursorTracker.isInteracting() && Client.getInstance().canAct()) {
         Client client = Client.getInstance();
         if((client.mapLayer == null || !(client.mapLayer instanceof ListPanel2)) && !client.hideHud) {
            if(cursorTracker.isActive()) {
               // The icon fades as scale grows: a scale of 0.5 gives alpha 50, and a scale of 1
               // makes it invisible. It is offset by half of level from the last point.
               graphics.setAlpha((int)((1.0F - cursorTracker.scale) * 100.0F));
               IconRenderer.drawIcon(graphics, 857, 0, cursorTracker.lastX - cursorTracker.level / 2, cursorTracker.lastY - cursorTracker.level / 2,
                     cursorTracker.level * Game2.get().scale, cursorTracker.level * Game2.get().scale, 0, 0, 50, 50, 0);
               graphics.alpha = 1.0F;
            }

            // The cursor is shifted by one pixel every three ticks.
            byte offsetX = 0;
            short offsetY = 0;
            // On ticks 0 to 2 of each group of six the cursor sits at the last point, and on ticks
            // 3 to 5 it sits one pixel right and down.
            if(Game2.get().tickCount % 6 >= 3) {
               offsetY = 1;
               offsetX = 1;
            }

            IconRenderer.drawCursor(graphics, 419, 0, cursorTracker.lastX + offsetX, cursorTracker.lastY + offsetY, 20);
         }
      }

   }

   /**
    * fps is read before this frame is counted, so each new window starts at one.
    */
   private void frame(boolean draw) {
      long start = System.currentTimeMillis();
      long now = System.currentTimeMillis();
      if(now - this.time >= 1000L) {
         fps = this.frameTicks;
         this.frameTicks = 0;
         this.time = now;
      }

      ++this.frameTicks;

      try {
         Graphics graphics = this.g;
         if(needsReload) {
            needsReload = false;

            try {
               if(graphics.font != null) {
                  graphics.font.getTexture().dispose();
                  graphics.font.dispose();
                  graphics.font = null;
               }

               graphics.batch().setProjectionMatrix(graphics.owner.screenBuffer.combined);
            } catch (Exception e) {
               Util.logError(e);
            }
         }

         Game2.get().tickCount++;
         Game2.get().frameCounter++;
         // Every one of these counters is set to the same value, so they all agree within a frame.
         Game2.get().frameCount = Game2.get().frame = Game2.get().tick = Game2.get().ticks = Game2.get().animTick = Game2.get().tickCount;
         this.screenBuffer.update();
         this.update();
         if(draw) {
            if(!Graphics.isPaused()) {
               Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
               Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
               Gdx.gl.glEnable(GL20.GL_BLEND);
               Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
               if(Game2.get().scale > 0) Gdx.gl.glViewport(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());

               try {
                  graphics.batch().setProjectionMatrix(graphics.owner.screenBuffer.combined);
               } catch (Exception e) {
                  Util.logError(e);
               }

               try {
                  graphics.batch().begin();
                  graphics.batch().end();
               } catch (Exception e) {
                  Util.logError(e);
               }

               // Translation and clip are reset to the full game area before drawing. Effects come
               // after the overlay, so the cursor lands on top.
               this.g.resetTranslation();
               this.g.setClip(0, 0, Game2.get().width, Game2.get().height);
               this.drawOverlay(this.g);
               this.drawEffects(this.g);

               try {
                  graphics.clipping = false;
                  // The batch is finished before the scissor is popped, so clipped drawing is
                  // flushed within its bounds; errors in this step are dropped silently.
                  graphics.batch().finish();
                  if (!graphics.isUnclipped()) {
                     graphics.batch().flush();
                     ScissorStack.popScissors();
                  }
               } catch (Exception e) {
               }
            } else {
               Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            }
         }

         // The head element is removed whether or not dispose throws, so the loop always ends.
         while (disposables.size() > 0) {
            try {
               ((Texture) disposables.elementAt(0)).dispose();
               disposables.remove(0);
            } catch (Exception e) {
               Util.logInfo("khong xoa dc textures");
               disposables.remove(0);
            }
         }

         // Walking backwards keeps the remaining indices valid after a removal. The age is
         // measured from the frame start: a bitmap last used 12000 ms before it is released.
         for (int i = textures.size() - 1; i >= 0; --i) {
            try {
               Bitmap bitmap = (Bitmap) textures.get(i);
               if (start - bitmap.lastUsed > 10000L) {
                  textures.remove(bitmap);
                  bitmap.disposeTexture();
               }
            } catch (Exception e) {
               Util.logInfo("khong xoa dc textures");
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

      // One pending connection count is removed per frame, down to zero.
      if(Connection.pendingCount > 0) {
         --Connection.pendingCount;
      }

      long end = System.currentTimeMillis();
      statsFrames++;
      if (end - statsTime > 5000L) {
         statsTime = end;
         statsFrames = 0;
      }

      // Aims for a 28 ms frame, sleeping through Util.throttle for half of the remainder. A 10 ms
      // frame waits 18 and throttles 9, while a frame of 28 ms or more gets a wait of 1, which
      // halves to 0.
      long wait = (long)(28 - (int)(end - start));
      if(wait <= 0L) {
         wait = 1L;
      }

      Util.throttle((int)(wait / 2L));
   }

   @Override
   public void create() {
      // The UI manager is reset and the screen is marked shown. Desktop and iOS get no extra
      // thread; other platforms start GameLoopTask on a thread of its own.
      UiManager m = UiManager.getInstance();
      m.disposed = true;
      m.reset();
      this.shown = true;
      if(Gdx.app.getType() != ApplicationType.Desktop && Gdx.app.getType() != ApplicationType.iOS) {
         (new Thread(new GameLoopTask(this))).start();
      }

   }

   @Override
   public void pause() {
      // The screen is marked hidden and music starts again only when preference flag 1 is set.
      this.shown = false;
      UiManager m = UiManager.getInstance();
      m.disposed = false;
      m.altPlaying = false;

      try {
         if (Preferences.getInstance().isFlagSet(1)) {
            m.playMusic();
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public void resize(int newWidth, int newHeight) {
      // The true argument recentres the stage camera on the new size.
      this.stage.getViewport().update(newWidth, newHeight, true);
   }

   @Override
   public void resume() {

   }

   @Override
   public void render() {
      try {
         this.frame(true);
         // The stage delta is capped at 1/30 s, so a long stall advances it by at most one 30 fps
         // step. Any exception in the frame is swallowed, so rendering continues on the next call.
         this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
         this.stage.draw();
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public void dispose() {
   }

   /**
    * Can run more than once: the camera and Graphics are created only the first time, but the
    * ortho setup (y pointing down), scale, viewport, stage and input chain are rebuilt on each
    * call. updateScale must run before the viewport is sized.
    */
   public final void init() {
      try {
         this.width = Gdx.graphics.getWidth();
         this.height = Gdx.graphics.getHeight();
         if(this.screenBuffer == null) {
            this.screenBuffer = new OrthographicCamera(this.width, this.height);
         }

         this.screenBuffer.setToOrtho(true, this.width, this.height);
         if(this.g == null) {
            this.g = new Graphics(this);
         }

         this.updateScale();
         if(Gdx.app.getType() == ApplicationType.Desktop) {
            // The world size is the window scaled by scale / baseScale, less the remainder of
            // dividing by baseScale. On Android at 1920x1200 with scale 3 and baseScale 5, this
            // gives 1152x720.
            this.viewport = new ScaledView(Scaling.fit, this.width * Game2.get().scale / Game2.get().baseScale - this.width % Game2.get().baseScale,
                  this.height * Game2.get().scale / Game2.get().baseScale - this.height % Game2.get().baseScale, this.screenBuffer);
         } else {
            this.viewport =
                  new FitViewport(this.width * Game2.get().scale / Game2.get().baseScale - this.width % Game2.get().baseScale,
                        this.height * Game2.get().scale / Game2.get().baseScale -
                              this.height % Game2.get().baseScale, this.screenBuffer);
         }

         this.stage = new Stage(this.viewport, this.g.batch());
         this.mux = new InputMultiplexer();
         // The InputHandler is added before the stage, so it sees each event first.
         this.mux.addProcessor(new InputHandler(this, 0, 0));
         this.mux.addProcessor(this.stage);
         Gdx.input.setInputProcessor(this.mux);
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   /**
    * When scale equals baseScale the two divisors are the same, so the result is height /
    * baseScale either way; 1200 px with baseScale 5 gives 240.
    */
   public final int getScaledHeight() {
      return Game2.get().scale != Game2.get().baseScale? this.height / Game2.get().baseScale : this.height / Game2.get().scale;
   }

   public final int getScaledWidth() {
      return Game2.get().scale != Game2.get().baseScale? this.width / Game2.get().baseScale : this.width / Game2.get().scale;
   }

   /**
    * Platforms other than Android and iOS get 2 at 640x480 or more, and 1 otherwise. Android and
    * iOS step through tiers from 1 up to 6. Preference flag 15 lowers the scale by one when it is
    * above 1, and the result is kept as baseScale. Preference byte 2 may then lower scale to 2 or
    * 3, and scale never exceeds 4. For example, Android at 2560x1440 with byte 2 set to 1 gives
    * baseScale 6 and scale 4.
    */
   public final void updateScale() {
      if(Gdx.app.getType() != ApplicationType.Android && Gdx.app.getType() != ApplicationType.iOS) {
         if(this.width >= 640 && this.height >= 480) {
            Game2.get().scale = 2;
         } else {
            Game2.get().scale = 1;
         }
      } else
         if(this.width >= 2560 && this.height >= 1440) {
            Game2.get().scale = 6;

         } else if(this.width >= 1920 && this.height >= 1200) {
            Game2.get().scale = 5;
         } else if(this.width >= 1280 && this.height >= 960) {
            Game2.get().scale = 4;
         } else if(this.width >= 960 && this.height >= 720) {
            Game2.get().scale = 3;
         } else if(this.width >= 640 && this.height >= 480) {
            Game2.get().scale = 2;
         } else {
            Game2.get().scale = 1;
         }

      if(Preferences.getInstance().isFlagSet(15) && Game2.get().scale > 1) {
         Game2 game = Game2.get();
         --game.scale;
      }

      Game2 current = Game2.get();
      current.baseScale = current.scale;
      if(Game2.get().baseScale == 3 && (Preferences.getInstance().getByte(2) == 0 || Preferences.getInstance().getByte(2) == 3)) {
         Game2.get().scale = 2;
      } else if((Game2.get().baseScale == 4 || Game2.get().baseScale == 5 || Game2.get().baseScale == 6) && Preferences.getInstance().getByte(2) == 0) {
         Game2.get().scale = 3;
      }

      if(Game2.get().scale > 4) {
         Game2.get().scale = 4;
      }

   }
}
