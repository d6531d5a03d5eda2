/*
 * Multi-line text input that keeps its value in text2 and a word-wrapped copy in lines, with the
 * caret stored as a line index (markPos) and a column in that line (cursor). Each edit flattens
 * lines back into one string, splices the change and passes the result with a flat caret offset to
 * setTextAndCaret, which rewraps through setText and maps the offset back to a line and column.
 * update handles typed characters and key codes each frame, tick steps the scroller, and paint
 * draws the visible lines and a blinking caret. A tap moves the caret to the nearest character and
 * opens the input dialog.
 */
package app.game;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

public final class EditField extends TextField {
	/**
	 * Number of visible rows, taken from the constructor's last argument; it sets the box height
	 * and the scroller's visible range.
	 */
	private int columns;
	private int rowHeight;
	/**
	 * Wrapped lines of text2, or of the hint while text2 is empty; every caret and offset
	 * calculation walks this array.
	 */
	private String[] lines;

	public EditField(int x, int y, int width, String text, Scene callback, int id, int rows) {
		super(x, y, width, text, callback, -11, 0);
		this.hint = text;
		this.parent = callback;
		this.index = -11;
		this.columns = rows;
		// One-row fields use 18-pixel rows and others 14, so a 3-row field is 14*3+4 = 46 pixels
		// high.
		this.rowHeight = rows == 1 ? 18 : 14;

		setLocation(x, y);
		setSize(width, rowHeight * rows + 4);

		scroller = new Slider((byte) 1, 0, 2, this.width, rowHeight * this.columns, rowHeight, this.columns);
		lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, text, (this.width) - 10);

		setText("");
	}

	/*Text Editing & Cursor*/

	/* Inserts 'value' into the currently focused line at the cursor */
	private void applyText(String value) {
		String rebuilt = "";
		int pos = 0;

		String[] buffer = {""};
		// While text2 is empty, lines holds the hint, so a single empty line is edited instead and
		// the hint never enters the value.
		if (this.text2.length() > 0)
			buffer = lines;

		for (int pass = 0; pass < buffer.length; pass++) {
			String line = buffer[pass];
			// Every line but the last gets a trailing space, so the flat string has one separator
			// per line break, as getMinHeight and setTextAndCaret expect.
			if (pass < buffer.length - 1 && !line.endsWith(" ")) line += " ";

			if (markPos == pass) {
				line = line.substring(0, cursor) + value + line.substring(cursor, line.length());
				pos += cursor + value.length();
			} else {
				if (pass < markPos)
					pos += line.length();
			}

			rebuilt += line;
		}

		setTextAndCaret(rebuilt, pos);
	}

	/* Trims 'text' to maxLength; for numeric input (inputType 2) only a parsable
  integer is kept, otherwise the result is empty. */
	private String filterText(String text) {
		String result = "";
		if (text != null && text.length() > maxLength)
			text = text.substring(0, maxLength);

		// Numeric fields keep only what Integer.parseInt accepts, re-rendered, so "0012" becomes
		// "12" and "12a" becomes empty.
		if (inputType == 2) {
			try {
				result += Integer.parseInt(text);
			} catch (Exception ignored) {
			}
		} else {
			result = text;
		}

		return result;
	}

	/* Places the caret at logical offset 'pos' within the reconstructed string by
  stepping line-by-line. */
	private void setTextAndCaret(String value, int pos) {
		setText(filterText(value));
		int line = 0;

		for (int i = 0; i < lines.length; i++) {
			line = i;
			String wrapped = lines[i];
			if (line < lines.length - 1 && !wrapped.endsWith(" ")) wrapped += " ";

			if (pos < wrapped.length()) {
				markPos = line;
				cursor = pos;
				break;
			}

			pos -= wrapped.length();
			markPos = line;
			cursor = wrapped.length();
		}

	}

	/* clamps markPos and cursor to valid ranges */
	private void clampCaret() {
		// markPos is limited to 0..lines.length-1 first so the cursor bound is read from a line
		// that exists.
		if (markPos <= 0 || lines == null) markPos = 0;
		if (markPos >= lines.length) markPos = lines.length - 1;
		if (cursor <= 0) cursor = 0;
		if (cursor >= lines[markPos].length()) cursor = lines[markPos].length();
	}

	/*Event Handling*/
	@Override
	public final void handleEvent(ClickRegion event, int x, int y) {
		try {
			if (event.code == Internal_TapOnText) {
				// Removes the left inset so x lines up with text widths measured from the start of
				// the line.
				x -= 5;
				// With no text only the hint is on show, so the caret is not moved and the dialog
				// opens at once.
				if (text2.equals("")) {
					GfxUtil.showDialogOnce(
							this,
							text2,
							hint,
							maxLength,
							inputType,
							false
					);
					return;
				}

				int line = event.anchor.selected;
				if (line >= 0) {
					markPos = line;

					String sss = lines[line];
					int lastPos = 0;

					// walk character-by-character to find which char midpoint the tap is closest to
					for (int j = 0; j < sss.length(); j++) {
						int currentPos = TextRenderer.getTextWidth(TextRenderer.titleFont, sss.substring(0, j)) + (TextRenderer.getTextWidth(TextRenderer.titleFont, "" + sss.charAt(j)) / 2);
						// Example: "ab" with 6-pixel characters has midpoints 3 and 9; x = 5
						// misses the first range and falls in 3..9, so the caret goes before "b".
						if (lastPos <= x && x <= currentPos) {
							this.cursor = j;
							break;
						}

						// A tap past every midpoint puts the caret after the last character.
						if (j == sss.length() - 1)
							this.cursor = sss.length();
						lastPos = currentPos;
					}
				}

				GfxUtil.showDialogOnce(
						this,
						text2,
						hint,
						maxLength,
						inputType,
						false
				);
			}
		} catch (Exception e) {
			Util.logError(e);
		}

	}

	private final static int Internal_TapOnText = -1001;

	/*Per-Frame Update*/
	@Override
	public final void update() {
		int code = Integer.MIN_VALUE, mode = 0;
		int MOD_PAINT = 0;
		int MOD_CLEAR = 1;
		int MOD_REFRESH = 2;

		try {
			mode = MOD_PAINT;
			int typed = clickState.nextChar();
			// MIN_VALUE means no character was typed, so the raw key code is handled in the second
			// block instead.
			if (typed == Integer.MIN_VALUE) {
				code = clickState.currentKey;
				mode = MOD_PAINT;
			} else {
				char c = (char) typed;

				mode = MOD_REFRESH;

				if (typed == 22) {
					// Paste: read clipboard directly and apply to text

					Clipboard cb =
							Toolkit.getDefaultToolkit().getSystemClipboard();
					DataFlavor flavor =
							DataFlavor.stringFlavor;
					if (cb.isDataFlavorAvailable(flavor)) {
						try {
							String pasted = (String) cb.getData(flavor);
							applyText(pasted);
							// After a paste the caret goes to the end of the last line, not to the
							// end of the pasted text.
							markPos = lines.length - 1;
							cursor = lines[markPos].length();
						} catch (Exception ignored) {
						}
					}
				} else if (c == 0x7F) {
					deleteChar(false);
				} else if (c == 0x08) {
					deleteChar(true);
				} else if (this.text2.length() < 0 || this.text2.length() >= maxLength) {
				} else {
					// A character is inserted only while text2 is shorter than maxLength.
					applyText(c + "");
				}

			}

		} catch (Exception u) {
		} finally {
			// The finally rewraps and clamps even when an edit threw; after an edit it also resets
			// clickState.
			if (mode == MOD_CLEAR) {
				setText(text2);
				clampCaret();
			} else if (mode == MOD_REFRESH) {
				setText(text2);
				clampCaret();
				clickState.reset();
			}
		}

		// only a pending key code (no typed character) is handled below
		if (code != Integer.MIN_VALUE) {
			try {

				mode = MOD_CLEAR;

				// Enter reports the field's index to the parent; 10 is below 32, so nothing is
				// inserted for it below.
				if (code == 10) {
					this.parent.notifyAction(index, null, this);
					clickState.reset();
				} else if (code == 127) {
					deleteChar(false);
					mode = MOD_REFRESH;
				} else if (code == 3) {
					// jump to the start of the text
					markPos = 0;
					cursor = 0;
					// Returning here still runs the finally, which rewraps and clamps the caret.
					return;
				} else if (code == 132) {
					// jump to the end of the text
					markPos = this.lines.length - 1;
					cursor = this.lines[markPos].length();
					return;
				}

				if (code == 8 || code == -8 || code == 204) {
					deleteChar(true);
					mode = MOD_REFRESH;
				}

				// Printable codes are inserted as characters, e.g. 65 adds "A"; 127 and 204 are
				// left out because they delete.
				if (code >= 32 && code != 127 && code != 204) {
					if (text2.length() < maxLength)
						applyText(((char) code) + "");
					mode = MOD_REFRESH;
				}

				pendingKey = Integer.MIN_VALUE;

				// held[4] and held[6] move left and right, crossing line ends; held[2] and held[8]
				// only change markPos, and clampCaret in the finally brings line and column back
				// into range.
				if (clickState.held[4]) {
					if (cursor > 0) {
						cursor--;
					} else if (markPos > 0) {
						markPos--;
						cursor = lines[markPos].length();
					}
				} else if (clickState.held[6]) {
					if (cursor < lines[markPos].length())
						cursor++;
					else if (markPos < lines.length - 1) {
						markPos++;
						cursor = 0;
					}
				} else if (clickState.held[2]) {
					markPos--;
				} else if (clickState.held[8]) {
					markPos++;
				} else if (code == 19) {
					deleteChar(true);
					mode = MOD_REFRESH;
				} else {
					// Any code not taken by a direction key or 19 is kept in pendingKey.
					pendingKey = code;
				}

			} catch (Exception e) {
			} finally {
				if (mode == MOD_REFRESH) {
					setText(text2);
					clampCaret();
					clickState.reset();
				} else if (mode == MOD_CLEAR) {
					setText(text2);
					clampCaret();
				}
			}

		}

	}
	/*Rendering */
	@Override
	public final void paint(Graphics g) {
		drawPanelStyled(g, 0, 0, width, height, 46, 22, 23, 1, 1);

		if (focused) {
			Icons.drawFrame(g, 1, 1, width - 2, height - 2);
		}

		drawChild(g, scroller);

		// The hint shows only while the field is empty and unfocused, in its own colour; a focused
		// empty field draws no text.
		if (!text2.equals("")) {
			for (int i = 0; i < lines.length; i++) {
				if (scroller.isNearPosition(i)) {
					TextRenderer.drawTextAt(TextRenderer.titleFont, g, lines[i], 6 , rowHeight / 2 + rowHeight * i - 1, 0, -1, -16777216);
				}

			}
		} else if (!focused) {
			for (int i = 0; i < lines.length; i++) {
				if (scroller.isNearPosition(i)) {
					TextRenderer.drawTextAt(TextRenderer.titleFont, g, lines[i], 6, rowHeight / 2 + rowHeight * i - 1, 0, -6255769, 0);
				}
			}
		}

		// blinking cursor: visible for 4 of every 20 ticks, or while a caret movement key is held
		if (focused && (Game.getInstance().tickCount % 20 > 15 || clickState.held[4] || clickState.held[6] || clickState.held[2] || clickState.held[8])) {
			try {
				g.setColor(0xADADAD);
				String ss = lines[markPos];
				String sub = ss.substring(0, cursor);
				int text_width = TextRenderer.measureText(TextRenderer.titleFont, sub);
				if (text_width < 0) text_width = 0;
				// The caret x is 6 plus the width of the text before it, matching the 6-pixel text
				// inset; it is 16 pixels tall on row markPos.
				g.fillRect(5 + text_width + 1, rowHeight / 2 + rowHeight * markPos - 7 - 1, 1, 16);
			} catch (Exception u) {
			}
		}

		paintOverlay(g);
	}

	@Override
	public final void tick() {
		scroller.updateLayout();
	}

	/*Core text surgery*/
	/*inserts 'text' at (offset + minHeight) in the flattened string, rebuilds the line array,
and snaps the scroller to the cursor line. */
	@Override
	public final void insertText(String text, int offset, int pos) {
		if (text.equals("")) {
			cursor = 0;
			this.text2 = "";
			lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, hint, width - 10);
			scroller.position = 0;
		} else {
			// Replaces the current line's characters from offset to cursor; e.g. lines "ab","cd",
			// markPos 1, cursor 1, offset 1, text "X" uses base 3 and gives "ab cXd".
			text2 = text2.substring(0, getMinHeight() + offset) + text + text2.substring(getMinHeight() + cursor, text2.length());

			if (!text2.equals("")) {
				lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, text2, width - 10);
				cursor = pos;

				// If pos runs past the current line, the caret moves to the next line and drops
				// that line's length plus one separator.
				if (pos > lines[markPos].length()) {
					cursor -= lines[markPos].length() + 1;
					markPos += 1;
				}

				scroller.position = markPos;
				updateScroll();
			} else {
				lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, hint, width - 10);
				scroller.position = 0;
			}
		}

		scroller.clampPosition();
	}

	/* sum of (lineLength+1) for all lines above markPos — used as the base offset in insertText */
	@Override
	public final int getMinHeight() {
		int value = 0;
		for (int i = 0; i < markPos; i++) {
			value += lines[i].length() + 1;
		}
		return value;
	}

	@Override
	protected final void updateScroll() {
		// Keeps the scroll range equal to the wrapped line count at rowHeight per line.
		scroller.configure(scroller.direction,
				rowHeight,
				lines.length);
	}

	/*
  Deletes one character around the cursor. When isBackspace is true, the
  character to the left of the cursor is removed (caret moves left),
  otherwise the character at the cursor is removed (caret stays).
  Works by flattening text into a single string, doing the removal
  there, and rebuilding via setTextAndCaret. */
	@Override
	protected final void deleteChar(boolean isBackspace) {
		try {
			String s = "";

			if (text2.equals("")) return;

			if (!isBackspace) {
				int offset = 0;
				String[] parts = {""};

				if (this.text2.length() > 0)
					parts = lines;

				for (int pass = 0; pass < parts.length; pass++) {
					String line = parts[pass];
					if (!line.endsWith(" ") && pass < parts.length - 1) line += " ";

					if (markPos == pass) {
						// At the end of a non-last line the removed character is the padding
						// space, joining the line to the next; at the end of the last line
						// substring throws and the catch leaves the text unchanged.
						line = line.substring(0, cursor) + line.substring(cursor + 1, line.length());
						offset += cursor;
					} else {
						if (pass < markPos)
							offset += line.length();
					}

					s += line;
				}

				setTextAndCaret(filterText(s), offset);
				return;
			}

			int ppos = 0;
			int offset = 0;
			String[] parts = {""};

			if (this.text2.length() > 0)
				parts = lines;

			for (int pass = 0; pass < parts.length; pass++) {
				String line = parts[pass];
				if (pass < parts.length - 1 && !line.endsWith(" ")) line += " ";

				if (markPos == pass) {
					if (cursor > 0) {
						line = line.substring(0, cursor - 1) + line.substring(cursor, line.length());
					}
					// At column 0 nothing is removed but the offset ends one before the line
					// start, moving the caret to the end of the previous line; on the first line
					// the -1 is reset to 0 just below.
					offset += cursor - 1;
				} else {
					if (pass < markPos)
						offset += line.length();
				}

				s += line;
			}
			if (offset < 0) offset = ppos;

			setTextAndCaret(s, offset);
		} catch (Exception e) {
			return;
		}

	}


	@Override
	public final void setText(String value) {

		if (value.equals("")) {
			cursor = 0;
			this.text2 = "";
			lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, hint, width - 10);
			scroller.position = 0;
		} else {
			this.text2 = value;

			if (!value.equals("")) {
				lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, value, width - 10);

				// markPos is not changed here, so the scroller follows the current caret line and
				// callers clamp the caret afterwards.
				scroller.position = markPos;
				updateScroll();
			} else {
				lines = TextRenderer.wrapTextToArray(TextRenderer.titleFont, hint, width - 10);
				scroller.position = 0;
			}
		}

		scroller.clampPosition();
	}

}
