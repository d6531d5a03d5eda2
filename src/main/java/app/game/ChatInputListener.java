/*
 * Receives the result of a libGDX text-input dialog for a TextField. Both cancel and input clear
 * DrawUtil's dialog flag. input writes the text into the field and, if the field's cursorVisible
 * is set, sends it as a chat string and empties the field. On Android, changed text first has each
 * base vowel followed by a tone mark merged into one character from DrawUtil's tables.
 */
package app.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

final class ChatInputListener implements Input.TextInputListener {
    final TextField owner;

    ChatInputListener(TextField textField) {
        owner = textField;
    }

    @Override
    public final void canceled() {
        DrawUtil.resetDialogFlag(false);
    }

    @Override
    public final void input(String text) {
        DrawUtil.resetDialogFlag(false);
        if (Gdx.app.getType() == Application.ApplicationType.Android && !text.equals(owner.getText())) {
            // a base vowel followed by a tone mark is replaced by the combined character
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                int vowelIdx = -1;
                for (int j = 0; j < DrawUtil.getBaseVowels().length; j++) {
                    if (text.charAt(i) == DrawUtil.getBaseVowels()[j]) {
                        vowelIdx = j;
                        break;
                    }
                }
                try {
                    int toneIdx = -1;
                    if (vowelIdx >= 0) {
                        for (int k = 0; k < DrawUtil.getToneMarks().length; k++) {
                            // There is no break, so if several tone marks match, the last index
                            // wins.
                            if (text.charAt(i + 1) == DrawUtil.getToneMarks()[k]) {
                                toneIdx = k;
                            }
                        }
                    }
                    if (vowelIdx != -1 && toneIdx != -1) {
                        sb.append(DrawUtil.getToneVowels()[vowelIdx][toneIdx]);
                        i++;
                    } else {
                        sb.append(text.charAt(i));
                    }
                } catch (Exception ex) {
                    // When a base vowel is the last character, charAt(i + 1) throws, and this
                    // appends the last character, which is that vowel itself.
                    sb.append(text.charAt(text.length() - 1));
                }
            }
            text = sb.toString();
        }
        owner.setText(text);
        if (owner.cursorVisible) {
            Client.getInstance();
            TextField tb = owner;
            try {
                String chatMsg = tb.getText();
                if (chatMsg.length() > 0) {
                    // The field is cleared before sending, so it stays empty even if sending
                    // throws.
                    tb.setText("");
                    Client.sendString(chatMsg);
                }
            } catch (Exception ex) {
                Util.handleException(ex);
            }
        }
    }
}
