/*
 * Shows a bottom bar of choices after a BonusRing transition. Once the transition is ready to
 * launch, tick builds one wrapped label button per option and a message panel above the bar, only
 * once. Clicking option i (code 100+i) records i, animates the bar off screen and launches the
 * transition. When the transition finishes, tick sends the choice in a packet whose opcode depends
 * on queued actions or effects, and then closes the screen. Sound 68 plays on open and sound 69 on
 * a choice, unless the sound manager is disposed.
 */
package app.game;

import java.util.Vector;

public final class SelectionScreen2 extends ActorBase
{
    private Button optionButtons[];
    private WindowFrame panel;
    private Vector messageLines;
    private int panelHeight;
    private boolean built;
    private int selectedIndex;
    private String options[];
    private String message;
    public BonusRing transition;

    public SelectionScreen2(ScreenManager screenmanager, String as[], String s)
    {
        selectedIndex = -1;
        parentScreen = screenmanager;
        options = as;
        message = s;
        refreshChildren();
        transition = new BonusRing();
        UiManager soundmanager;
        if (!(soundmanager = SoundManager.getInstance()).disposed)
            soundmanager.playSoundWithVolume(soundmanager.sounds[68], 1.0F);
    }

    @Override
    public final void handleEvent(int i, Object obj, Callback intent)
    {
    }

    @Override
    public final void handleEvent(ClickRegion uicomponent, int i, int j)
    {
        super.handleEvent(uicomponent, i, j);
        // Clicks are ignored while a focus widget is set, after super has handled them.
        if (focusWidget != null)
            return;
        // Codes from 100 map to option indices from 0, one per option button.
        if ((i = uicomponent.code) >= 100 && i < 100 + options.length)
        {
            selectedIndex = i - 100;
            // The target y is screenHeight + 20 + panelHeight + 5, far enough below the screen
            // that the panel above the bar also leaves the screen.
            animateTo(3, x, Game.getInstance().screenHeight + 20 + panelHeight + 5);
            transition.launching = true;
            UiManager soundmanager;
            if (!(soundmanager = SoundManager.getInstance()).disposed)
                soundmanager.playSoundWithVolume(soundmanager.sounds[69], 1.0F);
        }
    }

    @Override
    public final Vector createItems()
    {
        Vector vector = new Vector();
        // Returns no items but starts the asset loader as a side effect.
        Game.getInstance().assetLoader.startLoading();
        return vector;
    }

    @Override
    public final void onClosed()
    {
        super.onClosed();
    }

    @Override
    public final void tick()
    {
        transition.advanceFrame();
        // built makes the construction below run once, on the first tick that the transition is
        // ready.
        if (transition.isReadyToLaunch() && !built)
        {
            built = true;
            setSize(Game.getInstance().screenWidth, Util.scale(48));
            animateToward(3, x, Game.getInstance().screenHeight - height, 10);
            optionButtons = new Button[options.length];
            for (int i = 0; i < options.length; i++)
            {
                // Each option is wrapped at 60 pixels, and its lines are joined with newlines into
                // a single label.
                String as[] = TextRenderer.wrapTextArray(TextRenderer.titleFont, options[i], 60);
                String s = "";
                for (int j = 0; j < as.length; j++)
                {
                    s = (new StringBuilder()).append(s).append(as[j]).toString();
                    if (j < as.length - 1)
                        s = (new StringBuilder()).append(s).append("\n").toString();
                }

                optionButtons[i] = newLabel(0, 11, s, this, 100 + i, -36);
            }

            // Buttons are centred 70 pixels apart. For example, with screenWidth 480 and 3
            // buttons, k = 240 - 105 = 135, giving x positions 135, 205 and 275.
            int k = Game.getInstance().screenWidth / 2 - (optionButtons.length * 70) / 2;
            for (int l = 0; l < optionButtons.length; l++)
            {
                optionButtons[l].setPosition(k + l * 70, height / 2 - Util.scale(13));
            }

            messageLines = TextRenderer.wrapText(TextRenderer.titleFont, message, width - 40);
            // The panel height is one line more than the message plus 6, with a minimum of 40. Two
            // lines give 42, and one line gives 30, which is raised to 40.
            if ((panelHeight = (messageLines.size() + 1) * 12 + 6) < 40)
                panelHeight = 40;
            // A y of -panelHeight + 5 places the panel above the bar, overlapping it by 5 pixels.
            int i1 = -panelHeight + 5;
            int j1 = 20;
            int k1 = width - 40;
            // The panel width is capped at 400 and centred. For example, with screenWidth 800, k1
            // 760 becomes 400 at x 200.
            if (k1 > 400)
            {
                j1 = Game.getInstance().screenWidth / 2 - 200;
                k1 = 400;
            }
            (panel = new WindowFrame()).setSize(k1, panelHeight);
            panel.setPosition(j1, i1);
            refreshChildren();
        }
        if (transition.isFinished())
            try
            {
                int l1 = 0;
                // Queued action 449 picks mode 1 and 450 picks mode 2. A later match in the effect
                // list (591 or 592) overrides the action queue.
                for (int k2 = 0; k2 < GameScreen2.getInstance().actionQueue.size(); k2++)
                {
                    int j2;
                    if ((j2 = ((Emitter)GameScreen2.getInstance().actionQueue.get(k2)).type) == 449)
                    {
                        l1 = 1;
                        break;
                    }
                    if (j2 == 450)
                    {
                        l1 = 2;
                        break;
                    }
                }

                for (int j = 0; j < GameScreen2.getInstance().effectList.size(); j++)
                {
                    int i2;
                    if ((i2 = ((MapObject)GameScreen2.getInstance().effectList.get(j)).type) == 591)
                    {
                        l1 = 1;
                        break;
                    }
                    if (i2 == 592)
                    {
                        l1 = 2;
                        break;
                    }
                }

                Packet packet;
                // Mode 2 sends opcode 10, mode 1 sends opcode 5, and otherwise opcode 4, each
                // followed by the chosen index as a byte.
                if (l1 == 2)
                    (packet = Packet.createMovePacket((byte)10)).writeByte(selectedIndex);
                else
                if (l1 == 1)
                    (packet = Packet.createMovePacket((byte)5)).writeByte(selectedIndex);
                else
                    (packet = Packet.createMovePacket((byte)4)).writeByte(selectedIndex);
                packet.sendIfConnected();
                // The screen closes only after sending. If anything throws, the exception is
                // swallowed and the next finished tick tries again.
                close();
            }
            catch (Exception exception) { }
    }

    @Override
    public final void paint(Graphics g)
    {
        transition.paintOverlay(g);
        if (transition.isReadyToLaunch())
        {
            panel.draw(g);
            for (int j = 0; j < messageLines.size(); j++)
            {
                String s = (String)messageLines.get(j);
                TextRenderer font = TextRenderer.titleFont;
                WindowFrame componenttoolkit = panel;
                short word0 = componenttoolkit.x;
                int k = componenttoolkit.width / 2 + word0;
                // Message lines are centred on the panel, 12 pixels apart, starting 18 pixels
                // below its top.
                TextRenderer.drawTextWithFont(font, g, s, k, panel.y + j * 12 + 18, 2, -2560, -10275328);
            }

        }
    }
}
