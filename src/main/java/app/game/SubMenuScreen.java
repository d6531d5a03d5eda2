package app.game;

import app.text.NameTranslations;

/**
 * Sub-menu dialog of the side menu: its title and a Close button (1000).
 */
public final class SubMenuScreen extends DetailScreen {

   public SubMenuScreen(ScreenManager manager) {
      super(manager, NameTranslations.menuTexts[0]);
   }
}
