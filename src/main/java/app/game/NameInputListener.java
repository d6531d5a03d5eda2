/*
 * Validates a key name typed into one key-binding slot of the options screen, then binds it. A
 * name must start with a letter A to Z and must not match the code bound to any other slot; each
 * rejection shows a message. On success the looked-up code and the label are stored, the screen
 * rebuilds and saves its keys, and the input key maps are reloaded.
 */
package app.game;

import app.text.Resources;

final class NameInputListener
implements TextListener {
    final OptionsScreen3 owner;
    final ClickRegion slot;

    NameInputListener(OptionsScreen3 optionsScreen3, ClickRegion clickRegion) {
        this.owner = optionsScreen3;
        this.slot = clickRegion;
    }

    @Override
    public final void onEnter(TextField textField) {
    }

    @Override
    public final void onSubmit(TextField textField) {
        // Blank or all-space input only clears the pressed state.
        OptionsScreen3.clearPressed(this.owner, -1);
        if (!textField.getText().trim().isEmpty()) {
            String text = textField.getText().toUpperCase();
            char first = text.charAt(0);
            if (first < 'A' || first > 'Z') {
                MessageBox2.getInstance().addMessage(Strings.invalidNameMessage, TextRenderer.titleFont, -2560);
                return;
            }
            short code = (short)Resources.NameTranslations.lookupCode(textField.getText().toUpperCase());
            String keyName = textField.getText().toUpperCase();
            int i = 0;
            while (i < OptionsScreen3.getKeys(this.owner).length) {
                // The slot's own index is skipped, so re-entering its current key is accepted.
                if (i != this.slot.code && OptionsScreen3.getKeys(this.owner)[i] == code) {
                    MessageBox2.getInstance().addMessage(Util.formatText(Strings.RankTitle, keyName), TextRenderer.titleFont, -65536);
                    return;
                }
                ++i;
            }
            OptionsScreen3.getKeys(this.owner)[this.slot.code] = code;
            OptionsScreen3.getKnobs(this.owner)[this.slot.code].text = keyName;
            OptionsScreen3.buildKnobsStatic(this.owner);
            OptionsScreen3.saveKeysStatic(this.owner);
            InputHandler.initKeyMaps();
            OptionsScreen3.clearPressed(this.owner, -1);
        }
    }
}
