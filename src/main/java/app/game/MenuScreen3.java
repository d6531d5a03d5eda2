/*
 * Builds a full-width bar of eleven buttons that slides up to the bottom edge of the screen and
 * acts on their clicks by code. The click handler forwards codes 1001..1099 to the parent screen
 * manager. It handles 508..515 itself by pushing screens, sending a target value to GameScreen2 or
 * raising confirm dialogs, and it finishes the logout and quit flows under the dialog codes 2003
 * and 2004. A tap outside the bar calls exitToMain, which starts the slide-out, and tick then
 * dismisses the bar. tick also aims the tutorial arrow at one of the buttons, depending on
 * GameScreen2 state.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public final class MenuScreen3 extends ActorBase {

	private boolean returning;

	/**
	 * Indexed by slot, left to right; tick reads slots 3 and 9 and the slot equal to
	 * GameScreen2.currentLevel to aim the tutorial arrow.
	 */
	private Button[] buttons6 = new Button[11];

	public MenuScreen3(ScreenManager parent) {
		parentScreen = parent;

		setSize(Game.getInstance().screenWidth, Util.scale(31));
		// The target y is screenHeight minus the bar height, so the bar comes to rest against the
		// bottom edge.
		animateIn(3, x, Game.getInstance().screenHeight - height, 10);

		refreshChildren();

		Button ti0 = addButton(260, 11, NameTranslations.current.menuLabels[5], this, 1035, 674);
		buttons6[0] = ti0;
		Button ti1 = addButton(300, 11, NameTranslations.current.menuLabels[6], this, 508, 675);
		buttons6[1] = ti1;
		Button ti2 = addButton(40, 11, NameTranslations.current.menuLabels[7], this, 510, 676);
		buttons6[2] = ti2;
		Button ti3 = addButton(80, 11, NameTranslations.current.menuLabels[8], this, 511, 677);
		buttons6[3] = ti3;
		Button ti4 = addButton(220, 11, NameTranslations.current.menuLabels[4], this, 1036, 673);
		buttons6[4] = ti4;
		Button ti5 = addButton(20, 11, NameTranslations.current.menuLabels[0], this, 1067, 687);
		buttons6[5] = ti5;
		Button ti6 = addButton(60, 11, NameTranslations.current.menuLabels[1], this, 1033, 688);
		buttons6[6] = ti6;
		Button ti7 = addButton(100, 11, NameTranslations.current.menuLabels[2], this, 1032, 689);
		buttons6[7] = ti7;
		Button ti8 = addButton(140, 11, NameTranslations.current.menuLabels[3], this, 1063, 690);
		buttons6[8] = ti8;
		Button ti9 = addButton(120, 11, NameTranslations.current.menuLabels[9], this, 513, 680);
		buttons6[9] = ti9;
		Button ti10 = addButton(160, 11, NameTranslations.current.menuLabels[10], this, 514, 679);
		buttons6[10] = ti10;

		// Integer division gives each of the eleven buttons an equal slot; for a width of 480,
		// btnW is 43 and the last 7 pixels stay empty.
		int btnW = width / buttons6.length;

		// spread the buttons evenly across the bar
		for (int idx = 0; idx < buttons6.length; idx++) {
			// Slot idx starts at btnW*idx, plus half a slot, less scale(10); with btnW 43 the
			// first button sits at 21 - scale(10).
			buttons6[idx].setPosition(btnW / 2 - Util.scale(10) + btnW * idx, height / 2 - Util.scale(13));
			// Each button keeps to its slot, so the captions and taps of neighbours do not overlap.
			buttons6[idx].setSize(btnW, buttons6[idx].height);
		}

		UiManager.getInstance().onMenuInput();
	}

	/**
	 * Callback path for numeric ids; it mirrors the click switch, except that 513 opens the shared
	 * OptionsScreen3 and 515 pushes a NamePanel instead of asking for confirmation.
	 */
	@Override
	public void handleEvent(int id, Object obj, Callback source) {
		UiManager.getInstance().onMenuInput();
		switch (id) {

		case 508:
		{
			GameScreen2.getInstance().sendSetTarget(72);
		}
			break;

		case 509:
			parentScreen.pushScreen(new FriendListScreen(GameScreen2.getInstance(), 0));
			break;
		case 510:
			parentScreen.pushScreen(new BattleScreen(GameScreen2.getInstance()));
			break;
		case 511:
		{
			GameScreen2.getInstance().sendSetTarget(54);
		}
			break;
		case 512:
			parentScreen.pushScreen(new TextPromptDialog(parentScreen));
			break;
		case 513:
		{
			// The options screen is a shared instance, so its settings are reloaded and its
			// selection reset to the first entry before it is pushed again.
			OptionsScreen3 fs = OptionsScreen3.getInstance();
			fs.loadSettings();
			fs.selectedIndex = 0;
			fs.setSize(fs.width, fs.height);
			parentScreen.pushScreen(fs);
			GameScreen2.getInstance().activeJobs.clear();
		}
			break;
		case 514:
			parentScreen.showConfirmDialog(
					NameTranslations.current.logoutPrompt,
					2003, this);
			break;
		case 515:
			parentScreen.pushScreen(new NamePanel(parentScreen));
			break;
		}
	}

	@Override
	public void handleEvent(ClickRegion item, int mx, int my) {
		super.handleEvent(item, mx, my);

		// ignore taps while a dialog is open on top of the menu
		if (focusWidget != null)
			return;

		// codes 1001..1099 are forwarded to the screen manager
		if (item.code > 1000 && item.code < 1100) {
			parentScreen.handleEvent(item.code, null, parentScreen);
			UiManager.getInstance().onMenuInput();
			return;
		}

		if (item.code == 1102) {
			exitToMain();
			return;
		}

		// Code 1100, the region over the bar itself, matches no case, so taps between buttons do
		// nothing while taps outside hit 1102.
		switch (item.code) {

		case 508:
		{
			GameScreen2.getInstance().sendSetTarget(72);
			UiManager.getInstance().onMenuInput();
		}
			return;

		case 509:
			parentScreen.pushScreen(new FriendListScreen(GameScreen2.getInstance(), 0));
			UiManager.getInstance().onMenuInput();
			return;
		case 510:
			parentScreen.pushScreen(new BattleScreen(GameScreen2.getInstance()));
			UiManager.getInstance().onMenuInput();
			return;
		case 511:
		{
			GameScreen2.getInstance().sendSetTarget(54);
			UiManager.getInstance().onMenuInput();
		}
			return;
		case 512:
			parentScreen.pushScreen(new TextPromptDialog(parentScreen));
			return;
		case 513:
			GameScreen2.getInstance().openMainMenu();
			UiManager.getInstance().onMenuInput();
			return;

		case 514:
			parentScreen.showConfirmDialog(NameTranslations.current.logoutPrompt,
					2003, this);
			return;
		case 515:
			parentScreen.showConfirmDialog(NameTranslations.current.quitPrompt,
					2004, this);
			return;

		// Logout confirmed: the menu closes, the logout title is shown in a text dialog whose
		// widgets are cleared, and SaveScreen.resetPending and a ReplayRunManager delay of 50 are
		// set.
		case 2003:
			dismiss();
			parentScreen.showTextDialog(NameTranslations.current.logoutTitle).widgets.clear();
			SaveScreen.resetPending = true;
			ReplayRunManager.getInstance().delay = 50;
			return;

		case 2004:
		{
			ReplayRunManager.getInstance().endSession();
		}
			return;
		}
	}

	@Override
	public Vector createItems() {
		Vector r = new Vector();
		// While the tutorial arrow is active the list stays empty, so neither the bar background
		// nor the outside-tap region exists.
		if (!Game.getInstance().tutorialArrow.isActive()) {
			r.add(new ClickRegion(1100, 0, 0, width, height, null, this));
			// taps outside the bar close the menu
			r.add(new ClickRegion(1102, -Game.getInstance().screenWidth * 2, -Game.getInstance().screenHeight * 2,
					Game.getInstance().screenWidth * 2, Game.getInstance().screenHeight * 2, null, this));
		}
		return r;
	}

	@Override
	public void paint(Graphics g) {
		Icons.fillBackground(g, -6, -6, 0, 0, width,
				height * 2);
	}

	@Override
	public void tick() {
		// Dismissal waits for focusWidget to clear, so a dialog that is still open keeps the bar
		// alive.
		if (returning && focusWidget == null) {
			dismiss();
		}
		// itemCount 3 at level 0 points at slot 9, itemCount 5 below level 9 points at the slot
		// numbered by the level, and itemCount 17 at level 0 points at slot 3; any other state
		// hides the arrow and returns early. The +10 puts the tip inside the button, offset from
		// the bar's origin.
		if (GameScreen2.getInstance().itemCount == 3
				&& GameScreen2.getInstance().currentLevel == 0) {
			Game.getInstance().tutorialArrow.moveTo(this.x + buttons6[9].x + 10,
					y + buttons6[9].y + 10);
		} else if (GameScreen2.getInstance().itemCount == 5
				&& GameScreen2.getInstance().currentLevel < 9) {
			Game.getInstance().tutorialArrow.moveTo(this.x + buttons6[GameScreen2.getInstance().currentLevel].x + 10,
					y + buttons6[GameScreen2.getInstance().currentLevel].y + 10);
		} else if (GameScreen2.getInstance().itemCount == 17
				&& GameScreen2.getInstance().currentLevel == 0) {
			Game.getInstance().tutorialArrow.moveTo(this.x + buttons6[3].x + 10,
					y + buttons6[3].y + 10);
		} else {
			Game.getInstance().tutorialArrow.visible = false;
			return;
		}
		Game.getInstance().tutorialArrow.visible = true;
	}

	/**
	 * Slides the bar to 20 pixels below the screen bottom and tells UiManager the menu is closing;
	 * the dismiss itself happens later in tick.
	 */
	public void exitToMain() {
		returning = true;
		animateOut(3, x, Game.getInstance().screenHeight + 20);
		UiManager.getInstance().onMenuClosing();
	}

}
