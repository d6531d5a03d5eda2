/*
 * A MenuScreen4 with no item labels that selects item 0 when built.
 */
package app.game;

public final class MenuScreen5 extends MenuScreen4 {
  public MenuScreen5(ScreenManager parentScreen, int id) {
    super(parentScreen, id, new String[0]);
    this.selectItem(0);
  }
}
