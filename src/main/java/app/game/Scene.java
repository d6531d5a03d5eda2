/*
 * Base for a screen that owns an ordered list of widgets and drives them. The add helpers build
 * buttons, fields and lists and append them through addWidget, which keeps only one non-ItemDialog
 * MapLayer popup open at a time. The per-frame passes are updateAll (refreshChildren),
 * lateUpdateAll (advance the slide animation, then tick), releaseAll (update and reset click
 * state) and renderWidgets. Each pass visits widgets in list order. Key and character input goes
 * to the first TextField whose hidden flag is set; raiseWidget and focusNext move that flag.
 * Stepper-driven slides bring the scene in from off screen.
 */
package app.game;

import java.util.Vector;

public abstract class Scene extends Callback {
   public Callback backdrop;
   public Callback overlay;
   public Slider mainMenu;
   /**
    * Set to the menu box by showMenu; removeWidget clears it when that widget is removed.
    */
   public MapLayer focusWidget;
   /**
    * Active slide animation, created by startAnimation, animateTo and animateToward and dropped by
    * clearFinishedAnim once it completes.
    */
   public Stepper scrollAnim;
   public int scrollStep;
   public byte phase;
   /**
    * Static, so it stops widget painting for every scene; renderWidgets then draws only the scene
    * itself.
    */
   public static boolean paused = false;
   public Callback prevScene;
   /**
    * Paint and tick order; later widgets are drawn over earlier ones.
    */
   public Vector widgets = new Vector();
   // The selected entry of the scene; a dialog opening over it selects it again.
   public int selectedIndex;

   public abstract void handleEvent(int id, Object data, Callback source);

   public abstract void notifyAction(int id, Object data, Callback source);

   public abstract void handleSimpleEvent(int id, Object data);

   public abstract void notifyEvent(int id, Object data);

   public static OptionListPanel createPanel(int x, int y, int visibleCount, Scene parent, int type) {
      ListData listData = new ListData(type);
      listData.labels = Resources.NameTranslations.LevelNames;
      listData.icons = new short[9];

      // Each entry starts at 873 + i, and indexes 0–7 are then remapped to 873, 874, 876, 877,
      // 878, 879, 881, 875. Index 8 keeps 873 + 8 = 881, the same icon as index 6.
      for(int i = 0; i < listData.icons.length; ++i) {
         listData.icons[i] = (short)(i + 873);
         switch(i) {
         case 0:
            listData.icons[i] = 873;
            break;
         case 1:
            listData.icons[i] = 874;
            break;
         case 2:
            listData.icons[i] = 876;
            break;
         case 3:
            listData.icons[i] = 877;
            break;
         case 4:
            listData.icons[i] = 878;
            break;
         case 5:
            listData.icons[i] = 879;
            break;
         case 6:
            listData.icons[i] = 881;
            break;
         case 7:
            listData.icons[i] = 875;
         }
      }

      return new OptionListPanel(x, y, 100, 20, visibleCount, listData, parent, true);
   }

   /**
    * The add-friend entry (4001) is offered only when the name is not already in the list. The
    * other four entries are always added; 4005 opens the player menu. The name is returned unchanged.
    */
   public static String addOptions(Vector options, String name) {
      if (!GameScreen2.getInstance().isNameInList(name)) {
         options.addElement(new ItemGroup2(4001, Resources.NameTranslations.addFriend));
      }

      options.addElement(new ItemGroup2(4002, Resources.NameTranslations.option2));
      options.addElement(new ItemGroup2(4003, Resources.NameTranslations.option3));
      options.addElement(new ItemGroup2(4004, Resources.NameTranslations.option4));
      options.addElement(new ItemGroup2(4005, Resources.NameTranslations.option5));
      return name;
   }

   /**
    * Orders widgets by y, then x, ascending, swapping in place whenever a smaller one is found.
    * Positions (10,50), (0,20), (5,20) end as (0,20), (5,20), (10,50). An exception, such as a
    * non-Widget element, leaves the list partly sorted.
    */
   private static void sortByPriority(Vector list) {
      try {
         for(int i = 0; i < list.size() - 1; ++i) {
            Widget smallest = (Widget)list.elementAt(i);

            for(int j = i + 1; j < list.size(); ++j) {
               Widget other = (Widget)list.elementAt(j);
               if (other.y < smallest.y || other.y == smallest.y && other.x < smallest.x) {
                  list.setElementAt(other, i);
                  list.setElementAt(smallest, j);
                  smallest = other;
               }
            }
         }
      } catch (Exception ignored) {
      }

   }

   /**
    * Advances the animation once. If that does not end it but it is marked finished, a second
    * advance may end it in the same call.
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
    * Also drops focusWidget when it is this widget, so a closed menu is not kept as the focus.
    */
   public final void removeWidget(Widget widget) {
      if (widget != null) {
         this.widgets.removeElement(widget);
         if (this.focusWidget != null && widget.equals(this.focusWidget)) {
            this.focusWidget = null;
         }

      }
   }

   /**
    * Moves the widget to the end, so it is painted and ticked last, and sets its hidden flag,
    * which makes a TextField the target of forwarded keys. A widget inside a layout is also
    * brought to the front there, and the layout's last child is moved to the end of this list as
    * well.
    */
   public final void raiseWidget(Widget widget) {
      if (widget != null) {
         this.widgets.removeElement(widget);
         this.widgets.addElement(widget);
         widget.hidden = true;
         if (widget.layout != null) {
            widget.layout.moveToFront(widget);
            Widget lastChild = widget.layout.getLastChild();
            this.widgets.removeElement(lastChild);
            this.widgets.addElement(lastChild);
         }

      }
   }

   /**
    * Widgets with a layout and children of a KeyboardPanel are skipped here. One failing widget is
    * logged and ends the pass, so later widgets go unpainted that frame.
    */
   public final void renderWidgets(Graphics g) {
      this.paintAt(g);
      if (!paused) {
         try {
            for(int i = 0; i < this.widgets.size(); ++i) {
               Widget widget = (Widget)this.widgets.elementAt(i);
               if (widget.layout == null && !(widget.parent instanceof KeyboardPanel)) {
                  widget.paintAt(g);
               }
            }
         } catch (Exception e) {
            Util.logError(e);
         }
      }

   }

   /**
    * Jumps 1000 px off screen in one of four random directions, and the Stepper brings the scene
    * back to where it was; waitTicks is set to 100 afterwards.
    */
   public final void startAnimation(int var1) {
      byte direction = (byte)Util.randomInt(4);
      switch(direction) {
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
    * Only the first TextField with hidden set gets the key, and true means it was delivered. A
    * widget that throws is skipped and the search goes on.
    */
   public final boolean forwardKeyCode(int keyCode) {
      try {
         for(int i = 0; i < this.widgets.size(); ++i) {
            try {
               Widget widget = (Widget)this.widgets.elementAt(i);
               if (widget.hidden && widget instanceof TextField) {
                  widget.clickState.pressKey(keyCode);
                  return true;
               }
            } catch (Exception ignored) {
            }
         }
      } catch (Exception ignored) {
      }

      return false;
   }

   /**
    * Same routing as forwardKeyCode, for key releases.
    */
   public final boolean forwardKeyRelease(int keyCode) {
      try {
         for(int i = 0; i < this.widgets.size(); ++i) {
            try {
               Widget widget = (Widget)this.widgets.elementAt(i);
               if (widget.hidden && widget instanceof TextField) {
                  widget.clickState.releaseKey(keyCode);
                  return true;
               }
            } catch (Exception ignored) {
            }
         }
      } catch (Exception ignored) {
      }

      return false;
   }

   @Override
   public final void setSize(int width, int height) {
      super.setSize(width, height);
   }

   /**
    * Refreshes each widget, then the scene; per-widget exceptions are caught so the rest still
    * refresh.
    */
   public final void updateAll() {
      try {
         Widget widget = null;

         for(int i = 0; i < this.widgets.size(); ++i) {
            try {
               widget = (Widget)this.widgets.elementAt(i);
               widget.refreshChildren();
            } catch (Exception ignored) {
            }
         }

         this.refreshChildren();
      } catch (Exception ignored) {
      }

   }

   /**
    * Finished animations are cleared before widgets tick, and the scene ticks last.
    */
   public final void lateUpdateAll() {
      try {
         Widget widget = null;
         this.clearFinishedAnim();

         for(int i = 0; i < this.widgets.size(); ++i) {
            try {
               widget = (Widget)this.widgets.elementAt(i);
               widget.tick();
            } catch (Exception ignored) {
            }
         }

         this.tick();
      } catch (Exception ignored) {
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
         Widget widget = null;

         for(int i = 0; i < this.widgets.size(); ++i) {
            try {
               widget = (Widget)this.widgets.elementAt(i);
               widget.update();
               widget.clickState.reset();
            } catch (Exception ignored) {
            }
         }

         this.update();
         this.clickState.tick();
      } catch (Exception ignored) {
      }

   }

   /**
    * Adds a Button created with zero width and height; addButton and createButton make the same
    * call.
    */
   public final Button newLabel(int x, int y, String text, Scene parent, int actionId, int style) {
      Button button = new Button(x, y, 0, 0, text, parent, actionId, style);
      this.addWidget(button);
      return button;
   }

   public final Button addButton(int x, int y, String text, Scene parent, int actionId, int style) {
      return this.newLabel(x, y, text, parent, actionId, style);
   }

   public final Button createButton(int x, int y, String text, Scene parent, int actionId, int style) {
      return this.newLabel(x, y, text, parent, actionId, style);
   }

   /**
    * Same as newImage.
    */
   public final ToggleButton newCheckBox(int x, int y, String text, Scene parent, int commandId) {
      return this.newImage(x, y, text, parent, commandId);
   }

   public final Actor newIconButton(int x, int y, String label, Scene parent, int var5, int var6, int var7) {
      Actor actor = new Actor(x, y, 0, 0, label, parent, 1011, 20, 19);
      this.addWidget(actor);
      return actor;
   }

   public final ToggleButton newImage(int x, int y, String text, Scene parent, int commandId) {
      ToggleButton button = new ToggleButton(x, y, text, parent, commandId);
      this.addWidget(button);
      return button;
   }

   public final ScrollList newList(int x, int y, int maxWidth, int visibleCount, ListData model, Scene parent, int layoutMode) {
      ScrollList list = new ScrollList(x, y, maxWidth, visibleCount, model, parent, layoutMode, true);
      this.addWidget(list);
      return list;
   }

   public final OptionButton newChoice(int x, int y, String label, Scene parent, ItemList menu) {
      OptionButton button = new OptionButton(x, y, label, parent, menu);
      this.addWidget(button);
      return button;
   }

   /**
    * Fields added here always get -11 for their index; newSizedInputField takes it as an argument.
    */
   public final TextField newInputField(int x, int y, int width, String hint, Scene parent, int inputType) {
      TextField field = new TextField(x, y, width, hint, parent, -11, inputType);
      this.addWidget(field);
      return field;
   }

   public final TextField newSizedInputField(int x, int y, int width, String hint, Scene parent, int index, int inputType) {
      TextField field = new TextField(x, y, width, hint, parent, index, inputType);
      this.addWidget(field);
      return field;
   }

   /**
    * Moves to (x, y), then restores the old x for directions 0–1 or the old y for 2–3, so the
    * Stepper slides from the old value to the new one. Other values jump straight to (x, y) and
    * leave any current animation in place.
    */
   public final void animateTo(int direction, int x, int y) {
      short oldX = this.x;
      short oldY = this.y;
      this.setPosition(x, y);
      switch(direction) {
      case 0:
      case 1:
         this.scrollAnim = new Stepper(this, (byte)0, this.x);
         this.x = oldX;
         break;
      case 2:
      case 3:
         this.scrollAnim = new Stepper(this, (byte)1, this.y);
         this.y = oldY;
      }

   }

   /**
    * Values 0 and 1 place the scene one screen width to the left or right; 2 and 3 place it one
    * screen height above or below. The stepper receives the target shifted by offset and the target
    * itself.
    */
   public final void animateToward(int direction, int x, int y, int offset) {
      // The target is set first; each case then builds the Stepper from it and moves the scene off
      // screen.
      this.setPosition(x, y);
      switch(direction) {
      case 0:
         this.scrollAnim = new Stepper(this, (byte)0, x + offset, x);
         this.x = (short)(-Game.instance().screenWidth);
         break;
      case 1:
         this.scrollAnim = new Stepper(this, (byte)0, x - offset, x);
         this.x = (short)Game.instance().screenWidth;
         break;
      case 2:
         this.scrollAnim = new Stepper(this, (byte)1, y + offset, y);
         this.y = (short)(-Game.instance().screenHeight);
         break;
      case 3:
         this.scrollAnim = new Stepper(this, (byte)1, y - offset, y);
         this.y = (short)Game.instance().screenHeight;
      }

      this.scrollAnim.waitTicks = 100;
   }

   /**
    * Null and duplicate widgets are ignored. Before appending a MapLayer, the first MapLayer that is
    * not an ItemDialog is removed, so a new popup closes one such popup (for example a Countdown).
    * focusWidget is not cleared by this removal.
    */
   public final void addWidget(Widget widget) {
      if (widget == null || this.widgets.contains(widget)) {
         return;
      }

      for(int i = 0; i < this.widgets.size(); ++i) {
         // Only the first such MapLayer is removed, so at most one is replaced per call;
         // ItemDialogs can stack alongside.
         if (widget instanceof MapLayer && this.widgets.get(i) instanceof MapLayer && !(this.widgets.get(i) instanceof ItemDialog)) {
            this.widgets.remove(i);
            break;
         }
      }

      // Appended last, so the new widget paints on top and ticks last.
      this.widgets.addElement(widget);
   }

   /**
    * Builds the same entries as addOptions and shows them at (x, y), titled with the name.
    */
   public final void buildMenu(String name, int type, int x, int y) {
      Vector options = new Vector();
      if (!GameScreen2.getInstance().isNameInList(name)) {
         options.addElement(new ItemGroup2(4001, Resources.NameTranslations.addFriend));
      }

      options.addElement(new ItemGroup2(4002, Resources.NameTranslations.option2));
      options.addElement(new ItemGroup2(4003, Resources.NameTranslations.option3));
      options.addElement(new ItemGroup2(4004, Resources.NameTranslations.option4));
      options.addElement(new ItemGroup2(4005, Resources.NameTranslations.option5));
      this.showMenu(options, name, type, x, y);
   }

   /**
    * An empty vector shows nothing. Names, labels and ids are copied into parallel arrays, and
    * each id is narrowed to short. The box is placed 25 px right of x.
    */
   public final void showMenu(Vector options, String title, int type, int x, int y) {
      if (options.size() > 0) {
         String[] names = new String[options.size()];
         short[] ids = new short[options.size()];
         String[] labels = new String[options.size()];

         for(int i = 0; i < options.size(); ++i) {
            ItemGroup2 item = (ItemGroup2)options.elementAt(i);
            names[i] = item.name;
            labels[i] = item.label;
            ids[i] = (short)item.id;
         }

         ListData listData = new ListData(type, ids, names, title);
         // The text box becomes focusWidget, so removing it later clears the focus.
         this.focusWidget = UiPainter.placeTextBox(this, x + 25, y, listData);
      }
   }

   /**
    * Characters are queued on the first TextField with hidden set, with the same routing as
    * forwardKeyCode.
    */
   public final boolean forwardChar(char c) {
      try {
         for(int i = 0; i < this.widgets.size(); ++i) {
            try {
               Widget widget = (Widget)this.widgets.elementAt(i);
               if (widget.hidden && widget instanceof TextField) {
                  widget.clickState.queueChar(c);
                  return true;
               }
            } catch (Exception ignored) {
            }
         }
      } catch (Exception ignored) {
      }

      return false;
   }

   public final void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   /**
    * Alias of removeWidget.
    */
   public final void remove(Widget widget) {
      this.removeWidget(widget);
   }

   /**
    * Clears the pressed look of the scene's touch regions when a release finds no active press.
    */
   public final void clearHover() {
      if (this.children != null && this.children.pointers != null) {
         for(int i = 0; i < this.children.pointers.length; ++i) {
            this.children.pointers[i].timestamp = 0L;
         }
      }

   }

   /**
    * overlay must be a ScrollList here, or the cast throws; its scroll is reset before it is
    * dropped.
    */
   public final void clearOverlay() {
      if (this.overlay != null) {
         ((ScrollList)this.overlay).resetScroll();
         this.overlay = null;
      }

   }

   /**
    * Moves the input flag to the next TextField after the flagged widget in screen order, wrapping
    * round. With no widget flagged, the last widget in the list is raised instead; with an empty
    * list nothing happens.
    */
   public final void focusNext() {
      Widget next = null;
      Widget widget = null;

      for(int i = 0; ; ++i) {
         if (i >= this.widgets.size()) {
            next = widget;
            break;
         }

         widget = (Widget)this.widgets.elementAt(i);
         if (widget.hidden) {
            widget.hidden = false;
            // Sorting runs after the flag is cleared and before the index lookup, so the search
            // follows y-then-x order; it also undoes the end placement of earlier raises.
            sortByPriority(this.widgets);
            int index = this.widgets.indexOf(widget);

            // search forward, wrapping around, for the next text field
            do {
               ++index;
               if (index >= this.widgets.size()) {
                  index = 0;
               }

               // Came back round to the start: no other text field was found, so the same
               // widget is raised and stays flagged.
               if (this.widgets.elementAt(index).equals(widget)) {
                  this.raiseWidget(widget);
                  return;
               }
            } while(!(this.widgets.elementAt(index) instanceof TextField));

            next = (Widget)this.widgets.elementAt(index);
            break;
         }
      }

      this.raiseWidget(next);
   }

   /**
    * Adds an EditField, with -11 passed for its id.
    */
   public final EditField newBar(int x, int y, int width, String text, Scene parent, int rows) {
      EditField field = new EditField(x, y, width, text, parent, -11, rows);
      this.addWidget(field);
      return field;
   }
}
