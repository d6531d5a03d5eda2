/*
 * Keeps the Session passed to its constructor in a final field.
 */
package app.game;

final class OwnerHolder {
    final Session owner;

    OwnerHolder(Session session) {
        owner = session;
    }
}
