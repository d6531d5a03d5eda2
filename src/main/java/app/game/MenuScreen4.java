/*
 * Runs a tabbed chat screen whose controls respond only while the selected tab, items.count,
 * equals getItemCount(). While open, it is GameScreen2's mapView. The constructor builds the tab
 * labels (the given ones plus the chat title), a day-name selector, an option panel and six
 * stacked InventoryPanels, one per selector index. Picking a selector entry goes through
 * refreshSlots, which clears that panel, copies every panel's value into the selector icons,
 * refreshes the panel if needed, and syncs the option panel. The static lastSelected carries the
 * chosen index to any later selectItem call.
 */
package app.game;

import java.util.Vector;

public class MenuScreen4 extends ChatScene {
	private boolean pendingRefresh;

	private final Button actionButton;
	public ToggleButton checkBox;
	public InventoryPanel[] slotButtons;
	public OptionListPanel optionPanel;
	public TextField statusLabel;
	private static int lastSelected;
	public ChoiceList selector;

	public MenuScreen4(ScreenManager o, int i, String[] as)
	{
		super(o);
		// Registers this screen as GameScreen2's mapView; onClosed sets it back to null.
		GameScreen2.getInstance().mapView = this;
		closing = false;
		setWidthLimit(300);
		ListData items = new ListData(5000);
		// One slot longer than the passed labels so the chat title is always the last tab; for
		// example, two given labels make three tabs, and the third is chatTitle.
		items.labels = new String[as.length + 1];
		for (int index = 0; index < as.length; index++) {
			items.labels[index] = as[index];
		}
		items.labels[items.labels.length - 1] = Strings.NameTranslations.chatTitle;
		// Three tabs or fewer pass 88 to setItems, four or more pass 66; for example, three given
		// labels make four tabs and get 66.
		if (items.labels.length <= 3) {
			setItems(items, 170, 88, items.labels.length);
		} else {
			setItems(items, 170, 66, items.labels.length);
		}
		// The selector's index also indexes slotButtons, and updateSlotData reads one panel per
		// selector label, so the day-name list must not have more than six entries.
		selector = new ChoiceList(new ListData(5005, Strings.NameTranslations.DayNames), this);
		selector.setLocation(selector.x, this.height - 55);
		statusLabel = newSizedInputField(72, this.height - 30, this.width - 165, "", this, 5002, 0);
		statusLabel.maxLength = 80;
		statusLabel.height = 20;
		statusLabel.centered = true;
		// Every control is keyed to getItemCount(). That is the same value the selected tab, items.count, is
		// compared against before any event is handled.
		addRowEntry(statusLabel, getItemCount());
		optionPanel = createPanel(10, this.height - 29, 9, this, 6001);
		// Seeds the option panel's count with the constructor argument; command 6001 later reads
		// this count back as the chat mode.
		optionPanel.model.count = i;
		addWidget(optionPanel);
		addRowEntry(optionPanel, getItemCount());
		addRowEntry(newLabel(this.width - 88, this.height - 27, "", this, 5002, 33), getItemCount());
		addRowEntry(newLabel(52, this.height - 27, "", this, 5003, 38), getItemCount());

		// Once the cooldown has passed, the retry counter and chat prefix are reset; click region
		// 5006 performs the same reset.
		if (Util.now() > GameScreen2.getInstance().cooldownEnd) {
			GameScreen2.getInstance().retryCount = -1;
			GameScreen2.getInstance().chatPrefix = "";
		}
		actionButton = newLabel(this.width - 68, this.height - 27, "", this, 5555, 90);
		addRowEntry(actionButton, getItemCount());
		addRowEntry(newLabel(32, this.height - 27, "", this, 5006, -24), getItemCount());
		addRowEntry(newLabel(this.width - 28, this.height - 27, "", this, 5004, 39), getItemCount());
		this.checkBox = newImage(this.width - 48, this.height - 27, "", this, 6002);
		// Starts from GameScreen2.inTransit, which command 6002 writes back whenever the box is
		// toggled.
		this.checkBox.checked = GameScreen2.getInstance().inTransit;
		addRowEntry(this.checkBox, getItemCount());
		this.slotButtons = new InventoryPanel[6];
		// All six panels share the same bounds and differ only in their byte index, so they sit on
		// top of each other; tick marks every panel except the selected one as an overlay.
		this.slotButtons[0] = new InventoryPanel(6, getItemHeight() + 6, this.width - 8 - 7, 144, this, (byte) 0, 5006, 16);
		this.slotButtons[1] = new InventoryPanel(6, getItemHeight() + 6, this.width - 8 - 7, 144, this, (byte) 1, 5006, 16);
		this.slotButtons[2] = new InventoryPanel(6, getItemHeight() + 6, this.width - 8 - 7, 144, this, (byte) 2, 5006, 16);
		this.slotButtons[3] = new InventoryPanel(6, getItemHeight() + 6, this.width - 8 - 7, 144, this, (byte) 3, 5006, 16);
		this.slotButtons[4] = new InventoryPanel(6, getItemHeight() + 6, this.width - 8 - 7, 144, this, (byte) 4, 5006, 16);
		this.slotButtons[5] = new InventoryPanel(6, getItemHeight() + 6, this.width - 8 - 7, 144, this, (byte) 5, 5006, 16);
		for (int slot = 0; slot < this.slotButtons.length; slot++) {
			addWidget(this.slotButtons[slot]);
		}
		try {
			// When the box starts checked, refreshing all panels is put off until the first paint.
			if (this.checkBox.checked) {
				this.pendingRefresh = true;
			}
		} catch (Exception ex) {}
	}

	/**
	 * Maps selector indexes 1 to 4 to option selections 5, 3, 4 and 2 (for example, index 2
	 * selects 3); any other index leaves the option panel unchanged.
	 */
	private void applyOption(int i)
	{
		if (i == 1) {
			this.optionPanel.setSelected((byte) 5);
		} else if (i == 2) {
			this.optionPanel.setSelected((byte) 3);
		} else if (i == 3) {
			this.optionPanel.setSelected((byte) 4);
		} else if (i == 4) {
			this.optionPanel.setSelected((byte) 2);
		}
	}

	private void refreshSlots()
	{
		this.slotButtons[this.selector.getCurrentIndex()].clear();
		// The icons array is rebuilt to match the label count before updateSlotData fills it, so
		// it never keeps values from an earlier pass.
		this.selector.items.icons = new short[this.selector.items.labels.length];
		updateSlotData();
		try {
			// Refreshes only when auto-refresh is checked and this slot is marked dirty; the flag
			// is cleared first, so each dirty mark causes one refresh. Any exception skips the
			// refresh and the method continues.
			if (this.checkBox.checked && InventoryPanel.slotStates[this.selector.getCurrentIndex()].dirty) {
				InventoryPanel.slotStates[this.selector.getCurrentIndex()].dirty = false;
				this.slotButtons[this.selector.getCurrentIndex()].refresh();
			}
		} catch (Exception ex) {}
		// Index 0 restores the stored chat mode directly; every other index goes through
		// applyOption.
		if (this.selector.getCurrentIndex() == 0) {
			this.optionPanel.setSelected(GameScreen2.getInstance().chatMode);
		} else {
			applyOption(this.selector.getCurrentIndex());
		}
		// Static, so it survives this screen and is restored by selectItem.
		lastSelected = this.selector.getCurrentIndex();
	}

	/** Shows the panel of the selector's current index, as selecting this tab does. */
	public final void applyMode()
	{
		refreshSlots();
	}

	private void updateSlotData()
	{
		// Copies each panel's getValue into the selector icon at the same index.
		for (int slot = 0; slot < this.selector.items.labels.length; slot++) {
			this.selector.items.icons[slot] = this.slotButtons[slot].getValue();
		}
	}

	public void handleEvent(int selection, Object objs, Callback callback)
	{
		if (items.count != getItemCount()) {
			return;
		}
		// Every command except the checkbox (6002) and 6009 removes the status field from the
		// widgets.
		if ((selection != 6002) && (selection != 6009)) {
			removeWidget(this.statusLabel);
		}
		super.handleCommand(selection, objs);
		switch (selection) {
			case 6001:
				// The mode is stored only on selector index 0 and only for counts 0, 1, 6, 7 or 8;
				// for example, count 3 on index 0, or any count on another index, is not saved.
				if (this.selector.getCurrentIndex() == 0
								&& (this.optionPanel.model.count == 1
								|| this.optionPanel.model.count == 7
								|| this.optionPanel.model.count == 6
								|| this.optionPanel.model.count == 0
								|| this.optionPanel.model.count == 8)
								) {
					GameScreen2.getInstance().chatMode = ((byte) this.optionPanel.model.count);
				}
				break;
			case 6002:
				// Persists the checkbox as config flag 6, announces on or off, and mirrors the
				// state into inTransit.
				ConfigStore.getInstance().setFlag(6, this.checkBox.checked);
				if (this.checkBox.checked) {
					this.slotButtons[this.selector.getCurrentIndex()].refresh();
					parentScreen.sendChatMessage(Strings.NameTranslations.on, -1);
				} else {
					parentScreen.sendChatMessage(Strings.NameTranslations.off, -1);
				}
				GameScreen2.getInstance().inTransit = this.checkBox.checked;
				break;
			case 6003:
				// 6003 is also the code given to the Countdown that region 5003 opens.
				this.statusLabel.appendText(objs.toString());
				break;
			case 6007:
				GameScreen2.getInstance().sendNameRequest(InventoryPanel.chatEntry.name);
				break;
			case 6008:
				try {
					GameScreen2.getInstance().sendChatMessage2(InventoryPanel.chatEntry.name);
				} catch (Exception ex) {
					Util.logError(ex);
				}
				break;
		}
	}

	public void handleEvent(ClickRegion region, int selectedIndex, int scrollOffset)
	{
		// Unlike the command handler, the base handler runs here before the tab check, so it runs
		// even when another tab is selected.
		super.handleEvent(region, selectedIndex, scrollOffset);
		if (items.count != getItemCount()) {
			return;
		}
		switch (region.code) {
			case 5555:
				ScrollText.getInstance().reset();
				break;
			case 5006: {
				// After the cooldown has passed, the retry state is reset and a limit message is
				// shown instead of opening a Countdown.
				if (Util.now() > GameScreen2.getInstance().cooldownEnd) {
					GameScreen2.getInstance().retryCount = -1;
					GameScreen2.getInstance().chatPrefix = "";
					parentScreen.sendChatMessage(Strings.NameTranslations.limitReached, -1);
					return;
				}
				Point owner = region.owner;
				// The Countdown is placed 88 pixels above the clicked region's owner and becomes
				// focusWidget; reloadDialog adds it back.
				addWidget(focusWidget = new Countdown(owner.x, owner.y - 88, 6010, this));
				break;
			}
			case 5003: {
				// Same cooldown check as 5006, but the retry counter and prefix are left as they
				// are.
				if (Util.now() > GameScreen2.getInstance().cooldownEnd) {
					parentScreen.sendChatMessage(Strings.NameTranslations.limitReached, -1);
					return;
				}
				Point owner = region.owner;
				addWidget(focusWidget = new Countdown(owner.x, owner.y - 88, 6003, this));
				break;
			}
			case 5002:
				GameScreen2.getInstance().handleChatInput(this.statusLabel);
				break;
			case 5004:
				parentScreen.pushScreen(new SettingsScreen(5001, parentScreen));
				break;
			case 5005:
				int index = region.anchor.selected;
				// A negative selection means nothing was hit, so the click is ignored.
				if (index >= 0) {
					this.selector.setSelected(index);
					refreshSlots();
					if (this.selector.getCurrentIndex() == 1) {
						index = 0;
						InventoryPanel panel = this.slotButtons[this.selector.getCurrentIndex()];
						// Stops at the first entry whose name equals the remembered selectedName;
						// if there is none, index ends at the list size.
						while (index < (panel.entries.size())) {
							if (((NamedEntry) panel.entries.elementAt(index)).name.equals(InventoryPanel.selectedName)) {
								break;
							}
							index++;
						}
						// the remembered name is not in the list: fall back to the first entry
						if (index >= panel.entries.size() && panel.entries.size() > 0) {
							InventoryPanel.selectedName = ((NamedEntry) panel.entries.elementAt(0)).name;
							panel.selectName(InventoryPanel.selectedName);
						}
					}
					if (this.checkBox.checked) {
						this.slotButtons[region.anchor.selected].refresh();
					}
				}
				break;
		}
	}

	public Vector createItems()
	{
		Vector v = super.createItems();
		// With zero or fewer items, the first element from the base list is dropped.
		if (getItemCount() <= 0) {
			v.removeElementAt(0);
		}
		if (items.count == getItemCount()) {
			// The selector's hit area is offered only on the controls tab, so region 5005 clicks
			// can arrive only there.
			v.addElement(this.selector.getHitArea());
		}
		return v;
	}

	public void onClosed()
	{
		super.onClosed();
		GameScreen2.getInstance().mapView = null;
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		if(items.count == getItemCount())
			this.selector.paint(g);
		// Runs once: the flag set in the constructor triggers a refresh of all six panels on the
		// first paint, then it is cleared.
		if (this.pendingRefresh) {
			this.pendingRefresh = false;
			for (int slot = 0; slot < this.slotButtons.length; slot++) {
				this.slotButtons[slot].refresh();
			}
		}
	}

	public void tick()
	{
		super.tick();
		for (int slot = 0; slot < this.slotButtons.length; slot++) {
			InventoryPanel panel = this.slotButtons[slot];
			// Every panel ticks each frame as an overlay; only the selected one has overlay turned
			// off, and only on the controls tab.
			panel.overlay = true;
			panel.tick();
		}
		if (items.count == getItemCount()) {
			this.selector.resetAll();
			this.slotButtons[this.selector.getCurrentIndex()].overlay = false;
		}
	}

	public void selectItem(int index)
	{
		super.selectItem(index);
		if (items.count != getItemCount()) {
			return;
		}
		// Restores the index chosen last time, which may come from an earlier instance of this
		// screen.
		this.selector.setSelected(lastSelected);
		refreshSlots();
	}

	public final void reloadDialog()
	{
		// The focus widget is saved before the refresh and then added and focused again afterward.
		MapLayer dialog = this.focusWidget;
		this.selector.setSelected(this.selector.getCurrentIndex());
		refreshSlots();
		if (dialog != null) {
			addWidget(dialog);
			this.focusWidget = dialog;
		}
	}

	public final void clearDialog()
	{
		// Drops the focus reference and resets the selector's scroll bar.
		this.focusWidget = null;
		this.selector.resetScrollBar();
	}
}
