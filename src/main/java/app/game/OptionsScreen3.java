/*
 * An options window that builds several pages of controls inside one ChoiceList menu and keeps
 * them in step with a per-save-slot byte array and with global Config bytes and flags. The
 * constructor loads that array, lays out checkboxes, choice lists and toggles for each page (the
 * second argument of addItemAt picks the page), and on desktop adds a page of rebindable key knobs
 * in a scrolling track. User input arrives in handleEvent(int, Object, Callback), which routes
 * each event id range to a settings slot or a Config entry, and saves the array when page 0 or 1
 * is current. After each close, the next tick resyncs the controls once, and the getters turn
 * settings entries into numbers for other code. getInstance creates the shared instance lazily.
 */
package app.game;

import app.text.Resources;
import java.util.Vector;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import net.Game2;
import com.badlogic.gdx.Application.ApplicationType;

public final class OptionsScreen3 extends ActorBase
{
    public static boolean debugMode;

    private String[][] optionLabels = new String[3][];

    /**
     * Holds Client.getInstance().levelId while setActive(true) is in force, and -1 otherwise.
     */
    public short selectedId = -1;

    /**
     * Per-save-slot array of at least 50 bytes where -1 means off. Slots 0..9 and 40 back the
     * page-0 checkboxes (checkbox 10 uses slot 40 because slot 10 belongs to slider 0), slots
     * 10..15 hold the six slider selections, and slots 20..31 hold the twelve page-1 toggles.
     */
    public byte[] settings;

    /**
     * Only ever moved from 0 to 1, by tick while page 0 is shown.
     */
    public int selectedIndex;

    /**
     * Index of the key row that is waiting for a new key, or -1 when none is; paint highlights the
     * knob with this index.
     */
    private int pressedIndex = -1;

    /**
     * Page-1 toggles that currently show an ability, in the order setPage lays them out.
     */
    private Vector visibleToggles = new Vector();

    private int leftX;

    /**
     * Base y for most controls; it grows by 20 partway through the constructor when the parent is
     * a Client.
     */
    private int topY;

    /**
     * Row spacing of 21 during layout. On desktop it becomes 24 before the key track and knobs are
     * sized from it, so each knob is 20 high.
     */
    public int rowHeight;

    /**
     * Slot 0 holds the page-0 checkboxes (event ids 300 + index) and slot 1 holds the twelve
     * page-1 checkboxes (ids 200..211); the other two slots are never filled here.
     */
    public ToggleButton[][] rowButtons;
    private OptionButton[][] sliderRows;
    private ItemList[] labelRows;
    private ToggleButton sfxToggle;
    private ToggleButton musicToggle;
    /**
     * Six choice lists whose ListData ids 400..405 map, through the 400..499 branch of
     * handleEvent, onto settings[10..15].
     */
    private ScrollList[] sliders;

    public OptionsScreen3()
    {
        try
        {
            // Assigned first so that getInstance returns this object during construction instead
            // of building a second one.
            OptionsScreen3.instance = this;
            // Must run before the page-1 loop below, which reads settings[20 + i].
            loadSettings();
            parentScreen = Client.getInstance();
            setMinHeight(260);
            hasFooter = false;
            leftX = 0x10;
            topY = getItemHeight() + 9 + 30;
            rowHeight = 0x15;
            String[] mainLabels;
            // Off desktop, every side name but the last is copied, so the tab list is one entry
            // shorter than on desktop.
            if(Gdx.app.getType() == ApplicationType.Desktop)
            {
                mainLabels = Resources.NameTranslations.sideNames;
            }
            else
            {
                mainLabels = new String[Resources.NameTranslations.sideNames.length - 1];
                for(int i = 0; i < mainLabels.length; i++)
                {
                    mainLabels[i] = Resources.NameTranslations.sideNames[i];
                }
            }
            menu = new ChoiceList(new ListData(0x7D0, mainLabels), this);
            rowButtons = new ToggleButton[4][];
            sliderRows = new OptionButton[3][];
            labelRows = new ItemList[3];
            rowButtons[0] = new ToggleButton[Resources.NameTranslations.mainLabels.length];
            // Each checkbox gets event id 300 + i. Most go in the left column, and 8, 9 and 10 sit
            // at x 0x81. With rowHeight 21, checkbox 4 lands at topY + (4 - 1) * 21 = topY + 63,
            // and checkbox 6 is moved level with checkbox 5 at x 0x84. Code later in the class
            // reads indices up to 10, so the label array must be at least that long.
            for(int i = 0; i < rowButtons[0].length; i++)
            {
                if(i > 1)
                {
                    if(i == 7)
                    {
                        rowButtons[0][i] = newCheckBox(leftX, topY + (i - 2) * rowHeight, Resources.NameTranslations.mainLabels[i], this, i + 300);
                    }
                    else if(i == 8)
                    {
                        rowButtons[0][i] = newCheckBox(0x81, topY + rowHeight * 4, Resources.NameTranslations.mainLabels[i], this, i + 300);
                        rowButtons[0][i].enabled2 = true;
                    }
                    else if(i == 9)
                    {
                        rowButtons[0][i] = newCheckBox(0x81, topY + rowHeight * 5, Resources.NameTranslations.mainLabels[i], this, i + 300);
                        rowButtons[0][i].enabled2 = true;
                    }
                    else if(i == 10)
                    {
                        rowButtons[0][i] = newCheckBox(0x81, topY + rowHeight * 3, Resources.NameTranslations.mainLabels[i], this, i + 300);
                        rowButtons[0][i].enabled2 = true;
                    }
                    else if(i > 3)
                    {
                        rowButtons[0][i] = newCheckBox(leftX, topY + (i - 1) * rowHeight, Resources.NameTranslations.mainLabels[i], this, i + 300);
                        if(i == 6)
                        {
                            rowButtons[0][i].setPosition(0x84, rowButtons[0][5].y);
                        }
                    }
                    else
                    {
                        rowButtons[0][i] = newCheckBox(leftX, topY + i * rowHeight, Resources.NameTranslations.mainLabels[i], this, i + 300);
                    }
                }
                else
                {
                    rowButtons[0][i] = newCheckBox(leftX, topY + (i + 1) * rowHeight, Resources.NameTranslations.mainLabels[i], this, i + 300);
                }
                menu.addItemAt(rowButtons[0][i], 0);
            }
            rowButtons[0][3].enabled2 = true;
            rowButtons[0][2].enabled2 = true;
            // Checkbox 7 is enabled only while the current unit's spin is below 5; tick reapplies
            // this every frame.
            rowButtons[0][7].enabled2 = Unit.current().spin < 5;
            rowButtons[1] = new ToggleButton[12];
            for(int i = 0; i < rowButtons[1].length; i++)
            {
                // Labels start empty and these positions are provisional, because setPage later
                // renames and moves the toggles that have a matching ability. A slot counts as
                // checked when its stored byte is 0 or more.
                rowButtons[1][i] = newCheckBox(leftX - 3, topY + 20 + rowHeight * i, "", this, 200 + i);
                ToggleButton mainLabel = rowButtons[1][i];
                mainLabel.checked = settings[20 + i] >= 0;
                menu.addItemAt(mainLabel, 1);
            }
            // Id 0x3EF (1007) writes Config flag 35 in handleEvent, and the music toggle below, id
            // 0x3EE (1006), writes flag 31; each starts from the same flag it writes.
            sfxToggle = newToggle(leftX, topY - 3, Resources.NameTranslations.sfxLabel, 0x3EF);
            sfxToggle.checked = Config.getInstance().isFlagSet(35);
            menu.addItemAt(sfxToggle, 1);
            musicToggle = newToggle(0x87, topY - 3, Resources.NameTranslations.musicLabel, 0x3EE);
            musicToggle.checked = Config.getInstance().isFlagSet(31);
            menu.addItemAt(musicToggle, 1);
            // Static, so every construction replaces the lists that the static-free getters such
            // as getSoundValue parse. Lists 0 and 1 hold 19 percent labels, from index 0 = "5%" to
            // index 18 = "95%".
            choiceLists = new ListData[6];
            choiceLists[0] = new ListData(0x190, new String[] {"5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%"});
            choiceLists[1] = new ListData(0x191, new String[] {"5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%", "45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%"});
            choiceLists[2] = new ListData(0x192, Resources.NameTranslations.hpChoices);
            choiceLists[3] = new ListData(0x193, Resources.NameTranslations.mpChoices);
            choiceLists[4] = new ListData(0x194, Resources.NameTranslations.mpChoices);
            choiceLists[5] = new ListData(0x195, Resources.NameTranslations.xpChoices);
            sliders = new ScrollList[choiceLists.length];
            for(int i = 0; i < sliders.length; i++)
            {
                if(i == 0)
                {
                    // With rowHeight 21, slider 0 sits at topY + 20, slider 1 at topY + 41 and
                    // slider 2 (at x width - 188) at topY + 2*21 - 1 - 42 = topY - 1.
                    sliders[i] = newList(width - 8 - 120, topY + rowHeight * i - 1 + rowHeight, 55, 5, choiceLists[i], this, 0);
                }
                else if(i == 1)
                {
                    sliders[i] = newList(width - 8 - 120, topY + rowHeight - 1 + rowHeight, 55, 5, choiceLists[i], this, 0);
                }
                else if(i == 2)
                {
                    sliders[i] = newList(width - 8 - 180, topY + rowHeight * i - 1 - rowHeight * 2, 55, 5, choiceLists[i], this, 0);
                }
                else if(i == 3)
                {
                    sliders[i] = newList(0x81, topY - 1 + rowHeight, 0x7D, 5, choiceLists[i], this, 0);
                }
                else if(i == 4)
                {
                    sliders[i] = newList(0x81, topY - 1 + rowHeight + rowHeight, 0x7D, 5, choiceLists[i], this, 0);
                }
                else if(i == 5)
                {
                    sliders[i] = newList(0x81, topY - 3 + rowHeight * 5, 0x73, 5, choiceLists[i], this, 1);
                }
                menu.addItemAt(sliders[i], 0);
            }
            // Sliders 3 and 4 stay enabled, while tick turns slider 5 on or off from the unit's
            // spin.
            sliders[3].setEnabled(true);
            sliders[4].setEnabled(true);
            // Ids 0x3E9 (1001) and 0x3EA (1002) call SoundManager.loadMusic and loadSounds with
            // the checked state, and 0x3EC (1004) writes Config flag 11. The initial states come
            // from flags 1, 0 and 11.
            autoToggleOne = newToggle(leftX, topY, Resources.NameTranslations.autoOneLabel, 0x3E9);
            autoToggleOne.checked = Config.getInstance().isFlagSet(1);
            menu.addItemAt(autoToggleOne, 2);
            autoToggleTwo = newToggle(leftX, topY + 20, Resources.NameTranslations.autoTwoLabel, 0x3EA);
            autoToggleTwo.checked = Config.getInstance().isFlagSet(0);
            menu.addItemAt(autoToggleTwo, 2);
            toggleD = newToggle(0x87, topY, Resources.NameTranslations.toggleDLabel, 0x3EC);
            toggleD.checked = Config.getInstance().isFlagSet(11);
            menu.addItemAt(toggleD, 2);
            int extraOffset = 0;
            // The input-choice list moves 20 lower when the parent is a Client, leaving room for
            // the extra controls added in the block below.
            if(parentScreen instanceof Client)
            {
                extraOffset = 0x14;
            }
            choiceSliders = new ScrollList[7];
            // Id 0x3E8 (1000) stores the chosen index in Config byte 9. Desktop gets a third
            // choice, and the list's fourth argument follows the label count.
            ListData inputChoices = new ListData(0x3E8, new String[] {Resources.NameTranslations.virtualKeyboardLabel, Resources.NameTranslations.scanLabel});
            if(Gdx.app.getType() == ApplicationType.Desktop)
            {
                inputChoices = new ListData(0x3E8, new String[] {Resources.NameTranslations.virtualKeyboardLabel, Resources.NameTranslations.scanLabel, Resources.NameTranslations.valueLabel});
            }
            choiceSliders[2] = newList(leftX, topY + 45 + extraOffset, 0x69, inputChoices.labels.length, inputChoices, this, 0);
            choiceSliders[2].setSelected(Config.getInstance().getByte(9));
            menu.addItemAt(choiceSliders[2], 2);
            // These page-2 controls exist only for a Client parent, and choiceSliders 0, 1 and
            // 3..6 stay null otherwise. Their ids map in handleEvent to Config bytes: 600 is byte
            // 25, 0x2BC (700) is byte 21 through applyChoice, 0x3ED (1005) is byte 12, 0x3F0
            // (1008) is byte 29, 0x3F2 (1010) is byte 27 and 0x3F1 (1009) is byte 30.
            if(parentScreen instanceof Client)
            {
                viewInfoToggle = newToggle(0x87, topY + 20, Resources.NameTranslations.viewInfoLabel, 0x3EB);
                viewInfoToggle.checked = Config.getInstance().isFlagSet(10);
                menu.addItemAt(viewInfoToggle, 2);
                // Shifts every control placed after this point 20 pixels lower.
                topY += 20;
                ListData zoomChoices = new ListData(600, Resources.NameTranslations.zoomChoices);
                int show = 6;
                // When Analytics reports a connection, the zoom list's fourth argument drops from
                // 6 to 4; the resolution list does the same further down, going from its label
                // count to 3.
                if(Analytics.get().isConnected())
                {
                    show = 4;
                }
                choiceSliders[0] = newList(0x87, topY + 20, 0x69, show, zoomChoices, this, 0);
                choiceSliders[0].setSelected(Config.getInstance().getByte(25));
                menu.addItemAt(choiceSliders[0], 2);
                ListData difficultyChoices = new ListData(0x3ED, Resources.NameTranslations.difficultyChoices);
                choiceSliders[3] = newList(leftX, topY + 70, 0x69, difficultyChoices.labels.length, difficultyChoices, this, 0);
                choiceSliders[3].setSelected(Config.getInstance().getByte(12));
                menu.addItemAt(choiceSliders[3], 2);
                int indon = 0;
                int indif = 0;
                String[] qualityLabels;
                // Desktop offers every quality label with a fourth argument of 3. Other platforms
                // copy only the first two labels and pass 2.
                if(Gdx.app.getType() == ApplicationType.Desktop)
                {
                    qualityLabels = Resources.NameTranslations.qualityChoices;
                    indif = 3;
                }
                else
                {
                    qualityLabels = new String[2];
                    for(indon = 0; indon < 2; indon++)
                    {
                        qualityLabels[indon] = Resources.NameTranslations.qualityChoices[indon];
                    }
                    indif = 2;
                }
                choiceSliders[1] = newList(leftX, topY + 20, 0x69, indif, new ListData(0x2BC, qualityLabels), this, 0);
                choiceSliders[1].setSelected(Config.getInstance().getByte(21));
                menu.addItemAt(choiceSliders[1], 2);
                ListData resolutionChoices = new ListData(0x3F0, Resources.NameTranslations.resolutionChoices);
                int indif2 = resolutionChoices.labels.length;
                if(Analytics.get().isConnected())
                {
                    indif2 = 3;
                }
                choiceSliders[4] = newList(leftX, topY + 95, 0x69, indif2, resolutionChoices, this, 1);
                choiceSliders[4].setSelected(Config.getInstance().getByte(29));
                menu.addItemAt(choiceSliders[4], 2);
                choiceSliders[5] = newList(0x87, topY + 70, 0x69, 3, new ListData(0x3F2, Resources.NameTranslations.brightnessChoices), this, 1);
                choiceSliders[5].setSelected(Config.getInstance().getByte(27));
                menu.addItemAt(choiceSliders[5], 2);
                ListData widthChoices = new ListData(0x3F1, Resources.NameTranslations.volumeChoices);
                int indif3 = 4;
                // The fourth argument rises from 4 to 5 when the game screen is at least 300 high.
                if(Game.get().screenHeight >= 300)
                {
                    indif3 = 5;
                }
                choiceSliders[6] = newList(0x87, topY + 45, 0x69, indif3, widthChoices, this, 0);
                choiceSliders[6].setSelected(Config.getInstance().getByte(30));
                menu.addItemAt(choiceSliders[6], 2);
            }
            if(Gdx.app.getType() == ApplicationType.Desktop)
            {
                // Set before the Slider and knobs are built, so the track's item size and each
                // knob height follow the 24-pixel rows.
                rowHeight = 0x18;
                // The one-character entry field starts off screen at (-200, -200). It is moved
                // into view and shown as a dialog when a key row is clicked (region codes
                // 4000..4999).
                panel = newSizedInputField(-200, -200, 100, "", this, 1083, 0);
                panel.maxLength = 1;
                panel.setEnabled(true);
                panel.overwriteMode = true;
                thumbs = new Slider[Resources.NameTranslations.keyNames.length];
                trackBar = new Slider((byte)1, 9, getItemHeight() + 45, width - 10, rowHeight * 5, rowHeight, Resources.NameTranslations.keyNames.length);
                knobs = new Button[trackBar.itemCount];
                // buildKnobs reads keyCodes[0 .. itemCount-1], so the loaded array must cover
                // every key name.
                keyCodes = Storage.loadKeyCodes();
                buildKnobs();
                // Region code 5000 restores the default key set in the ClickRegion handler.
                closeButton = newLabel(width / 2 - 30, height - 38, Resources.NameTranslations.resetDefaultsLabel, this, 5000, -8);
                menu.addItemAt(closeButton, 3);
            }
            // Syncs the controls from settings, then reopens the page stored in Client.frameTicks,
            // which tick keeps equal to the last page shown.
            syncToggles();
            refreshPage();
        }
        catch(final Exception ex)
        {
            // Any failure is only logged. The instance is already published by then, so the fields
            // that were not yet built stay null.
            Util.logError(ex);
        }
    }

    /**
     * Builds one knob per key row at x = width - 110, y = row * itemSize. The arrow keys get an
     * empty label and their own id (-19..-22); the others show the key name with id -23. Rows 4..9
     * are placed in reverse at row 13 - i, so i = 4 lands on row 9 and i = 9 on row 4. keyCodes
     * must be at least itemCount long.
     */
    private void buildKnobs()
    {
        for(int i = 0; i < trackBar.itemCount; i++)
        {
            switch(keyCodes[i])
            {
                case Keys.UP:
                    knobs[i] = new Button(width - 30 - 80, i * trackBar.itemSize, 0, 0, "", this, 1000, -19);
                    break;
                case Keys.DOWN:
                    knobs[i] = new Button(width - 30 - 80, i * trackBar.itemSize, 0, 0, "", this, 1000, -20);
                    break;
                case Keys.LEFT:
                    knobs[i] = new Button(width - 30 - 80, i * trackBar.itemSize, 0, 0, "", this, 1000, -21);
                    break;
                case Keys.RIGHT:
                    knobs[i] = new Button(width - 30 - 80, i * trackBar.itemSize, 0, 0, "", this, 1000, -22);
                    break;
                default:
                    if(i > 3 && i < 10)
                    {
                        knobs[i] = new Button(width - 30 - 80, (9 - i + 4) * trackBar.itemSize, 0, 0, Game2.keyNames.keyName(keyCodes[i]), this, 1000, -23);
                    }
                    else
                    {
                        knobs[i] = new Button(width - 30 - 80, i * trackBar.itemSize, 0, 0, Game2.keyNames.keyName(keyCodes[i]), this, 1000, -23);
                    }
            }
            // The hit view is sized to the knob. createItems moves it to the knob's on-screen
            // position and turns it into click region 4000 + i.
            knobs[i].setSize(30, rowHeight - 4);
            thumbs[i] = new ListItemView((byte)1, 0, 0, knobs[i].width, knobs[i].height, knobs[i].height, 1, trackBar);
        }
    }

    /**
     * Copies settings into the controls: checkbox i reads slot i (checkbox 10 reads slot 40), and
     * slider i reads slot i + 10. A stored -1 counts as off for checkboxes and is clamped to index
     * 0 for sliders.
     */
    private void syncToggles()
    {
        for(int i = 0; i < rowButtons[0].length; i++)
        {
            if(i == 10)
            {
                rowButtons[0][i].checked = settings[40] != -1;
            }
            else
            {
                rowButtons[0][i].checked = settings[i] != -1;
            }
        }
        // Checkbox 6 is focused exactly when checkbox 5 is unchecked; handleEvent and setSoundOn
        // keep the same rule.
        rowButtons[0][6].focused = !rowButtons[0][5].checked;
        for(int i = 0; i < sliders.length; i++)
        {
            int value = settings[i + 10];
            if(value < 0)
            {
                value = 0;
            }
            sliders[i].setSelected(value);
        }
    }

    /**
     * Writes every key code, in order, with writeShort and stores the bytes under "arr_keys".
     * Errors are logged, and the finally block closes the writer whenever it was created.
     */
    private void saveKeys()
    {
        Object writer = null;
        try
        {
            writer = new ByteWriter();
            for(int i = 0; i < keyCodes.length; i++)
            {
                ((ByteWriter)writer).writeShort(keyCodes[i]);
            }
            Storage.save("arr_keys", ((ByteWriter)writer).buffer.toByteArray());
        }
        catch(final Exception ex)
        {
            Util.logError(ex);
        }
        finally
        {
            if(writer != null)
            {
                ((ByteWriter)writer).close();
            }
        }
    }

    // Accessors used by NameInputListener.
    static int clearPressed(final OptionsScreen3 screen, final int value)
    {
        // Ignores value and always returns -1 after clearing the pending key row.
        screen.pressedIndex = -1;
        return -1;
    }

    static short[] getKeys(final OptionsScreen3 screen)
    {
        return screen.keyCodes;
    }

    static Button[] getKnobs(final OptionsScreen3 screen)
    {
        return screen.knobs;
    }

    static void buildKnobsStatic(final OptionsScreen3 screen)
    {
        screen.buildKnobs();
    }

    static void saveKeysStatic(final OptionsScreen3 screen)
    {
        screen.saveKeys();
    }

    /**
     * Re-applies the choice to the quality list and compares the list's count with Config byte 21.
     * When they match it returns false, so handleEvent returns before saving. Otherwise it stores
     * the count, sets flag 19 when the count is above 0, sets Client direction to 2 and returns
     * true. For example, picking 1 while byte 21 is 0 stores 1 and turns flag 19 on. Any exception
     * yields false.
     */
    private boolean applyChoice(int choice)
    {
        try
        {
            choiceSliders[1].setSelected(choice);
            if(choiceSliders[1].model.count == Config.getInstance().getByte(21))
            {
                return false;
            }
            Config.getInstance().setByte(21, choiceSliders[1].model.count);
            Config.getInstance().setFlag(19, choiceSliders[1].model.count > 0);
            Client.getInstance().direction = 2;
            return true;
        }
        catch(final Exception ex)
        {
            return false;
        }
    }

    /**
     * Config byte 30, which event 1009 writes from choiceSliders[6], multiplied by Util.scale(2).
     */
    public static int getScaledValue()
    {
        int value = Config.getInstance().getByte(30) * Util.scale(2);
        return value;
    }

    @Override
    public final void handleEvent(final int eventType, final Object target, final Callback callback)
    {
        try
        {
            // Event 100 closes the window, except when Client itemCount is 5 and the viewport is
            // interacting. Before closing, packet -15 carries 0 for selection 0 and selection + 1
            // otherwise (selection 2 sends 3). A failed send is ignored and close still runs.
            if(eventType == 100 && (Client.getInstance().itemCount != 5 || Client.getInstance()
                    .itemCount == 5 && !Game.get().viewport.isInteracting()))
            {
                try
                {
                    Packet packet = new Packet((byte)-15);
                    packet.writeByte(labelRows[2].getSelection() != 0 ? labelRows[2].getSelection() + 1 : 0);
                    packet.sendIfConnected();
                }
                catch(final Exception ignored)
                {
                }
                close();
            }
            else
            {
                // Id ranges, from the outside in: 200..211 are page-1 toggles, 300..399 page-0
                // checkboxes, 400..499 sliders, 500..599 and 800..803 are no-ops, and 600, 700 and
                // the 1000 series are page-2 controls stored in Config.
                if(eventType < 200 || eventType >= 212)
                {
                    if(eventType < 300 || eventType >= 400)
                    {
                        if(eventType < 400 || eventType >= 500)
                        {
                            if(eventType < 500 || eventType >= 600)
                            {
                                if(eventType == 600)
                                {
                                    // An unchanged zoom returns at once, which also skips the
                                    // saveSettings step below.
                                    if(choiceSliders[0].model.count == Config.getInstance().getByte(25))
                                    {
                                        return;
                                    }
                                    Config.getInstance().setByte(25, choiceSliders[0].model.count);
                                    Graphics.refresh();
                                }
                                else if(eventType == 700)
                                {
                                    if(!applyChoice(choiceSliders[1].model.count))
                                    {
                                        return;
                                    }
                                }
                                else if(eventType >= 800 && eventType < 804)
                                {
                                }
                                else
                                {
                                    switch(eventType)
                                    {
                                        case 1000:
                                            Config.getInstance().setByte(9, choiceSliders[2].model.count);
                                            break;
                                        case 1001:
                                            SoundManager.getInstance().loadMusic(autoToggleOne.checked);
                                            break;
                                        case 1002:
                                            SoundManager.getInstance().loadSounds(autoToggleTwo.checked);
                                            break;
                                        case 1003:
                                            Config.getInstance().setFlag(10, viewInfoToggle.checked);
                                            break;
                                        case 1004:
                                            Config.getInstance().setFlag(11, toggleD.checked);
                                            break;
                                        case 1005:
                                            Config.getInstance().setByte(12, choiceSliders[3].model.count);
                                            Game.get().refreshFlag = false;
                                            Client.getInstance().activeSlot2.refresh();
                                            break;
                                        case 1006:
                                            Config.getInstance().setFlag(31, musicToggle.checked);
                                            break;
                                        case 1007:
                                            Config.getInstance().setFlag(35, sfxToggle.checked);
                                            break;
                                        case 1008:
                                            // Only an actual change of byte 29 triggers the costly
                                            // relayout, button rebuild, main-menu reopen and sound
                                            // restart.
                                            if(Config.getInstance().getByte(29) != choiceSliders[4].model.count)
                                            {
                                                Config.getInstance().setByte(29, choiceSliders[4].model.count);
                                                layoutAndPlace(width);
                                                rebuildButtons();
                                                Client.getInstance().openMainMenu();
                                                SoundManager.getInstance().restartSound1();
                                            }
                                            break;
                                        case 1009:
                                            Config.getInstance().setByte(30, choiceSliders[6].model.count);
                                            Client.getInstance().resetState();
                                            break;
                                        case 1010:
                                            Config.getInstance().setByte(27, choiceSliders[5].model.count);
                                            Client.getInstance().resetState();
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Slider id 400 + i stores its selected count in settings[10 + i]; for
                            // example event 403 writes slot 13.
                            settings[eventType - 400 + 10] = (byte)sliders[eventType - 400].model.count;
                        }
                    }
                    else
                    {
                        // A checked box stores 0 and an unchecked one stores -1. Index 10 goes to
                        // slot 40 so that it does not overwrite slider 0's slot 10.
                        int index = eventType - 300;
                        if(index == 10)
                        {
                            settings[40] = (byte)(rowButtons[0][index].checked ? 0 : -1);
                        }
                        else
                        {
                            settings[index] = (byte)(rowButtons[0][index].checked ? 0 : -1);
                        }
                        // Checkbox 2 switches the active state, which records the level and
                        // position when it turns on.
                        if(index == 2)
                        {
                            setActive(rowButtons[0][index].checked);
                        }
                        if(index == 7 && rowButtons[0][index].checked)
                        {
                            Game.get().screenManager.sendChatMessage(Resources.NameTranslations.nameLabel, -2560);
                        }
                        if(index == 9 && rowButtons[0][index].checked)
                        {
                            Game.get().screenManager.sendChatMessage(Resources.NameTranslations.arrowLabel, -2560);
                        }
                        // Checkboxes 8 and 4 exclude each other: checking one clears the other,
                        // both on screen and in settings.
                        if(index == 8 && rowButtons[0][index].checked)
                        {
                            rowButtons[0][4].checked = false;
                            settings[4] = -1;
                        }
                        if(index == 4 && rowButtons[0][index].checked)
                        {
                            rowButtons[0][8].checked = false;
                            settings[8] = -1;
                        }
                        if(index == 5)
                        {
                            rowButtons[0][6].focused = !rowButtons[0][5].checked;
                        }
                    }
                }
                else
                {
                    // A checked page-1 toggle stores its own index 0..11 and an unchecked one
                    // stores -1; checking toggle 205 writes 5 into settings[25]. The readers only
                    // test for -1 or a negative value, so any stored index counts as on.
                    settings[eventType - 200 + 20] = (byte)(rowButtons[1][eventType - 200].checked ? eventType - 200 : -1);
                }
                // Only pages 0 and 1 are backed by the settings array. Page-2 changes have already
                // gone into Config, and the early returns above skip this save.
                if(menu.getCurrentIndex() == 0 || menu.getCurrentIndex() == 1)
                {
                    saveSettings();
                }
            }
        }
        catch(final Exception ex)
        {
        }
    }

    /**
     * Reads the array for the current save slot and falls back to defaults when it is missing or
     * shorter than 50 bytes. The defaults are -1 everywhere except: checkbox 5 on (slot 5 = 0),
     * sliders 0..2 at index 5 (so slider 0 shows "30%"), slots 13..17 and 19 at 0, and all twelve
     * page-1 toggles on (slots 20..31 = 0).
     */
    void loadSettings()
    {
        settings = Storage.load("arr_auto" + Unit.current().saveSlot);
        if(settings == null || settings.length < 50)
        {
            settings = new byte[50];
            for(int i = 0; i < settings.length; i++)
            {
                settings[i] = -1;
                if(i == 5)
                {
                    settings[i] = 0;
                }
                if(i == 10 || i == 11)
                {
                    settings[i] = 5;
                }
                else if(i == 12)
                {
                    settings[i] = 5;
                }
                else if(i == 15)
                {
                    settings[i] = 0;
                }
                else if(i >= 10 && i <= 16)
                {
                    settings[i] = 0;
                }
                else if(i == 17)
                {
                    settings[i] = 0;
                }
                else if(i == 19)
                {
                    settings[i] = 0;
                }
                else if(i >= 20 && i < 32)
                {
                    settings[i] = 0;
                }
            }
        }
    }

    @Override
    public final void handleEvent(final ClickRegion region, final int n, final int n2)
    {
        super.handleEvent(region, n, n2);
        // A key-row click keeps the row index (code - 4000) and also writes that index back into
        // region.code. It then clears and enables the entry field, centres it, and hands the
        // dialog a NameInputListener built with this screen and the region.
        if(region.code >= 4000 && region.code < 5000)
        {
            pressedIndex = (region.code = region.code - 4000);
            panel.setText("");
            panel.setEnabled(false);
            panel.setPosition((width - 8) / 2 - panel.width / 2, Game.get().screenHeight - 122);
            GfxUtil.showDialog(panel, "", "", panel.maxLength, panel.inputType);
            GfxUtil.dialog.listener = new NameInputListener(this, region);
        }
        else if(region.code != 2000)
        {
            if(region.code == 5000)  // Defaults
            {
                // Defaults for the key page: 14 codes in row order. buildKnobs expects at least
                // trackBar.itemCount codes; the new set is also pushed to InputHandler and saved.
                keyCodes = new short[] {Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT, Keys.Y, Keys.T, Keys.R, Keys.E, Keys.W, Keys.Q, Keys.A, Keys.S, Keys.D, Keys.F};
                buildKnobs();
                InputHandler.putKeyCodes(keyCodes);
                saveKeys();
            }
        }
        else
        {
            // Code 2000 is the tab strip; a non-negative anchor selection switches to that page.
            final int viewY = region.anchor.selected;
            if(viewY >= 0)
            {
                setPage(viewY);
            }
        }
    }

    @Override
    public final Vector createItems()
    {
        // On the key page, a knob gets click region 4000 + i only when both its top-left and
        // bottom-right points pass Util.rectsOverlap against the track area, after subtracting the
        // scroll offset. A knob scrolled partly out of view therefore cannot be clicked. Region
        // 1002 over the whole track is added after the knobs.
        final Vector items = super.createItems();
        items.addElement(menu.getHitArea());
        if(menu.getCurrentIndex() == 3)
        {
            for(int i = 0; i < knobs.length; i++)
            {
                final int posX = trackBar.x + knobs[i].x;
                final int n = trackBar.y + knobs[i].y - trackBar.scrollOffset;
                if(Util.rectsOverlap(trackBar.x, trackBar.y, trackBar.x + trackBar.width, trackBar.y + trackBar.height, posX, n))
                {
                    if(Util.rectsOverlap(trackBar.x, trackBar.y, trackBar.x + trackBar.width, trackBar.y + trackBar.height, posX + knobs[i].width, n + knobs[i].height))
                    {
                        thumbs[i].x = (short)posX;
                        thumbs[i].y = (short)n;
                        items.addElement(new ClickRegion(4000 + i, thumbs[i].x, thumbs[i].y, thumbs[i].x + thumbs[i].width, thumbs[i].y + thumbs[i].height, thumbs[i], this));
                    }
                }
            }
            items.addElement(new ClickRegion(1002, trackBar.x, trackBar.y, trackBar.x + trackBar.width, trackBar.y + trackBar.height, trackBar, this));
        }
        return items;
    }

    @Override
    public final void onClosed()
    {
        // Clearing this makes the next tick copy settings back into the controls.
        initialized2 = false;
        super.onClosed();
    }

    @Override
    public final void paint(final Graphics g)
    {
        drawDialog(g, this.x, this.y, width, height, Resources.NameTranslations.windowTitle, (byte)2, hasFooter);
        menu.paint(g);
        switch(menu.getCurrentIndex())
        {
            case 0:
                // On page 0, checkbox 2's label is also drawn as a heading one row above checkbox
                // 0.
                TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.mainLabels[2], rowButtons[0][0].x, rowButtons[0][0].y - rowHeight + 10, 0, -1, -16777216);
                break;
            case 3:
                drawFrame(g, 14, getItemHeight() + 36, width - 8 - 20, getContentHeight() - 44, 0, 22, 23, 1, 1);
                setClip(g, trackBar);
                // The clipped origin is saved so that the translate after each knob returns to it.
                // Each knob is drawn relative to the track, beside its key name at x 50.
                final int posX = g.x;
                final int posY = g.y;
                for(int i = 0; i < trackBar.itemCount; i++)
                {
                    TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Resources.NameTranslations.keyNames[i], 50, trackBar.itemSize * i + 10, 0, -1, -16777216);
                    translate(g, posX + knobs[i].x, posY + knobs[i].y);
                    knobs[i].highlighted = (i == pressedIndex);
                    knobs[i].paint(g);
                    translate(g, posX, posY);
                }
                drawOverlay(g);
                trackBar.drawThumb(g, this);
        }
    }

    @Override
    public final void tick()
    {
        // Runs syncToggles once after each close, because onClosed clears the flag.
        if(!initialized2)
        {
            initialized2 = true;
            syncToggles();
        }
        menu.resetAll();
        // Records the current page so that refreshPage restores it on the next construction.
        Client.frameTicks = menu.getCurrentIndex();
        if(trackBar != null)
        {
            trackBar.updateLayout();
        }
        rowButtons[0][7].enabled2 = Unit.current().spin < 5;
        sliders[5].setEnabled(Unit.current().spin < 5);
        Game.get();
        // With the game unpaused and not animating, at Client itemCount 3 and level 0, checking
        // checkboxes 0 and 1 together ends the sequence. Until then, page 0 points the viewport at
        // checkbox 0 until it is checked and then at checkbox 1, skipping frames while any slider
        // scrolls. The other pages point the viewport at a fixed offset of (40, 42).
        if(!Game.isPaused() && !isAnimating())
        {
            if(Client.getInstance().itemCount == 3 && Client.getInstance().currentLevel == 0)
            {
                if(rowButtons[0][0].checked && rowButtons[0][1].checked)
                {
                    resetFlagsAndReturn();
                    return;
                }
                if(menu.getCurrentIndex() == 0)
                {
                    if(selectedIndex == 0)
                    {
                        selectedIndex = 1;
                    }
                    boolean someScrolling = false;
                    for(int i = 0; i < sliders.length; i++)
                    {
                        if(sliders[i].scrolling)
                        {
                            someScrolling = true;
                            break;
                        }
                    }
                    if(someScrolling)
                    {
                        return;
                    }
                    if(!rowButtons[0][0].checked)
                    {
                        Game.get().viewport.trackPosition(this.x + rowButtons[0][0].x + 5, this.y + rowButtons[0][0].y + 5);
                    }
                    else
                    {
                        if(rowButtons[0][1].checked)
                        {
                            return;
                        }
                        Game.get().viewport.trackPosition(this.x + rowButtons[0][1].x + 5, this.y + rowButtons[0][1].y + 5);
                    }
                }
                else
                {
                    Game.get().viewport.trackPosition(this.x + 40, this.y + 42);
                }
                Game.get().viewport.active = true;
                return;
            }
            // At Client itemCount 5 and level 9 the same reset runs, without moving the viewport.
            if(Client.getInstance().itemCount == 5 && Client.getInstance().currentLevel == 9)
            {
                resetFlagsAndReturn();
            }
        }
    }

    public final boolean isSpecialEnabled()
    {
        // Always false while the Client is busy; otherwise true only when active and checkbox 10
        // (slot 40) is on.
        return Client.getInstance().isBusyState() ? false : active && settings[40] == 0;
    }

    public final boolean isOption8Set()
    {
        return settings[8] == 0;
    }

    /**
     * Turning on records the Client level id and the current unit's x and y in the statics, saves
     * the Client origin and writes the settings. Turning off only clears selectedId. Either way
     * the target index resets and active jobs are cleared, but refreshFlag drops only on a real
     * change.
     */
    public final void setActive(final boolean active)
    {
        final boolean changed = this.active != active;
        Client.getInstance().targetIndex = -1;
        this.active = active;
        if(this.active)
        {
            selectedId = Client.getInstance().levelId;
            savedLevel = Client.getInstance().levelId;
            savedX = Unit.current().x;
            savedY = Unit.current().y;
            Client.getInstance().saveOrigin();
            saveSettings();
        }
        else
        {
            selectedId = -1;
        }
        Client.getInstance().activeJobs.clear();
        if(changed)
        {
            Game.get().refreshFlag = false;
        }
    }

    public void setPage(final int page)
    {
        // Page 2 first reloads its two auto toggles from Config flags 1 and 0.
        if(page == 2)
        {
            refreshToggles();
        }
        menu.setSelected(page);
        if(menu.getCurrentIndex() == 1)
        {
            visibleToggles.clear();
            for(int i = 0; i < 12; i++)
            {
                rowButtons[1][i].enabled2 = true;
            }
            // Candidates are bars with a positive stack and type count, not melee, and with
            // typeIndex other than 30. Slot i takes the first remaining candidate whose count / 5
            // equals i, so count 7 fills slot 1 and count 14 slot 2. Each candidate is used once,
            // and a count of 60 or more matches no slot.
            final Vector<Ability> list = new Vector<Ability>();
            for(int i = 0; i < Client.getInstance().bars.length; i++)
            {
                if(Client.getInstance().bars[i].stack > 0 && Client.getInstance().bars[i].getType().count > 0 && !Client.getInstance().bars[i].isMelee() && Client.getInstance().bars[i].typeIndex != 30)
                {
                    list.add(Client.getInstance().bars[i]);
                }
            }
            // Keeps the last slot-1 candidate matched, and that toggle is moved to the end of the
            // layout order.
            ToggleButton toggleButton = null;
            for(int i = 0; i < 12; i++)
            {
                for(int j = 0; j < list.size(); j++)
                {
                    final Ability obj = list.get(j);
                    if(obj.getType().count / 5 == i)
                    {
                        if(obj.getType().slot == 1)
                        {
                            toggleButton = rowButtons[1][i];
                        }
                        rowButtons[1][i].setText(obj.getType().name);
                        rowButtons[1][i].enabled2 = false;
                        rowButtons[1][i].checked = (settings[i + 20] != -1);
                        visibleToggles.add(rowButtons[1][i]);
                        list.remove(j);
                        break;
                    }
                }
            }
            if(toggleButton != null)
            {
                visibleToggles.remove(toggleButton);
                visibleToggles.add(toggleButton);
            }
            // The first six shown toggles fill a column at x 15 and the rest a column at x 140, 20
            // pixels apart; the 8th (i = 7) sits at x 140 in the second row.
            for(int i = 0; i < visibleToggles.size(); i++)
            {
                if(i > 5)
                {
                    ((ToggleButton)visibleToggles.get(i)).setPosition(140, 60 + getItemHeight() + (i - 6) * 20);
                }
                else
                {
                    ((ToggleButton)visibleToggles.get(i)).setPosition(15, 60 + getItemHeight() + i * 20);
                }
            }
            if(visibleToggles.size() > 0)
            {
                musicToggle.setPosition(140, musicToggle.y);
            }
        }
    }

    /**
     * Writes slot 5 (0 for on, -1 for off), updates checkbox 5 and checkbox 6's focus, and saves
     * right away.
     */
    public final void setSoundOn(final boolean b)
    {
        settings[5] = (byte)(b ? 0 : -1);
        rowButtons[0][5].checked = isFlag5On();
        rowButtons[0][6].focused = (isFlag5On() ^ true);
        saveSettings();
    }

    public final void refreshPage()
    {
        setPage(Client.frameTicks);
    }

    public final void refreshToggles()
    {
        autoToggleOne.checked = Config.getInstance().isFlagSet(1);
        autoToggleTwo.checked = Config.getInstance().isFlagSet(0);
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Returns 0 while checkbox 0 is off. Otherwise it resets an out-of-range slot 10 to 0 in
     * memory and parses the percent label, so index 5 gives "30%" and returns 30.
     */
    public final int getSoundValue()
    {
        if(settings[0] == -1)
        {
            return 0;
        }
        if(settings[10] < 0 || settings[10] >= choiceLists[0].labels.length)
        {
            settings[10] = 0;
        }
        return Integer.parseInt(choiceLists[0].labels[settings[10]].replaceAll("%", ""));
    }

    /**
     * Same scheme as getSoundValue, using checkbox 1 and slot 11.
     */
    public final int getMusicValue()
    {
        if(settings[1] == -1)
        {
            return 0;
        }
        if(settings[11] < 0 || settings[11] >= choiceLists[1].labels.length)
        {
            settings[11] = 0;
        }
        return Integer.parseInt(choiceLists[1].labels[settings[11]].replaceAll("%", ""));
    }

    public final int getLevel()
    {
        // With checkbox 7 on, slot 15 (slider 5's index) plus 1, so index 2 gives 3; otherwise 0.
        return (settings[7] != -1) ? (settings[15] + 1) : 0;
    }

    /**
     * Returns 0 unless active. Slot 12 is clamped like the sound value, the last entry of list 2
     * returns 100000, and any other entry is its label parsed with "%" removed.
     */
    public final int getMaxValue()
    {
        if(!active)
        {
            return 0;
        }
        if(settings[12] < 0 || settings[12] >= choiceLists[2].labels.length)
        {
            settings[12] = 0;
        }
        return (settings[12] == choiceLists[2].labels.length - 1) ? 100000 : Integer.parseInt(choiceLists[2].labels[settings[12]].replaceAll("%", ""));
    }

    public final boolean isFlag5On()
    {
        return settings[5] != -1;
    }

    /**
     * False whenever a NameEntryScreen is anywhere on the screen stack. Otherwise true when the
     * Client's current template kind is 13 or checkbox 4 is on.
     */
    public final boolean isSomethingOn()
    {
        if(Game.get().screenManager != null)
        {
            for(int i = 0; i < Game.get().screenManager.screenStack.size(); i++)
            {
                if(Game.get().screenManager.screenStack.get(i) instanceof NameEntryScreen)
                {
                    return false;
                }
            }
        }
        return Client.getInstance().getCurrentTemplate().kind == 13 || settings[4] != -1;
    }

    public void saveSettings()
    {
        // Uses the same key as loadSettings, with the save slot of whichever unit is current at
        // call time.
        Storage.save("arr_auto" + Unit.current().saveSlot, settings);
    }

    private static OptionsScreen3 instance;

    private boolean initialized2;

    public boolean active;

    /**
     * Shared by all instances and replaced by each constructor run.
     */
    private static ListData[] choiceLists;

    private ChoiceList menu;

    private ToggleButton autoToggleOne;

    private ToggleButton autoToggleTwo;

    private ToggleButton toggleD;

    private ToggleButton viewInfoToggle;

    /**
     * Seven slots. Slot 2 is always built; the others exist only when the parent is a Client.
     */
    private ScrollList[] choiceSliders;

    /**
     * Desktop-only one-character field used to capture a new key binding.
     */
    public TextField panel;

    private Slider trackBar;

    private short[] keyCodes;

    private Button closeButton;

    private Slider[] thumbs;

    private Button[] knobs;

    /**
     * Creates the instance on first use. createInstance always builds a new one, and its
     * constructor publishes itself.
     */
    public static OptionsScreen3 getInstance()
    {
        if(instance == null)
        {
            createInstance();
        }
        return instance;
    }

    public static void createInstance()
    {
        OptionsScreen3.instance = new OptionsScreen3();
    }

    /**
     * Clears all three static flags together.
     */
    public static void resetFlags()
    {
        flagA = (pendingFlagB = (flagC = false));
    }

    /**
     * These stay -1 until setActive(true) records the level id and the current unit's position.
     */
    public static int savedLevel = -1;

    public static int savedX = -1;

    public static int savedY = -1;

    public static boolean flagC;

    public static boolean pendingFlagB;

    public static boolean flagA;
}
