/*
 * Shows the current unit's equipped items as a grid of 9 per row, a filled/total counter and three
 * boxes with the unit's ap, goldLeft and mp. The panel draws, ticks and registers click regions
 * for its own widgets only while getMode() is 0. createItems gives the grid code 5001 and the
 * boxes 5003 to 5005, and handleEvent turns those codes into item popups or tooltips. The action
 * button asks for confirmation with code 2000, and that code sends a packet. tick also steers a
 * shared pointer, gated on GameScreen2's itemCount and currentLevel.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Inventory panel: an item grid with a counter of filled cells and three
 * value boxes that open a tooltip when tapped.
 */
public final class InventoryPanel3 extends CityScreen {
   /**
    * Back button with click code 0, placed 52 px in from the right edge.
    */
   private Button backButton;
   private Button actionButton;
   private GridSelector itemGrid;
   /**
    * Value boxes: box i gets click code 5003 + i, and its index picks what paint shows in it (0
    * ap, 1 goldLeft, 2 mp).
    */
   private Slider[] slots = new Slider[3];

   public InventoryPanel3(ScreenManager display) {
      super(display, new String[]{NameTranslations.inventoryTitle});
      this.backButton =
         this.createButton(this.width - 52, this.height - 28, NameTranslations.headerButtonLabel, this, 0, -8);
      this.backButton.setSize(45, this.backButton.height);
      this.addRowEntry(this.backButton, 0);
      this.actionButton = this.createButton(this.width - 100, this.height - 28, NameTranslations.actionLabel, this, 5007, -8);
      this.actionButton.setSize(45, this.actionButton.height);
      this.addRowEntry(this.actionButton, 0);
      // Box 0 sits in the middle at x 103, box 1 on the left at x 7 and box 2 on the right at x
      // 199, so screen order differs from index order.
      this.slots[0] = new Slider((byte)0, 103, this.contentTop() + 3, 93, 18, 93, 1);
      this.slots[1] = new Slider((byte)0, 7, this.contentTop() + 3, 93, 18, 93, 1);
      this.slots[2] = new Slider((byte)0, 199, this.contentTop() + 3, 93, 18, 93, 1);
      // The row count comes from Util.countRows over the equipped length with 9 items per row. The
      // grid top is 24 px below the content top, under the value boxes.
      this.itemGrid = new GridSelector((byte)1, 7, this.contentTop() + 24, 288, 160, 32, Util.countRows(Unit.current().equipped.length, 9), 9);
      UiManager.getInstance().restartSound1();
   }

   /**
    * Clears the item grid's selection before marking the tapped box, so the grid and a box are
    * never highlighted together.
    */
   private void selectCell(Slider cell, int index) {
      this.itemGrid.selected = -1;
      cell.selected = index;
   }

   /**
    * Reads the inherited items count. Every branch in this panel treats 0 as its own inventory
    * view and leaves other values to the base screen.
    */
   public final int getMode() {
      return this.items.count;
   }

   public final void paint(Graphics g) {
      super.paint(g);
      if (this.getMode() == 0) {
         // Saves the current translation so it can be restored at the end, after setOrigin has
         // moved it for the counter and for each box.
         int originX = g.translateX;
         int originY = g.translateY;
         this.drawChild(g, this.itemGrid);

         int col;
         // cellHeight serves as the number of columns, so the flat index is cellHeight * row +
         // col. With 9 columns, row 2 col 3 reads equipped[21] and draws at (3 * itemSize, 2 *
         // itemSize). Only rows the grid reports as visible are drawn.
         for(int row = 0; row < this.itemGrid.itemCount; ++row) {
            for(col = 0; col < this.itemGrid.cellHeight; ++col) {
               if (this.itemGrid.isRowVisible(row)) {
                  GridSelector grid = this.itemGrid;
                  int cellSize = grid.itemSize;
                  int index = grid.cellHeight * row;
                  Item item = Unit.current().equipped[index + col];
                  grid = this.itemGrid;
                  // The highlight compares the same flat index against the grid's selected index.
                  boolean selected = (grid.cellHeight * row + col) == grid.selected;
                  UiPainter.drawItem(g, col * cellSize, cellSize * row, item, selected);
               }
            }
         }

         // Closes the drawChild section before the overlay and the text outside the grid are
         // drawn.
         this.endChild(g);
         this.itemGrid.drawOverlay(g, this);
         this.setOrigin(g, this.x + 4, this.y + this.contentTop());
         // col is reused as a count of non-null equipped entries. With 5 filled out of 27, the
         // label reads the count label followed by "5/27".
         col = 0;

         for (int k = 0; k < Unit.current().equipped.length; ++k) {
            if (Unit.current().equipped[k] != null) {
               ++col;
            }
         }

         // The counter text is placed 19 px above the back button.
         TextRenderer.drawTextWithFont(
            TextRenderer.titleFont,
            g, 
            NameTranslations.itemCountLabel + " " + col + "/" + Unit.current().equipped.length, 
            6, 
            this.backButton.y - 19, 
            0, -1, -16777216);

         for(int i = 0; i < this.slots.length; ++i) {
            this.setOrigin(g, this.x + this.slots[i].x, this.y + this.slots[i].y);
            UiPainter slot = this.slots[i];
            this.drawBox(g, 0, 0, slot.width, slot.height, 46, 22, 23, 1, 1, 180);
            String itemText;
            int color;
            // Box 0 shows ap and box 2 shows mp in the same color, while box 1 shows goldLeft in
            // another color. Each box uses its own icon type.
            if (i != 0) {
               if (i == 1) {
                  UiPainter.drawIconForType(g, 0, 8, "", (byte)2);
                  itemText = Util.formatNumber(Unit.current().goldLeft);
                  color = -2560;
                  TextRenderer.drawTextWithFont(
                     TextRenderer.titleFont, g, itemText, 30, 9, 20, color, -16777216);
               } else if (i == 2) {
                  UiPainter.drawIconForType(g, 0, 10, "", (byte)1);
                  itemText = Util.formatNumber(Unit.current().mp);
                  color = -3089954;
                  TextRenderer.drawTextWithFont(
                     TextRenderer.titleFont, g, itemText, 30, 9, 20, color, -16777216);
               } else if (i == 3) {
                  UiPainter.drawIconForType(g, 0, 8, "", (byte)3);
                  itemText = Util.formatNumber(Unit.current().gold);
                  color = -2560;
                  TextRenderer.drawTextWithFont(
                     TextRenderer.titleFont, g, itemText, 30, 9, 20, color, -16777216);
               }
            } else {
               UiPainter.drawIconForType(g, 0, 10, "", (byte)0);
               itemText = Util.formatNumber(Unit.current().ap);
               color = -3089954;
               TextRenderer.drawTextWithFont(
                  TextRenderer.titleFont, g, itemText, 30, 9, 20, color, -16777216);
            }
         }

         this.setOrigin(g, originX, originY);
      }
   }

   public final void handleEvent(ClickRegion click, int screenX, int screenY) {
      super.handleEvent(click, screenX, screenY);
      if (this.getMode() == 0) {
         // The codes come from the regions built in createItems, the back button (0) and the
         // action button (5007).
         switch(click.code) {
         // Back button: asks GameScreen2 to use skill 1, then runs on into the default return.
         case 0:
            GameScreen2.getInstance();
            GameScreen2.sendUseSkill(1);
         default:
            return;
         // Reached when the confirmation opened by case 5007 answers with this code. Send errors
         // are swallowed.
         case 2000:
            try {
               Packet.createMovePacket((byte)-82).sendIfConnected();
            } catch (Exception e) {
            }
            break;
         case 5001:
            // Opens an item popup only when the selected index lies inside the equipped array,
            // because the last grid row can hold cells past its end.
            if (click.anchor.selected >= 0 && click.anchor.selected < Unit.current().equipped.length) {
               this.focusWidget = UiPainter.placeInGridCell(
                  click, this, Unit.current().equipped[click.anchor.selected]);
            }
            break;
         case 5002:
            this.focusWidget = UiPainter.placeInGridCell(click, this, null);
            break;
         case 5003:
            // Each box tap marks its box, clears the grid selection and opens a 60 px wide tooltip
            // 30 px to the right of the box. For 5003 the tooltip opens only when the box holds a
            // selection.
            this.selectCell(click.anchor, click.anchor.selected);
            if (click.anchor.selected >= 0) {
               this.focusWidget = UiPainter.placeTextWidget(
                  NameTranslations.pointTips[0], this, click.anchor.x + 30, click.anchor.y, 30);
               this.focusWidget.width = 60;
            }
            break;
         // Code 5004 is box 1 (goldLeft); its tip text comes from currencyTips[0].
         case 5004:
            this.selectCell(click.anchor, click.anchor.selected);
            this.focusWidget = UiPainter.placeTextWidget(
               NameTranslations.currencyTips[0], this, click.anchor.x + 30, click.anchor.y, 30);
            this.focusWidget.width = 60;
            break;
         // Code 5005 is box 2 (mp); its tip text comes from pointTips[1].
         case 5005:
            this.selectCell(click.anchor, click.anchor.selected);
            this.focusWidget = UiPainter.placeTextWidget(
               NameTranslations.pointTips[1], this, click.anchor.x + 30, click.anchor.y, 30);
            this.focusWidget.width = 60;
            break;
         case 5006:
            this.selectCell(click.anchor, click.anchor.selected);
            this.focusWidget = UiPainter.placeTextWidget(
               NameTranslations.currencyTips[1], this, click.anchor.x + 30, click.anchor.y, 30);
            this.focusWidget.width = 60;
            break;
         // Passes code 2000 and this panel to the confirm dialog, so an accepted answer arrives
         // back as case 2000.
         case 5007:
            Game.getInstance()
               .hud
               .showConfirm(NameTranslations.actionConfirmText, 2000, this);
         }
      }
   }

   /**
    * Regions are appended after the base screen's regions. Box i gets 5003 + i, so box 0 is 5003
    * and box 2 is 5005.
    */
   public final Vector createItems() {
      Vector items = super.createItems();
      if (this.getMode() == 0) {
         items.addElement(this.itemGrid.createRegion(5001, this));
         for (int i = 0; i < this.slots.length; ++i) {
            items.addElement(this.slots[i].createRegion(i + 5003, this));
         }
      }

      return items;
   }

   public final void tick() {
      super.tick();
      if (this.getMode() == 0) {
         this.itemGrid.update();
      }

      // Pointer steering runs only while GameScreen2 reports itemCount 0 and currentLevel 0. With
      // itemCount 0 and currentLevel 1, the panel calls resetState instead.
      if (GameScreen2.getInstance().itemCount == 0
            && GameScreen2.getInstance().currentLevel == 0) {
         // Moves the pointer to the first item of type 168.
         int[] cellPos = null;

         for (int i = 0; i < Unit.current().equipped.length; ++i) {
            if (Unit.current().equipped[i] != null
                  && Unit.current().equipped[i].id == 168) {
               // Pixel offset of cell i, with 9 cells of 32 px per row. For example, i = 11 gives
               // column 2, row 1, so the offset is (64, 32).
               cellPos = new int[]{i % 9 * 32, i / 9 * 32};
               break;
            }
         }

         if (cellPos != null) {
            // Outside the inventory view, the pointer goes to a fixed spot 65, 15 from the panel
            // corner.
            if (this.getMode() != 0) {
               Game.getInstance().pointer.moveTo(this.x + 65, this.y + 15);
            } else {
               // While a popup is open, the pointer moves only for an unclosed ContextMenu. It
               // returns early and leaves visibility as it was.
               if (this.focusWidget != null) {
                  if (this.focusWidget instanceof ContextMenu && !((ContextMenu)this.focusWidget).closed) {
                     Game.getInstance().pointer.moveTo(
                        this.x + cellPos[0] + 45,
                        this.y + 25 + cellPos[1] + 90);
                     Game.getInstance().pointer.visible = true;
                  }

                  return;
               }

               // With no popup open, the pointer lands 15 px right of the cell and 60 px below it
               // in total. Cell 11 puts it at this.x + 79, this.y + 92.
               Game.getInstance().pointer.moveTo(
                  this.x + cellPos[0] + 15,
                  this.y + 25 + cellPos[1] + 35);
            }

            // Both branches that do not return end here and show the pointer.
            Game.getInstance().pointer.visible = true;
         }
      } else if (GameScreen2.getInstance().itemCount == 0
            && GameScreen2.getInstance().currentLevel == 1) {
         this.resetState();
      }
   }
}
