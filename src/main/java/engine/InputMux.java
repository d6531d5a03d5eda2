package engine;

import com.badlogic.gdx.InputMultiplexer;

/**
 * Hands each input event to its processors in order until one handles it.
 */
public class InputMux extends InputMultiplexer {
}
