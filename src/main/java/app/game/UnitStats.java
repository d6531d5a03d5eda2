/*
 * Plain unit statistics; the constructor sets only hitPoints and leaves the other fields at their
 * defaults.
 */
package app.game;

public final class UnitStats {

    public short hitPoints;
    public short damage;
    public short level;
    public short speed;
    public byte type;
    public boolean visible;

    public UnitStats(short maxHitPoints) {
        this.hitPoints = maxHitPoints;
    }
}
