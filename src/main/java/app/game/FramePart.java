package app.game;

/** Another spelling of Slot2. */
public class FramePart extends Slot2 {
}
