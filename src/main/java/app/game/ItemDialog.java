/*
 * Shows one PlayerRecord as a 230 px wide dialog with its title, name and a scrolling wrapped
 * description. An active record also gets one row per positive bonus and its badge. The
 * constructor sizes the frame and builds buttons with action ids 1000 to 1003, createItems turns
 * them and the two sliders into click regions, and handleEvent dispatches on the region code.
 * Button 1002 opens a prompt whose answer comes back as code 2002.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class ItemDialog extends MapLayer {
	private Slider[] widgets;
	private Slider listBox;
	private Slider portrait;
	private Button[] buttons;
	private String[] lines;
	private int type;
	private PlayerRecord info;

	public ItemDialog(int x, int y, int type, Scene screen, PlayerRecord info) {
		this.type = type;
		this.parent = screen;
		this.info = info;
		setLocation(x, y);
		if(info.isActive()) {
			// one 15px row per positive bonus, at least one row
			int height = 0;
			if (info.powerBonus > 0) {
				height = height + 15;
			}
			if (info.defenseBonus > 0) {
				height = height + 15;
			}
			if (info.speedBonus > 0) {
				height = height + 15;
			}
			if (info.luckBonus > 0) {
				height = height + 15;
			}
			if (info.timeLeft > 0L) {
				height = height + 15;
			}

			if(height < 15) {
				height = 15;
			}

			// The 160 px covers the fixed header, text box and buttons. For example, two positive
			// bonuses give 30 + 160 = 190, and an active record with only a badge still gets 15 +
			// 160 = 175.
			height = height + 160;
			setSize(230, height);

		} else {
			this.setSize(230, 165);
		}

		// Buttons are placed from width and height, so setSize must already have run. Slot 3, the
		// take button, stays null for inactive records.
		this.buttons = new Button[4] ;
		this.buttons[0] = new Button(width - 53, height - 26, 0, 0, NameTranslations.SelectedLabel, this.parent, 1000, 7) ;
		this.buttons[0].setSize(49, 22) ;
		this.buttons[1] = new Button(width - 17, 3, 0, 0, "", this.parent, 1001, 52) ;
		this.buttons[2] = new Button(width - 104, height - 26, 0, 0, NameTranslations.DeleteMailLabel, this.parent, 1002, 7) ;
		this.buttons[2].setSize(49, 22) ;
		if(info.isActive()) {
			this.buttons[3] = new Button(8, 148, 0, 0, NameTranslations.TakeLabel, this.parent, 1003, 7) ;
			this.buttons[3].setSize(41, 18) ;
		}

		// widgets pairs with buttons by index, and both createItems and updateSlots rely on that
		// pairing.
		this.widgets = MapLayer.createGrids(this.buttons) ;
		this.lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, info.description, this.width - 18) ;
		// The box is 84 px tall at y 40, with one 14 px row per wrapped line.
		this.listBox = new Slider((byte)1, 2, 40, this.width - 4, 84, 14, this.lines.length) ;
		this.portrait = new Slider((byte)1, 54, 137, 28, 28, 28, 1) ;
	}

	/**
	 * For an active record this only shows an error. Otherwise true asks for confirmation, with
	 * callback code 2002 sent to this dialog, and false sends the record in a one-element Vector.
	 * Any exception is dropped silently.
	 */
	private void requestInfo(boolean flag) {
		try {
			if(info.isActive()){
				Game.getInstance().session.showMessage(NameTranslations.CannotReplyMessage, 0xffff0000);
			}else if(flag) {
				Game.getInstance().session.showPrompt(NameTranslations.ReplyPrompt, 2002, this) ;
			} else {
				Vector v = new Vector();
				v.add(info);
				MailboxScreen.sendIds(v);
			}
		} catch(Exception e) {
		}

	}

	@Override
	public final void handleEvent(ClickRegion region, int arg1, int arg2) {
		switch(region.code) {
			case 1000:
				closeScreen() ;
				((MailboxScreen)parent).replyTo(info) ;
				break;

			case 1001:
				closeScreen() ;
				break;

			case 1002:
				closeScreen() ;
				// The prompt answers with code 2002, which reaches case 2002 below and calls
				// requestInfo(false).
				requestInfo(true);
				break;

			case 1003:
				closeScreen() ;
				try {
					if(info.isActive()){
						// Carries the record's slot, is built only for active records, and any
						// failure is ignored.
						Packet v = new Packet((byte)0x5f) ;
						v.writeInt(info.slot) ;
						v.sendIfConnected() ;
					}
				} catch(Exception e) {
				}
				break;

			case 1011:
				// Places the badge window 137 px left of and 15 px below the dialog and gives it
				// focus.
				parent.focusWidget = CellRenderer.placeWindow(parent, x - 137, y + 15, 28, info.badge);
				break;

			case 2002:
				requestInfo(false);
				break;
		}
	}


	@Override
	public final Vector createItems(){
		Vector v = new Vector() ;
		// Null button slots, such as the take button of an inactive record, get no node.
		for (int i = 0; i < widgets.length; i++) {
			if(widgets[i] != null && buttons[i] != null) {
				v.addElement(widgets[i].createNodeAt(buttons[i].actionId, this)) ;
			}
		}
		v.addElement(listBox.createNodeAt(1010, this)) ;
		v.addElement(portrait.createNodeAt(1011, this)) ;
		// Added last, this region covers the whole dialog under code 1500, which handleEvent has
		// no case for.
		v.addElement(new ClickRegion(1500, 0, 0, this.width, this.height, null, this)) ;
		return v ;
	}

	@Override
	public final void paint(Graphics g){
		int x = g.originX ;
		int y = g.originY ;
		drawFrame(g);
		TextRenderer.drawTextAt(TextRenderer.titleFont, g, NameTranslations.TitleLabel, 50, 12,  1, 0xffffe6a8, 0xff633600);
		TextRenderer.drawTextAt(TextRenderer.titleFont, g, info.title, 55, 12,  0, 0xffffffff, 0xff633600);
		TextRenderer.drawTextAt(TextRenderer.titleFont, g, NameTranslations.NameLabel, 50, 26,  1, 0xffffe6a8, 0xff633600);
		TextRenderer.drawTextAt(TextRenderer.titleFont, g, info.name, 55, 26,  0, 0xffffa8a8, 0xff633600);
		if(info.isActive()){
			TextRenderer.drawTextAt(TextRenderer.titleFont, g, NameTranslations.BonusHeader, 8, 140, 0, 0xff5ab9b4, 0x00000000);
			// offset is the y of the last drawn row, and each later row draws at offset + 15 and
			// then advances. If power is absent, offset drops to 125 so the next row still lands
			// at 140. For example, defense and speed alone draw at 140 and 155.
			int offset = 140;
			if (info.powerBonus > 0) {
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, Util.formatValue(info.powerBonus),
				                  90, offset,  0, 0xffffffff, 0x00000000);
				CellRenderer.drawIconForType(g, 90, offset, Util.formatValue(info.powerBonus),(byte)0) ;
			} else {
				offset -= 15;
			}
			if (info.defenseBonus > 0) {
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, Util.formatValue(info.defenseBonus),
				                  90, offset + 15,  0, 0xffffffff, 0x00000000);
				CellRenderer.drawIconForType(g, 90, offset + 15, Util.formatValue(info.defenseBonus),(byte)1) ;
				offset += 15;
			}
			if (info.speedBonus > 0) {
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, Util.formatValue(info.speedBonus),
				                  90, offset + 15,  0, 0xffffffff, 0x00000000);
				CellRenderer.drawIconForType(g, 90, offset + 15 - 2, Util.formatValue(info.speedBonus),(byte)2) ;
				offset += 15;
			}
			if (info.luckBonus > 0) {
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, Util.formatValue(info.luckBonus),
				                  90, offset + 15,  0, 0xffffffff, 0x00000000);
				CellRenderer.drawIconForType(g, 90, offset + 15 - 2, Util.formatValue(info.luckBonus),(byte)3) ;
				offset += 15;
			}
			if (info.timeLeft > 0L) {
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, Util.formatTime(info.timeLeft / 10L),
				                  90, offset + 15,  0, 0xffffffff, 0x00000000);
				CellRenderer.drawIconForType(g, 90, offset + 15 - 2, Util.formatTime(info.timeLeft / 10L) ,(byte)6) ;
			}
			CellRenderer.drawItemSelected(g, portrait.x, portrait.y, info.badge, false);
		}
		g.setColor(0xff7e6841) ;
		drawPanel(g, 2, listBox.y - 5, this.width - 4, listBox.height + 10, -12, 0x017C, -12) ;
		g.restore();
		drawChild(g, listBox) ;
		// Only lines the slider reports near its position are drawn, each at 7 px plus its index
		// times itemSize.
		for(int i = 0 ; i < lines.length ; i++){
			if(listBox.isNearPosition(i)){
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, lines[i], 10, 7 + (i * listBox.itemSize),  0,
										0xffd0d9de, 0x00000000) ;
			}
		}

		drawChildren(g) ;
		// Restores the origin saved on entry so the buttons draw relative to the dialog.
		setOrigin(g, x, y) ;
		drawItems(g, buttons, x, y) ;
	}

	@Override
	public final void tick(){
		listBox.updateLayout();
		portrait.updateLayout();
		// Drops the take button once the record stops being active, before the slots are synced.
		if(!info.isActive()) buttons[3] = null;
		MapLayer.updateSlots(buttons, widgets);
	}

	public final void closeScreen() {
		parent.removeWidget(this) ;
	}
}
