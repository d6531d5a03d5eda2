/*
 * Holds one record decoded from a packet in a fixed field order, ending with a badge item.
 * isActive treats it as active when a badge was kept or any bonus or timeLeft is positive.
 */
package app.game;

public final class PlayerRecord {
	public int slot ;
	public String name ;
	public Item badge ;
	public String title ;
	public String description ;
	public int powerBonus ;
	public int defenseBonus ;
	public int speedBonus ;
	public int luckBonus ;
	public long timeLeft ;
	public boolean enabled ;
	public int rank ;

	public PlayerRecord(){
		name = "" ;
		title = "" ;
		description = "" ;
	}

	private long firstPositiveValue(){
		if(powerBonus > 0) return powerBonus ;
		if(defenseBonus > 0) return defenseBonus ;
		if(speedBonus > 0) return speedBonus ;
		if(luckBonus > 0) return luckBonus ;
		return timeLeft > 0 ? timeLeft : 0 ;
	}

	public final void readFrom(Packet packet){
		slot = packet.readShort() ;
		enabled = packet.readBoolean() ;
		name = packet.reader.readString() ;
		title = packet.reader.readString() ;
		description = packet.reader.readString() ;
		powerBonus = packet.readInt() ;
		defenseBonus = packet.readInt() ;
		speedBonus = packet.readInt() ;
		luckBonus = packet.readInt() ;
		timeLeft = packet.readLong() ;
		rank = packet.readInt() ;
		// A timeLeft equal to a positive speedBonus is zeroed, so speedBonus 30 with timeLeft 30
		// leaves timeLeft at 0.
		if(this.speedBonus > 0 && timeLeft == this.speedBonus) {
			timeLeft = 0L;
		}
		Item badge = new Item();
		badge.readFrom(packet);
		// A negative quantity leaves the badge field unchanged.
		if(badge.quantity >= 0)
			this.badge = badge ;
	}

	public final boolean isActive(){
		return badge != null || firstPositiveValue() > 0 ;
	}
}
