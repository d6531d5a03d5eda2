/*
 * Pairs a ReconnectTimer with the force flag given to one reconnect attempt.
 */
package app.game;

final class ReconnectRequest {

    final ReconnectTimer owner;
    final boolean force;

    ReconnectRequest(ReconnectTimer owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }
}
