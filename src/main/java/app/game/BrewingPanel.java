/*
 * Runs an item-upgrade screen. inputs[0] holds the source item, inputs[1] a generated preview one
 * level higher, and inputs[2] an optional extra item. Sixteen storage cells hold material items,
 * and their summed values set the upgrade progress. On the first tab (items.count == 0), tick
 * recomputes skillLevel, requiredValue, progressPercent, successChance and canBrew every frame;
 * paint only reads those values, and sendBrewRequest checks them before it writes packet 0x6B. An
 * item placed in storage has its bag entry cleared, and onClosed and initBoard write each held
 * item back into its container at its recorded slot.
 */
package app.game;

import java.util.Vector;

import app.text.Strings;

/*物品合成：
 * 
 * */
public final class BrewingPanel extends CityScreen {

	/**
	 * Index 0 is the source, 1 the preview that tick builds, and 2 the optional extra item; paint
	 * draws them in slotButtons[0..2] under the source, result and extra labels.
	 */
	public Item[] inputs;
	/**
	 * Sixteen cells, indexed in the same order as the storage grid; tick sums the item values in
	 * these cells each frame.
	 */
	public Item[] storage;
	/**
	 * Entries 0 to 2 are single cells for the inputs and entry 3 is the storage grid; each entry's
	 * click region has code 1001 plus its index.
	 */
	private GridSelector[] slotButtons;
	private long totalValue;//存储格物品总价值
	private long requiredValue;//所需价值
	private long progressPercent;//进度百分比
	private long successChance;//合成的成功率
	private int skillLevel;//所需技能等级
	private boolean canBrew;//是否可以合成
	private Callback closeButton;
	private Callback helpButton;
	public ScrollList listBox;//批量放入的选择
	/**
	 * Entry 0 is set to 50 when canBrew is false at request time, and entry 1 is set to 50 when no
	 * source is present; tick counts both down by one per frame and paint blinks text while they
	 * are nonzero.
	 */
	public int[] warnTimers;//警告计时器
	/**
	 * When canBrew is true and warnTimers[0] is running, values 1, 2 and 3 each choose a two-line
	 * message in paint; any other value draws nothing.
	 */
	public int errorState;//错误状态
	private Vector rareItems; //只写入，未被读取
	/**
	 * tick rebuilds the preview only when inputs[0].properties differs from this key.
	 */
	private String lastInputKey; //上次生成预览时的物品键

	/**
	 * paint centers this on the source cell, and tick drops it once isHeld() returns true.
	 */
	public Emitter overlay6;
	/**
	 * Set to 1 through 4 by the cell click handlers to record which cell was clicked last.
	 */
	public int selectedSlot; //该合成界面选中格子
	private boolean dirty; //只写入，未被读取

	public BrewingPanel(ScreenManager display) {
		super(display, new String[]{Strings.labelUpgrade, Strings.secondTabTitle});
		slotButtons = new GridSelector[4];
		int x1 = 14; //左界
		int y1 = contentTop() + 20;
		int r1 = 162; //内部原料1格
		int r2 = 242; //内部原料2格
		int r3 = 202; //内部原料3格（附加原料）
		inputs = new Item[3];
		storage = new Item[16];
		totalValue = 0;
		requiredValue = 0;
		progressPercent = 0;
		successChance = 0;
		skillLevel = 0;
		canBrew = false;
		warnTimers = new int[2];
		errorState = 0;
		lastInputKey = "";
		// The cells for inputs 0 and 1 share the row at y1, and the extra cell sits 45 px lower,
		// between them.
		slotButtons[0] = new GridSelector((byte) 1, r1, y1, 30, 30, 30, 1, 1);
		slotButtons[1] = new GridSelector((byte) 1, r2, y1, 30, 30, 30, 1, 1);
		slotButtons[2] = new GridSelector((byte) 1, r3, y1 + 45, 30, 30, 30, 1, 1);
		slotButtons[3] = new GridSelector((byte) 1, x1, y1, 128, 128, 32, 4, 4);
		// Code 0 reaches sendBrewRequest(true) through handleEvent, and code 2002 below runs the
		// batch fill.
		Button t1 = createButton(width - 70, height - 33, Strings.labelUpgrade, this, 0, -8);
		addRowEntry(t1, 0);
		closeButton = t1;
		Button button5 = createButton(109, height - 33, Strings.batchFillLabel, this, 2002, -8); //批量加载界面
		addRowEntry(button5, 0);
		helpButton = button5;
		ListData box6 = new ListData(2000, Strings.batchFillOptions); // 批量放入的下拉框
		int m = box6.labels.length;
		ScrollList b6 = newList(x1, height - 24 - 8, 90, m, box6, this, 1);
		// The list selection starts at config byte 7.
		b6.setSelected(ConfigStore.getInstance().getByte(7));
		addRowEntry(b6, 0);
		listBox = b6;
	}



	/* 辅助方法：选中槽位，禁用其余槽位 */
	private void selectCell(Slider slider, int cellIndex) {
		// Clears the selection on all four selectors so that only one cell is highlighted, then
		// marks cellIndex on the given slider.
		int i = 0;
		while (i < slotButtons.length) {
			slotButtons[i].selected = -1;
			i++;
		}
		slider.selected = cellIndex;
	}

	/* 辅助方法：发送合成请求数据包 */
	private void sendBrewRequest(boolean check) {
		try {
			// The checks run in this order: a failed skill or upgradability check blinks the skill
			// line, a missing source blinks the storage label, and progress under 10% shows a red
			// message.
			if (!canBrew) {
				warnTimers[0] = 50;
			} else if (inputs[0] == null) {
				warnTimers[1] = 50;
			} else if (progressPercent < 10) {
				Game.instance().hud.showMessage(Strings.lowProgressText, 0xFFFF0000);
			} else {
				// check is true from the button and false from confirm callback 2001, so
				// confirming a prompt skips both prompts and sends at once.
				if (check) {
					// Above 120% the stored value exceeds the need by a fifth or more; for
					// example, 450 of a required 300 gives 150.
					if (progressPercent > 120) {
						Game.instance().hud.showConfirm(Strings.overflowConfirmText, 2001, this);
						return;
					}
					if (skillLevel > Unit.current().skillLevel) {
						Game.instance().hud.showConfirm(Strings.lowSkillConfirmText, 2001, this);
						return;
					}
				}

				// Layout: container byte, source slot int, extra slot int or -1, occupied-cell
				// count byte, then the slot int of each occupied storage cell in cell order.
				Packet pkt = new Packet((byte) 0x6B);
				pkt.writeByte(inputs[0].container);
				pkt.writeInt(inputs[0].slot);
				if (inputs[2] != null) {
					pkt.writeInt(inputs[2].slot);
				} else {
					pkt.writeInt(-1);
				}
				// The count is taken in its own pass because it has to be written before the
				// slots.
				int cnt = 0;
				int k = 0;
				while (k < storage.length) {
					if (storage[k] != null) {
						cnt++;
					}
					k++;
				}
				pkt.writeByte(cnt);
				int m = 0;
				while (m < storage.length) {
					Item it = storage[m];
					if (it != null) {
						pkt.writeInt(it.slot);
					}
					m++;
				}
				pkt.sendIfConnected();
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/* 辅助方法：把背包中的物品放入存储格 */
	private void returnItemToStorage(Item it) {
		try {
			int i = 0;
			// Uses the first empty cell. The bag entry at it.slot is cleared only when a cell
			// takes the item.
			while (i < storage.length) {
				if (storage[i] == null) {
					storage[i] = it;
					Unit.current().bag[it.slot] = null;
					break;
				}
				i++;
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/* 事件处理 */
	@Override
	public final void handleEvent(ClickRegion btn, int action, int param) {
		// When button 0 is clicked while items.count equals getItemCount(), onClosed runs before
		// the superclass sees the event and returns the inputs and storage to their containers.
		if (items.count == getItemCount() && btn.code == 0) {
			onClosed();
		}
		super.handleEvent(btn, action, param);
		// The codes below are handled only when items.count is 0, the same condition that tick and
		// paint use for this screen's content.
		if (items.count != 0)
			return;
		switch (btn.code) {
		case 0:
			sendBrewRequest(true);
			break;
		case 2001:
			sendBrewRequest(false);
			break;
		case 2002:{
			// The size of the list model serves as the highest info().level accepted. The loop
			// stops after 16 accepted items, the storage size, and an item that finds storage full
			// stays in the bag but still counts.
			int cap = listBox.model.count;
			int n = 0;
			int j = 0;
			while (j < Unit.current().bag.length) {
				if (n >= 16) break;
				if (Unit.current().bag[j] != null && Unit.current().bag[j].isMaterial() && Unit.current().bag[j].info().level <= cap) {
					returnItemToStorage(Unit.current().bag[j]);
					n++;
				}
				j++;
			}
			// Recomputes the totals at once so that the new storage contents show up in progress.
			this.tick();
			break;}
		case 1001:
			selectedSlot = 1;
			selectCell(btn.anchor, btn.anchor.selected);
			// With no source selected, the handler calls selectItem(2) and shows a message instead
			// of an item tooltip.
			if (inputs[0] == null) {
				this.selectItem(2);
				Game.instance().hud.showMessage(Strings.emptySourceText, -1);
				return;
			}
			focusWidget = UiPainter.placeInGridCell(btn, this, inputs[0]);
			break;
		case 1002:
			selectedSlot = 2;
			selectCell(btn.anchor, btn.anchor.selected);
			focusWidget = UiPainter.placeInGridCell(btn, this, inputs[1]);
			break;
		case 1003:
			selectedSlot = 3;
			selectCell(btn.anchor, btn.anchor.selected);
			if (inputs[2] == null) {
				// Places the 100 px hint text to the left of the cell with a 24 px gap.
				int xx = btn.anchor.x - 100 - 24;
				focusWidget = UiPainter.placeTextWidget(Game.instance().texts[823].text, this, xx, btn.anchor.y, 100);
			} else {
				focusWidget = UiPainter.placeInGridCell(btn, this, inputs[2]);
			}
			break;
		case 1004:
			// A selected index outside storage, such as -1, throws here; the exception is
			// swallowed and focusWidget keeps its old value.
			try {
				selectedSlot = 4; //存储格
				selectCell(btn.anchor, btn.anchor.selected);
				focusWidget = UiPainter.placeInGridCell(btn, this, storage[btn.anchor.selected]);
			} catch (Exception ex) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final Vector createItems() {
		Vector list = super.createItems();
		// Adds the four cell regions, with codes 1001 to 1004, only on the first tab.
		if (items.count == 0) {
			int i = 0;
			while (i < slotButtons.length) {
				list.addElement(slotButtons[i].createRegion(i + 1001, this));
				i++;
			}
		}
		return list;
	}

	@Override
	public final void onClosed() {
		super.onClosed();
		dirty = false;
		// Puts the source and extra items back at their slots; inputs[1] is left for tick, which
		// clears it once inputs[0] is null.
		if (inputs[0] != null) {
			Item[] dst = Unit.current().findItemArray(inputs[0].container);
			Item tmp0 = inputs[0];
			dst[tmp0.slot] = tmp0;
			inputs[0] = null;
		}
		if (inputs[2] != null) {
			Item[] dst = Unit.current().findItemArray(inputs[2].container);
			Item tmp2 = inputs[2];
			dst[tmp2.slot] = tmp2;
			inputs[2] = null;
		}
		initBoard();
	}

	@Override
	public final void paint(Graphics g) {
		try {
			// When getItemCount() is zero or less, only a frame titled panelTitle is drawn, in
			// place of super.paint.
			if (getItemCount() <= 0) {
				drawFrame(g, x, y, width, height, Strings.panelTitle, (byte) 0x2, hasFooter);
			} else {
				super.paint(g);
			}

			if (items.count == 0) {
				boolean blk = true;
				// While warnTimers[1] is nonzero the label shows only when the timer mod 12 is
				// above 5, that is 6 of every 12 ticks; at zero it always shows.
				if (warnTimers[1] != 0) {
					blk = warnTimers[1] % 12 > 5;
				}
				if (blk) {
					TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.storageLabel, 14, contentTop() + 0xB, 0, -10831436,-16777216);
				}

				// cell 0
				GridSelector cell0 = slotButtons[0];
				int baseX = cell0.x;
				int baseY = cell0.y;
				UiPainter.drawItemLabeled(g,baseX,baseY, inputs[0], cell0.selected >= 0,Strings.sourceSlotLabel);

				// cell 1
				GridSelector cell1 = slotButtons[1];
				baseX = cell1.x;
				baseY = cell1.y;
				UiPainter.drawItemLabeled(g,  baseX,baseY,inputs[1], cell1.selected >= 0,Strings.resultSlotLabel);

				// cell 2
				GridSelector cell2 = slotButtons[2];
				baseX = cell2.x;
				baseY = cell2.y;
				UiPainter.drawItemLabeled(g, baseX, baseY, inputs[2],cell2.selected >= 0,Strings.extraSlotLabel);

				//动画图标
				Icons.drawIcon(g,95,0,210 - Game.instance().frameCount / 3 % 3	,contentTop() + 25,20);
				if (inputs[0] != null) {
					String txt;
					//显示等级
					txt = "(" + inputs[0].levelText() + ")";
					TextRenderer.drawTextWithFont(TextRenderer.titleFont,g,txt,		177,contentTop() + 60,2,-1,0xFF000000);

					if (inputs[1] != null) {
						txt = "(" + inputs[1].levelText() + ")";
						TextRenderer.drawTextWithFont(TextRenderer.titleFont,g,txt,257,contentTop() + 60,2,-1,0xFF000000);
					}

					// When the upgrade is blocked, the text is the skill requirement in red for an
					// upgradable source and the not-upgradable text otherwise, blinking on a
					// 10-tick cycle while warnTimers[0] runs.
					if (!canBrew) {
						boolean blinkA = true;
						if (warnTimers[0] != 0) {
							blinkA = warnTimers[0] % 10 > 5;
						}
						if (blinkA) {
							if (inputs[0].isUpgradable()) {
								TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
										Strings.skillRequiredPrefix + Util.formatNumber(skillLevel) + Strings.skillRequiredSuffix, 149, contentTop() + 108, 0, 0xFFFF0000,
										0xFF000000);
							} else {
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.notUpgradableText, 149, contentTop() + 108, 0,0xFFFFF600, 0xFF000000);
							}
						}
					} else if (warnTimers[0] > 0) {
						boolean blinkB = warnTimers[0] % 14 > 7;
						if (blinkB) {
							if (errorState == 1) {
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.errorOneFirstLine, 149, contentTop() + 108, 0, 0xFFFFF600, 0xFF000000);
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.errorOneSecondLine, 149, contentTop() + 124, 0, 0xFFFFF600, 0xFF000000);
							} else if (errorState == 2) {
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.errorFirstLine, 149, contentTop() + 108, 0, 0xFFFFFFFF, 0xFF000000);
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.errorTwoSecondLine, 149, contentTop() + 124, 0, 0xFFFFFFFF, 0xFF000000);
							} else if (errorState == 3) {
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.errorFirstLine, 149, contentTop() + 108, 0, 0xFFFFFFFF, 0xFF000000);
								TextRenderer.drawTextWidth(TextRenderer.titleFont, g, Strings.errorThreeSecondLine, 149, contentTop() + 124, 0, 0xFFFFFFFF, 0xFF000000);
							}
						}
					} else if (inputs[0].isUpgradable()) {
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, g,
								Util.format(Strings.skillLevelFormat, Util.formatNumber(skillLevel)), 149, contentTop() + 108, 0, 0xFFFFFFFF, 0xFF000000);
						// The progress shown is capped at successChance; for example, progress 150
						// with chance 85 reads 85 %.
						TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.progressLabel + " "+ (progressPercent > successChance ? successChance : progressPercent)+ " %", 149, contentTop() + 124, 0, 0xFFFFFFFF, 0xFF000000);
						//成功率
						TextRenderer.drawTextWithFont(TextRenderer.titleFont,g,
								Util.format(Strings.successChanceFormat,successChance + ""),149
										,contentTop() + 140,0,0xFFFFE6A8,0xFF000000);
					} else {
						TextRenderer.drawTextWidth(TextRenderer.titleFont, g,Strings.notUpgradableText, 149, contentTop() + 108, 0,
								0xFFFFF600, 0xFF000000);
					}
				}

				drawGrid(g, slotButtons[3]);
				int r = 0;
				while (r < slotButtons[3].itemCount) {
					int c = 0;
					while (c < slotButtons[3].cellHeight) {
						GridSelector cim = slotButtons[3];
						int cx = c * cim.itemSize;
						int cy = r * cim.itemSize;
						Item el = storage[r * slotButtons[3].cellHeight + c];
						boolean sel = (r * slotButtons[3].itemCount + c) == slotButtons[3].selected;
						UiPainter.drawItemWithLabel(g,cx,cy,el, sel, "");
						c++;
					}
					r++;
				}
				drawPopup(g);

				if (overlay6 != null) {
					//画动画
					GridSelector g0 = slotButtons[0];
					// Draws the overlay centered on the source cell.
					overlay6.paintChildrenAt(g, g0.x + (g0.itemSize/2), g0.y + (g0.itemSize/2));
				}
			}
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	@Override
	public final void tick() {
		try {
			super.tick();
			if (items.count == 0) {
				// Every derived value is reset here and rebuilt from the storage cells and the
				// source, so nothing carries over between ticks.
				canBrew = true;
				skillLevel = 0;
				progressPercent = 0L;
				requiredValue = 0L;
				totalValue = 0L;

				int j = 0;
				while (j < storage.length) {
					Item it = storage[j];
					if (it != null) {
						// Each item's value is looked up by its id in Game.itemValues.
						totalValue += Game.instance().itemValues[it.id];
					}
					j++;
				}

				if (inputs[0] != null) {
					// The preview is rebuilt only when it is missing or the source properties have
					// changed. It is a copy marked preview with its level raised by one and capped
					// at 14, so a level-14 source also gives a level-14 preview.
					if (inputs[1] == null || !lastInputKey.equals(inputs[0].properties)) {
						lastInputKey = inputs[0].properties;
						inputs[1] = inputs[0].copy();
						inputs[1].preview = true;
						int lvl = inputs[1].level + 1;
						if (lvl > 14) {
							lvl = 14;
						}
						inputs[1].setLevel(lvl);
					}

					// The tables are indexed by preview level, and the first matching kind wins.
					// If no kind matches, skillLevel and requiredValue stay 0, so only the
					// upgradability check can block the upgrade and progress stays 0.
					if (inputs[0].isPrimaryKind() && inputs[1].level <= 14) {
						skillLevel = Game.instance().primarySkillLevels[inputs[1].level];
						requiredValue = Game.instance().primaryRequiredValues[inputs[1].level];
					} else if (inputs[0].isSecondaryKind() && inputs[1].level <= 14) {
						skillLevel = Game.instance().secondarySkillLevels[inputs[1].level];
						requiredValue = Game.instance().secondaryRequiredValues[inputs[1].level];
					} else if (inputs[0].isTertiaryKind() && inputs[1].level <= 14) {
						skillLevel = Game.instance().tertiarySkillLevels[inputs[1].level];
						requiredValue = Game.instance().tertiaryRequiredValues[inputs[1].level];
					}

					if (Unit.current().skillLevel < skillLevel) {
						canBrew = false;
					}

					if (requiredValue > 0L) {
						// Integer percent; for example, a total of 450 against 300 required gives
						// 150. A requirement of 0 skips the division and leaves progress at 0.
						progressPercent = 100L * totalValue / requiredValue;
					}

					// A level-5 source gives 85; a source at level 20 or above is capped at 100.
					successChance = 80 + inputs[0].level;
					if (successChance > 100) {
						successChance = 100L;
					}

					// A source that can't be upgraded loses its preview and blocks the upgrade,
					// and paint then shows the not-upgradable text.
					if (!inputs[0].isUpgradable()) {
						inputs[1] = null;
						canBrew = false;
					}
				} else {
					inputs[1] = null;
				}

				int i = 0;
				while (i < slotButtons.length) {
					slotButtons[i].update();
					i++;
				}
			} else {
				// The other tab has its own tick logic.
				tickOtherTab();
			}

			if (overlay6 != null) {
				overlay6.tickRemove();
				if (overlay6.isHeld()) {
					overlay6 = null;
				}
			}
		} catch (Exception ignore) {
		}

		// The timers are counted down outside the try, so they still run down even when the block
		// above throws.
		int k = 0;
		while (k < warnTimers.length) {
			if (warnTimers[k] > 0) {
				warnTimers[k]--;
			}
			k++;
		}
	}

	@Override
	public final void selectItem(int slotIndex) {
		super.selectItem(slotIndex);
		// After the superclass selection, a source that can't be upgraded goes straight back to
		// its container, so the source slot never keeps one past this call.
		if (inputs != null && inputs[0] != null && !inputs[0].isUpgradable()) {
			Item[] dst = Unit.current().findItemArray(inputs[0].container);
			Item tmp = inputs[0];
			dst[tmp.slot] = tmp;
			inputs[0] = null;
		}
	}

	@Override
	public final void setCells(Item[] item) {
		int i = 0;
		while (i < item.length) {
			// Only items that report isBrewable are added to cellList.
			if (item[i] != null && item[i].isBrewable()) {
				cellList.add(item[i]);
			}
			i++;
		}
		// Rebuilt on each call from bag items whose info().category is 21.
		rareItems = new Vector();
		int k = 0;
		while (k < Unit.current().bag.length) {
			if (Unit.current().bag[k] != null && Unit.current().bag[k].info().category == 21) {
				rareItems.add(Unit.current().bag[k]);
			}
			k++;
		}
	}

	/* 把存储格中的物品放回背包 */
	public final void initBoard() {
		// Each item is returned to its container at the index it came from, and its cell is emptied.
		int i = 0;
		while (i < storage.length) {
			if (storage[i] != null) {
				int idx = storage[i].slot;
				Unit.current().findItemArray(storage[i].container)[idx] = storage[i];
				storage[i] = null;
			}
			i++;
		}
	}
}
