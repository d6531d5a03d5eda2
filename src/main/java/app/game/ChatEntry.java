/*
 * Holds one chat message: its type, sender, text, recipient and optional item. The constructor
 * decides whether it starts visible. That is true for types 0 and 9 and for the current unit's own
 * messages, and, in the four-argument form, for messages with an empty recipient.
 */
package app.game;

public final class ChatEntry {
   public ItemRecord item;
   public String recipient;
   public int type;
   public String sender;
   public String text;
   public boolean visible;

   /**
    * The recipient is set to empty here, but this form does not use that to make the message
    * visible.
    */
   public ChatEntry(int type, String sender, String text) {
      super();
      this.recipient = "";
      this.type = type;
      this.sender = sender;
      this.text = text;
      if(type == 0 || type == 9 || sender.equals(Unit.current().name)) {
         this.visible = true;
      }

   }

   public ChatEntry(int type, String sender, String text, String recipient) {
      super();
      this.type = type;
      this.sender = sender;
      this.text = text;
      this.recipient = recipient;
      if(type == 0 || type == 9 || recipient.length() == 0 || sender.equals(Unit.current().name)) {
         this.visible = true;
      }

   }
}
