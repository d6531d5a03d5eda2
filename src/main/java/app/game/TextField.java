/*
 * Provides a single-line text input that keeps its text in text2, with a cursor index and a
 * horizontal scroll offset. Edits pass through filterText, which truncates to maxLength and, for
 * inputType 2, turns the text into a number clamped to minValue..maxValue. inputType 1 adds a
 * toggle button at the right and shows asterisks while masked. update applies typed characters and
 * key codes from clickState at the cursor, and its finally block refreshes the mask, scroll offset
 * and scroller after each change. Clicks place the cursor and open a dialog, and tick calls
 * onTextChanged once per change.
 */
package app.game;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

public class TextField extends Widget
{
	/**
	 * Insertion point as a character index into text2; clampCursor keeps it within
	 * 0..text2.length().
	 */
	public int cursor;
	public int markPos;
	public boolean centered;
	public boolean cursorVisible;
	public boolean overwriteMode;
	/**
	 * Text longer than this is cut by filterText rather than rejected.
	 */
	public int maxLength = 999;
	private String maskedText = "";
	protected String displayText = "";
	/**
	 * Pixel shift of the text; clampScroll keeps it at or below 0.
	 */
	protected int scrollOffset = 0;
	/**
	 * Integer.MIN_VALUE means no key, the same marker clickState.nextChar and currentKey use.
	 */
	protected int pendingKey = Integer.MIN_VALUE;
	private int lineHeight = 11;
	protected String text2 = "";
	protected boolean showBorder = true;
	protected boolean masked = false;
	private int maxPixelWidth = 50;
	public int minValue = Integer.MIN_VALUE;
	public int maxValue = Integer.MAX_VALUE;
	private String lastText = "";
	protected String hint;
	protected int index;
	public int inputType;
	/**
	 * Set to 22 for inputType 1 to make room for the mask toggle, otherwise 0.
	 */
	private int buttonWidth;
	public Slider scroller;

	public TextField(int x, int y, int width, String hint, Scene parent, int index, int inputType)
	{
		this.hint = hint;
		this.parent = parent;
		this.index = index;
		this.inputType = inputType;
		this.setPosition(x, y);
		this.setSize(width, 22);

		if (inputType == 1)
		{
			this.buttonWidth = 22;
			this.masked = true;
		}

		// The scroller spans the field minus 5 px margins and the button: width 200 with the
		// toggle gives 200 - 10 - 22 = 168.
		this.scroller = new ScrollPanel((byte) 0, 5, 2, this.width - 10 - this.buttonWidth, this.height - 4, this.width, 0);
	}

	/**
	 * The dialogs' form: cursorFlags, as in StatusLabel, is not passed on.
	 */
	public TextField(int x, int y, int width, String hint, Scene parent, int index, int inputType, int cursorFlags)
	{
		this(x, y, width, hint, parent, index, inputType);
	}

	private void applyText(String text)
	{
		this.text2 = this.filterText(text);
	}

	private String filterText(String text)
	{
		String result = "";

		// Truncation happens before parsing, so with maxLength 2 the input 150 becomes 15 before
		// clamping.
		if (text != null && text.length() > this.maxLength)
		{
			text = text.substring(0, this.maxLength);
		}

		if (this.inputType == 2)
		{
			// For numeric fields, text that does not parse leaves result empty. A parsed number is
			// clamped: with bounds 1..99, "150" becomes "99" and "007" becomes "7".
			try
			{
				int value = Integer.parseInt(text);

				if (value < this.minValue)
				{
					value = this.minValue;
				}

				if (value > this.maxValue)
				{
					value = this.maxValue;
				}

				result = "" + value;
			}
			catch (Exception exception)
			{
			}
		}
		else
		{
			// Other types pass the text through unchanged, so null stays null here; setText
			// screens it out first.
			result = text;
		}

		return result;
	}

	private boolean isPassword()
	{
		return this.inputType == 1 && this.masked;
	}

	private void clampScroll()
	{
		this.clampCursor();
		this.displayText = this.isPassword() ? this.maskedText : this.text2;

		// When the text is scrolled left but its end no longer reaches the usable width, the
		// offset is pulled back so the end sits 10 px inside the right edge, minus the button.
		if (this.scrollOffset < 0 && this.scrollOffset + TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText) < this.width - this.buttonWidth - 4 - 13)
		{
			this.scrollOffset = this.width - this.buttonWidth - 10 - TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText);
		}

		// The cursor is kept in view. At or left of 0, the text shifts so the cursor sits 40 px
		// in; past the right limit, the cursor is placed 8 px inside. Example: width 200, no
		// button, 250 px of text before the cursor and offset 0; since 250 >= 188, offset becomes
		// 200 - 10 - 250 - 8 = -68 and the cursor lands at 182.
		if (this.scrollOffset + TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText.substring(0, this.cursor)) <= 0)
		{
			this.scrollOffset = -TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText.substring(0, this.cursor)) + 40;
		}
		else if (this.scrollOffset + TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText.substring(0, this.cursor)) >= this.width - this.buttonWidth - 12)
		{
			this.scrollOffset = this.width - this.buttonWidth - 10 - TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText.substring(0, this.cursor)) - 8;
		}

		if (this.scrollOffset > 0)
		{
			this.scrollOffset = 0;
		}
	}

	private void clampCursor()
	{
		if (this.cursor >= this.text2.length())
		{
			this.cursor = this.text2.length();
		}

		if (this.cursor <= 0)
		{
			this.cursor = 0;
		}
	}

	/**
	 * Rebuilt only while masking applies; while unmasked, displayText uses text2, so the stale
	 * maskedText is not shown.
	 */
	private void updateMask()
	{
		if (this.isPassword())
		{
			this.maskedText = "";

			for (int i = 0; i < this.text2.length(); i++)
			{
				this.maskedText = this.maskedText + "*";
			}
		}
	}

	@Override
	public void handleEvent(ClickRegion region, int mouseX, int mouseY)
	{
		if (!this.focused && !this.enabled2)
		{
			// Converts the click to a pixel offset within the text by adding the scroller's
			// position to the mouse x relative to the scroller.
			int clickX = this.scroller.position + (mouseX - this.scroller.x);

			try
			{
				switch (region.code)
				{
					case -1001:
					{
						if (this.parent instanceof MenuScreen4 && ((MenuScreen4) this.parent).optionPanel.model.count == 5 && InventoryPanel.lastWhisper.length() > 0 && !this.text2.startsWith("/" + InventoryPanel.lastWhisper + ": "))
						{
							this.setText("/" + InventoryPanel.lastWhisper + ": ");
						}

						// place the cursor at the character under the click
						if (clickX > 1)
						{
							// Each character's boundary is the width of the text before it plus
							// half its own width. The cursor goes before the first character whose
							// boundary interval holds the click, or to the end past the last one.
							// With "ab" at 6 px per letter the boundaries are 3 and 9: a click at
							// 5 gives cursor 1, and a click at 12 gives 2. Empty text leaves the
							// cursor unchanged.
							int largestOffset = 0;

							for (int lstart = 0; lstart < this.text2.length(); lstart++)
							{
								int ltemp = largestOffset;
								largestOffset = TextRenderer.getTextWidth(TextRenderer.titleFont, this.text2.substring(0, lstart)) + TextRenderer.getTextWidth(TextRenderer.titleFont, "" + this.text2.charAt(lstart)) / 2;

								if (ltemp <= clickX && clickX <= largestOffset)
								{
									this.cursor = lstart;
									break;
								}

								if (lstart == this.text2.length() - 1)
								{
									this.cursor = this.text2.length();
								}
							}
						}
						else
						{
							this.cursor = 0;
						}

						this.updateScroll();
						DrawUtil.showDialogOnce(this, this.text2, this.hint, this.maxLength, this.inputType, false);
						return;
					}
					case -1000:
					{
						// Masking toggles only when there is text; on an empty field this click
						// does nothing.
						if (!this.text2.equals(""))
						{
							this.masked = !this.masked;
							this.updateMask();
							this.clampScroll();
							this.updateScroll();
							UiManager.getInstance().playSound16();
							return;
						}
					}
				}
			}
			catch (Exception exception)
			{
				Util.logError(exception);
			}
		}
	}

	@Override
	public void update()
	{
		// 2: refresh and consume the input, 1: refresh only
		int result = 0;

		try
		{
			// Typed characters take precedence: when nextChar yields one, raw key codes are not
			// examined in this call.
			int next = clickState.nextChar();

			if (next != Integer.MIN_VALUE)
			{
				char nextChar = (char) next;

				switch (next)
				{
					// Code 22 inserts the system clipboard text at the cursor. The cursor advances
					// by the full clip length even after truncation, and the clamp in finally
					// pulls it back: maxLength 5, "abc" with cursor 3, pasting "defg" gives
					// "abcde" with cursor 7, then 5.
					case 22:
						try
						{
							result = 2;
							Toolkit toolkit = Toolkit.getDefaultToolkit();
							Clipboard clipboard = toolkit.getSystemClipboard();

							if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor))
							{
								String clip = (String) clipboard.getData(DataFlavor.stringFlavor);
								String clipStr = this.text2.substring(0, this.cursor) + clip;

								if (this.cursor < this.text2.length())
								{
									clipStr = clipStr + this.text2.substring(this.cursor, this.text2.length());
								}

								this.applyText(clipStr);
								this.cursor += clip.length();
							}

							break;
						}
						catch (Exception exception)
						{
							break;
						}

					default:
						result = 2;

						// Overwrite mode replaces the whole text with the single character typed.
						if (this.overwriteMode)
						{
							this.applyText(String.valueOf(nextChar));
						}
						else if (nextChar == 127)
						{
							this.deleteChar(false);
						}
						else if (nextChar == 8)
						{
							this.deleteChar(true);
						}
						else if (this.text2.length() >= 0 && this.text2.length() < this.maxLength && (this.inputType != 2 || nextChar >= 48 && nextChar <= 57))
						{
							String addStr = this.text2.substring(0, this.cursor) + nextChar;

							if (this.cursor < this.text2.length())
							{
								addStr = addStr + this.text2.substring(this.cursor, this.text2.length());
							}

							this.applyText(addStr);
							++this.cursor;
						}
				}

				// Returning still runs finally, which refreshes the field and resets clickState
				// because result is 2.
				return;
			}

			next = this.clickState.currentKey;

			if (next != Integer.MIN_VALUE)
			{
				result = 1;

				if (next == 10)
				{
					// Key 10 notifies the parent with this field's index and resets clickState
					// immediately; result stays 1, so finally only refreshes.
					this.parent.notifyAction(this.index, null, this);
					this.clickState.reset();
					result = 1;
				}
				else if (next == 127)
				{
					this.deleteChar(false);
					result = 2;
				}
				else if (next == 3)
				{
					// Key 3 jumps to the start and key 132 to the end; the return still lets
					// finally refresh with result 1.
					this.cursor = 0;
					return;
				}
				else if (next == 132)
				{
					this.cursor = this.text2.length();
					return;
				}

				// The next test excludes 127 so that the forward delete handled above is not also
				// inserted as a character.
				if (next == 8 || next == -8 || next == 204)
				{
					this.deleteChar(true);
					result = 2;
				}
				else if (next >= 32 && next != 127)
				{
					if (this.text2.length() < this.maxLength)
					{
						String combo = this.text2.substring(0, this.cursor) + (char) next;

						if (this.cursor < this.text2.length())
						{
							combo = combo + this.text2.substring(this.cursor, this.text2.length());
						}

						this.applyText(combo);
						++this.cursor;
					}

					result = 2;
				}

				this.pendingKey = Integer.MIN_VALUE;

				// While held[4] or held[6] is set, the cursor moves one place left or right for
				// each key code seen, whatever the key; clampScroll then keeps it in range.
				if (this.clickState.held[4])
				{
					--this.cursor;
				}
				else if (this.clickState.held[6])
				{
					++this.cursor;
				}
				else if (next == 19)
				{
					this.deleteChar(true);
					result = 2;
				}
				else
				{
					this.pendingKey = next;
				}
			}
		}
		catch (Exception exception)
		{
		}
		finally
		{
			// Result 2 also resets clickState so consumed input is not read again on the next
			// update; result 1 leaves clickState untouched. Exceptions above are swallowed, but
			// this block still runs.
			if (result == 2)
			{
				this.updateMask();
				this.clampScroll();
				this.updateScroll();
				this.clickState.reset();
			}
			else if (result == 1)
			{
				this.updateMask();
				this.clampScroll();
				this.updateScroll();
			}
		}
	}

	@Override
	public final Vector createItems()
	{
		if (this.focused)
		{
			return null;
		}
		else
		{
			Vector items = new Vector();

			// The toggle region covers the button strip from width - buttonWidth to the right edge
			// and is added before the whole-field region.
			if (this.inputType == 1)
			{
				items.addElement(new ClickRegion(-1000, this.width - this.buttonWidth, 0, this.width, this.height, null, this));
			}

			items.addElement(new ClickRegion(-1001, 0, 0, this.width, this.height, this.scroller, this));
			return items;
		}
	}

	@Override
	public void paint(Graphics g)
	{
		if (!this.enabled2)
		{
			if (this.showBorder)
			{
				this.drawPanelStyled(g, 0, 1, this.width, 20, 46, 22, 23, 1, 1);
			}
			else
			{
				DrawUtil.drawScaledFrame(g, 46, 0, 0, 1, this.width, this.height - 1);
			}

			if (this.hidden)
			{
				Icons.drawFrame(g, 1, 2, this.width - 2, 18);
			}

			this.displayText = this.isPassword() ? this.maskedText : this.text2;

			if (this.inputType == 1)
			{
				if (this.hasFlag(0))
				{
					g.setTint(30);
				}

				Icons.drawIcon(g, this.maxPixelWidth, 0, this.width - this.buttonWidth + this.buttonWidth / 2, this.height / 2, 3);
				g.resetTint();
			}

			this.drawChild(g, this.scroller);

			if (!this.displayText.equals("") || this.hidden)
			{
				// Masked text is drawn at height / 2, 3 px lower than plain text.
				if (this.inputType == 1 && this.masked)
				{
					if (!this.centered)
					{
						TextRenderer.drawTextAt(TextRenderer.titleFont, g, this.displayText, 1, this.height / 2, 0, -1, -16777216);
					}
					else
					{
						TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.displayText, 1, this.height / 2, 0, -1, -16777216);
					}
				}
				else if (!this.centered)
				{
					TextRenderer.drawTextAt(TextRenderer.titleFont, g, this.displayText, 1, this.height / 2 - 3, 0, -1, -16777216);
				}
				else
				{
					TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.displayText, 1, this.height / 2 - 3, 0, -1, -16777216);
				}

				// blinking cursor, shown steadily while arrow keys are held
				if (this.hidden && (Game.current().frame % 20 > 15 || this.clickState.held[4] || this.clickState.held[6] || this.clickState.held[2] || this.clickState.held[8]))
				{
					// The test above shows the cursor on frames 16 to 19 of every 20. Its x is 1
					// plus the width of the text before the cursor, measured with the centered or
					// left-aligned metric, with a negative width clamped to 0.
					g.setColor(11382189);
					int hintWidth = 0;

					try
					{
						if (this.displayText.length() > 0)
						{
							if (this.centered)
							{
								hintWidth = TextRenderer.getStringWidth(TextRenderer.titleFont, this.displayText.substring(0, this.cursor));
							}
							else
							{
								hintWidth = TextRenderer.measureText(TextRenderer.titleFont, this.displayText.substring(0, this.cursor));
							}
						}

						if (hintWidth < 0)
						{
							hintWidth = 0;
						}
					}
					catch (Exception exception)
					{
					}

					g.fillRect(1 + hintWidth, (this.height - 16) / 2 - 2, 1, 16);
				}
			}
			else if (this.centered)
			{
				TextRenderer.drawTextWidth(TextRenderer.titleFont, g, this.hint, 1, this.height / 2 - 3, 0, -6255769, 0);
			}
			else
			{
				TextRenderer.drawTextAt(TextRenderer.titleFont, g, this.hint, 1, this.height / 2 - 3, 0, -6255769, 0);
			}

			this.drawOverlay(g);
		}
	}

	@Override
	public void tick()
	{
		try
		{
			// The cursor is public, so it is re-clamped on every tick.
			this.clampCursor();
			this.scroller.updateLayout();

			// onTextChanged fires on the first tick after text2 changes; it is empty here.
			if (!this.lastText.equals(this.text2))
			{
				this.lastText = this.text2;
				this.onTextChanged();
			}
		}
		catch (Exception exception)
		{
			Util.logError(exception);
		}
	}

	public final void setNumber(int value)
	{
		this.setText("" + value);
	}

	/**
	 * Replaces the text from destIndex up to the current cursor with insert, then moves the cursor
	 * to sourceIndex. destIndex must lie within 0..text2.length(). This skips filterText, so only
	 * the maxLength cut applies, not numeric clamping. Example: "hello" with cursor 5 and
	 * insertText("p!", 3, 5) gives "help!" with cursor 5.
	 */
	public void insertText(String insert, int destIndex, int sourceIndex)
	{
		String insertText = this.text2.substring(0, destIndex) + insert + this.text2.substring(this.cursor, this.text2.length());

		if (insertText.length() > this.maxLength)
		{
			insertText = insertText.substring(0, this.maxLength);
		}

		this.displayText = insertText;
		this.text2 = insertText;
		this.cursor = sourceIndex;
		this.pendingKey = Integer.MIN_VALUE;
		this.updateMask();
		this.clampScroll();
		this.updateScroll();
	}

	public int getMinHeight()
	{
		return 0;
	}

	public final void setHint(String hint)
	{
		this.hint = hint;
	}

	protected void updateScroll()
	{
		// Content width is at least the scroller's own width, and the position puts the cursor
		// mid-view: a cursor at 100 px with scroller width 168 gives position 16. Widths are
		// measured on text2.
		int textWidth = TextRenderer.getTextWidth(TextRenderer.titleFont, this.displayText);

		if (textWidth < this.scroller.width)
		{
			textWidth = this.scroller.width;
		}

		this.scroller.configure(5, textWidth, 0);

		int lastWidth = this.text2.length() > 0 ? TextRenderer.getTextWidth(TextRenderer.titleFont, this.text2.substring(0, this.cursor)) : 0;
		this.scroller.position = lastWidth - this.scroller.width / 2;
	}

	public final void appendText(String text)
	{
		this.setText(this.text2 + text);
	}

	protected void deleteChar(boolean backspace)
	{
		// Backspace removes the character before the cursor and steps back; forward delete removes
		// the character at the cursor and leaves the cursor in place. Each does nothing at its end
		// of the text.
		if (backspace && this.cursor > 0 && this.text2.length() > 0)
		{
			this.applyText(this.text2.substring(0, this.cursor - 1) + this.text2.substring(this.cursor, this.text2.length()));
			--this.cursor;
		}
		else if (!backspace && this.cursor < this.text2.length() && this.text2.length() > 0)
		{
			this.applyText(this.text2.substring(0, this.cursor) + this.text2.substring(this.cursor + 1, this.text2.length()));
		}
	}

	public final int getIntValue()
	{
		int result;

		try
		{
			// Empty or non-numeric text gives 0.
			result = Integer.parseInt(this.text2);
		}
		catch (Exception exception)
		{
			return 0;
		}

		return result;
	}

	/**
	 * The value as a packet writes it in a short; throws where it does not fit one.
	 */
	public final int getShortValue()
	{
		// For example, 40000 throws, while empty text gives 0 and passes.
		final int value = this.getIntValue();

		if (value < Short.MIN_VALUE || value > Short.MAX_VALUE)
		{
			throw new IllegalArgumentException();
		}

		return value;
	}

	public final String getText()
	{
		return this.text2;
	}

	public void onTextChanged()
	{
	}

	public void setText(String text)
	{
		// Null is ignored. The cursor moves to the end of the filtered text. displayText is set to
		// the plain text, but clampScroll swaps in the rebuilt maskedText when masking applies.
		if (text != null)
		{
			String filtered = this.filterText(text);
			this.cursor = filtered.length();
			this.displayText = filtered;
			this.text2 = filtered;
			this.pendingKey = Integer.MIN_VALUE;
			this.updateMask();
			this.clampScroll();
			this.updateScroll();
		}
	}
}
