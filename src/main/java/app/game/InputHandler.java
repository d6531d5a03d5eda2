package app.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Forwards libGDX input to the GameScreen listener. Keys pass through the keyCodes map, typed
 * characters through the textKeys filter, and touch coordinates through the offset-and-scale
 * helpers.
 */
public final class InputHandler implements InputProcessor {
    /**
     * Static and shared by every instance. Platform codes with no entry reach the listener as
     * Integer.MIN_VALUE (see mapKeyCode).
     */
    private static Hashtable keyCodes = new Hashtable();
    /**
     * Filter for keyTyped: only the presence of a key is checked, and each value equals its key.
     */
    private static Hashtable textKeys = new Hashtable();
    /**
     * Pointer of the last touchDown. Drags and releases from any other pointer are ignored, so
     * only one finger is followed.
     */
    int touchPointer;
    GameScreen listener;
    private int offsetX;
    private int offsetY;

    public InputHandler(GameScreen gameScreen, int width, int height) {
        this.listener = gameScreen;
        this.offsetX = 0;
        this.offsetY = 0;
        Gdx.input.setCatchKey(com.badlogic.gdx.Input.Keys.BACK, true);
    }

    /**
     * Integer division truncates: with offsetX 0 and scale 2, x 301 becomes 150.
     */
    private int scaleX(int x) {
        return (x + this.offsetX) / Game.getInstance().scale;
    }

    /**
     * Only keyCodes is cleared; textKeys is only ever added to, so calling this again leaves it
     * unchanged.
     */
    public static void initKeyMaps() {
        keyCodes.clear();
        keyCodes.put(com.badlogic.gdx.Input.Keys.TAB, -15);
        keyCodes.put(com.badlogic.gdx.Input.Keys.ENTER, 10);
        keyCodes.put(com.badlogic.gdx.Input.Keys.BACKSPACE, 8);
        keyCodes.put(com.badlogic.gdx.Input.Keys.SPACE, 32);
        keyCodes.put(com.badlogic.gdx.Input.Keys.HOME, 3);
        keyCodes.put(com.badlogic.gdx.Input.Keys.END, 132);
        // Runs after the fixed entries, so a stored binding on the same platform code replaces the
        // fixed mapping.
        putKeyCodes(Storage.readKeyCodes());
        textKeys.put(8, 8);
        textKeys.put(22, 22);
        textKeys.put(127, 127);

        // Every character TextRenderer can draw is accepted as typed text.
        for(int index = 0; index < TextRenderer.CHARSET.length(); ++index) {
            char ch = TextRenderer.CHARSET.charAt(index);
            textKeys.put((int) ch, (int) ch);
        }

    }

    /**
     * Needs at least 14 entries, or it throws partway through with the map half updated. Old
     * bindings are not removed, and if two entries share a code the later index wins.
     */
    public static void putKeyCodes(short[] codes) {
        keyCodes.put((int) codes[0], -1);
        keyCodes.put((int) codes[1], -2);
        keyCodes.put((int) codes[2], -3);
        keyCodes.put((int) codes[3], -4);
        keyCodes.put((int) codes[4], 15);
        keyCodes.put((int) codes[5], 16);
        keyCodes.put((int) codes[6], 17);
        keyCodes.put((int) codes[7], 18);
        keyCodes.put((int) codes[8], 19);
        keyCodes.put((int) codes[9], 20);
        keyCodes.put((int) codes[10], 21);
        keyCodes.put((int) codes[11], 22);
        keyCodes.put((int) codes[12], 23);
        keyCodes.put((int) codes[13], 24);
    }

    private int scaleY(int y) {
        return (y + this.offsetY) / Game.getInstance().scale;
    }

    /**
     * Unmapped keys are not dropped; the sentinel is forwarded like any other code.
     */
    private static int mapKeyCode(int keycode) {
        Integer mapped = (Integer) keyCodes.get(keycode);
        return mapped == null ? Integer.MIN_VALUE : mapped;
    }

    /**
     * Back is handled only on Android and Backspace never is; both return false. Any path that
     * leaves the "handled" block still forwards the mapped code below.
     */
    public final boolean keyDown(int keycode) {
        if ((keycode != com.badlogic.gdx.Input.Keys.BACK || Gdx.app.getType() == Application.ApplicationType.Android) && keycode != com.badlogic.gdx.Input.Keys.BACKSPACE) {

            handled: {
                PopupMenu dialog;
                // Back and Escape take the back/close path at the end; Tab cycles text fields
                // and Enter confirms.
                if (keycode != com.badlogic.gdx.Input.Keys.BACK && keycode != com.badlogic.gdx.Input.Keys.ESCAPE) {
                    if (keycode == com.badlogic.gdx.Input.Keys.TAB) {
                        dialog = GfxUtil.dialog;
                        if (dialog != null) {
                            dialog.close();
                        }

                        Scene scene = Game.getInstance().screenManager.current;
                        if (scene != null) {
                            Vector textFields = new Vector();
                            TextField focused = null;

                            int index;
                            Widget widget;
                            for(index = 0; index < scene.widgets.size(); ++index) {
                                widget = (Widget)scene.widgets.elementAt(index);
                                if (widget instanceof TextField) {
                                    textFields.add((TextField)widget);
                                    // The hidden flag marks the focused field here. If several
                                    // fields are flagged, the last one wins.
                                    if (((TextField)widget).hidden) {
                                        focused = (TextField)widget;
                                    }
                                }
                            }

                            // Tab moves the focus on to the next text field, wrapping around
                            if (textFields.size() > 1) {
                                // With no flagged field, focus goes to the first field.
                                index = 0;
                                if (focused != null) {
                                    focused.hidden = false;
                                    index = textFields.indexOf(focused) + 1;
                                    if (index >= textFields.size()) {
                                        index = 0;
                                    }
                                }

                                ((TextField)textFields.get(index)).hidden = true;
                                ((TextField)textFields.get(index)).handleEvent(new ClickRegion(-1001, 0, 0, 0, 0, new Slider((byte)0, 0, 0, 0, 0, 0, 0), scene), 0, 0);
                            }
                        }
                    } else if (keycode == com.badlogic.gdx.Input.Keys.ENTER) {
                        // While the guard is open, enter is consumed by nobody and not forwarded.
                        if (ScreenGuard.current.isOpen(true)) {
                            return false;
                        } else {
                            dialog = GfxUtil.dialog;
                            if (dialog != null) {
                                dialog.close();
                            }

                            Scene scene = Game.getInstance().screenManager.current;
                            if (scene != null) {
                                // On these two screens, enter submits the centered text field as
                                // chat and returns before the listener sees the key.
                                if (!(scene instanceof MenuScreen5) && !(scene instanceof GameScreen2)) {
                                    if (scene instanceof LoginScreen2) {
                                        // Submits only when both name and password hold text.
                                        // Otherwise the hidden flag moves to a field that is still
                                        // empty, and the key is still forwarded.
                                        LoginScreen2 loginScreen = (LoginScreen2)scene;
                                        TextField nameField = loginScreen.nameField;
                                        if (nameField.hidden) {
                                            if (loginScreen.passwordField.getText().length() <= 0) {
                                                nameField.hidden = false;
                                                loginScreen.passwordField.hidden = true;
                                                break handled;
                                            }

                                            if (nameField.getText().length() != 0) {
                                                loginScreen.submit();
                                                break handled;
                                            }
                                        } else if (nameField.getText().length() > 0) {
                                            if (loginScreen.passwordField.getText().length() == 0) {
                                                nameField.hidden = false;
                                                loginScreen.passwordField.hidden = true;
                                            } else {
                                                loginScreen.submit();
                                            }

                                            break handled;
                                        }

                                        nameField.hidden = true;
                                        loginScreen.passwordField.hidden = false;
                                        break handled;
                                    }

                                    if (scene instanceof ItemListScreen) {
                                        ((ItemListScreen)scene).submitName();
                                    }
                                } else {
                                    for(int index = 0; index < scene.widgets.size(); ++index) {
                                        Widget widget = (Widget)scene.widgets.elementAt(index);
                                        if (widget instanceof TextField) {
                                            TextField textField = (TextField)widget;
                                            // Only on desktop is the flag cleared. The compass
                                            // button is also parked off screen at (-200, -200) and
                                            // enabled.
                                            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                                                textField.hidden = false;
                                                if (GameScreen2.getInstance().compassButton != null && GameScreen2.getInstance().compassButton.equals(textField)) {
                                                    textField.moveTo(-200, -200);
                                                    textField.setEnabled(true);
                                                }
                                            }

                                            if (textField.centered) {
                                                GameScreen2.getInstance().handleChatInput(textField);

                                                // After chat input, every screen-manager widget has
                                                // its hidden flag cleared.
                                                for(int j = 0; j < Game.getInstance().screenManager.widgets.size(); ++j) {
                                                    ((Widget)Game.getInstance().screenManager.widgets.elementAt(j)).hidden = false;
                                                }

                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // While the guard is open, back is refused and not forwarded.
                    if (ScreenGuard.current.isOpen(false)) {
                        return false;
                    }

                    Scene scene = Game.getInstance().screenManager.current;
                    if (scene != null) {
                        // These three scenes ignore back entirely and return false.
                        if (!(scene instanceof CountdownDialog) && !(scene instanceof PromptScreen) && !(scene instanceof SelectionScreen2)) {
                            MapLayer focusWidget = scene.focusWidget;
                            // Back first dismisses the focus widget, with a sound, and consumes
                            // the key.
                            if (focusWidget != null) {
                                scene.removeWidget(focusWidget);
                                UiManager.getInstance().playSound18();
                                return true;
                            }

                            if (scene.widgets.size() > 0) {
                                if (scene instanceof MenuScreen3) {
                                    ((MenuScreen3)scene).exitToMain();
                                    return true;
                                }

                                if (scene instanceof PopupMenu) {
                                    ((PopupMenu)scene).close();
                                    return true;
                                }

                                // Any other scene with widgets is reset. A scene with no widgets
                                // is left alone, but the key is still forwarded.
                                Game.getInstance().screenManager.initScreen();
                            }
                        } else {
                            return false;
                        }
                    }
                }
            }

            this.listener.keyDown(mapKeyCode(keycode));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns false, even when the character was passed on.
     */
    public final boolean keyTyped(char character) {
        if (textKeys.get((int) character) != null) {
            this.listener.keyTyped(character);
        }

        return false;
    }

    public final boolean keyUp(int keycode) {
        this.listener.keyUp(mapKeyCode(keycode));
        return false;
    }

    public final boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * The pointer is stored first, so the drag and release that follow are matched to this touch.
     * The listener's handlers are named apart from what they do: its touchUp takes the press, its
     * touchDown the drag and its touchDragged the release (see MainScreen).
     */
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        this.touchPointer = pointer;
        if (Game.getInstance().tracker != null && Game.getInstance().tracker.isNormal()) {
            ViewportTracker tracker = Game.getInstance().tracker;
            // Hit test of a 50x50 box at the tracker's last position against the zoomed touch
            // shifted by 25 on each axis. This uses zoom, not the scale applied to the listener's
            // coordinates.
            if (Util.inRect(tracker.lastX, tracker.lastY, tracker.lastX + 50, tracker.lastY + 50, screenX / Game.getInstance().zoom + 25, screenY / Game.getInstance().zoom + 25)) {
                tracker.flag = false;
            } else if (tracker.isNormal()) {
                // A touch outside the box restarts the tracker in state 2 with scale 0.
                tracker.flag = true;
                tracker.level = tracker.offset;
                tracker.state = 2;
                tracker.scale = 0.0F;
            }
        }

        this.listener.touchUp(this.scaleX(screenX), this.scaleY(screenY));
        return true;
    }

    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        if (this.touchPointer != pointer) {
            return false;
        } else {
            this.listener.touchDown(this.scaleX(screenX), this.scaleY(screenY));
            return true;
        }
    }

    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (this.touchPointer != pointer) {
            return false;
        } else {
            this.listener.touchDragged(this.scaleX(screenX), this.scaleY(screenY));
            return true;
        }
    }

    static {
        // Runs when the class loads, so it reads stored bindings from Storage at that point.
        initKeyMaps();
    }
}
