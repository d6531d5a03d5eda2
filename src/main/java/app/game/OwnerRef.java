/*
 * Wraps one final reference to a GameScreen2, set at construction.
 */
package app.game;

final class OwnerRef {
   final GameScreen2 owner;

   OwnerRef(GameScreen2 owner) {
      this.owner = owner;
   }
}
