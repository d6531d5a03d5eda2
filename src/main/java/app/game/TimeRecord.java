/*
 * Plain record of timing, score and identifying fields for one entry.
 */
package app.game;

public final class TimeRecord {
    public long timeMillis;
    public long startMillis;
    public String title;
    public int level;
    public String date;
    public int id;
    public int score;
    public String playerName;

    public final String formatTime() {
        // Dividing by 10 turns milliseconds into hundredths: 12345 ms gives 1234.
        return Util.formatHundredths(this.timeMillis / 10L);
    }
}
