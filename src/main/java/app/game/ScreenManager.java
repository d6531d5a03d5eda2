/*
 * Keeps a stack of scenes; after each change the stack is sorted and its last element becomes the
 * current scene, which receives all mouse input. pushScreen adds a scene after resetting this
 * manager's buttons, closing an open phase-5 popup and replacing any scene of the same nonzero
 * phase; removal works by scene or by phase. The dialog helpers build a MessageDialog or
 * NameEntryScreen, set its buttons and action ids, and push it. Two text queues, ScrollText's
 * pending list and MessageBox3's queue, fold new lines into existing items where they can. Press,
 * move and release walk the widgets from last to first and pass widget-relative coordinates to the
 * first one with an active click region, else to the scene itself.
 */
package app.game;

import app.text.NameTranslations;
import java.util.Vector;

public abstract class ScreenManager extends Scene {
	public static Vector allScreens = new Vector();
	public Scene current;
	/**
	 * Time in milliseconds at which sendChatMessage last let a message through; it throttles
	 * messages containing the choose label to one per 300000 ms (five minutes) while config flag
	 * 10 is set.
	 */
	private long lastChatTime;
	/**
	 * The constructor pushes the manager itself first, so the stack starts non-empty; lastElement
	 * in updateCurrentScreen throws on an empty stack.
	 */
	public Vector screenStack = new Vector();

	public ScreenManager() {
		// Phase 0 keeps the manager out of every removeScreensOfType call made here, which use
		// phases 1 to 5.
		phase = 0;
		setLocation(0, 0);
		setSize(Game.getInstance().screenWidth, Game.getInstance().screenHeight);
		// current is still null here, so the popup handling in pushScreen is skipped and the
		// manager becomes the first current scene.
		pushScreen(this);
	}

	private void removeScreen(Scene screen) {
		// Clears scrollStep the same way removeScreensOfType does for each scene it removes.
		screen.scrollStep = 0;
		screenStack.removeElement(screen);
		updateCurrentScreen();
	}

	/**
	 * Adds text to ScrollText's pending list unless config flag 16 is set; it first tries to merge
	 * the text into an existing item with the same font and marker. id is not read.
	 */
	public static void postMessage(String text, int id) {
		if (!ConfigStore.getInstance().isFlagSet(16)) {
			ScrollText scrollText = ScrollText.getInstance();
			TextRenderer font = TextRenderer.titleFont;
			if (scrollText.pending.size() == 0) {
				// An empty queue means a fresh run, so the vertical offset is reset to 10 before
				// anything is added.
				scrollText.offsetY = 10;
			}
			if (font == null) {
				font = TextRenderer.titleFont;
			}
			int newCount = 0;
			for (int i = 0; i < scrollText.pending.size(); i++) {
				TextItem item = (TextItem) scrollText.pending.elementAt(i);
				// "<prefix> <count> <name>" lines of the same kind are summed or appended
				if (item.font.equals(font) && item.maxLength == -7812062) {
					String current = item.text;
					if (current != null && current.length() < 80 && item.text.startsWith(NameTranslations.namePrefix)
							&& text.startsWith(NameTranslations.namePrefix)) {
						// Skips the prefix and the space after it. For example, old "P 3 Gold" and
						// new "P 2 Gold" parse to counts 3 and 2; the names match, so the item
						// becomes "P 5 Gold". With new "P 2 Silver" it becomes "P 3 Gold, 2
						// Silver".
						int start = NameTranslations.namePrefix.length() + 1;
						int added = 1;
						String oldText = item.text + " ";
						String newText = text + " ";
						int oldEnd = start;
						int oldCount = 0;
						// Widens the substring one character at a time and re-parses it with dots
						// removed; failed parses keep the last good value. The loop stops on the
						// first space, leaving oldEnd at the start of the name.
						for (; oldEnd < oldText.length(); oldEnd++) {
							try {
								oldCount = Integer.parseInt(ScrollText.replaceAll(oldText.substring(start, oldEnd), ".", "").trim());
							} catch (Exception e) {
							}
							if (oldText.charAt(oldEnd) == ' ') {
								break;
							}
						}
						// A missing or non-positive count is taken as 1, so "P Gold" counts as
						// one.
						if (oldCount <= 0) {
							oldCount = 1;
						}
						String oldName = oldText.substring(oldEnd).trim();
						int newEnd;
						for (newEnd = start; newEnd < newText.length(); newEnd++) {
							try {
								newCount = Integer.parseInt(ScrollText.replaceAll(newText.substring(start, newEnd), ".", "").trim());
							} catch (Exception e) {
							}
							if (newText.charAt(newEnd) == ' ') {
								break;
							}
						}
						// added stays 1 when the new text has no positive count.
						if (newCount > 0) {
							added = newCount;
						}
						String newName = newText.substring(newEnd).trim();
						if (newName.equals(oldName)) {
							item.text = NameTranslations.namePrefix + " " + Util.formatNumber(oldCount + added) + " " + newName;
						} else {
							item.text = item.text + ", " + Util.formatNumber(added) + " " + newName;
						}
						// start3 is called only when the edited item is first in the queue; later
						// items only get their text changed.
						if (i == 0) {
							scrollText.start3();
						}
						return;
					}
				}
				// other lines of the same kind are merged by their common start
				if (item.font.equals(font) && item.maxLength == -7812062) {
					String current = item.text;
					if (current != null && current.length() < 80) {
						// Text that is identical to an item, or contained in it, is dropped.
						if (item.text.equals(text) || item.text.indexOf(text) >= 0) {
							if (i == 0) {
								scrollText.start3();
							}
							return;
						}
						// For example, "You got apples" and "You got pears" share their first 8
						// characters. pos starts at 7 and stops at 8, where 'a' and 'p' differ, so
						// the item becomes "You got apples, pears".
						if (item.text.length() >= 8 && text.length() >= 8 && text.substring(0, 8).equals(item.text.substring(0, 8))) {
							int pos;
							for (pos = 7; pos < text.length() && pos < item.text.length() && text.charAt(pos) == item.text.charAt(pos); pos++) {
							}
							String rest = text.substring(pos, text.length());
							item.text = item.text + ", " + rest;
							if (i == 0) {
								scrollText.start3();
							}
							return;
						}
					}
				}
			}
			// The oldest item is dropped only when the size is above 15, so the queue can hold up
			// to 16 items after the add.
			if (scrollText.pending.size() > 15) {
				scrollText.pending.removeElementAt(0);
			}
			// The marker value lets the merge checks above match only items created by this
			// method.
			scrollText.pending.addElement(new TextItem(text, font, -7812062));
		}
	}

	/**
	 * Removes phases 5 down to 1; scenes of phase 0, including this manager, stay.
	 */
	public final void closeAllLayers() {
		removeScreensOfType(5);
		removeScreensOfType(4);
		removeScreensOfType(3);
		removeScreensOfType(2);
		removeScreensOfType(1);
	}

	/**
	 * Every stack change goes through this method, so current always matches the last element of
	 * the sorted stack.
	 */
	public final void updateCurrentScreen() {
		Callback.sortByPosition(screenStack);
		current = (Scene)screenStack.lastElement();
	}

	/**
	 * Only a SplashScreen is closed; any other current scene stays.
	 */
	public final void closeCurrentIfPopup() {
		if (current instanceof SplashScreen)
			removeScreen(current);
	}

	/**
	 * The id is stored as the dialog's timeLimit, and its single accept button sends action 10010.
	 */
	public final void showListDialog(String text, int id) {
		MessageDialog dialog = new MessageDialog(text, this, 3);
		dialog.timeLimit = id;
		dialog.widgets.clear();
		dialog.addButton(NameTranslations.acceptLabel, 10010);
		pushScreen(dialog);
	}

	/**
	 * widgets.clear drops all default widgets before OK (action arg) and Cancel (action id) are
	 * added; the callback becomes the dialog's subView.
	 */
	public final void showCallbackDialog(String text, int arg, int id, Callback callback) {
		MessageDialog dialog = new MessageDialog(text, this, 0);
		dialog.subView = callback;
		dialog.widgets.clear();
		dialog.addLeftButton(NameTranslations.okLabel, arg);
		dialog.addRightButton(NameTranslations.cancelLabel, id);
		pushScreen(dialog);
	}

	/**
	 * Only the last default widget is removed, unlike showCallbackDialog; Cancel always sends
	 * action 10003.
	 */
	public final void showConfirmDialog(String text, int id, Callback callback) {
		MessageDialog dialog = new MessageDialog(text, this, 0);
		dialog.subView = callback;
		dialog.widgets.removeElementAt(dialog.widgets.size() - 1);
		dialog.addLeftButton(NameTranslations.okLabel, id);
		dialog.addRightButton(NameTranslations.cancelLabel, 10003);
		pushScreen(dialog);
	}

	/**
	 * The 50-wide field is centred at width/2 - 25; for example, width 240 puts it at x 95. Input
	 * is limited to 4 characters, and the confirm button sends 190.
	 */
	public final void showInputDialog(String text, Bitmap img, byte type) {
		NameEntryScreen screen = new NameEntryScreen(NameTranslations.inputPrompt, this, 0);
		screen.icon = img;
		screen.characterName = text;
		screen.packetType = type;
		screen.widgets.clear();
		screen.addButton(NameTranslations.confirmLabel, 190);
		screen.anchor = screen.addTextField(screen.width / 2 - 25, 75, 50, "", 0);
		screen.anchor.maxLength = 4;
		pushScreen(screen);
	}

	/**
	 * The second line of text is carried in the dialog's frameStyle.
	 */
	public final void showTwoLineDialog(String text, String nextMsg, int arg, int id, Callback callback) {
		MessageDialog dialog = new MessageDialog(text, this, 0);
		dialog.frameStyle = nextMsg;
		dialog.subView = callback;
		dialog.widgets.removeElementAt(dialog.widgets.size() - 1);
		dialog.addLeftButton(NameTranslations.okLabel, arg);
		dialog.addRightButton(NameTranslations.cancelLabel, id);
		pushScreen(dialog);
	}

	/**
	 * Uses dialogFont and skips the filters that sendChatMessage applies.
	 */
	public final void sendNotice(String text, int id) {
		closeCurrentIfPopup();
		MessageBox2 messageBox = MessageBox2.getInstance();
		TextRenderer messageGem = TextRenderer.dialogFont;
		messageBox.addMessage(text, messageGem, id);
	}

	/**
	 * Once a drag has a source (prevScene plus an anchor in mainMenu), every later move goes to
	 * that source's dragTo. Otherwise the first widget with an active region handles the move and
	 * ends the walk, even if it yields no anchor; only after that is the scene's own region tried.
	 */
	public void handleMouseMove(int x, int y) {
		Scene scene = current;
		InputState.getInstance().dragging = true;
		try {
			if (scene.prevScene != null)
				scene.prevScene.children.dragTo(scene.mainMenu, x - scene.prevScene.x, y - scene.prevScene.y);
			else {
				for (int i = scene.widgets.size() - 1; i >= 0; --i) {
					Callback p = (Callback)scene.widgets.elementAt(i);
					if (p.children != null && p.children.activeIndex >= 0) {
						ClickRegion region = p.children.touchDragged(x - p.x, y - p.y);
						if (region != null && region.anchor != null) {
							scene.prevScene = p;
							scene.mainMenu = region.anchor;
						}
						return;
					}
				}
				if (scene.children != null && scene.children.activeIndex >= 0) {
					ClickRegion region = scene.children.touchDragged(x - scene.x, y - scene.y);
					if (region != null && region.anchor != null) {
						scene.prevScene = scene;
						scene.mainMenu = region.anchor;
					}
				}
			}
		}
		catch (Exception exception) {
			Util.logException(exception);
		}
	}

	/**
	 * Records the press point, makes every widget visible again, then raises the last widget whose
	 * region accepts the touch. If none does, the scene's own regions are tried.
	 */
	public void handleMousePress(int x, int y) {
		Scene scene = current;
		InputState.getInstance().pressed = true;
		if (scene.children != null)
			scene.children.leftBounds = Point.of(x, y);
		Widget popupScene = null;
		// true only when neither a widget nor the scene itself took the press
		boolean missed = false;
		try {
			for (int i = scene.widgets.size() - 1; i >= 0; --i) {
				popupScene = (Widget) scene.widgets.elementAt(i);
				popupScene.hidden = false;
			}
			int index = scene.widgets.size() - 1;
			for (; index >= 0; --index) {
				popupScene = (Widget) scene.widgets.elementAt(index);
				if (popupScene.children != null
						&& popupScene.children.touchDown(x - popupScene.x, y - popupScene.y) >= 0)
					break;
			}
			// When no widget accepts the touch, popupScene still holds the first widget from the
			// loop (or null if there are none), and the finally block compares against it.
			if (index >= 0)
				scene.raiseWidget(popupScene);
			else
				missed = scene.children == null
						|| scene.children.touchDown(x - scene.x, y - scene.y) < 0;
		}
		catch (Exception e) {
			// the widgets are still released below
		}
		finally {
			// On a miss, both the focus widget and the overlay are dropped; otherwise each is kept
			// only if it is the widget that took the press. The drag and release state is then
			// cleared for the next gesture.
			MapLayer focus = scene.focusWidget;
			if (missed) {
				if (focus != null)
					scene.removeWidget(focus);
				dropOverlay(scene);
			} else {
				if (focus != null && (popupScene == null || !focus.equals(popupScene)))
					scene.removeWidget(scene.focusWidget);
				if (scene.overlay != null && (popupScene == null || !scene.overlay.equals(popupScene)))
					dropOverlay(scene);
			}
			if (scene.mainMenu != null)
				scene.mainMenu.reset();
			scene.overlay = null;
			scene.backdrop = null;
			scene.prevScene = null;
			scene.mainMenu = null;
		}
	}

	/**
	 * Returns null: the manager supplies no list items of its own.
	 */
	@Override
	public Vector createItems() {
		return null;
	}

	/** A scrolling list kept as overlay stops; an item popup a screen keeps there goes. */
	private static void dropOverlay(Scene scene) {
		if (scene.overlay instanceof ScrollList)
			scene.clearOverlay();
		else
			scene.removeWidget((Widget) scene.overlay);
	}

	/**
	 * Only the first widget with an active region gets the release. A HotbarWidget's event is
	 * handled by the scene, in scene coordinates, and the widget is not released. For other
	 * widgets the event is skipped when the anchor's endDrag returns true; a scrolling ScrollList
	 * is kept as the overlay and a TextField as the backdrop for the next press to check.
	 */
	public void handleMouseRelease(int x, int y) {
		Scene scene = current;
		try {
			if (scene.children != null)
				scene.children.rightBounds = Point.of(x, y);
			InputState.getInstance().dragging = false;
			InputState.getInstance().pressed = false;
			ClickRegion region;
			for (int i = scene.widgets.size() - 1; i >= 0; --i) {
				Widget p = (Widget)scene.widgets.elementAt(i);
				if (p.children != null && p.children.activeIndex >= 0) {
					region = p.children.touchUp(x - p.x, y - p.y);
					if (p instanceof HotbarWidget)
						scene.handleEvent(region, x - scene.x, y - scene.y);
					else {
						if (region != null && (region.anchor == null || !region.anchor.endDrag()))
							p.handleEvent(region, x - p.getX(), y - p.getY());
						if (p instanceof ScrollList && ((ScrollList)p).scrolling)
							scene.overlay = p;
						else if (p instanceof TextField)
							scene.backdrop = p;
						p.release();
					}
					return;
				}
			}
			// With no active scene region, the release only clears hover state.
			if (scene.children == null || scene.children.activeIndex < 0) {
				scene.clearHover();
				return;
			}
			region = scene.children.touchUp(x - scene.x, y - scene.y);
			if (region != null && (region.anchor == null || !region.anchor.endDrag()))
				scene.handleEvent(region, x - scene.x, y - scene.y);
		}
		catch (Exception e) {
			Util.logException(e);
		}
		finally {
			// Runs even after a logged exception, so drag state never carries over to the next
			// gesture.
			if (scene.mainMenu != null)
				scene.mainMenu.reset();
			scene.prevScene = null;
			scene.mainMenu = null;
		}
	}

	/**
	 * Works like postMessage but on MessageBox3's queue with its own marker, calling
	 * prepareCurrent where postMessage calls start3. It first closes a current splash and has no
	 * config flag check.
	 */
	public final void postInfoMessage(String text, int id) {
		closeCurrentIfPopup();
		MessageBox3 messageBox = MessageBox3.getInstance();
		TextRenderer messageGem = TextRenderer.titleFont;
		int newCount = 0;
		for (int i = 0; i < messageBox.queue.size(); i++) {
			TextItem item = (TextItem) messageBox.queue.elementAt(i);
			// "<prefix> <count> <name>" lines of the same kind are summed or appended
			if (item.font.equals(messageGem) && item.maxLength == -2560) {
				String content = item.text;
				if (content != null && content.length() < 80 && item.text.startsWith(NameTranslations.namePrefix)
						&& text.startsWith(NameTranslations.namePrefix)) {
					int start = NameTranslations.namePrefix.length() + 1;
					int added = 1;
					String msg = item.text + " ";
					String n = text + " ";
					int oldEnd = start;
					int oldCount = 0;
					for (; oldEnd < msg.length(); oldEnd++) {
						try {
							oldCount = Integer.parseInt(ScrollText.replaceAll(msg.substring(start, oldEnd), ".", "").trim());
						} catch (Exception e) {
						}
						if (msg.charAt(oldEnd) == ' ') {
							break;
						}
					}
					if (oldCount <= 0) {
						oldCount = 1;
					}
					String gem = msg.substring(oldEnd).trim();
					int newEnd;
					for (newEnd = start; newEnd < n.length(); newEnd++) {
						try {
							newCount = Integer.parseInt(ScrollText.replaceAll(n.substring(start, newEnd), ".", "").trim());
						} catch (Exception e) {
						}
						if (n.charAt(newEnd) == ' ') {
							break;
						}
					}
					if (newCount > 0) {
						added = newCount;
					}
					String name = n.substring(newEnd).trim();
					if (name.equals(gem)) {
						item.text = NameTranslations.namePrefix + " " + Util.formatNumber(oldCount + added) + " " + name;
					} else {
						item.text = item.text + ", " + Util.formatNumber(added) + " " + name;
					}
					if (i == 0) {
						messageBox.prepareCurrent();
					}
					return;
				}
			}
			// other lines of the same kind are merged by their common start
			if (item.font.equals(messageGem) && item.maxLength == -2560) {
				String content = item.text;
				if (content != null && content.length() < 80) {
					if (item.text.equals(text) || item.text.indexOf(text) >= 0) {
						if (i == 0) {
							messageBox.prepareCurrent();
						}
						return;
					}
					if (item.text.length() >= 8 && text.length() >= 8 && text.substring(0, 8).equals(item.text.substring(0, 8))) {
						int pos;
						for (pos = 7; pos < text.length() && pos < item.text.length() && text.charAt(pos) == item.text.charAt(pos); pos++) {
						}
						String rest = text.substring(pos, text.length());
						item.text = item.text + ", " + rest;
						if (i == 0) {
							messageBox.prepareCurrent();
						}
						return;
					}
				}
			}
		}
		// Same cap as postMessage: up to 16 items after the add.
		if (messageBox.queue.size() > 15) {
			messageBox.queue.removeElementAt(0);
		}
		messageBox.queue.addElement(new TextItem(text, messageGem, -2560));
	}

	public final Scene getCurrentScreen() {
		return current;
	}

	/**
	 * Walks backwards so that removing an element does not shift indices still to be visited. If
	 * anything throws, the whole pass is retried until it completes.
	 */
	public final void removeScreensOfType(int phase) {
		while (true) {
			try {
				for (int i = screenStack.size() - 1; i >= 0; --i) {
					Scene screen = (Scene)screenStack.elementAt(i);
					if (screen.phase == phase) {
						screen.scrollStep = 0;
						screenStack.removeElementAt(i);
					}
				}
				updateCurrentScreen();
				break;
			} catch (Exception e) {
				// retry
			}
		}
	}

	/**
	 * Nothing can be pushed while a SelectionScreen2 is current. This manager's buttons are always
	 * unpressed and reset before the check for a scene already on the stack, so pushing an
	 * existing scene changes neither its order nor current.
	 */
	public final void pushScreen(Scene screen) {
		if (current instanceof SelectionScreen2)
			return;
		if (this instanceof GameScreen2)
			((GameScreen2)this).reopenMap();
		if (screen instanceof OptionsScreen3)
			((OptionsScreen3)screen).applyWidth(screen.width);
		for (int i = 0; i < widgets.size(); ++i)
			if (widgets.get(i) instanceof Button) {
				((Button)widgets.get(i)).pressed = false;
				if (((Button)widgets.get(i)).children != null)
					((Button)widgets.get(i)).children.activeIndex = -1;
				if (widgets.get(i) instanceof Actor)
					((Actor)widgets.get(i)).reset();
			}
		if (screenStack.contains(screen))
			return;
		// A current scene of phase 5 is cast to PopupMenu and told it closed before all phase-5
		// scenes go.
		if (current != null && current.phase == 5) {
			((PopupMenu)current).onClosed();
			removeScreensOfType(5);
		}
		if (screen.phase != 0)
			removeScreensOfType(screen.phase);
		screenStack.addElement(screen);
		updateCurrentScreen();
		// After each push, every MapLayer widget is removed from every scene on the stack.
		for (int i = 0; i < screenStack.size(); ++i) {
			Scene s = (Scene)screenStack.get(i);
			for (int j = s.widgets.size() - 1; j >= 0; --j)
				if (s.widgets.get(j) instanceof MapLayer)
					s.widgets.remove(j);
		}
	}

	// open and showScreen are pushScreen under the names some callers use.
	public void open(Scene screen) {
		pushScreen(screen);
	}

	public void showScreen(Scene screen) {
		pushScreen(screen);
	}

	/**
	 * The colour argument is passed as the message id.
	 */
	public void showMessage(String text, int color) {
		sendChatMessage(text, color);
	}

	/**
	 * The dialog is returned so callers can change its widgets after it is shown.
	 */
	public final MessageDialog showTextDialog(String text) {
		MessageDialog dialog = new MessageDialog(text, this, 0);
		pushScreen(dialog);
		return dialog;
	}

	/** A notice without buttons while the server answers a request. */
	public final void showWaiting() {
		// All buttons are removed, so the notice cannot be dismissed from its own buttons.
		showTextDialog(NameTranslations.item17).widgets.clear();
	}

	/**
	 * Drops the text in three cases. It contains the choose label within the throttle window while
	 * flag 10 is set. It contains the add-slot label minus its last 5 characters and MessageBox2
	 * already holds it. It contains the alt label and is already held. lastChatTime is updated for
	 * every message that passes.
	 */
	public final void sendChatMessage(String text, int id) {
		long l = System.currentTimeMillis();
		if (text.contains(NameTranslations.chooseLabel) && l - lastChatTime < 300000L && ConfigStore.getInstance().isFlagSet(10))
			return;
		if (text.contains(NameTranslations.addSlotLabel.substring(0, NameTranslations.addSlotLabel.length()-5)) && MessageBox2.getInstance().containsText(text))
			return;
		if(text.contains(NameTranslations.altLabel) && MessageBox2.getInstance().containsText(text))
			return;
		lastChatTime = l;
		closeCurrentIfPopup();
		MessageBox2 messageBox = MessageBox2.getInstance();
		TextRenderer messageGem = TextRenderer.titleFont;
		messageBox.addMessage(text, messageGem, id);
	}

	/**
	 * The number field sits at a fixed x of 74 and takes up to 4 characters; confirm sends 10004
	 * and decline sends 10005.
	 */
	public final void showPromptDialog(Bitmap img) {
		MessageDialog dialog = new MessageDialog(NameTranslations.inputPrompt, this, 0);
		dialog.icon = img;
		dialog.widgets.removeElementAt(dialog.widgets.size() - 1);
		dialog.addLeftButton(NameTranslations.confirmLabel, 10004);
		dialog.addRightButton(NameTranslations.declineLabel, 10005);
		TextField numberField = dialog.addTextField(74, 75, 50, "", 0);
		numberField.maxLength = 4;
		pushScreen(dialog);
	}

	public final void pushHomeScreen() {
		SplashScreen splash = new SplashScreen(this);
		pushScreen(splash);
	}

	@Override
	public final void notifyAction(int action, Object data, Callback source) {
		try {
			switch (action) {
				case -11:
					focusNext();
					break;
				case -8:
					ListData list = (ListData)data;
					pushScreen(new ListDataScreen(list, this, (byte)0, true));
					break;
				case -7:
					removeScreen((Scene)data);
					break;
				case -6:
					removeScreensOfType(1);
					break;
				case -5:
					removeScreensOfType(2);
					break;
				case -4:
					removeScreensOfType(3);
					break;
				case -3:
					removeScreensOfType(4);
					break;
				case -2:
					removeScreensOfType(5);
					break;
				case -1:
					closeAllLayers();
					break;
				default:
					handleEvent(action, data, source);
			}
		}
		catch (Exception ignored) {
		}
	}

	@Override
	public final void notifyEvent(int event, Object data) {
		// Forwards every event unchanged to handleSimpleEvent.
		handleSimpleEvent(event, data);
	}

	public abstract void clearFinishedAnim();

	public abstract void initScreen();
}
