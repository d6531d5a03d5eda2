/*
 * Implements a drop-down option list on top of ScrollList. The collapsed view draws the icon of
 * the current choice, model.count. Code -1000 opens a Slider list below or above, depending on
 * layoutMode, scrolled so that the current choice is in view. Code -1002 confirms the slider's
 * selected row and shows a coloured message for rows 6 and 7. Code -1001 resets the scroll. While
 * pendingTicks is positive, all events are ignored, and confirming a row sets it to 4. setSelected
 * and getSelected read and write model.count directly.
 */
package app.game;

import app.text.NameTranslations;

public final class OptionListPanel extends ScrollList
{
    public OptionListPanel(int i, int j, int k, int l, int i1, ListData menudata, Scene component, boolean flag)
    {
        super(i, j, 20, i1, menudata, component, 1, true);
        labels = new String[menudata.labels.length];
        setPosition(i, j);
        contentHeight = 100;
        // contentHeight is fixed at 100 and totalHeight spans i1 rows. Both become the panel size
        // when the list opens.
        totalHeight = rowHeight * i1;
        for (int j1 = 0; j1 < labels.length; j1++)
        {
            labels[j1] = "";
            TextRenderer.getTextWidth(TextRenderer.titleFont, menudata.labels[j1]);
        }
    }

    @Override
    public final void handleEvent(ClickRegion uicomponent, int i, int j)
    {
        if (pendingTicks <= 0)
        {
            super.handleEvent(uicomponent, i, j);
            try
            {
                switch (uicomponent.code)
                {
                default:
                    break;

                case -1002:
                    // The confirm is dropped when the anchor has no selection (a negative index),
                    // so pendingTicks is not set.
                    if (uicomponent.anchor.selected < 0)
                        break;
                    pendingTicks = 4;
                    // cursor.selected is set to model.count each time the list opens, so it
                    // matches the current choice until the user moves it.
                    switch (cursor.selected)
                    {
                    case 6:
                        GameScreen2.getInstance().showMessage(NameTranslations.messageSix, -48094);
                        break;

                    case 7:
                        GameScreen2.getInstance().showMessage(NameTranslations.messageSeven, -16711681);
                        break;

                    default:
                        break;
                    }
                    break;

                case -1001:
                    resetScroll();
                    break;

                case -1000:
                    scrolling = true;
                    setSize(contentHeight, totalHeight);
                    if (cursor == null)
                    {
                        // In layout mode 0 the slider starts at y 21, below the field; in mode 1
                        // it starts at 21 minus the height, above it. Any other mode leaves cursor
                        // null, so the next access throws, the catch block swallows it, and the
                        // sound is skipped.
                        if (layoutMode == 0)
                            cursor = new Slider((byte)1, 0, 21, width, height - rowHeight, rowHeight, model.labels.length);
                        else
                        if (layoutMode == 1)
                            cursor = new Slider((byte)1, 0, 21 - height, width, height - rowHeight, rowHeight, model.labels.length);
                    }
                    if (cursor.position >= 0 && cursor.position < model.labels.length)
                    {
                        // The list recentres only when the position is more than visibleCount/2+1
                        // rows from the current choice. For example, with count 10 and
                        // visibleCount 6, positions 6 to 14 are kept and 15 recentres to 10.
                        if (cursor.position > model.count + 1 + visibleCount / 2 || cursor.position < model.count - (visibleCount / 2 + 1))
                            cursor.setPosition(model.count);
                    } else
                    {
                        cursor.setPosition(model.count);
                    }
                    cursor.selected = model.count;
                    break;
                }
                // Plays for every handled event, including unmatched codes, unless something above
                // threw.
                SoundManager.getInstance().playSound16();
            }
            catch (Exception exception) { }
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        // An out-of-range choice is reset to 0 before the icons array is indexed.
        if (model.count < 0 || model.count >= model.icons.length)
            model.count = 0;
        short word0 = model.icons[model.count];
        // Flag 0 dims the collapsed icon to alpha 30.
        if (hasFlag(0))
            g.setAlpha(30);
        IconRenderer.drawIcon(g, word0, 0, getVisibleHeight() - 2, 2, 24);
        g.resetClip();
        if (scrolling)
        {
            IconRenderer.drawIconPanel(g, cursor.x, cursor.y, cursor.width, cursor.height, -8492991, 22, 23, 1, 1, 90);
            // Decorative strips are drawn every 40 pixels, alternating rotations 90 and -270. Only
            // strips that start before width minus 40 are drawn, so a 130-wide slider gets strips
            // at 0, 40 and 80.
            for (int i = 0; i < cursor.width - 40; i += 40)
                if (layoutMode == 0)
                    DrawUtil.drawScaledFrame(g, 46, i / 40 % 2 == 0 ? 90 : -270, i + 3, 24, 34, cursor.height - 6);
                else
                if (layoutMode == 1)
                    DrawUtil.drawScaledFrame(g, 46, i / 40 % 2 == 0 ? 90 : -270, i + 3, -cursor.height + 3, 34, cursor.height - 6);

            drawChild(g, cursor);
            try
            {
                for (int j = 0; j < model.labels.length; j++)
                    if (cursor.isNearPosition(j))
                    {
                        if (j == cursor.selected)
                            IconRenderer.drawIconBox(g, 1, j * cursor.itemSize + 1, cursor.width - 2, cursor.itemSize - 2);
                        int k;
                        // The pending row's icon and text are drawn one pixel right and one pixel
                        // lower than in the other rows.
                        if (j == cursor.pending)
                        {
                            short word1 = model.icons[j];
                            k = j * cursor.itemSize;
                            IconRenderer.drawIcon(g, word1, 0, 11, 0 + cursor.itemSize / 2 + (k + 1), 3);
                            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, model.labels[j], 26, 0 + cursor.itemSize / 2 + j * cursor.itemSize, 0, -1, -11184811);
                            if (j == 7)
                            {
                                // Row 7 gets an extra icon that cycles through 752 to 755,
                                // changing every 10 ticks; for example, tickCount 37 gives 37/10 %
                                // 4 = 3, so icon 755.
                                int l = Game.getInstance().tickCount / 10 % 4 + 752;
                                k = j * cursor.itemSize + 1 + cursor.itemSize / 2;
                                IconRenderer.drawIcon(g, l, 0, cursor.width - 3, k + 1 - 3, 10);
                            }
                        } else
                        {
                            short word2 = model.icons[j];
                            k = j * cursor.itemSize;
                            IconRenderer.drawIcon(g, word2, 0, 10, 0 + cursor.itemSize / 2 + k, 3);
                            TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, model.labels[j], 25, j * cursor.itemSize + (0 + cursor.itemSize / 2) - 1, 0, -1, -11184811);
                            if (j == 7)
                            {
                                int i1 = Game.getInstance().tickCount / 10 % 4 + 752;
                                k = j * cursor.itemSize + 1 + cursor.itemSize / 2;
                                IconRenderer.drawIcon(g, i1, 0, cursor.width - 3, k - 3, 10);
                            }
                        }
                    }
            }
            catch (Exception exception)
            {
                Util.log("loiiii: " + model.icons.length + ", " + model.labels.length + ", iii: " + 0);
                Util.logException(exception);
            }
            // The clip is restored before the slider draws itself, so the slider is drawn outside
            // the list's clip.
            restoreClip(g);
            cursor.drawChild(g, this, 0);
        }
    }

    public final void setSelected(byte byte0)
    {
        model.count = byte0;
    }

    public final byte getSelected()
    {
        return (byte)model.count;
    }
}
