/*
 * A 220 by 200 dialog lists String[] entries, sorted with NAME_ORDER, in a Slider with a small
 * button beside each row. Picking a list row starts a four-tick countdown, after which tick
 * dismisses the dialog and sends action 1014 to parentScreen with the chosen entry, or with null
 * once the list is empty. Clicking a row's button removes that entry and saves the remaining
 * entries under "arr_acc". On desktop, a search field and a search button move the selection to
 * the next entry whose first string contains the search text.
 */
package app.game;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import app.text.NameTranslations;
import lombok.SneakyThrows;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Application.ApplicationType;

public final class SearchListDialog extends ActorBase
{
    public static final Comparator NAME_ORDER;
    
    private int selectedIndex;
    private Slider list;
    private boolean selectionChanged;
    private TextField searchField;
    private Button searchButton;
    private Slider[] rowOverlays;
    
    public Button[] rows;
    private Vector items;
    private int lastLength = 0, refreshDelay;

    public SearchListDialog(final Vector items, final ScreenManager manager, final int ignored, final String search)
    {
        this.selectedIndex = 1014;
        this.hasFooter = false;
        this.parentScreen = manager;
        
        setDialogSize(220, 200);
        
        this.items = items;
        // The caller's Vector is sorted in place here and later shrunk by removals, so the caller
        // sees both changes.
        Collections.sort(items, SearchListDialog.NAME_ORDER);
        
        // Other platforms get no search field, so searchField stays null there, which
        // filterBySearch and tick check. Their list starts 26 pixels higher and is 26 pixels
        // taller.
        if(Gdx.app.getType() != ApplicationType.Desktop)
	        this.list = new Slider((byte)1, 
	                10, 
	                getContentTop() + 5,
	                this.width - 18,
	                156,
	                26,
	                items.size());
	    else {
	        this.list = new Slider((byte)1, 
	                10, 
	                this.getContentTop() + 31,
	                this.width - 18,
	                130,
	                26,
	                items.size());
	        
	        searchField = addTextField(10, this.getContentTop() + 5, this.width - 58, NameTranslations.searchHint, this, 0);
	        searchField.maxValue = 32;
	        searchField.setText(search);
        
            searchButton = addButton(
	                    this.width - 8 + 4 - 39 ,
	             this.getContentTop() + 6,
	             NameTranslations.searchLabel, this, 1003, -8);
                 searchButton.setSize(35, searchButton.height);
	    }
    
        // rows and rowOverlays are sized once from the initial entries and never shrink. Row i has
        // click code 3000 + i and sits at x width - 40, y itemSize * i + 4 inside the list; its
        // overlay copies those bounds.
        this.rows = new Button[this.items.size()];
	    this.rowOverlays = new Slider[this.items.size()];
        for (int i = 0; i < this.rows.length; ++i) {
            this.rows[i] = new Button(this.width - 40, 
                                list.itemSize*i + 4,
			22, 22,
                                "", this, 3000 + i, -27);
            
	    	 this.rowOverlays[i] = new ListItemView((byte)1, this.rows[i].x, this.rows[i].y, this.rows[i].width, this.rows[i].height, this.rows[i].height, 1, this.list);
        }
	}

    /**
     * Does a case-insensitive substring search on each entry's first string, starting after the
     * current selection and wrapping to the start. With no match the selection stays as it is, and
     * an empty search matches every entry, so the selection moves down by one. Example: with
     * selected 2, no match from index 3 onward and a match at 1, index 1 is selected.
     */
    private void filterBySearch() {
		if (searchField == null)
			return;
		String search = searchField.getText().trim().toLowerCase();
		boolean found = false;
		for (int i = list.selected+1; i < items.size(); i++) {
			if (((String[])items.get(i))[0].toLowerCase().indexOf(search) != -1) {
				list.selected = i;
                list.setPosition(i);
				found = true;
				break;
			}	
		}
		
		if(!found) {
			for (int i = 0; i < items.size(); i++) {
				if (((String[])items.get(i))[0].toLowerCase().indexOf(search) != -1) {
					list.selected = i;
                    list.setPosition(i);
		    		return;
				}	
			}
		}
	}

    @Override
    public final void handleEvent(final int id, final Object value, final Callback source)
    {
    }

    @Override
    @SneakyThrows
    public final void handleEvent(final ClickRegion region, final int x, final int y) {
        // While the closing countdown runs, clicks are ignored.
        if (this.refreshDelay > 0)
            return;
        super.handleEvent(region, x, y);
		// Only codes for rows that still have an entry are handled, because rows keeps its initial
		// length.
		if (region.code >= 3000 && region.code < 4000 && region.code - 3000 < this.items.size()) {
            this.selectedIndex = region.code - 3000;
			final String[] data = (String[])this.items.get(this.selectedIndex);
            this.items.remove(region.code - 3000);
            
            // store the remaining entries
			ByteWriter os3 = null;
            try
            {
                os3 = new ByteWriter();
                // The entries are saved as a short count followed by the Util.encode form of each
                // remaining entry's first and second strings.
                os3.writeShort(this.items.size());
                for (int i = 0; i < this.items.size(); ++i) {
                	
                    final String[] d = (String[])this.items.elementAt(i);
                    
                    os3.writeString(Util.encode(d[0]));
                    os3.writeString(Util.encode(d[1]));
                }
				os3.saveTo("arr_acc");
            }
            catch (Exception ex) {
            	Util.logError(ex);
            }
            finally {
				if(os3 != null)
					os3.close();
        	}
            this.selectionChanged = false;
            // An empty list closes after four ticks with a null result.
            if (this.items.size() == 0)
            {
                this.refreshDelay = 4;
                this.selectedIndex = -1;
		    }
            else
			if (((LoginScreen2)this.parentScreen).nameField.getText().equals(data[0]))
            {
                --this.selectedIndex;
                this.selectionChanged = true;
                if (this.selectedIndex < 0)
                    this.selectedIndex = 0;
            }
		}
		else
        switch (region.code) {
		case 1002:
			// A list pick clears selectionChanged so that only tick's notification reports it, not
			// onClosed.
			final int selected = region.anchor.selected;
            if (selected >= 0) {
                this.refreshDelay = 4;
                this.selectedIndex = selected;
                this.selectionChanged = false;
			}
			// falls through
		case 1003:
	 			// A list pick also runs the search, which may move the list's selection further.
	 			filterBySearch();
    	}
    }

    @Override
    public final Vector createItems()
    {
        final Vector items = super.createItems();
        for (int i = 0; i < this.rows.length; ++i)
        {
    		final short left = this.list.x;
			final int rowX = left + this.rows[i].x;
			final short top = this.list.y;
			// Row positions are converted to dialog coordinates and shifted up by the list's
			// scrollOffset.
			final int rowY = top + this.rows[i].y - this.list.scrollOffset;
                
            // only rows lying fully inside the list are clickable
            if (Util.isInside(left, top, left + this.list.width, top + this.list.height, rowX, rowY) &&
                Util.isInside(left, top, left + this.list.width, top + this.list.height, rowX + this.rows[i].width, rowY + this.rows[i].height))
            {
            	Slider overlay = rowOverlays[i];
            	
            	// The overlay is moved to the row's current position so that its click region and
            	// pressed state follow scrolling.
            	overlay.x = (short)rowX;
            	overlay.y = (short)rowY;
            	
                items.addElement(new ClickRegion(3000 + i, overlay.x, overlay.y, 
                	overlay.x + overlay.width, overlay.y + overlay.height, overlay, this));
            }
        }

        // The list's own region uses code 1002, which handleEvent treats as a pick.
        items.addElement(this.list.createNodeAt(1002, this));
		
        return items;
    }

    @Override
    public final void onClosed()
    {
        super.onClosed();
        if (this.selectionChanged)
            this.parentScreen.notifyAction(1014, this.items.get(this.selectedIndex), this);
    }

    @Override
    public final void paint(final Graphics g)
    {
        drawDialog(g, this.x, this.y, this.width, this.height, NameTranslations.listTitle, (byte)2, this.hasFooter);
        beginClip(g, this.list);
        final int graphicsX = g.originX;
        final int graphicsY = g.originY;

        final int y = 1;
        final int y2 = 22;
        
        // Only rows near the scroll position are drawn. list.itemCount keeps its initial value, so
        // for rows whose entry was removed, elementAt throws and the catch skips the row.
        for (int i = 0; i < this.list.itemCount; ++i)
		    if (list.isNearPosition(i)) {
                String[] data = null;
                try {
                    data = (String[])this.items.elementAt(i);
                    
                    drawPanelStyled(g, 
                    0, 
                    y + this.list.itemSize * i, 
                    this.list.width, 
                    y2 + 2, 
                    46, 
                    22,
                    y2 + 1, 
                    1, 1);
                    
				    // The selected row gets a 30 percent dark fill and a 50 percent white outline.
				    if (this.list.selected == i)
					{
						g.setAlphaPercent(0x1E);
						g.setColor(0xFF555555);
						g.fillRect(0, y + this.list.itemSize * i, this.list.width - y, y2 + y);
						g.alpha = 1.0f;
                        g.setAlphaPercent(0x32);
                        g.setColor(0xFFFFFFFF);
						g.drawRect(0, y + this.list.itemSize * i, this.list.width - y, y2 + y);
                        g.alpha = 1.0f;
					}
    					
                int y3 = 12 + this.list.itemSize * i, x = 8;
                // The pressed row's text shifts one pixel right and one pixel down.
                if (i == this.list.pending)
                {
                    ++y3;
                    ++x;
                }
                // A name wider than the list width minus 60 is cut to its first wrapped line, and
                // "..." is added.
                final String[] wrap = TextRenderer.wrap(TextRenderer.titleFont, data[0], this.list.width - 60);
                if (!wrap[0].equals(data[0]))
                    TextRenderer.drawString(TextRenderer.titleFont, g, wrap[0] + "...", x, y3, 0, 0xFFFFFFFF);
                else
                    TextRenderer.drawString(TextRenderer.titleFont, g, wrap[0], x, y3, 0, 0xFFFFFFFF);
                
					setOrigin(g, this.rows[i].x + graphicsX, this.rows[i].y + graphicsY);
					this.rows[i].paint(g);
					setOrigin(g, graphicsX, graphicsY);
                }catch(Exception e) {}
            }
        endClip(g);
        this.list.drawThumb(g,this);
    }

    @Override
    public final void tick()
    {
        this.list.updateLayout();
        
        // refreshDelay 4 reaches zero on the fourth tick, when the dialog is dismissed and the
        // result is sent.
        if (this.refreshDelay > 0 && --this.refreshDelay == 0)
        {
            dismiss();
            if (this.selectedIndex == -1)
            {
                this.parentScreen.notifyAction(1014, null, this);
            }
            else
            {
                this.parentScreen.notifyAction(1014, this.items.get(this.selectedIndex), this);
            }
        }
        
        if (searchField != null) {
            final int newLength = searchField.getText().length();
			// The search runs again only when the text length changes, so an edit that keeps the
			// same length does not move the selection.
			if( newLength != lastLength)
				filterBySearch();
			lastLength = newLength;
        }
        
        for (int i = 0; i < this.rows.length; ++i) {
            this.rows[i].tick();
		
			// A row button shows as pressed while its overlay holds a pending press.
			if (rowOverlays[i].pending != -1) {
				this.rows[i].pressed = true;
			} else {
				rows[i].pressed = false;
			}
		}
	}
	
    static {
        NAME_ORDER = new NameComparator();
    }
}
