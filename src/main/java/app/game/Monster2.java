/*
 * An ambient animated sprite whose motion pattern is chosen by mode14. Construction places the
 * sprite, and for the tiled modes 12, 3, 4 and 7 it spaces copies by index times the clip size.
 * applyMode then sets the per-tick step and the spawn position. Each update moves the sprite by
 * moveX, leftwards unless reversed, and by moveY downwards. When a move would leave the area, it
 * respawns through applyMode(false) and marks itself finished. Modes 3, 4, 9 and 10 run updates in
 * the constructor until the first respawn.
 */
package app.game;

public final class Monster2 extends Entity {
    public MapObject sprite;
    
    private byte mode14;
    /**
     * speedX and speedY are upper bounds or fixed steps for moveX and moveY, depending on the
     * mode.
     */
    public byte speedX;
    public byte speedY;
    public byte moveX;
    public byte moveY;
    
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    
    // clip rectangle used while painting; only applied when width or height is non-zero
    private int clipLeft;
    private int clipTop;
    private int originX;
    private int originY;
    private int speedFactor;
    
    private boolean randomizeY;
    private boolean reversed;
    private boolean finished;
    
    public Monster2(final int type, final int speedX, final int speedY, final int mode14, final int index, final int originX, final int offsetX, final int offsetY, final boolean randomizeY) {
        super();
        this.initialize(type, speedX, speedY, mode14, index, originX, offsetX, offsetY, randomizeY, (short)0, (short)0);
    }
    
    public Monster2(final int type, final int speedX, final int speedY, final int mode14, final int index, final int originX, final int offsetX, final int offsetY, final boolean randomizeY, final short clipX, final short clipY) {
        super();
        this.initialize(type, speedX, speedY, mode14, index, originX, offsetX, offsetY, randomizeY, clipX, clipY);
    }
    
    private void initialize(final int type, final int speedX, final int speedY, final int mode14, final int index, final int originX, final int offsetX, final int offsetY, final boolean randomizeY, final short clipX, final short clipY) {
        this.sprite = new MapObject(type, GameUtil.randomInt(offsetX), GameUtil.randomInt(offsetY), -1);
        this.clipX = clipX;
        this.clipY = clipY;
        this.speedX = (byte)speedX;
        this.speedY = (byte)speedY;
        this.mode14 = (byte)mode14;
        // The area width and height come from offsetX and offsetY, while the constructor argument
        // named originX is kept as speedFactor, the tile count used when tiled modes jump back.
        this.originX = offsetX;
        this.originY = offsetY;
        this.speedFactor = originX;
        this.randomizeY = randomizeY;
        if (mode14 == 12) {
            // Mode 12 centres tile number index on a grid of clipX: index 3 with clipX 40 gives x
            // = 120 - 20 = 100.
            this.sprite.x = (short)(index * clipX - clipX / 2);
            this.sprite.y = (short)(offsetY - clipY / 2);
        }
        else if (mode14 == 3 || mode14 == 4) {
            this.sprite.x = (short)(index * clipX - clipX / 2);
            // originY is moved to this row as well, so the top <= originY test in update holds for
            // the tile's own row.
            this.originY = this.sprite.y = (short)(offsetY + 1);
        }
        else if (mode14 == 7) {
            // Mode 7 stacks tiles vertically at the world's horizontal centre, one per clipY.
            this.sprite.x = (short)(GameScreen2.getInstance().worldWidth / 2);
            this.sprite.y = (short)(index * clipY);
        }
        this.applyMode(true);
        if (mode14 == 3 || mode14 == 4 || mode14 == 9 || mode14 == 10) {
            // Warm-up: updates run until the first respawn, capped at 1000 steps so a sprite that
            // never leaves cannot hang construction.
            for (int step = 0; step < 1000 && !this.finished; ++step) {
                this.update();
            }
        }
    }
    
    private void applyMode(final boolean initial) {
        // Masking with 0xFF reads the byte mode as unsigned. With initial true, most modes scatter
        // the sprite anywhere in the area. With initial false, it re-enters just outside the edge
        // it travels towards.
        switch (this.mode14 & 0xFF) {
            case 0: {
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                this.moveY = 0;
                if (!initial) {
                    // Mode 0 only moves left, so it re-enters 50 to 150 px beyond the right edge.
                    this.sprite.setPosition(this.originX + GameUtil.randomBetween(50, 150), GameUtil.randomInt(this.originY));
                }
                else {
                    this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                }
                if (this.randomizeY) {
                    // randomizeY overrides the row with originY offset by randomInt(50) - 25.
                    this.sprite.y = (short)(this.originY + GameUtil.randomInt(50) - 25);
                    break;
                }
                break;
            }
            case 1: {
                // Mode 1 picks a direction each spawn; reversed means rightward motion, entering
                // from the left and drawn unflipped.
                this.reversed = GameUtil.randomBoolean();
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                this.moveY = 0;
                if (this.reversed) {
                    if (!initial) {
                        this.sprite.setPosition(-GameUtil.randomBetween(50, 150), GameUtil.randomInt(this.originY));
                    }
                    else {
                        this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                    }
                    this.sprite.flipped = false;
                }
                else {
                    this.sprite.flipped = true;
                    if (!initial) {
                        this.sprite.setPosition(this.originX + GameUtil.randomBetween(50, 150), GameUtil.randomInt(this.originY));
                    }
                    else {
                        this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                    }
                }
                if (this.randomizeY) {
                    this.sprite.y = (short)(this.originY + GameUtil.randomInt(50) - 25);
                    break;
                }
                break;
            }
            case 2: {
                this.reversed = true;
                this.sprite.flipped = false;
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                this.moveY = 0;
                if (!initial) {
                    this.sprite.setPosition(-GameUtil.randomBetween(50, 150), GameUtil.randomInt(this.originY));
                }
                else {
                    this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                }
                if (this.randomizeY) {
                    this.sprite.y = (short)(this.originY + GameUtil.randomInt(50) - 25);
                    break;
                }
                break;
            }
            case 11: {
                this.moveX = (byte)GameUtil.randomBetween(0, 1);
                this.moveY = (byte)GameUtil.randomBetween(1, 3);
                if (!initial) {
                    // Falling modes 11, 6, 8 and 5 re-enter at y 0 at a random x and differ only
                    // in how moveX and moveY are drawn.
                    this.sprite.setPosition(GameUtil.randomInt(this.originX), 0);
                    break;
                }
                this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                break;
            }
            case 6: {
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                this.moveY = (byte)(this.speedY + GameUtil.randomBetween(1, 5));
                if (!initial) {
                    this.sprite.setPosition(GameUtil.randomInt(this.originX), 0);
                    break;
                }
                this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                break;
            }
            case 8: {
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                this.moveY = (byte)(this.speedY + GameUtil.randomBetween(0, 2));
                if (!initial) {
                    this.sprite.setPosition(GameUtil.randomInt(this.originX), 0);
                    break;
                }
                this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                break;
            }
            case 5: {
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                this.moveY = (byte)GameUtil.randomBetween(1, this.speedY);
                if (!initial) {
                    this.sprite.setPosition(GameUtil.randomInt(this.originX), 0);
                    break;
                }
                this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomInt(this.originY));
                break;
            }
            case 12: {
                this.moveX = this.speedX;
                this.moveY = 0;
                if (!initial) {
                    final MapObject sprite = this.sprite;
                    // The tile jumps forward by speedFactor tiles. Subtracting moveX makes up for
                    // the step skipped in the update that triggered the respawn: speedFactor 5,
                    // clipX 40 and moveX 2 shift x by 198.
                    sprite.x += (short)(this.speedFactor * this.clipX - this.moveX);
                    break;
                }
                break;
            }
            case 3: {
                this.moveX = this.speedX;
                this.moveY = 0;
                if (!initial) {
                    final MapObject sprite2 = this.sprite;
                    sprite2.x += (short)(this.speedFactor * this.clipX - this.moveX);
                }
                break;
            }
            case 4: {
                this.moveX = this.speedX;
                this.moveY = 0;
                if (!initial) {
                    final MapObject sprite3 = this.sprite;
                    // Mode 4 jumps the opposite way and then re-picks its direction at random, on
                    // first placement too.
                    sprite3.x -= (short)(this.speedFactor * this.clipX - this.moveX);
                }
                this.reversed = GameUtil.randomBoolean();
                break;
            }
            case 7: {
                this.moveX = 0;
                this.moveY = this.speedY;
                if (!initial) {
                    final MapObject sprite4 = this.sprite;
                    // Mode 7 moves down by speedY per tick and jumps back up by speedFactor tiles
                    // of clipY, less the skipped step.
                    sprite4.y -= (short)(this.speedFactor * this.clipY - this.moveY);
                    break;
                }
                break;
            }
            case 9: {
                this.moveX = (byte)GameUtil.randomBetween(1, this.speedX);
                // Mode 9 rises (negative moveY) from the bottom row originY, whether or not this
                // is the first placement.
                this.moveY = (byte)(-GameUtil.randomBetween(1, 3));
                this.sprite.setPosition(GameUtil.randomInt(this.originX), this.originY);
                this.reversed = (GameUtil.randomInt(2) == 0);
                break;
            }
            case 10: {
                this.moveX = (byte)GameUtil.randomBetween(-2, 2);
                // Mode 10 rises faster, 4 to 7 px per tick, with a small sideways drift and a
                // start row up to one and a half area heights down.
                this.moveY = (byte)(-GameUtil.randomBetween(4, 7));
                this.sprite.setPosition(GameUtil.randomInt(this.originX), GameUtil.randomBetween(0, this.originY * 3 / 2));
                this.reversed = (GameUtil.randomInt(2) == 0);
                break;
            }
        }
    }
    
    @Override
    public final int getBottom() {
        // Mode 7 tiles span clipY above and below the sprite's y instead of the sprite's own
        // bounds.
        if (this.mode14 == 7) {
            return this.sprite.y + this.clipY;
        }
        return this.sprite.getBottom();
    }
    
    @Override
    public final int getLeft() {
        // Tiled horizontal modes span clipX either side of the sprite's x, a box 2 * clipX wide.
        if (this.mode14 == 3 || this.mode14 == 4 || this.mode14 == 12) {
            return this.sprite.x - this.clipX;
        }
        return this.sprite.getLeft();
    }
    
    @Override
    public final int getTop() {
        if (this.mode14 == 7) {
            return this.sprite.y - this.clipY;
        }
        return this.sprite.getTop();
    }
    
    @Override
    public final int getRight() {
        if (this.mode14 == 3 || this.mode14 == 4 || this.mode14 == 12) {
            return this.sprite.x + this.clipX;
        }
        return this.sprite.getRight();
    }
    
    @Override
    public final int getLayer() {
        // The draw layer is the kind of the sprite's definition.
        return this.sprite.getDef().kind;
    }
    
    @Override
    public final String getName() {
        // Name and description are null for this entity.
        return null;
    }
    
    @Override
    public final String getDescription() {
        return null;
    }
    
    @Override
    public final void paintBase(final Graphics graphics) {
    }
    
    @Override
    public final void paintOverlay(final Graphics graphics) {
        final int savedX = graphics.translateX;
        final int savedY = graphics.translateY;
        // The clip is set only when a width or height is set, and the sprite is drawn in the
        // overlay pass only.
        if (this.clipWidth != 0 || this.clipHeight != 0) {
            graphics.setClip(this.clipLeft, this.clipTop, this.clipWidth, this.clipHeight);
        }
        this.sprite.paintOverlay(graphics);
        if (this.clipWidth != 0 || this.clipHeight != 0) {
            // Translation is zeroed so the full-screen clip is set in screen coordinates, then the
            // saved translation is put back.
            graphics.translate(-graphics.translateX, -graphics.translateY);
            graphics.translate(0, 0);
            graphics.setClip(0, 0, Game.getInstance().screenWidth, Game.getInstance().screenHeight);
            graphics.translate(savedX, savedY);
        }
    }
    
    public final void update() {
        // The animation frame advances every tick, even when the sprite respawns instead of
        // moving.
        this.sprite.advanceFrame();
        // The sprite is in bounds while moving left with its right edge at or past -clipX, or
        // moving right with its left edge at or before originX + clipX, and its top at or above
        // originY. Modes 9 and 10 also need the bottom at or below 0. With clipX 40 and leftward
        // motion, a right edge of -41 triggers a respawn.
        if ((this.reversed || (this.sprite.getRight() >= -this.clipX && this.sprite.getTop() <= this.originY)) && (!this.reversed || (this.sprite.getLeft() <= this.originX + this.clipX && this.sprite.getTop() <= this.originY)) && ((this.mode14 != 9 && this.mode14 != 10) || this.sprite.getBottom() >= 0)) {
            if (this.reversed) {
                final MapObject sprite = this.sprite;
                sprite.x += this.moveX;
            }
            else {
                final MapObject sprite2 = this.sprite;
                sprite2.x -= this.moveX;
            }
            final MapObject sprite3 = this.sprite;
            sprite3.y += this.moveY;
            return;
        }
        // left the visible area: respawn and mark as finished
        this.applyMode(false);
        this.finished = true;
    }
}
