package app.game;

import app.text.NameTranslations;
import java.util.Vector;

/**
 * Popup that reveals a list of text blocks line by line, three characters per tick, in a panel
 * that slides up from the bottom. Accept, decline and skip buttons sit below it. mode6 of -1 or -2
 * holds the last block on screen; a value of 0 or more indexes the current dialog's entries.
 */
public final class SelectionScreen extends PopupMenu {
   private int charOffset;
   private int lineIndex;
   private boolean lineDone;
   private boolean animating;
   public boolean hasOptions;
   public int selectedOption;
   public int optionA;
   public int optionB;
   private Stepper[] animators = new Stepper[2];
   private WindowFrame[] frames = new WindowFrame[2];
   /**
    * Stays -1 while the panels slide in. Reaching items.size() makes them slide out, and tick then
    * closes the popup.
    */
   private int itemIndex = -1;
   private Vector items;
   private int mode6;
   int panelHeight;
   int panelX;
   int panelY;
   int panelWidth;
   private Button firstButton;
   private Button secondButton;
   private Button thirdButton;

   public SelectionScreen(ScreenManager manager, Vector blocks, int mode) {
      this.parentScreen = manager;
      this.items = blocks;
      this.hasFooter = false;
      this.mode6 = mode;
      this.setSize(Game.getInstance().screenWidth, Game.getInstance().screenHeight);
      int maxLines = 0;

      for (Object element : blocks) {
         TextBlock block = (TextBlock)element;
         if (block.lines.size() > maxLines) {
            maxLines = block.lines.size();
         }
      }

      // Two text rows plus a title row, e.g. 3 lines gives (3+1)*12+6 = 54. Anything below 50 is
      // raised to 50 below.
      this.panelHeight = (maxLines + 1) * 12 + 6;
      this.panelX = 10;
      this.panelY = Game.getInstance().screenHeight - this.panelHeight - 20;
      this.panelWidth = this.width - 20;
      // On wide screens the panel is capped at 400 and centred horizontally.
      if (this.panelWidth > 400) {
         this.panelWidth = 400;
         this.panelX = Game.getInstance().screenWidth / 2 - this.panelWidth / 2;
      }

      if (this.panelHeight < 50) {
         this.panelHeight = 50;
      }

      this.frames[0] = new WindowFrame();
      this.frames[0].setSize(this.panelWidth, this.panelHeight);
      // Both frames start at or near the bottom edge. Their Steppers move them to 20 and 40 pixels
      // above the panel's top.
      this.frames[0].setPosition(this.panelX, this.height);
      this.animators[0] = new Stepper(this.frames[0], (byte)1, this.height - this.panelHeight - 20);
      this.animators[0].waitTicks = 100;
      this.frames[1] = new WindowFrame();
      this.frames[1].setSize(80, 16);
      this.frames[1].setPosition(this.panelX + 40, this.height - 20);
      this.animators[1] = new Stepper(this.frames[1], (byte)1, this.height - this.panelHeight - 40);
      this.animators[1].waitTicks = 100;
      // Region codes 202 accept, 201 decline and 200 skip are the cases handled in handleEvent.
      this.firstButton = this.createButton(this.width / 2 - 33, this.height - 28 - Analytics.getInstance().getButtonHeight() / 2, NameTranslations.acceptLabel, this, 202, 15);
      this.secondButton = this.createButton(this.width / 2 - 30 - 25, this.height - 28 - Analytics.getInstance().getButtonHeight() / 2, NameTranslations.declineLabel, this, 201, 15);
      this.thirdButton = this.createButton(this.width / 2 + 30 - 25, this.height - 28 - Analytics.getInstance().getButtonHeight() / 2, NameTranslations.skipLabel, this, 200, 15);
      this.firstButton.setSize(66, this.firstButton.height);
      this.secondButton.setSize(50, this.secondButton.height);
      this.thirdButton.setSize(50, this.secondButton.height);
   }

   @Override
   public final void paint(Graphics graphics) {
      // Under a tutorial parent this popup draws nothing itself.
      if (!(this.parentScreen instanceof TutorialScreen)) {
         this.frames[0].draw(graphics);
         WindowFrame panel = this.frames[0];
         int textX = panel.x - 10;
         short panelW = panel.width;
         if (this.itemIndex >= 0 && this.items != null && this.items.size() > 0 && this.itemIndex < this.items.size()) {
            TextBlock block = (TextBlock)this.items.elementAt(this.itemIndex);
            WindowFrame titleFrame;
            // Kind 0 puts the title tab 40 pixels in from the panel's left edge; other kinds put
            // it 40 in from the right edge.
            if (block.kind == 0) {
               titleFrame = this.frames[1];
               this.frames[1].x = (short)(this.frames[0].x + 40);
            } else {
               titleFrame = this.frames[1];
               this.frames[1].x = (short)(this.frames[0].x + this.frames[0].width - 40 - titleFrame.width);
            }

            titleFrame = this.frames[1];
            int savedX = graphics.translateX;
            int savedY = graphics.translateY;
            graphics.translate(titleFrame.x, titleFrame.y);
            Icons.drawStretched(graphics, 104, 0, 16, 0, (titleFrame.width - 32) * Game.getInstance().scale, titleFrame.height * Game.getInstance().scale, 8, 0, 8, 16, 20);
            Icons.drawIcon(graphics, 104, 0, 0, 0, 20);
            Icons.drawIcon(graphics, 105, 0, titleFrame.width, titleFrame.height, 40);

            titleFrame.setOrigin(graphics, savedX, savedY);
            TextRenderer.drawTextWithFont(TextRenderer.titleFont, graphics, block.title, this.frames[1].x + this.frames[1].width / 2, this.frames[1].y + 7, 2, -2560, -10275328);
            int lineTop = this.frames[0].y + 12;
            int iconY = this.height - 20 - Analytics.getInstance().lineHeight / 2;
            int drawX;
            int line;
            String text;
            // Kind 2 is centred text with no portrait. Kind 0 puts a portrait on the left with
            // left-aligned text. Kind 1 puts the portrait on the right with right-aligned text.
            if (block.kind == 2) {
               drawX = panelW / 2;

               for(line = 0; line < block.lines.size(); ++line) {
                  text = block.lines.elementAt(line).toString();
                  // Lines before lineIndex are drawn whole, the current line up to charOffset, and
                  // later lines not at all. lineIndex == size shows every line.
                  if (line == this.lineIndex) {
                     // tick keeps charOffset within the current line's length, so this substring
                     // stays in range.
                     text = text.substring(0, this.charOffset);
                  } else if (line >= this.lineIndex) {
                     continue;
                  }

                  TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, text, drawX, lineTop + line * 12, 2, -1, -10275328);
               }
            } else {
               int part;
               if (block.kind == 0) {
                  if (block.items != null) {
                     Unit.current().drawLayers(graphics, textX + 30, iconY, block.items, 0, 0, false);
                  } else if (block.owner != null) {
                     graphics.spriteMode = true;

                     for(part = 0; part < block.owner.slots.length; ++part) {
                        int spriteId = block.owner.slots[part].id;
                        int frame = block.owner.slots[part].getTransform(true);
                        Icons.drawSprite(graphics, spriteId, frame, textX + 30 - block.owner.slots[part].offsetX, iconY + block.owner.slots[part].offsetY, 33);
                     }

                     graphics.spriteMode = false;
                  }

                  drawX = textX + 60;

                  for(line = 0; line < block.lines.size(); ++line) {
                     text = block.lines.elementAt(line).toString();
                     if (line == this.lineIndex) {
                        text = text.substring(0, this.charOffset);
                     } else if (line >= this.lineIndex) {
                        continue;
                     }

                     TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, text, drawX, lineTop + line * 12, 0, -1, -10275328);
                  }
               } else if (block.kind == 1) {
                  textX += panelW;
                  if (block.items != null) {
                     Unit.current().drawLayers(graphics, textX - 10, iconY, block.items, 6, 0, true);
                  } else if (block.owner != null) {
                     graphics.spriteMode = true;

                     for(part = 0; part < block.owner.slots.length; ++part) {
                        int spriteId;
                        int frame;
                        if (block.owner.slots[part].mirrored) {
                           spriteId = block.owner.slots[part].id;
                           frame = block.owner.slots[part].getTransform(false);
                           Icons.drawSprite(graphics, spriteId, frame, textX - 10 + block.owner.slots[part].offsetX, iconY + block.owner.slots[part].offsetY, 33);
                        } else {
                           spriteId = block.owner.slots[part].id;
                           frame = block.owner.slots[part].getTransform(false);
                           Icons.drawSprite(graphics, spriteId, frame, textX - 10 + block.owner.slots[part].offsetX, iconY + block.owner.slots[part].offsetY, 33);
                        }
                     }

                     graphics.spriteMode = false;
                  }

                  for(line = 0; line < block.lines.size(); ++line) {
                     text = block.lines.elementAt(line).toString();
                     if (line == this.lineIndex) {
                        text = text.substring(0, this.charOffset);
                     } else if (line >= this.lineIndex) {
                        continue;
                     }

                     TextRenderer.drawTextWidth(TextRenderer.titleFont, graphics, text, textX - 40, lineTop + line * 12, 1, -1, -10275328);
                  }
               }
            }
         }

      }
   }

   @Override
   public final void handleEvent(int id, Object data, Callback callback) {
   }

   @Override
   public final void handleEvent(ClickRegion region, int x, int y) {
      super.handleEvent(region, x, y);
      // When GameScreen2 has no items, any tap just closes the popup.
      if (GameScreen2.getInstance().itemCount == 0) {
         this.close();
      } else {
         switch(region.code) {
         case 200:
            // skip straight past the last block
            this.itemIndex = this.items.size();
            this.lineIndex = 0;
            this.charOffset = 0;
            if (this.itemIndex >= this.items.size()) {
               this.animators[0] = new Stepper(this.frames[0], (byte)1, this.height + 20);
               this.animators[0].waitTicks = 100;
               this.animators[1] = new Stepper(this.frames[1], (byte)1, this.height);
               this.animators[1].waitTicks = 100;
            }
            break;
         // Decline sends type 53 with the selected option and two bytes when options exist,
         // otherwise an empty type 11. Send failures are ignored.
         case 201:
            this.close();

            try {
               if (this.hasOptions) {
                  Packet packet = new Packet((byte)53);
                  packet.writeInt(this.selectedOption);
                  packet.writeByte(this.optionA);
                  packet.writeByte(this.optionB);
                  packet.sendIfConnected();
               } else {
                  (new Packet((byte)11)).sendIfConnected();
               }
            } catch (Exception e) {
            }
            break;
         case 202:
            this.close();
            // Accept sends type 10 only when there are no options.
            if (!this.hasOptions) {
               (new Packet((byte)10)).sendIfConnected();
            }
            break;
         case 1000:
            // a tap first reveals the whole block, then moves on to the next one
            try {
               // During the opening slide itemIndex is -1. elementAt then throws, and the tap is
               // swallowed.
               TextBlock block = (TextBlock)this.items.elementAt(this.itemIndex);
               boolean advance = false;
               // A tap in the middle of a block reveals all of it. Setting lineIndex to the line
               // count marks it complete, and the next tap advances. The last line counts as
               // finished when at most one character is left.
               if (this.lineIndex >= block.lines.size() - 1) {
                  if (this.lineIndex == block.lines.size() - 1) {
                     String lastLine = block.lines.elementAt(this.lineIndex).toString();
                     if (this.charOffset < lastLine.length() - 1) {
                        this.lineDone = true;
                     } else {
                        advance = true;
                     }
                  } else {
                     advance = true;
                  }
               } else {
                  this.lineDone = true;
               }

               if (advance) {
                  // In modes -1 and -2 the last block never advances by tapping; the break leaves
                  // the switch, and only the buttons move on.
                  if (this.itemIndex >= this.items.size() - 1 && (this.mode6 == -1 || this.mode6 == -2)) {
                     break;
                  }
               }

               if (advance) {
                  ++this.itemIndex;
                  this.lineIndex = 0;
                  this.charOffset = 0;
                  // After the last block both frames slide below the screen. No waitTicks are set
                  // here, unlike skip.
                  if (this.itemIndex >= this.items.size()) {
                     this.animators[0] = new Stepper(this.frames[0], (byte)1, this.height + 20);
                     this.animators[1] = new Stepper(this.frames[1], (byte)1, this.height);
                  }
               } else {
                  this.charOffset = 0;
                  this.lineIndex = block.lines.size();
               }
            } catch (Exception e) {
            }
         }

      }
   }

   @Override
   public final void onClosed() {
      super.onClosed();
      DialogData dialog;
      if ((dialog = GameScreen2.getInstance().currentDialog()) != null && this.mode6 >= 0 && this.mode6 < dialog.entries.size() && ((ItemDef)dialog.entries.elementAt(this.mode6)).type == 5) {
         (new Packet((byte)12)).sendIfConnected();
      }

   }

   @Override
   public final Vector createItems() {
      Vector regions = super.createItems();
      // Full-screen region 1000 receives the taps that reveal or advance text.
      regions.addElement(new ClickRegion(1000, 0, 0, this.width, this.height, null, this));
      return regions;
   }

   @Override
   public final void tick() {
      this.animating = false;
      int pending = 0;

      for(int i = 0; i < this.frames.length; ++i) {
         this.animators[i].advance();
         if (this.animators[i].isPending()) {
            ++pending;
            this.animating = true;
         }
      }

      // Closes only once past the last block with both frames stopped. On opening, the first block
      // starts when at most one frame is still moving.
      if (this.itemIndex >= this.items.size() && pending == 0) {
         this.close();
      } else if (pending <= 1 && this.itemIndex < 0) {
         this.itemIndex = 0;
      }

      TextBlock block;
      String text;
      // Text reveal pauses while any frame is animating.
      if (this.itemIndex >= 0 && this.itemIndex < this.items.size() && !this.animating) {
         block = (TextBlock)this.items.elementAt(this.itemIndex);
         String upcoming;
         if (this.lineIndex < block.lines.size()) {
            // Three characters per tick. A 10-character line shows 3, 6, then 9 characters; at 12
            // the offset resets and the next line starts.
            this.charOffset += 3;
            text = block.lines.elementAt(this.lineIndex).toString();
            if (this.charOffset < text.length()) {
               this.lineDone = false;
               // Searches a look-ahead of up to 10 characters. Each search resumes at the previous
               // span's end (span[0] + span[1]), so the loop ends on the last span. If that end
               // lies past charOffset, the reveal jumps to it rather than stopping inside the
               // span.
               upcoming = text.substring(0, this.charOffset + 10 > text.length() ? text.length() : this.charOffset + 10);
               // move the reveal position past the last span found in the upcoming text
               int[] span = null;

               for(int[] found = Assets.findTag(upcoming, span == null ? 0 : span[0] + span[1]); found != null; found = Assets.findTag(upcoming, span == null ? 0 : span[0] + span[1])) {
                  span = found;
               }

               if (span != null && span[0] + span[1] > this.charOffset) {
                  this.charOffset = span[0] + span[1];
               }
            } else {
               this.charOffset = 0;
               ++this.lineIndex;
               // lineDone is true only once the block's final line has completed.
               this.lineDone = this.lineIndex == block.lines.size();
            }
         }
      }

      boolean busy = pending > 0;
      Button first = this.firstButton;
      Button second = this.secondButton;
      this.thirdButton.enabled2 = true;
      second.enabled2 = true;
      first.enabled2 = true;
      // Once the last block is fully shown, mode -1 disables decline and skip, and mode -2
      // disables accept.
      if (!busy && this.itemIndex == this.items.size() - 1) {
         block = (TextBlock)this.items.elementAt(this.itemIndex);
         if (this.lineIndex == block.lines.size()) {
            if (this.mode6 == -1) {
               second = this.secondButton;
               this.thirdButton.enabled2 = false;
               second.enabled2 = false;
            } else if (this.mode6 == -2) {
               first = this.firstButton;
               first.enabled2 = false;
            }
         }
      }

      Game.getInstance().hintArrow.visible = false;
      if (this.hasOptions) {
         // With options, once any button is disabled: with no selection (-1), only decline and
         // skip work and accept reads the wait label. Otherwise only accept works.
         if (!this.secondButton.enabled2 || !this.thirdButton.enabled2 || !this.firstButton.enabled2) {
            if (this.selectedOption == -1) {
               this.secondButton.setEnabled(true);
               this.thirdButton.setEnabled(true);
               this.firstButton.setEnabled(false);
               text = NameTranslations.waitLabel;
               this.firstButton.text = text;
            } else {
               this.secondButton.setEnabled(false);
               this.thirdButton.setEnabled(false);
               this.firstButton.setEnabled(true);
            }
         }
      } else if (this.parentScreen instanceof TutorialScreen) {
         // In tutorial stage 0, an arrow points to the right side under the panel for the first
         // five blocks whenever lineDone is set.
         if (((TutorialScreen)this.parentScreen).stage == 0 && this.itemIndex < 5 && this.lineDone) {
            Game.getInstance().hintArrow.moveTo(this.width - 100, this.height - 30 - Analytics.getInstance().lineHeight / 2);
            Game.getInstance().hintArrow.visible = true;
         }
      } else if (this.parentScreen instanceof GameScreen2 && this.parentScreen.screenStack.lastElement().equals(this) && !Game.getInstance().hintsDisabled()) {
         if (!this.firstButton.enabled2) {
            Game.getInstance().hintArrow.moveTo(this.width / 2, this.height - 15 - Analytics.getInstance().lineHeight / 2);
            Game.getInstance().hintArrow.visible = true;
         }

         if (!this.secondButton.enabled2) {
            Game.getInstance().hintArrow.moveTo(this.width / 2 - 30, this.height - 15 - Analytics.getInstance().lineHeight / 2);
            Game.getInstance().hintArrow.visible = true;
         }
      }

   }
}
