/*
 * Lets the player put one ability into a numbered skill slot kept in the shared GameScreen2 state.
 * A five-entry slider picks the target slot. The confirm button writes the choice into
 * GameScreen2's skillSlots array and reorders its actions vector to match, then refreshes the
 * slots and closes the screen. Painting reads the same skillSlots and actions on every frame, so
 * the slot boxes show their current contents, and tick keeps the slider's layout up to date.
 */
package app.game;

import java.util.Collections;
import java.util.Vector;

public final class FormationScreen extends ActorBase {

    private Unit unit; // 所属单位
    private ActorBase returnScreen; // 返回界面
    private Ability ability; // 关联技能
    /**
     * Position of slot 1, the right-most box; slot n is drawn at slotX - (n-1)*32.
     */
    private int slotX; // 槽位起点X
    private int slotY; // 槽位Y坐标
    /**
     * Stays -1 until the slider picks an entry, and from then on holds only values 1 to 5, so slot
     * 0 can never be the target.
     */
    private int selectedSlot = -1; // 当前选中的槽位索引
    private Slider partyList; // 槽位选择列表

    /**
     * 技能槽位设置界面
     */
    public FormationScreen(ScreenManager manager, ActorBase returnTo, Unit unit, Ability ability) {
        super.phase = 2;
        this.parentScreen = manager;
        this.unit = unit;
        this.hasFooter = false;
        this.ability = ability;
        this.returnScreen = returnTo;
        setSize(200, 118);
        newLabel(this.width / 2 - 35, super.height - 25, Strings.lang.confirmLabel, this, 1002, -8);

        // With width 200 this is 166 for slot 1, so slot 5 lands at 166 - 4*32 = 38.
        this.slotX = this.width / 2 + 64 + 2;
        this.slotY = 50;
        // The five entries correspond to slots 1 to 5 through the 5 - selected mapping in the
        // click handler.
        this.partyList = new Slider((byte) 0, this.width / 2 - 64, 50, 160, 28, 32, 5);
    }

    public final void handleEvent(int command, Object arg1, Callback arg2) {
    }

    public final void handleEvent(ClickRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        int command = region.code;

        switch (command) {
        case 3000: { // 槽位列表选中事件
            GameScreen2.getInstance();
            // List index 0 maps to slot 5 and index 4 to slot 1; an index of 5 or more gives 0 or
            // less and keeps the earlier choice.
            int num = 5 - region.anchor.selected;
            if (num > 0) {
                this.selectedSlot = num;
            }
            return;
        }
        case 1002: // 确认按钮事件
            // If no slot was ever chosen, nothing changes and the screen just closes.
            if (this.selectedSlot > 0) {
                int slotIndex = 0;
                // Linear search for the slot that already holds this ability's type, ending at -1
                // when no slot does.
                while (true) {
                    if (slotIndex >= GameScreen2.getInstance().getSkillSlots().length) {
                        slotIndex = -1;
                        break;
                    }
                    if (this.ability.typeIndex == GameScreen2.getInstance().skillSlots[slotIndex]) {
                        break;
                    }
                    slotIndex++;
                }

                // Only a match in slot 1 or higher counts as already placed. Both -1 and 0 take
                // the else path when selectedSlot is below actions.size().
                if (slotIndex > 0) {
                    // The two slots trade contents, but only if some action carries the target's
                    // old type; otherwise nothing changes. Example: the ability sits in slot 3 and
                    // slot 1 holds type 12, so slot 3 becomes 12, slot 1 gets the ability, and
                    // actions entries 3 and 1 trade places.
                    short oldAction = GameScreen2.getInstance().skillSlots[this.selectedSlot];
                    for (int actionIndex = 0; actionIndex < GameScreen2.getInstance().actions.size(); actionIndex++) {
                        Ability action = (Ability) GameScreen2.getInstance().actions.elementAt(actionIndex);
                        if (action.typeIndex == oldAction) {
                            GameScreen2.getInstance().skillSlots[slotIndex] = oldAction;
                            GameScreen2.getInstance().skillSlots[this.selectedSlot] = this.ability.typeIndex;
                            Collections.swap(GameScreen2.getInstance().actions, slotIndex, this.selectedSlot);
                            break;
                        }
                    }
                } else if (this.selectedSlot < GameScreen2.getInstance().actions.size()) {
                    // On a fresh placement the target slot is overwritten, and the ability's entry
                    // in actions is swapped to the same index, so an action's position keeps
                    // tracking its slot number; the size check keeps that swap index in range.
                    GameScreen2.getInstance().skillSlots[this.selectedSlot] = this.ability.typeIndex;
                    for (int actionIndex = 0; actionIndex < GameScreen2.getInstance().actions.size(); actionIndex++) {
                        Ability action = (Ability) GameScreen2.getInstance().actions.elementAt(actionIndex);
                        if (action.typeIndex == this.ability.typeIndex) {
                            Collections.swap(GameScreen2.getInstance().actions, actionIndex, this.selectedSlot);
                            break;
                        }
                    }
                }
                GameScreen2.getInstance().refreshSkillSlots();
            }
            // Runs whether or not a change was made.
            close();
            break;

        default:
            return;
        }
    }

    public final Vector createItems() {
        Vector items = super.createItems();
        // Code 3000 routes slider selections to the slot-picking case.
        items.addElement(this.partyList.createNodeAt(3000, this));
        // A full-panel region with code 0, which the handler's switch ignores.
        items.addElement(new ClickRegion(0, 0, 0, this.width, this.height, this.panelBackground, this));
        return items;
    }

    public final void paint(Graphics g) {
        drawFrame(g);
        TextRenderer.drawTextWithFont(TextRenderer.titleFont, g, Strings.lang.skillSlotsTitle, 10, 25, 0, -1, -16777216);
        // Capped at 6, and slot 0 fails the check below, so only slots 1 to 5 can appear, each
        // only if its stored type matches some action.
        int slotCount = GameScreen2.getInstance().actions.size();
        GameScreen2.getInstance();
        if (slotCount > 6) {
            slotCount = 6;
        }
        for (int slot = 0; slot < slotCount; slot++) {
            for (int actionIndex = 0; actionIndex < GameScreen2.getInstance().actions.size(); actionIndex++) {
                Ability action = (Ability) GameScreen2.getInstance().actions.get(actionIndex);
                if (action.typeIndex == GameScreen2.getInstance().getSkillSlots()[slot] && slot > 0) {
                    TextRenderer.drawTextWithFont(TextRenderer.labelFont, g, new StringBuilder().append("").append(slot).toString(), (this.slotX - (slot - 1) * 32) + 16, (slotY - 8), 2, -8847903, 0);
                    UiPainter.drawItem(g, this.slotX - (slot - 1) * 32, this.slotY, null, this.selectedSlot == slot);
                    Icons.drawIcon(g, action.getFrame(this.unit), 0, ((this.slotX - (slot - 1) * 32) + 2), this.slotY + 2, 20);
                    // Type 30 gets an extra scaled frame drawn over its icon.
                    if (action.typeIndex == 30) {
                        GfxUtil.drawScaledFrame(g, -39, 0, ((this.slotX - (slot - 1) * 32) + 1), this.slotY + 1, 26, 26);
                    }
                }
            }
        }
    }

    public final void tick() {
        // Called each tick so that scrolling and selection in the slider take effect.
        this.partyList.updateLayout();
    }
}
