/*
 * Forwards the GameScreen key and touch callbacks to the current screen manager and its current
 * scene, stamping lastInputTime on each one. Drawing renders every scene on the manager's stack
 * and then the global message overlays. Each update moves floating MessageBox2 lines up and out,
 * advances ScrollText and MessageBox3, clears finished animations and updates every scene. The
 * touch callbacks are remapped and keep pressed and lastPress, so that a new press first releases
 * one left open.
 */
package app.game;

import java.util.Iterator;

/**
 * Main game screen; forwards input, drawing and updates to the current
 * screen manager.
 */
public final class MainScreen extends GameScreen {
   /**
    * Wall-clock milliseconds of the most recent key or touch callback.
    */
   public static long lastInputTime;
   private boolean pressed;
   /**
    * Position of the open press, used to release it when a new press arrives.
    */
   private Point lastPress = new Point();

   /**
    * Once the window exists: sizes the game to it, hands the stage to the launcher and opens the
    * first screen.
    */
   @Override
   public final void create() {
      // init runs again now that the window exists, so the viewport and stage match it. The game
      // size must be set after this, because it reads the sizes init stores.
      this.init();
      super.create();
      this.setGameSize();
      Analytics.getInstance().stage = this.stage;
      new ReloadTask(Game.getInstance(), false).run();
      // The loading bar runs on a blank screen; when it ends it opens the first screen. Nothing is
      // downloaded here, so it runs to its end at once.
      BlankScreen loading = new BlankScreen();
      LoadingScreen bar = new LoadingScreen(loading);
      loading.addWidget(bar);
      bar.abort(true);
      Game.getInstance().screenManager = loading;
   }

   @Override
   public final void resize(int newWidth, int newHeight) {
      super.resize(newWidth, newHeight);
      this.setGameSize();
   }

   /** The game's screen is the window in scaled pixels. */
   private void setGameSize() {
      Game game = Game.getInstance();
      game.width = game.screenWidth = this.getScaledWidth();
      game.height = game.screenHeight = this.getScaledHeight();
   }

   @Override
   public final void keyUp(int keyCode) {
      try {
         lastInputTime = System.currentTimeMillis();
         if(Game2.get().screenManager != null) {
            ScreenManager manager = Game2.get().screenManager;
            // If the current scene does not consume the key, it is recorded in that scene's click
            // state instead. The same pattern is used for key down and typed characters.
            if(!manager.current.forwardKeyRelease(keyCode)) {
               manager.current.clickState.releaseKey(keyCode);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void keyDown(int keyCode) {
      try {
         lastInputTime = System.currentTimeMillis();
         if(Game2.get().screenManager != null) {
            ScreenManager manager = Game2.get().screenManager;
            if(!manager.current.forwardKeyCode(keyCode)) {
               manager.current.clickState.pressKey(keyCode);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void keyTyped(char character) {
      try {
         lastInputTime = System.currentTimeMillis();
         if(Game2.get().screenManager != null) {
            ScreenManager manager = Game2.get().screenManager;
            if(!manager.current.forwardChar(character)) {
               manager.current.clickState.queueChar(character);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void touchDragged(int x, int y) {
      try {
         lastInputTime = System.currentTimeMillis();
         // The handlers are named apart from what they do: this one takes the release, touchDown
         // the drag and touchUp the press (InputHandler calls them so).
         this.pressed = false;
         if(Game2.get().screenManager != null) {
            Game2.get().screenManager.handleMouseRelease(x, y);
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void touchDown(int x, int y) {
      try {
         lastInputTime = System.currentTimeMillis();
         if(Game2.get().screenManager != null) {
            Game2.get().screenManager.handleMouseMove(x, y);
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void touchUp(int x, int y) {
      try {
         lastInputTime = System.currentTimeMillis();
         // A press that was never released is released at its last position first.
         if(this.pressed) {
            this.touchDragged(this.lastPress.x, this.lastPress.y);
         }

         this.pressed = true;
         this.lastPress.set(x, y);
         if(Game2.get().screenManager != null) {
            Game2.get().screenManager.handleMousePress(x, y);
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void drawOverlay(Graphics graphics) {
      try {
         if(Game2.get().screenManager != null) {
            ScreenManager manager = Game2.get().screenManager;

            try {
               // Scenes are drawn from index 0 upward, so later scenes in the stack cover earlier
               // ones.
               for (int i = 0; i < manager.screenStack.size(); ++i) {
                  ((Scene) manager.screenStack.elementAt(i)).renderWidgets(graphics);
               }

               // Other managers get the three shared overlays, a ChatScreen gets none, and a
               // Client gets them, plus MessageBox3, only when it can act.
               if (!(manager instanceof Client)) {
                  if (!(manager instanceof ChatScreen)) {
                     InputState.getInstance().draw(graphics);
                     MessageBox2.getInstance().draw(graphics);
                     ScrollText.getInstance().render(graphics);
                  }
               } else if (Client.getInstance().canAct()) {
                  InputState.getInstance().draw(graphics);
                  MessageBox2.getInstance().draw(graphics);
                  ScrollText.getInstance().render(graphics);
                  MessageBox3.getInstance().drawMessage(graphics);
               }

            } catch (Exception e) {
               Util.logError(e);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }

   @Override
   public final void update() {
      try {
         if(Game2.get().screenManager != null) {
            ScreenManager manager = Game2.get().screenManager;

            try {
               InputState.getInstance().update();
               MessageBox2 box = MessageBox2.getInstance();
               // The box is 200 px narrower than the game, centred horizontally and placed 120 px
               // above the bottom.
               box.setSize(Game2.get().width - 200, 70);
               box.setPosition(Game2.get().width / 2 - box.width / 2, Game2.get().height - 120);
               // At most one pending line is admitted every 150 ms, and only while fewer than 10
               // lines are shown.
               if(box.pending.size() > 0 && System.currentTimeMillis() - box.lastMessageTime > 150L && box.lines.size() < 10) {
                  box.lastMessageTime = System.currentTimeMillis();
                  box.lines.add(box.pending.firstElement());
                  box.pending.remove(box.pending.firstElement());
               }

               // Fewer lines are allowed the larger the backlog: 10 pending gives 20, while 50
               // pending gives 0, which is raised to 2. Each line over 100 characters later adds
               // 5, up to 30.
               box.maxLines = 25 - box.pending.size() / 2;
               if(box.maxLines < 2) {
                  box.maxLines = 2;
               }

               box.history.clear();
               Iterator it = box.lines.iterator();

               while (true) {
                  while (it.hasNext()) {
                     ChatLine line = (ChatLine) it.next();
                     if (line.text.length() > 100) {
                        box.maxLines += 5;
                     }

                     if (box.maxLines > 30) {
                        box.maxLines = 30;
                     }

                     int divisor = box.maxLines;
                     // While a line still has ticks it only counts down, at twice the rate when
                     // its owner holds more than 5 lines.
                     if (line.ticks > 0) {
                        line.ticks--;
                        if (MessageBox2.getLines(line.owner).size() > 5) {
                           --line.ticks;
                        }
                     } else {
                        // The line rises by y / divisor per update. Once that quotient is 0 it
                        // steps 1 or 2 pixels instead, so it still reaches 0. For example, with
                        // divisor 20, y 19 becomes 18.
                        line.y -= line.y / divisor;
                        if (line.y / divisor == 0 && line.y > 0) {
                           byte step = 1;
                           if (MessageBox2.getLines(line.owner).size() > 5) {
                              step = 2;
                           }

                           line.y -= step;
                        }

                        line.alpha = 100;
                        // Full opacity until the lowest third of the owner's height, then
                        // proportional: with an owner height of 90, y 15 gives alpha 50.
                        if (line.y <= line.owner.height / 3) {
                           line.alpha = (int) (line.y / ((float) line.owner.height / 3.0F) * 100.0F);
                        }
                     }

                     // Lines that reach the top are collected and removed after the loop, so the
                     // iterator is never modified mid-walk. The history is cleared at the start of
                     // each update.
                     if (line.y <= 0) {
                        box.history.add(line);
                     }
                  }

                  box.lines.removeAll(box.history);
                  ScrollText.getInstance().update();
                  MessageBox3.getInstance().advance();
                  manager.clearFinishedAnim();

                  // Each scene runs update, late update and release in that order, going up the
                  // stack.
                  for(int i = 0; i < manager.screenStack.size(); ++i) {
                     Scene scene = (Scene)manager.screenStack.elementAt(i);
                     scene.updateAll();
                     scene.lateUpdateAll();
                     scene.releaseAll();
                  }

                  // The shared dialog is closed whenever the current scene is not a keyboard
                  // panel.
                  if(!(manager.current instanceof KeyboardPanel) && DrawUtil.dialog != null) {
                     DrawUtil.dialog.close();
                  }
                  break;
               }
            } catch (Exception e) {
               Util.logError(e);
            }
         }
      } catch (Exception e) {
         Util.logError(e);
      }

   }
}
