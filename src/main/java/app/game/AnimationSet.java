package app.game;

public class AnimationSet {
}
