package app.game;

final class ChatInputListener implements b.k_2.d_2 {
    final TextField owner;

    ChatInputListener(TextField textField) {
        owner = textField;
    }

    @Override
    public final void a() {
        DrawUtil.resetDialogFlag(false);
    }

    @Override
    public final void b(String text) {
        DrawUtil.resetDialogFlag(false);
        // Composition runs only on Android and only when the incoming text differs from what the
        // field already holds.
        if (b.i_2.a.e() == b.c_2.a_2.Android && !text.equals(owner.getText())) {
            // a base vowel followed by a tone mark is replaced by the combined character
            m.p0 sb = new m.p0();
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
                            // At the last character charAt(i + 1) throws, and the catch below
                            // appends that last character unchanged. There is no break, so the
                            // last matching tone mark wins.
                            if (text.charAt(i + 1) == DrawUtil.getToneMarks()[k]) {
                                toneIdx = k;
                            }
                        }
                    }
                    if (vowelIdx != -1 && toneIdx != -1) {
                        sb.append(DrawUtil.getToneVowels()[vowelIdx][toneIdx]);
                        // Skips the tone mark that was just merged into the vowel.
                        i++;
                    } else {
                        sb.append(text.charAt(i));
                    }
                } catch (Exception ex) {
                    sb.append(text.charAt(text.length() - 1));
                }
            }
            text = sb.toString();
        }
        owner.setText(text);
        // With the cursor visible, the text just set is sent as chat and the field is cleared.
        // Empty text is not sent.
        if (owner.cursorVisible) {
            Client.getInstance();
            TextField tb = owner;
            try {
                String chatMsg = tb.getText();
                if (chatMsg.length() > 0) {
                    tb.setText("");
                    Client.sendString(chatMsg);
                }
            } catch (Exception ex) {
                Util.handleException(ex);
            }
        }
    }
}
