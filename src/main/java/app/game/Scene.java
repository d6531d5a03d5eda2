package app.game;

import java.util.Vector;

/**
 * Base screen. Widgets are kept in the widgets vector; painting, key forwarding and per-tick
 * updates all walk it in order, so later entries are painted over earlier ones.
 */
public abstract class Scene extends Callback {
   public Callback backdrop;
   public Callback overlay;
   public Slider mainMenu;
   public MapLayer focusWidget;
   public Stepper scrollAnim;
   public int scrollStep;
   public byte phase;
   public static boolean paused = false;
   public Callback prevScene;
   public Vector widgets = new Vector();
   // The selected entry of the scene; a dialog opening over it selects it again.
   public int selectedIndex;

   public abstract void handleEvent(int var1, Object var2, Callback var3);

   public abstract void notifyAction(int var1, Object var2, Callback var3);

   public abstract void handleSimpleEvent(int var1, Object var2);

   public abstract void notifyEvent(int var1, Object var2);

   /**
    * Builds a nine-entry level list. Each icon defaults to 873 plus its index, and the switch
    * overrides indexes 0 to 7. Index 8 keeps the default, 873 + 8 = 881, which is the same icon as
    * index 6.
    */
   public static OptionListPanel createPanel(int var0, int var1, int var2, Scene var3, int var4) {
      ListData var5 = new ListData(var4);
      var5.labels = Resources.NameTranslations.LevelNames;
      var5.icons = new short[9];

      for(int var6 = 0; var6 < var5.icons.length; ++var6) {
         var5.icons[var6] = (short)(var6 + 873);
         switch(var6) {
         case 0:
            var5.icons[var6] = 873;
            break;
         case 1:
            var5.icons[var6] = 874;
            break;
         case 2:
            var5.icons[var6] = 876;
            break;
         case 3:
            var5.icons[var6] = 877;
            break;
         case 4:
            var5.icons[var6] = 878;
            break;
         case 5:
            var5.icons[var6] = 879;
            break;
         case 6:
            var5.icons[var6] = 881;
            break;
         case 7:
            var5.icons[var6] = 875;
         }
      }

      return new OptionListPanel(var0, var1, 100, 20, var2, var5, var3, true);
   }

   /**
    * The add-friend entry (4001) is offered only when the name is not already in the list. The
    * other four entries are always added; 4005 opens the player menu. The name is returned unchanged.
    */
   public static String addOptions(Vector var0, String var1) {
      if (!GameScreen2.getInstance().isNameInList(var1)) {
         var0.addElement(new ItemGroup2(4001, Resources.NameTranslations.addFriend));
      }

      var0.addElement(new ItemGroup2(4002, Resources.NameTranslations.option2));
      var0.addElement(new ItemGroup2(4003, Resources.NameTranslations.option3));
      var0.addElement(new ItemGroup2(4004, Resources.NameTranslations.option4));
      var0.addElement(new ItemGroup2(4005, Resources.NameTranslations.option5));
      return var1;
   }

   /**
    * Sorts in place by y, then by x, so the order runs top to bottom and then left to right. An
    * exception stops the sort quietly and can leave the vector partly sorted.
    */
   private static void sortByPriority(Vector var0) {
      try {
         for(int var1 = 0; var1 < var0.size() - 1; ++var1) {
            Widget var2 = (Widget)var0.elementAt(var1);

            for(int var3 = var1 + 1; var3 < var0.size(); ++var3) {
               Widget var4 = (Widget)var0.elementAt(var3);
               if (var4.y < var2.y || var4.y == var2.y && var4.x < var2.x) {
                  var0.setElementAt(var4, var1);
                  var0.setElementAt(var2, var3);
                  // Keep comparing against the new smallest element at this slot.
                  var2 = var4;
               }
            }
         }
      } catch (Exception var5) {
      }

   }

   /**
    * Drops the stepper once advance reports done. A stepper already flagged finished gets a second
    * advance in the same tick.
    */
   private void clearFinishedAnim() {
      if (this.scrollAnim != null) {
         if (this.scrollAnim.advance()) {
            this.scrollAnim = null;
         } else if (this.scrollAnim.finished && this.scrollAnim.advance()) {
            this.scrollAnim = null;
         }

      }
   }

   /**
    * Also clears focusWidget when it is the widget being removed.
    */
   public final void removeWidget(Widget var1) {
      if (var1 != null) {
         this.widgets.removeElement(var1);
         if (this.focusWidget != null && var1.equals(this.focusWidget)) {
            this.focusWidget = null;
         }

      }
   }

   /**
    * Moving the widget to the end of the vector puts it last in the paint order. It also sets the
    * flag that key forwarding and focusNext look for. The layout's last child is moved to the end
    * as well, after moveToFront.
    */
   public final void raiseWidget(Widget var1) {
      if (var1 != null) {
         this.widgets.removeElement(var1);
         this.widgets.addElement(var1);
         var1.hidden = true;
         if (var1.layout != null) {
            var1.layout.moveToFront(var1);
            Widget var2 = var1.layout.getLastChild();
            this.widgets.removeElement(var2);
            this.widgets.addElement(var2);
         }

      }
   }

   /**
    * The scene paints itself even when paused; only the widgets are skipped. Widgets inside a
    * layout or parented by a KeyboardPanel are not painted here. One exception ends the rest of
    * this pass.
    */
   public final void renderWidgets(Graphics var1) {
      this.paintAt(var1);
      if (!paused) {
         try {
            for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
               Widget var3 = (Widget)this.widgets.elementAt(var2);
               if (var3.layout == null && !(var3.parent instanceof KeyboardPanel)) {
                  var3.paintAt(var1);
               }
            }
         } catch (Exception var4) {
            Util.logError(var4);
         }
      }

   }

   /**
    * Picks one of four directions at random. The stepper records the current coordinate as its
    * target before the scene is moved 1000 px off-screen on that axis.
    */
   public final void startAnimation(int var1) {
      byte var2 = (byte)Util.randomInt(4);
      switch(var2) {
      case 0:
         this.scrollAnim = new Stepper(this, (byte)0, this.x);
         this.x = 1000;
         break;
      case 1:
         this.scrollAnim = new Stepper(this, (byte)0, this.x);
         this.x = -1000;
         break;
      case 2:
         this.scrollAnim = new Stepper(this, (byte)1, this.y);
         this.y = 1000;
         break;
      case 3:
         this.scrollAnim = new Stepper(this, (byte)1, this.y);
         this.y = -1000;
      }

      this.scrollAnim.waitTicks = 100;
   }

   /**
    * Only the first flagged TextField gets the key. Returns false when none does. A widget that
    * throws is skipped.
    */
   public final boolean forwardKeyCode(int var1) {
      try {
         for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
            try {
               Widget var3 = (Widget)this.widgets.elementAt(var2);
               if (var3.hidden && var3 instanceof TextField) {
                  var3.clickState.pressKey(var1);
                  return true;
               }
            } catch (Exception var4) {
            }
         }
      } catch (Exception var5) {
      }

      return false;
   }

   public final boolean forwardKeyRelease(int var1) {
      try {
         for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
            try {
               Widget var3 = (Widget)this.widgets.elementAt(var2);
               if (var3.hidden && var3 instanceof TextField) {
                  var3.clickState.releaseKey(var1);
                  return true;
               }
            } catch (Exception var4) {
            }
         }
      } catch (Exception var5) {
      }

      return false;
   }

   @Override
   public final void setSize(int var1, int var2) {
      super.setSize(var1, var2);
   }

   /**
    * Each widget is refreshed before the scene itself. A failure in one widget does not stop the
    * others.
    */
   public final void updateAll() {
      try {
         Widget var1 = null;

         for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
            try {
               var1 = (Widget)this.widgets.elementAt(var2);
               var1.refreshChildren();
            } catch (Exception var3) {
            }
         }

         this.refreshChildren();
      } catch (Exception var4) {
      }

   }

   public final void lateUpdateAll() {
      try {
         Widget var1 = null;
         // Finished steppers are cleared before this tick's widget ticks.
         this.clearFinishedAnim();

         for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
            try {
               var1 = (Widget)this.widgets.elementAt(var2);
               var1.tick();
            } catch (Exception var3) {
            }
         }

         this.tick();
      } catch (Exception var4) {
      }

   }

   protected final boolean isAnimating() {
      return this.scrollAnim != null && this.scrollAnim.isPending();
   }

   /**
    * Updates each widget and resets its click state, then updates the scene and ends its presses of
    * this tick; the scene's held keys stay held until released.
    */
   public final void releaseAll() {
      try {
         Widget var1 = null;

         for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
            try {
               var1 = (Widget)this.widgets.elementAt(var2);
               var1.update();
               var1.clickState.reset();
            } catch (Exception var3) {
            }
         }

         this.update();
         this.clickState.tick();
      } catch (Exception var4) {
      }

   }

   public final Button newLabel(int var1, int var2, String var3, Scene var4, int var5, int var6) {
      Button var7 = new Button(var1, var2, 0, 0, var3, var4, var5, var6);
      this.addWidget(var7);
      return var7;
   }

   public final Button addButton(int var1, int var2, String var3, Scene var4, int var5, int var6) {
      return this.newLabel(var1, var2, var3, var4, var5, var6);
   }

   public final Button createButton(int var1, int var2, String var3, Scene var4, int var5, int var6) {
      return this.newLabel(var1, var2, var3, var4, var5, var6);
   }

   public final ToggleButton newCheckBox(int var1, int var2, String var3, Scene var4, int var5) {
      return this.newImage(var1, var2, var3, var4, var5);
   }

   public final Actor newIconButton(int var1, int var2, String var3, Scene var4, int var5, int var6, int var7) {
      Actor var8 = new Actor(var1, var2, 0, 0, var3, var4, 1011, 20, 19);
      this.addWidget(var8);
      return var8;
   }

   public final ToggleButton newImage(int var1, int var2, String var3, Scene var4, int var5) {
      ToggleButton var6 = new ToggleButton(var1, var2, var3, var4, var5);
      this.addWidget(var6);
      return var6;
   }

   public final ScrollList newList(int var1, int var2, int var3, int var4, ListData var5, Scene var6, int var7) {
      ScrollList var8 = new ScrollList(var1, var2, var3, var4, var5, var6, var7, true);
      this.addWidget(var8);
      return var8;
   }

   public final OptionButton newChoice(int var1, int var2, String var3, Scene var4, ItemList var5) {
      OptionButton var6 = new OptionButton(var1, var2, var3, var4, var5);
      this.addWidget(var6);
      return var6;
   }

   /**
    * Same as newSizedInputField, with -11 passed for that argument.
    */
   public final TextField newInputField(int var1, int var2, int var3, String var4, Scene var5, int var6) {
      TextField var7 = new TextField(var1, var2, var3, var4, var5, -11, var6);
      this.addWidget(var7);
      return var7;
   }

   public final TextField newSizedInputField(int var1, int var2, int var3, String var4, Scene var5, int var6, int var7) {
      TextField var8 = new TextField(var1, var2, var3, var4, var5, var6, var7);
      this.addWidget(var8);
      return var8;
   }

   /**
    * Moves to the target first so the stepper captures it as its end point, then restores the old
    * coordinate on the animated axis. Values 0 and 1 animate x, 2 and 3 animate y; any other value
    * jumps straight to the target.
    */
   public final void animateTo(int var1, int var2, int var3) {
      short var4 = this.x;
      short var5 = this.y;
      this.setPosition(var2, var3);
      switch(var1) {
      case 0:
      case 1:
         this.scrollAnim = new Stepper(this, (byte)0, this.x);
         this.x = var4;
         break;
      case 2:
      case 3:
         this.scrollAnim = new Stepper(this, (byte)1, this.y);
         this.y = var5;
      }

   }

   /**
    * Values 0 and 1 place the scene one screen width to the left or right; 2 and 3 place it one
    * screen height above or below. The stepper receives the target shifted by var4 and the target
    * itself.
    */
   public final void animateToward(int var1, int var2, int var3, int var4) {
      this.setPosition(var2, var3);
      switch(var1) {
      case 0:
         this.scrollAnim = new Stepper(this, (byte)0, var2 + var4, var2);
         this.x = (short)(-Game.instance().screenWidth);
         break;
      case 1:
         this.scrollAnim = new Stepper(this, (byte)0, var2 - var4, var2);
         this.x = (short)Game.instance().screenWidth;
         break;
      case 2:
         this.scrollAnim = new Stepper(this, (byte)1, var3 + var4, var3);
         this.y = (short)(-Game.instance().screenHeight);
         break;
      case 3:
         this.scrollAnim = new Stepper(this, (byte)1, var3 - var4, var3);
         this.y = (short)Game.instance().screenHeight;
      }

      this.scrollAnim.waitTicks = 100;
   }

   /**
    * Null and duplicate widgets are ignored. Before appending, the first MapLayer that is not an
    * ItemDialog is removed, so adding any widget closes one such popup (for example a Countdown).
    * focusWidget is not cleared by this removal.
    */
   public final void addWidget(Widget var1) {
      if (var1 == null || this.widgets.contains(var1)) {
         return;
      }

      for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
         if (this.widgets.get(var2) instanceof MapLayer && !(this.widgets.get(var2) instanceof ItemDialog)) {
            this.widgets.remove(var2);
            break;
         }
      }

      this.widgets.addElement(var1);
   }

   public final void buildMenu(String var1, int var2, int var3, int var4) {
      Vector var5 = new Vector();
      if (!GameScreen2.getInstance().isNameInList(var1)) {
         var5.addElement(new ItemGroup2(4001, Resources.NameTranslations.addFriend));
      }

      var5.addElement(new ItemGroup2(4002, Resources.NameTranslations.option2));
      var5.addElement(new ItemGroup2(4003, Resources.NameTranslations.option3));
      var5.addElement(new ItemGroup2(4004, Resources.NameTranslations.option4));
      var5.addElement(new ItemGroup2(4005, Resources.NameTranslations.option5));
      this.showMenu(var5, var1, var2, var3, var4);
   }

   /**
    * An empty vector shows nothing. Names, labels and ids are copied into parallel arrays, and
    * each id is narrowed to short. The box is placed 25 px right of var4.
    */
   public final void showMenu(Vector var1, String var2, int var3, int var4, int var5) {
      if (var1.size() > 0) {
         String[] var6 = new String[var1.size()];
         short[] var7 = new short[var1.size()];
         String[] var8 = new String[var1.size()];

         for(int var9 = 0; var9 < var1.size(); ++var9) {
            ItemGroup2 var10 = (ItemGroup2)var1.elementAt(var9);
            var6[var9] = var10.name;
            var8[var9] = var10.label;
            var7[var9] = (short)var10.id;
         }

         ListData var11 = new ListData(var3, var7, var6, var2);
         this.focusWidget = UiPainter.placeTextBox(this, var4 + 25, var5, var11);
      }
   }

   public final boolean forwardChar(char var1) {
      try {
         for(int var2 = 0; var2 < this.widgets.size(); ++var2) {
            try {
               Widget var3 = (Widget)this.widgets.elementAt(var2);
               if (var3.hidden && var3 instanceof TextField) {
                  var3.clickState.queueChar(var1);
                  return true;
               }
            } catch (Exception var4) {
            }
         }
      } catch (Exception var5) {
      }

      return false;
   }

   public final void setSelectedIndex(int var1) {
      this.selectedIndex = var1;
   }

   public final void remove(Widget var1) {
      this.removeWidget(var1);
   }

   /**
    * Clears the pressed look of the scene's touch regions when a release finds no active press.
    */
   public final void clearHover() {
      if (this.children != null && this.children.pointers != null) {
         for(int var1 = 0; var1 < this.children.pointers.length; ++var1) {
            this.children.pointers[var1].timestamp = 0L;
         }
      }

   }

   /**
    * When set, overlay must be a ScrollList, or this cast throws.
    */
   public final void clearOverlay() {
      if (this.overlay != null) {
         ((ScrollList)this.overlay).resetScroll();
         this.overlay = null;
      }

   }

   /**
    * Finds the flagged widget, clears its flag, re-sorts by position and then looks forward,
    * wrapping round, for the next TextField. If no widget is flagged, the last widget in the
    * vector is raised instead.
    */
   public final void focusNext() {
      Widget var1 = null;
      Widget var2 = null;

      for(int var3 = 0; ; ++var3) {
         if (var3 >= this.widgets.size()) {
            var1 = var2;
            break;
         }

         var2 = (Widget)this.widgets.elementAt(var3);
         if (var2.hidden) {
            var2.hidden = false;
            sortByPriority(this.widgets);
            int var4 = this.widgets.indexOf(var2);

            // search forward, wrapping around, for the next text field
            do {
               ++var4;
               if (var4 >= this.widgets.size()) {
                  var4 = 0;
               }

               // Came back round to the start: no other text field was found, so the same
               // widget is raised and stays flagged.
               if (this.widgets.elementAt(var4).equals(var2)) {
                  this.raiseWidget(var2);
                  return;
               }
            } while(!(this.widgets.elementAt(var4) instanceof TextField));

            var1 = (Widget)this.widgets.elementAt(var4);
            break;
         }
      }

      this.raiseWidget(var1);
   }

   /**
    * Same as newBar, with -11 passed for that argument.
    */
   public final EditField newBar(int var1, int var2, int var3, String var4, Scene var5, int var6) {
      EditField var7 = new EditField(var1, var2, var3, var4, var5, -11, var6);
      this.addWidget(var7);
      return var7;
   }
}
