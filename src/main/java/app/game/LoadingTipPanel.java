/*
 * Shows a loading popup with a tip that changes every three seconds. tick advances progress by one
 * only while it is below half of maxProgress; past that point it grows through step(), which caps
 * it at 99%, or by a tenth of the total per tick when accelerated is set. Once progress reaches
 * maxProgress, tick clears activeMenu on a GameScreen2 parent, which dismisses the panel.
 */
package app.game;

import java.util.Vector;

import app.text.Strings;

/**
 * 
 * 加载进度面板，带轮换显示的提示
 *
 */
public final class LoadingTipPanel extends PopupMenu {
    private String tip; //当前显示的提示
    private long lastTipTime;
    int offset;
    private int tipIndex;
    public int progress; //当前进度
    public boolean accelerated;
    public int maxProgress; //进度条总量
    boolean finished;

    public LoadingTipPanel(ScreenManager display) {
        parentScreen = display;
        // The width rounds down to a multiple of 14 before adding 192; for example, a screen 480
        // wide gives 238 + 192 = 430.
        setSize((Game.instance().screenWidth - 240) / 14 * 14 + 192, 26);
        setPosition(Game.instance().screenWidth / 2 - width / 2, Game.instance().screenHeight - 35);
        progress = 0;
        maxProgress = 120;
        tipIndex = Util.random(Strings.loadingTips.length);
        // lastTipTime starts at 0, so this first call always sets a tip, the one after the
        // randomly chosen index.
        rotateTip();
    }

    private void rotateTip() {
    	//每3秒更换一个进度提示
        if (System.currentTimeMillis() - lastTipTime > 3000L) {
            lastTipTime = System.currentTimeMillis();
            tipIndex++;
            if (tipIndex > Strings.loadingTips.length - 1) {
                tipIndex = 0;
            }
            tip = Strings.loadingTips[tipIndex];
        }
    }

	@Override
	public final void handleEvent(int action, Object data, Callback source) {
	}

    @Override
    public final void handleEvent(ClickRegion btn, int action, int param) {
        super.handleEvent(btn, action, param);
    }

    @Override
    public final Vector createItems() {
        return new Vector();
    }

    @Override
    public final void paint(Graphics g) {
        g.reset();
        GameScreen2.drawBackground(g);
    }

    @Override
    public final void tick() {
        rotateTip();
        if (progress < maxProgress / 2) {
            progress++;
        }

        if (progress >= maxProgress) {
            ScreenManager screen = parentScreen;
            if (screen instanceof GameScreen2) {
                GameScreen2 gs2 = (GameScreen2) screen;
                gs2.activeMenu = null;
            }
        } else {
            if (accelerated) {
                progress += maxProgress / 10;
            }

            if (progress > maxProgress) {
                progress = maxProgress;
            }
        }
    }

    public final void step() {
    	//逐步增加载入进度，最多到99%
        progress++;
        // The cap is 99% of the total; for example, 120 * 99 / 100 = 118.
        if (progress > maxProgress * 99 / 100) {
            progress = maxProgress * 99 / 100;
        }
    }

    public final int getPercent() {
        // Integer percent; for example, 60 of 120 gives 50.
        return progress * 100 / maxProgress;
    }
}
