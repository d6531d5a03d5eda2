/*
 * Shows fourteen toggles: indexes 0..7 mirror InventoryPanel.channels, where an entry is on when
 * it is not negative, and indexes 8..13 mirror ConfigStore flags 8, 16, 24, 1, 23 and 0. Flipping
 * a toggle writes the channel or flag, re-syncs every toggle from those sources and stores the
 * channel list. The toggles array is static, so the static loadSettings can refresh the screen
 * built last; before any screen exists, applyToggles returns at once.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class SettingsScreen extends ActorBase {
	public static byte[] keyOrder;

	private static ToggleButton[] toggles;

	public SettingsScreen(int type, ScreenManager parent) {
		phase = 2;
		parentScreen = parent;
		hasFooter = false;
		setSize(240, 196);

		Point title = addCornerButton(NameTranslations.current.resetDefaultsLabel, 2001);
		title.setPosition(title.x, title.y - 5);

		toggles = new ToggleButton[14];

		// Seven rows: rows 0..3 pair a left toggle at x 20 with a right one at x 135 four indexes
		// higher, and rows 4..6 hold the flag toggles 19 pixels lower, below the second heading at
		// y 105 (row 4 lands at 44 + 72 = 116).
		for (int i = 0; i < 7; i++) {
			if (i == 3) {
				toggles[i + 4] = addToggle(135, 25 + 18 * i, NameTranslations.current.settingLabels[i], i + 4);
				toggles[i] = addToggle(20, 25 + 18 * i, NameTranslations.current.settingLabels[i + 4], i);
			} else if (i == 4 || i == 5 || i == 6) {
				toggles[i * 2] = addToggle(20, 44 + 18 * i, NameTranslations.current.settingLabels[i * 2], i * 2);
				int idx = i * 2 + 1;
				if (idx == 11 || idx == 13) {
					// these two sit one row higher
					toggles[idx] = addToggle(135, 44 + 18 * (i - 1), NameTranslations.current.settingLabels[i * 2 + 1], i * 2 + 1);
				} else {
					toggles[idx] = addToggle(135, 44 + 18 * i, NameTranslations.current.settingLabels[i * 2 + 1], i * 2 + 1);
				}
				if (idx == 9) {
					toggles[idx].enabled2 = true;
				} else if (i * 2 == 12) {
					toggles[i * 2].enabled2 = true;
				}
			} else {
				int idx = i;
				toggles[idx] = addToggle(20, 25 + 18 * i, NameTranslations.current.settingLabels[idx], idx);
				int offIdx = i + 4;
				toggles[offIdx] = addToggle(135, 25 + 18 * i, NameTranslations.current.settingLabels[offIdx], offIdx);
			}
		}

		loadSettings();
	}

	/**
	 * Restores the defaults, then takes the stored channel list if its length
	 * matches the current one.
	 */
	public static void loadSettings() {
		try {
			// Defaults
			resetDefaults();

			// Defaults are set first, so a missing or wrong-length stored list leaves the default
			// channels in place; the stored list must match the default length of 8.
			byte[] rms = Storage.load("chanels");

			if (rms != null && rms.length == InventoryPanel.channels.length) {
				for (int i = 0; i < rms.length; i++) {
					InventoryPanel.channels[i] = rms[i];
				}
			}
		} catch (Exception e) {
			Util.logError(e);
		}
		// Runs after the catch too, so the toggles are synced even when loading fails.
		applyToggles();
	}

	/**
	 * Default key order and channel list.
	 */
	private static void resetDefaults() {
		keyOrder = new byte[] { 0, 1, 6, 9, 3, 4, 5, 2 };
		// Channels 0, 1 and 2 start on; the other five start off as -1.
		InventoryPanel.channels = new byte[] { 0, 1, 2, -1, -1, -1, -1, -1 };

		applyToggles();
	}

	private static void applyToggles() {
		try {
			if (toggles == null)
				return;
			// a channel is on when its entry is not negative
			for (int i = 0; i < InventoryPanel.channels.length; i++) {
				if (toggles[i] != null) {
					toggles[i].checked = InventoryPanel.channels[i] >= 0;
				}
			}
			// Flag-controlled toggles
			toggles[8].checked = ConfigStore.getInstance().isFlagSet(8);
			toggles[10].checked = ConfigStore.getInstance().isFlagSet(24);
			toggles[12].checked = ConfigStore.getInstance().isFlagSet(23);
			toggles[9].checked = ConfigStore.getInstance().isFlagSet(16);
			toggles[11].checked = ConfigStore.getInstance().isFlagSet(1);
			toggles[13].checked = ConfigStore.getInstance().isFlagSet(0);
		} catch (Exception ex) {
			Util.logError(ex);
		}
	}

	/**
	 * Persists the channel list.
	 */
	private static void saveSettings() {
		Storage.save("chanels", InventoryPanel.channels);
	}

	@Override
	public void handleEvent(int id, Object obj, Callback src) {
		if (id < 8) {
			// channels[id] = checked ? id : -1
			InventoryPanel.channels[id] = (byte) (toggles[id].checked ? id : -1);
		} else if (id == 8) {
			// flag bit 8
			ConfigStore.getInstance().setFlag(8, toggles[id].checked);
		} else if (id == 10) {
			// flag bit 24
			ConfigStore.getInstance().setFlag(24, toggles[id].checked);
		} else if (id == 12) {
			// flag bit 23
			ConfigStore.getInstance().setFlag(23, toggles[id].checked);
		} else if (id == 9) {
			// flag bit 16
			ConfigStore.getInstance().setFlag(16, toggles[id].checked);
		} else if (id == 11) {
			// flag bit 1
			ConfigStore.getInstance().setFlag(1, toggles[id].checked);
			// The music and sound toggles also refresh OptionsScreen3 and pass the new state to
			// UiManager.loadMusic or loadSounds.
			OptionsScreen3.getInstance().refreshToggles();
			UiManager.getInstance().loadMusic(toggles[id].checked);
		} else if (id == 13) {
			// flag bit 0
			ConfigStore.getInstance().setFlag(0, toggles[id].checked);
			OptionsScreen3.getInstance().refreshToggles();
			UiManager.getInstance().loadSounds(toggles[id].checked);
		}

		// Re-sync and save run for every id, so the channel list is written even when only a flag
		// changed.
		applyToggles();
		saveSettings();
	}

	@Override
	public void handleEvent(ClickRegion item, int mx, int my) {
		super.handleEvent(item, mx, my);
		// Reset turns flag 8 on and flags 16, 23 and 24 off, but leaves flags 1 and 0, the music
		// and sound toggles, as they are; resetDefaults then restores the channels and re-syncs
		// the toggles.
		if (item.code == 2001) {
			// Reset all toggles to defaults
			ConfigStore.getInstance().setFlag(8, true);
			ConfigStore.getInstance().setFlag(16, false);
			ConfigStore.getInstance().setFlag(23, false);
			ConfigStore.getInstance().setFlag(24, false);
			resetDefaults();
			saveSettings();
		}
	}

	@Override
	public Vector createItems() {
		Vector r = super.createItems();
		r.addElement(new ClickRegion(0, 0, 0, width, height, panelBackground, this));
		return r;
	}

	@Override
	public void paint(Graphics g) {
		drawFrame(g);

		TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.current.optionsHeading, 20, 15, 0, -1);
		TextRenderer.drawTextTop(TextRenderer.titleFont, g, NameTranslations.current.extraOptionsHeading, 20, 105, 0, -1);
	}

	@Override
	public void tick() {
	}
}
