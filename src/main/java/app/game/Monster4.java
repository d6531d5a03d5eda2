/*
 * Map object whose kind4 value decides its sprite, label, layer and bounds. Kinds 49 to 52 are
 * timed: their glyph, size and on-screen countdown follow Client's selectedSlot and the seconds
 * elapsed since Client.entitySel, read through remainingMinutes. updateAnimation is the per-tick
 * step: it moves state 9 objects, advances frameCount and frameIndex, rebuilds the helper emitters
 * for kinds 23, 36, 38 and 60, and sets the hidden flag that paintOverlay uses to mirror tile
 * offsets. paintBase stacks text above the sprite and paintOverlay draws its tiles.
 */
package app.game;

import java.util.Vector;

public final class Monster4 extends Entity {
    /**
     * Two emitters kept for the object's lifetime; updateAnimation puts at most one of them into
     * effects at a time.
     */
    private Emitter effectA = new Emitter(112, 0, 0, -1);
    private Emitter effectB = new Emitter(113, 0, 0, -1);

    public byte frameIndex;
    public TextLabel overlay;
    public short kind4;
    public short savedY;
    /**
     * Emitters advanced every tick; kinds 23, 36, 38 and 60 clear and refill this list each tick,
     * and an emitter is dropped once it reports held.
     */
    public Vector effects = new Vector();

    // Elapsed minutes since the timer started, capped at the current limit
    private static int remainingMinutes() {
        int slot = Client.getInstance().selectedSlot + 5;
        // entitySel is compared with whole seconds: with selectedSlot 0 the limit is 5, and 130
        // seconds elapsed gives minute 2.
        int minute = (int) ((Util.currentTime() / 1000L - Client.getInstance().entitySel) / 60);
        if (minute > slot) minute = slot;
        return minute;
    }

    private boolean isSpecialKind() {
        // Kind 41 is left out; 40 and 42 to 46 count as special.
        switch (kind4) {
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                return true;
            default:
                return false;
        }
    }

    public Monster4(byte state, int kind, int x, int y) {
        try {
            this.state = state;
            kind4 = (short)kind;
            setPosition(x, y);
            // Size comes from the glyph's advance and top; for timed kinds getSpriteData also
            // resizes the object on every later call.
            setSize(getSpriteData().advance, getSpriteData().top);
            // Direction is 2 or 3 at random; updateAnimation later mirrors kinds above 2 that face
            // direction 2.
            if (Util.randomInt(2) == 0) {
                this.direction = 3;
            } else {
                this.direction = 2;
            }

            if (!isTimedKind()) {
                // Starts at a random frame of animation row 0; an exception here leaves the object
                // only partly set up.
                this.frameCount = (short)Util.randomInt(getSpriteData().pixels[0].length);
                return;
            }
            this.frameCount = (short)Util.randomInt(getSpriteData().pixels[0].length);
        } catch (Exception e) {
        }
    }

    @Override
    public final int getBottom() {
        // Kind 48 sits 26 units higher. On level 87 a special kind's bottom is clamped at 380, so
        // y 420 reports 380.
        if (this.kind4 == 48) return this.y - 26;
        return (!isSpecialKind() || Client.getInstance().levelId != 87 || this.y <= 380) ? this.y : 380;
    }

    @Override
    public final String getName() {
        return Util.getNameById(getSpriteData().offsetX);
    }

    @Override
    public final String getDescription() {
        return getSpriteData().fontName;
    }

    @Override
    public final int getRight() {
        return this.x + this.width / 2;
    }

    public final boolean isGateKind() {
        return this.kind4 == 47;
    }

    public final boolean isSpecialType() {
        return this.kind4 == 48 || isSpecialKind();
    }

    @Override
    public final int getLeft() {
        return this.x - this.width / 2;
    }

    public final boolean isOpenable() {
        return isTimedKind() || this.kind4 == 47 || this.kind4 == 48 || isSpecialKind();
    }

    @Override
    public final int getTop() {
        if (this.kind4 == 48) return this.y - this.height - 26;
        // The same level 87 clamp puts a special kind's top at 330 once y passes 330, whatever its
        // height.
        return (!isSpecialKind() || Client.getInstance().levelId != 87 || this.y <= 330) ? this.y - this.height : 330;
    }

    @Override
    public final int getLayer() {
        // Layer 4 for kind 48, timed kinds and gates (kind 47), 6 for the other special kinds, 3
        // for everything else.
        return (this.kind4 != 48 && !isTimedKind()) ? (isSpecialType() ? 6 : (isGateKind() ? 4 : 3)) : 4;
    }

    @Override
    public final void paintBase(Graphics g) {
        if (this.kind4 != 48 && !Client.getInstance().hideHud) {
            // States 4 and 6 draw no label and no button.
            if (this.state == 4 || this.state == 6) return;
            int nameColor;
            if (this.equals(Client.getInstance().selectedTarget)) {
                nameColor = -6488;
            } else {
                nameColor = -1;
            }

            // textY starts 2 units below the sprite's top and each line moves it up 10, so lines
            // stack upward.
            int textY = this.y - this.height + 2;
            if (this.kind4 >= 2) {
                if (!Game.paused) {
                    if (isSpecialKind()) {
                        textY -= 10;
                        TextRenderer.drawPlainText(g, getSpriteData().fontName, this.x, textY, 2, -2560);
                    } else if (isTimedKind()) {
                        // The shown level is selectedSlot + 1, while the minute limit is
                        // selectedSlot + 5.
                        String label = getSpriteData().fontName + Strings.lang.levelLabel + (Client.getInstance().selectedSlot + 1);
                        textY -= 10;
                        TextRenderer.drawPlainText(g, label, this.x, textY, 2, nameColor);
                        int slot = Client.getInstance().selectedSlot + 5;
                        int minute = remainingMinutes();
                        String progress = Strings.lang.progressLabel + minute + "/" + slot;
                        textY -= 10;
                        TextRenderer.drawPlainText(g, progress, this.x, textY, 2, -2560);
                        // Seconds left until the limit, clamped at zero: a limit of 5 minutes with
                        // 130 seconds elapsed leaves 170.
                        int time = slot * 60 - (int) (Util.currentTime() / 1000L - Client.getInstance().entitySel);
                        if (time < 0) time = 0;

                        // The countdown is shown only while the capped minute is below the limit.
                        if (minute < slot) {
                            String timeText = Util.formatTime(time);
                            textY -= 10;
                            TextRenderer.drawPlainText(g, timeText, this.x, textY, 2, -16711681);
                        }
                    } else {
                        textY -= 10;
                        TextRenderer.drawPlainText(g, getSpriteData().fontName, this.x, textY, 2, nameColor);
                    }
                }

                // The fileName line is drawn even while Game.paused hides the name lines.
                if (getSpriteData().fileName != null && getSpriteData().fileName.length() > 0) {
                    textY -= 10;
                    TextRenderer.drawPlainText(g, getSpriteData().fileName, this.x, textY, 2, -7812062);
                }
            }

            // The left button goes above all text lines for the selected target, and always for
            // special kinds.
            if (Client.getInstance().selectedTarget != null && Client.getInstance().selectedTarget.equals(this) || this.isSpecialKind()) {
                textY -= 10;
                Client.getInstance().leftButton.setPosition(this.x, textY);
                Client.getInstance().leftButton.draw(g);
            }

            if (this.overlay != null) this.overlay.draw(g);
        }
    }

    @Override
    public final void paintOverlay(Graphics g) {
        try {
            if (this.state != 6 && !Util.isLoading()) {
                int y = this.y;
                if (this.kind4 != 48) {
                    if (this.isTimedKind()) {
                        // Timed kinds draw a faded frame, and their tiles, 3 units higher.
                        y -= 3;
                        GfxUtil.drawFadedFrame(g, getSpriteData().height, 0, this.x, y, getSpriteData().width, Graphics.getAlpha(), 3);
                    }

                    EntryHolder frame = getSpriteData().tiles[this.frameIndex];
                    if (this.isOpenable()) {
                        // Openable kinds are never mirrored here, whatever updateAnimation set
                        // from their direction.
                        this.hidden = false;
                    }

                    g.batching = true;

                    for (int i = 0; i < frame.slots.length; ++i) {
                        // A hidden object draws each tile mirrored about x: offsetX is subtracted
                        // instead of added, and the flag is passed on to getTransform.
                        if (this.hidden) {
                            Icons.drawIcon(g, frame.slots[i].id, frame.slots[i].getTransform(this.hidden), this.x - frame.slots[i].offsetX, y + frame.slots[i].offsetY, 33);
                        } else {
                            Icons.drawIcon(g, frame.slots[i].id, frame.slots[i].getTransform(this.hidden), this.x + frame.slots[i].offsetX, y + frame.slots[i].offsetY, 33);
                        }
                    }

                    g.batching = false;
                } else {
                    Icons.drawFixedIcon(g, 5, 0, this.x, y, 33);
                    // Kind 48 draws a fixed icon with a label showing the client's level 38 units
                    // above it.
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.lang.ChartLabel + " " + (int) Client.getInstance().level, this.x, y - 38, 2, -6488, -10275328);
                }
            }
        } catch (Exception e) {
        }
    }

    public final FontGlyph getSpriteData() {
        // Timed kinds choose one of four glyph bands by selectedSlot tier: above 15, above 10,
        // above 5, or the rest.
        if (this.isTimedKind()) {
            Client.getInstance();
            FontGlyph glyph;
            // At minute 0 the tier's own glyph is used, and the lowest tier falls back to the
            // glyph of the object's kind.
            if (remainingMinutes() == 0) {
                if (Client.getInstance().selectedSlot > 15) {
                    glyph = Game.getGame().glyphs[52];
                } else if (Client.getInstance().selectedSlot > 10) {
                    glyph = Game.getGame().glyphs[51];
                } else if (Client.getInstance().selectedSlot > 5) {
                    glyph = Game.getGame().glyphs[50];
                } else {
                    glyph = Game.getGame().glyphs[this.kind4];
                }
            } else {
                int offset;
                if (Client.getInstance().selectedSlot > 15) {
                    offset = 151;
                } else if (Client.getInstance().selectedSlot > 10) {
                    offset = 131;
                } else if (Client.getInstance().selectedSlot > 5) {
                    offset = 116;
                } else {
                    offset = 106;
                }

                // Minute m maps to the band start plus m - 1: selectedSlot 7 at minute 3 gives
                // glyph 116 + 2 = 118.
                glyph = Game.getGame().glyphs[offset + remainingMinutes() - 1];
            }

            // Every call resizes the object to the chosen glyph, so width and height follow the
            // countdown.
            this.setSize(glyph.advance, glyph.top);
            return glyph;
        } else {
            return Game.getGame().glyphs[this.kind4];
        }
    }

    public final void snapToTile() {
        if (this.state != 6) {
            // Outside state 6 the object drops to the y of the tile found at its position, if
            // there is one.
            Rect tile = Unit.findTile(this.x, this.y);
            if (tile != null) this.y = tile.y;
        }

        if (this.kind4 == 48) {
            this.setPosition(this.x, this.y - 3);
            // Kind 48 is lifted 3 units and given a fixed 40 by 22 size.
            this.setSize(40, 22);
        } else {
            this.setPosition(this.x, this.y);
        }

        // savedY is where a state 9 object returns after updateAnimation has lifted it off screen.
        this.savedY = this.y;
    }

    public final boolean isTimedKind() {
        return this.kind4 >= 49 && this.kind4 <= 52;
    }

    public final void updateAnimation() {
        try {
            // State 9 rises 30 units per call; once past -5000 it goes back to state 0 at savedY.
            if (this.state == 9) {
                this.y -= 30;
                if (this.y < -5000) {
                    this.state = 0;
                    this.y = this.savedY;
                }
            }

            // Non-positive glyph offsets are forced to 100 on the glyph object held in Game's
            // table, so every object sharing that glyph sees the change, getName included, since
            // it reads offsetX.
            if (this.getSpriteData().offsetX <= 0) {
                this.getSpriteData().offsetX = 100;
            }

            if (this.getSpriteData().offsetY <= 0) {
                this.getSpriteData().offsetY = 100;
            }

            if (this.state != 6) {
                if (this.overlay != null) {
                    // The overlay returns true when it has finished and is then dropped.
                    if (this.overlay.update(this.getCenterX(), this.y - this.height + 2)) {
                        this.overlay = null;
                    }
                }

                ++this.frameCount;
                // frameCount wraps within the current state's row, and its entry becomes
                // frameIndex, the tile set that paintOverlay draws.
                if (this.frameCount >= this.getSpriteData().pixels[this.state].length) {
                    this.frameCount = 0;
                }

                this.frameIndex = (byte) this.getSpriteData().pixels[this.state][this.frameCount];

                // For these four kinds effects is rebuilt each tick with at most one emitter:
                // effectB when the related Client widget exists and is active, effectA when the
                // widget is null, none when it exists but is inactive.
                switch (this.kind4) {
                    case 23:
                        this.effects.clear();
                        // Kind 23 applies from experience level 10 upward and checks centerButton.
                        if (!(Unit.current().getExpLevel() < 10)) {
                            if (Client.getInstance().centerButton != null && Client.getInstance().centerButton.isActive()) {
                                this.effects.add(this.effectB);
                                break;
                            }

                            if (Client.getInstance().centerButton == null) {
                                this.effects.add(this.effectA);
                            }
                            break;
                        }
                        break;
                    case 36:
                        this.effects.clear();
                        // Kind 36 applies for experience levels 30 to 39 and checks background.
                        if (!(Unit.current().getExpLevel() < 30) && Unit.current().getExpLevel() < 40) {
                            if (Client.getInstance().background == null || !Client.getInstance().background.isActive()) {
                                if (Client.getInstance().background == null) {
                                    this.effects.add(this.effectA);
                                }
                                break;
                            }

                            this.effects.add(this.effectB);
                            break;
                        }
                        break;
                    case 38:
                        this.effects.clear();
                        // Kind 38 applies for levels 20 to 29 and checks cursorLeft.
                        if (Unit.current().getExpLevel() < 20 || Unit.current().getExpLevel() >= 30) {
                            break;
                        }

                        if (Client.getInstance().cursorLeft == null || !Client.getInstance().cursorLeft.isActive()) {
                            if (Client.getInstance().cursorLeft == null) {
                                this.effects.add(this.effectA);
                            }
                            break;
                        }

                        this.effects.add(this.effectB);
                        break;
                    case 60:
                        this.effects.clear();
                        int index = 0;
                        // Tile index 1 to 4 maps to map object 8, 3, 15 or 21; any other tile
                        // index looks up 0.
                        if (Unit.current().tileIndex == 1) {
                            index = 8;
                        } else if (Unit.current().tileIndex == 2) {
                            index = 3;
                        } else if (Unit.current().tileIndex == 3) {
                            index = 15;
                        } else if (Unit.current().tileIndex == 4) {
                            index = 21;
                        }

                        Ability mapObject = Client.getInstance().findMapObject(index);
                        if (mapObject == null) {
                            break;
                        }

                        // Kind 60 needs the object's cost between 5 and 69 and checks guardStatus.
                        if (mapObject.cost >= 5 && mapObject.cost < 70) {
                            if (Client.getInstance().guardStatus != null && Client.getInstance().guardStatus.isActive()) {
                                this.effects.add(this.effectB);
                            } else if (Client.getInstance().guardStatus == null) {
                                this.effects.add(this.effectA);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Walking backwards means a removal never shifts the elements not yet visited.
                for (int i = this.effects.size() - 1; i >= 0; --i) {
                    Emitter effect = (Emitter)this.effects.elementAt(i);
                    effect.advance(this);
                    if (effect.isHeld()) {
                        this.effects.removeElement(effect);
                    }
                }

                if (this.kind4 > 2) {
                    // Kinds above 2 are mirrored when they face direction 2.
                    if (this.direction == 2) {
                        this.hidden = true;
                        return;
                    }

                    this.hidden = false;
                }
            }
        } catch (Exception e) {
        }
    }

    public final Slot2 getIconFrame() {
        try {
            // The icon is the first slot of the tile named by the first frame of row 4; any
            // failure, such as a table too short, gives null.
            Slot2 entry = this.getSpriteData().tiles[this.getSpriteData().pixels[4][0]].slots[0];
            return entry;
        } catch (Exception e) {
            return null;
        }
    }
}
