/*
 * Runnable that rebuilds a ListDialog's contents from text. It splits the text into lines and
 * replaces the dialog's entries with them. It then creates a list slider sized to the entry count
 * and a confirm slider with the close button's position and size. Exceptions are logged and not
 * rethrown.
 */
package app.game;

final class TextLinesLoader implements Runnable {

    TextLinesLoader(final ListDialog listDialog, final String s) {
        this.dialog = listDialog;
        this.text = s;
    }

    @Override
    public final void run() {
        try {
            // one list entry per CRLF-separated line
            final String[] split = this.text.split("\r\n");
            // Cleared first, so running again replaces the entries rather than appending to them.
            ListDialog.getEntries(this.dialog).clear();
            for (int i = 0; i < split.length; ++i) {
                ListDialog.getEntries(this.dialog).addElement(split[i]);
            }
            ListDialog.setListBox(this.dialog, new Slider((byte) 1, 5, 30, this.dialog.width - 10, 120, 12, ListDialog.getEntries(this.dialog).size()));
            // The confirm slider copies the close button's x, y, width and height, and uses that
            // height again as the argument after height.
            ListDialog.setConfirmButton(this.dialog, new Slider((byte) 1, ListDialog.getCloseButton(this.dialog).x, ListDialog.getCloseButton(this.dialog).y, ListDialog.getCloseButton(this.dialog).width, ListDialog.getCloseButton(this.dialog).height, ListDialog.getCloseButton(this.dialog).height, 1));
        }
        catch (Exception e) {
            Util.logException(e);
        }
    }

    final ListDialog dialog;
    final String text;
}
