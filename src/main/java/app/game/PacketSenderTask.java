/*
 * Background loop that drains the connection's queue of byte arrays in order, writes each to the
 * output stream, flushes and adds its length to bytesSent. When the queue is empty it waits on the
 * shared lock for up to an hour, unless flushing was set during the drain. Any failure disconnects
 * the connection and interrupts the thread. The loop stops once running becomes false.
 */
package app.game;

final class PacketSenderTask implements Runnable
{
    final Connection connection;

    PacketSenderTask(final Connection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        while (this.connection.running) {
            try {
                // Cleared before draining, so a producer that sets it during the drain makes the
                // check below skip the wait.
                this.connection.flushing = false;
                while (this.connection.pending.size() > 0) {
                    // Takes the oldest array first, so packets go out in the order they were
                    // queued.
                    final byte[] array = (byte[]) this.connection.pending.firstElement();
                    this.connection.pending.removeElement(array);
                    final ByteWriter connection = this.connection.writer;
                    for (int length = array.length, i = 0; i < length; ++i) {
                        connection.out.writeByte(array[i]);
                    }
                    this.connection.writer.out.flush();
                    this.connection.bytesSent += array.length;
                }
                final Object lock = this.connection.lock;
                synchronized (lock) {
                    try {
                        // 60000 × 60 ms is one hour, so a missed notify delays sending by at most
                        // that long.
                        if (!this.connection.flushing) this.connection.lock.wait(60000L * 60L);
                    }
                    catch (Exception ex) {
                        Util.logError(ex);
                    }
                }
            }
            catch (Exception ex2) {
                // After the disconnect, the loop goes on only while running is still true.
                this.connection.disconnect();
                Thread.currentThread().interrupt();
            }
        }
    }
}
