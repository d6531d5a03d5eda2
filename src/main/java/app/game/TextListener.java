package app.game;

/**
 * Told when a text field starts and ends editing: the keyboard panel attaches a field to it when
 * it takes the field over and detaches it when input is done.
 */
public interface TextListener {

    void onEnter(TextField field);

    void onSubmit(TextField field);

    default void attach(TextField field) {
        onEnter(field);
    }

    default void detach(TextField field) {
        onSubmit(field);
    }
}
