/*
 * Draws a scrolling minimap: a per-level map image, loaded on demand and drawn into by
 * Client.drawRoutes, shown through a ScrollPanel viewport with player markers painted on top.
 * World coordinates become map pixels by dividing by tileSize. initViewport sets pendingIndex and
 * builds the viewport, and paint reads the viewport without a null check, so initViewport must run
 * before the first paint. tick recenters the viewport on the current unit every frame.
 */
package app.game;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.Vector;

import com.badlogic.gdx.math.Rectangle;

public final class MinimapView extends Widget
{
    private ScrollPanel viewport;
	private static Bitmap mapImage;
    private int tileSize;
    
    public int pendingIndex = -1;

    public MinimapView(int x, int y, int width, int height, Scene igra)
    {
    	setPosition(x, y);
        setSize(width, height);
    	this.parent = igra;
        // World coordinates are divided by this value to get map pixels.
        tileSize = Client.getInstance().lastCommandType * 2;
    }

    @Override
    public final void handleEvent(ClickRegion region, int x, int y) {}

    @Override
    public final Vector createItems()
    {
        return null;
    }

    @Override
    public final void paint(Graphics g)
    {
    	// While the current unit has effect 76, the widget is only filled white and no map or
    	// markers are drawn.
    	if(Unit.current().findEffect(76) != null)
    	{
       		g.setColor(0xFFFFFFFF);
       		g.fillRect(0,0, width,height);
    	}
    	else
    	{
    		if(!ConfigStore.getInstance().isFlagSet(19))
    		{	
		    	// A non-negative pendingIndex requests one reload: the index is cleared, the old
		    	// image is disposed and the image for the current levelId is loaded, with load
		    	// errors ignored.
		    	if(pendingIndex >= 0)
    			{
            		pendingIndex = -1;
            		Storage.dispose(mapImage);
		        	try { mapImage = Storage.loadImage("mapscale_" + (int) Client.getInstance().levelId); } catch (Exception exception) { }
		        	
		            try 
		            {
		                if (mapImage == null)
		                {
		                    // With no image available, a packet of type 18 carrying the levelId is
		                    // sent and the frame ends without drawing. Because pendingIndex is
		                    // already -1, no further load is tried until pendingIndex is set
		                    // again.
		                    final Packet pack = Packet.createPingPacket((byte)18);
		                    pack.writeInt(Client.getInstance().levelId);
		                    pack.sendIfConnected();
		                    return;
		                }
		                Client.getInstance().drawRoutes(mapImage, tileSize, false);
		                Storage.refresh(mapImage);
		            }
		             catch (Exception ex) { }
        		}
        		
	        	setOrigin(g, this.x + viewport.x, this.y + viewport.y);
				
        		// The source rectangle starts at the viewport's horizontal scrollOffset and
        		// vertical scrollPos, raised to 0 if negative.
        		int startX = viewport.scrollOffset, startY = viewport.scrollPos;
        		if (startX < 0)
        	    	startX = 0;
        		if (startY < 0)
        	    	startY = 0;
				int endX = startX + viewport.width, endY = startY + viewport.height;
        		// An overrun is shifted back so the viewport keeps its full size: image width 300,
        		// viewport width 100 and startX 250 give endX 300 and startX 200.
        		if (endX > Icons.imageWidth(mapImage)) {
        	    	endX = Icons.imageWidth(mapImage);
        	    	startX = endX - viewport.width;
        		}
        		if (endY > Icons.imageHeight(mapImage)) {
        	    	endY = Icons.imageHeight(mapImage);
        	    	startY = endY - viewport.height;
        		}
        		int scaledWidth = (endX - startX) * Game.getInstance().scale;
        		int scaledHeight = (endY - startY) * Game.getInstance().scale;
        		
        		if (mapImage != null) {
                    // a viewport larger than the image draws the whole image from its origin
                    int drawWidth = mapImage.width;
                    if (viewport.width * Game.getInstance().scale > drawWidth) {
                        startX = 0;
                    }
                    else
                        drawWidth = scaledWidth;
                    
                    int drawHeight = mapImage.height;
                    if (viewport.height * Game.getInstance().scale > drawHeight) {
                        startY = 0;
                    }
                    else
                        drawHeight = scaledHeight;
                    
                    // Full-map mode draws the whole image at 84 by 50 scaled units from the widget
                    // origin, then returns before any markers are drawn.
                    if (Game.useFullMap()) {

                    	setOrigin(g, this.x, this.y);
                    	
                        g.drawScaled(mapImage, 0, 0, mapImage.width, mapImage.height, 
                            0,
                            0, 
                            0,
                            Game.getInstance().scale * 84, 
                            Game.getInstance().scale * 50, 
                            0);
                        return;
                    }
                    else if(Client.getInstance().getCurrentTemplate().kind == 15
                    && Client.getInstance().facing > 20)
                    {
            			// The effect strength steps in multiples of 30: facing 65 gives 30 *
            			// (65/20) = 90.
            			g.beginEffect(30*(Client.getInstance().facing/20));
                    	g.drawRegion(mapImage, startX, startY, drawWidth, drawHeight, 0, 
                            0,
                            0, 
                            0);
                        
                        // Above facing 80, the first dead sprite with typeId 328 is drawn at its
                        // map position, clipped to the widget's scaled screen bounds. The break
                        // limits this to one sprite.
                        if(Client.getInstance().facing > 80)
                        for (int k = 0; k < Client.getInstance().deadSprites.size(); k++) 
                        {
                            Monster monster = (Monster)Client.getInstance().deadSprites.get(k);
                            if (monster.typeId == 328) 
                            {
								int clipY = g.getClipY();
								int clipX = g.getClipX();
								int clipWidth = g.clipWidth;
								int clipHeight = g.clipHeight;
								
								Rectangle scissor = new Rectangle();
								Rectangle clipBounds = new Rectangle(this.x*Game.getInstance().scale, this.y*Game.getInstance().scale, width*Game.getInstance().scale, height*Game.getInstance().scale);
								ScissorStack.calculateScissors(Analytics.getInstance().stage.getCamera(), g.getBatch().getTransformMatrix(), clipBounds, scissor);
								ScissorStack.pushScissors(scissor);
								
                            	Icons.drawSprite(g, monster.typeId, 0, monster.x/tileSize - startX, monster.y/tileSize - startY, 
                            		monster.getSpec().x/tileSize, monster.getSpec().y/tileSize, 33);
                            	// The batch is flushed before the scissor is popped so the sprite
                            	// is drawn under it, and then the earlier clip is restored.
                            	if (ScissorStack.peekScissors() != null) {
									g.getBatch().flush();
									ScissorStack.popScissors();
								}
								g.setClip(clipX, clipY, clipWidth, clipHeight);
								
                                break;
                            }
                        }
            			g.endEffect();
                    } else {
                        g.drawRegion(mapImage, startX, startY, drawWidth, drawHeight, 0, 
                            0,
                            0, 
                            0);
                    }
                }
        		
        		
        		
        		setOrigin(g, this.x, this.y);
        	}

        	setOrigin(g, getX(), getY());
        	
        	
        	
            beginClip(g, viewport);

	        // Roster entries are matched to players by name. Only players who are found, cannot be
	        // attacked and are not the current unit get a marker with their name above it.
	        if(Client.getInstance().inventory != null)
	        for (int i = 0; i < Client.getInstance().inventory.entries.size(); i++) 
	        {
	            RosterEntry entry = (RosterEntry)Client.getInstance().inventory.entries.elementAt(i);
	            Unit player = Client.getInstance().findPlayerByName(entry.name);
	            if ( player != null && (!Client.getInstance().canAttack(player)) && !player.name.equals(Unit.current().name))
	            {
	                int markerX = player.x/tileSize, markerY = player.y/tileSize;
	                int textStyle = 2;
	
	                g.setTint(0xFF00FFFF);
	                Icons.drawIcon(g, 37, 0, markerX, markerY, 3);
	                g.resetTint();
	                
	                TextRenderer.drawOutlined(TextRenderer.shadowFont, g, player.name, markerX, markerY - 7, textStyle, 0xFF00FFFF, 0xFF313131);
	            }
	        }
	        // Attackable players are taken from at most the first 10 playerList entries and marked
	        // in a second color.
	        int nPlayers = Client.getInstance().playerList.size();
	        if (nPlayers > 10)
	            nPlayers = 10;
	
	        for (int i = 0; i < nPlayers; i++) 
	        {
	            Unit player = (Unit)Client.getInstance().playerList.get(i);
	            if (player != null && (Client.getInstance().canAttack(player)) && !player.name.equals(Unit.current().name)) 
	            {
	                int markerX = player.x/tileSize, markerY = player.y/tileSize;
	                int textStyle = 2;
	
	                g.setTint(0xFFD943FE);
	                Icons.drawIcon(g, 37, 0, markerX, markerY, 3);
	                g.resetTint();
	                
	                TextRenderer.drawOutlined(TextRenderer.shadowFont, g, player.name, markerX, markerY - 7, textStyle, 0xFFD943FE, 0xFF633600);
	            }
	        }
	        // The current unit's marker is drawn last, over the others. It uses tint -1 for 10 of
	        // every 30 ticks and 0xFF0088FF for the other 20.
	        int selfX = Unit.current().x/tileSize, selfY = Unit.current().y/tileSize;
	
	        // the own marker blinks
	        g.setTint(Game.getInstance().ticks % 30 < 10 ? -1  : 0xFF0088FF);
	        Icons.drawIcon(g, 37, 0, selfX, selfY, 3);
	        g.resetTint();
	        endClip(g);
    	}
    }

    @Override
    public final void tick()
    {
        if (viewport != null) {
            // Centers the viewport on the current unit in map pixels: x 640 with tileSize 8 is 80,
            // so a viewport 60 wide gets position 50.
            viewport.position = Unit.current().x/tileSize - viewport.width/2;
			viewport.targetPos = Unit.current().y/tileSize - viewport.height/2;
			viewport.updateLayout();
        }
    }

    /**
     * Marks the map image for reloading and rebuilds the viewport.
     */
    public final void initViewport(int n)
    {
		pendingIndex = n;
		// The content size is the world measured in map pixels, for example worldWidth 1600 with
		// tileSize 8 gives 200.
		viewport = new ScrollPanel((byte)2, 0, 0, 
			width, height, 
			Client.getInstance().worldWidth/tileSize,
			Client.getInstance().mapHeight/tileSize);
    }
}
