/*
 * Runnable that calls SaveScreen.runHost with its owner on the thread that runs it.
 */
package app.game;

final class HostTask implements Runnable {
	final SaveScreen owner;

	HostTask(SaveScreen owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		SaveScreen.runHost(this.owner);
	}
}
