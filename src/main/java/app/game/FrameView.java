package app.game;

public class FrameView {
}
