package app.game;

/**
 * The saved data under its second name: the same class as Storage.
 */
public class FileStore extends Storage {
}
