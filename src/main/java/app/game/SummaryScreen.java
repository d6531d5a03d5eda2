package app.game;

import app.text.NameTranslations;

/**
 * Summary dialog of the function menu: its title and a Close button (1000).
 */
public final class SummaryScreen extends DetailScreen {

   public SummaryScreen(ScreenManager manager) {
      super(manager, NameTranslations.summaryTitle);
   }
}
