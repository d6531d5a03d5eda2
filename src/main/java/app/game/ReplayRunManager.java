package app.game;

/**
 * The session under its second name: the same class and object as Session.
 */
public class ReplayRunManager extends Session {
}
