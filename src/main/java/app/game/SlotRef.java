/*
 * Holds a fixed reference to one ShopScreen3, set at construction.
 */
package app.game;

final class SlotRef {
    final ShopScreen3 target;

    SlotRef(ShopScreen3 screen) {
        this.target = screen;
    }
}
