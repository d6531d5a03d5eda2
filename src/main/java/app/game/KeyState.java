/*
 * Turns raw key codes into 25 slot flags. pressed marks keys seen since the last tick and is wiped
 * at the start of each tick, while held stays set until releaseKey clears it. pressKey stamps
 * lastTime and marks the key. After 500 ms tick re-marks it, and releaseKey zeroes lastTime to
 * stop that. Typed characters go through a separate queue read by nextChar.
 */
package app.game;

import java.util.Vector;

public final class KeyState {
	public boolean[] pressed ;
	public boolean[] held ;
	private int lastKey ;
	private int pendingKey ;
	public int currentKey ;
	public long lastTime ;
	public boolean repeating ;

	public KeyState() {
		this.pressed = new boolean[25] ;
		this.held = new boolean[25] ;
		this.repeating = false ;
		this.charQueue = new Vector() ;
		reset() ;
	}

	// maps a raw key code to its slot in the held/pressed arrays
	private void markKey(int key) {
		// currentKey and lastKey are set even for codes with no slot, which leave both arrays
		// untouched.
		this.currentKey = key ;
		this.lastKey = key;
		switch (key) {
			default:
				return;
			// Character codes map by digit, so 56 ('8') goes to slot 8, while 42 ('*') goes to 10
			// and 35 ('#') to 11. Codes 15 to 24 use their own number as the slot.
			case 42:
				this.held[10] = true;
				this.pressed[10] = true;
				return;
			case 35:
				this.held[11] = true;
				this.pressed[11] = true;
				return;
			case 56:
				this.held[8] = true;
				this.pressed[8] = true;
				return;
			case 50:
				this.held[2] = true;
				this.pressed[2] = true;
				return;
			case 52:
				this.held[4] = true;
				this.pressed[4] = true;
				return;
			case 54:
				this.held[6] = true;
				this.pressed[6] = true;
				return;
			case 10:
			case 53:
				this.held[5] = true;
				this.pressed[5] = true;
				return;
			case 57:
				this.held[9] = true;
				this.pressed[9] = true;
				return;
			case 51:
				this.held[3] = true;
				this.pressed[3] = true;
				return;
			case 49:
				this.held[1] = true;
				this.pressed[1] = true;
				return;
			case 55:
				this.held[7] = true;
				this.pressed[7] = true;
				return;
			case 15:
				this.held[15] = true;
				this.pressed[15] = true;
				return;
			case 16:
				this.held[16] = true;
				this.pressed[16] = true;
				return;
			case 17:
				this.held[17] = true;
				this.pressed[17] = true;
				return;
			case 18:
				this.held[18] = true;
				this.pressed[18] = true;
				return;
			case 19:
				this.held[19] = true;
				this.pressed[19] = true;
				return;
			case 20:
				this.held[20] = true;
				this.pressed[20] = true;
				return;
			case 21:
				this.held[21] = true;
				this.pressed[21] = true;
				return;
			case 22:
				this.held[22] = true;
				this.pressed[22] = true;
				return;
			case 23:
				this.held[23] = true;
				this.pressed[23] = true;
				return;
			case 24:
				this.held[24] = true;
				this.pressed[24] = true;
				return;

			// Negative codes share slots with the digit keys, so -1, -11 and -38 join '2' in slot
			// 2. Slots 12 to 14 are reachable only through negative codes.
			case -39:
			case -12:
			case -2:
				this.held[8] = true;
				this.pressed[8] = true;
				return;
			case -38:
			case -11:
			case -1:
				this.held[2] = true;
				this.pressed[2] = true;
				return;
			case -13:
			case -3:
				this.held[4] = true;
				this.pressed[4] = true;
				return;
			case -14:
			case -4:
				this.held[6] = true;
				this.pressed[6] = true;
				return;
			case -16:
			case -5:
			case 0:
				this.held[5] = true;
				this.pressed[5] = true;
				return;
			case -15:
				this.held[14] = true;
				this.pressed[14] = true;
				return;
			case -21:
			case -6:
				this.held[12] = true;
				this.pressed[12] = true;
				return;
			case -22:
			case -7:
				this.held[13] = true;
				this.pressed[13] = true;
				return;
		}
	}

	private void clearPressed() {
		for (int i = 0; i < this.pressed.length; i++) {
			this.pressed[i] = false ;
		}
		// Integer.MIN_VALUE means no key this tick.
		this.currentKey = Integer.MIN_VALUE ;
	}

	private void clearHeld() {
		for (int i = 0; i < this.held.length; i++) {
			this.held[i] = false ;
		}
	}

	public final void tick() {
		try {
			clearPressed();
			// re-fire the last key after it has been held for 500 ms
			if(lastTime != 0L && Util.now() - lastTime >= 500L) {
				// lastTime is not moved forward, so once 500 ms have passed the key is re-marked
				// on every tick. For example, a key pressed at 0 fires on ticks at both 600 and
				// 650.
				markKey(lastKey);
			}
		} catch (Exception ex) {
			Util.logException(ex);
		}
	}

	private Vector charQueue ;
	public final void queueChar(char key) {
		// Characters are stored as boxed int codes for nextChar.
		charQueue.add(Integer.valueOf(key)) ;
	}

	public final void pressKey(int key) {
		lastTime = Util.now();
		markKey(key);
	}

	public final void reset() {
		clearPressed();
		clearHeld();
		this.lastKey = this.pendingKey = this.currentKey = Integer.MIN_VALUE ;
		this.lastTime = 0L ;
	}

	public final void releaseKey(int key) {
		// Any release stops auto-repeat, even while another key is still held. pressed flags stay
		// set until the next tick.
		this.lastTime = 0L ;
		repeating  = false ;
		// Codes 15 to 24 are their own slot index, so they are cleared directly. Other codes use
		// the same mapping as markKey.
		if(key >= 15 && key < held.length) {
			this.held[key] = false ;
		} else {
			switch(key) {
				case -39:
				case -12:
				case -2:
				case 56:
					this.held[8] = false ;
					break;

				case -38:
				case -11:
				case -1:
				case 50:
					this.held[2] = false ;
					break;

				case -16:
				case -5:
				case 0:
				case 10:
				case 53:
					this.held[5] = false ;
					break;

				case -15:
					this.held[14] = false;
					break;

				case -22:
				case -7:
					this.held[13] = false;
					break;

				case -21:
				case -6:
					this.held[12] = false;
					break;

				case -14:
				case -4:
				case 54:
					this.held[6] = false ;
					break;

				case -13:
				case -3:
				case 52:
					this.held[4] = false ;
					break;

				case 35:
					this.held[11] = false ;
					break;

				case 42:
					this.held[10] = false ;
					break;

				case 57:
					this.held[9] = false ;
					break;

				case 51:
					this.held[3] = false ;
					break;

				case 49:
					this.held[1] = false ;
					break;

				case 55:
					this.held[7] = false ;
					break;

				case 15:
					this.held[15] = false ;
					break;

				case 16:
					this.held[16] = false ;
					break;

				case 17:
					this.held[17] = false ;
					break;

				case 18:
					this.held[18] = false ;
					break;

				case 19:
					this.held[19] = false ;
					break;

				case 20:
					this.held[20] = false ;
					break;

				case 21:
					this.held[21] = false ;
					break;

				case 22:
					this.held[22] = false ;
					break;

				case 23:
					this.held[23] = false ;
					break;

				case 24:
					this.held[24] = false ;
					break;
			}
		}
	}

	public final int nextChar() {
		// The queue head moves into pendingKey only while pendingKey is MIN_VALUE. Since only
		// reset restores that, later calls return the same code until a reset.
		if(pendingKey == Integer.MIN_VALUE && charQueue.size() > 0) {
			pendingKey = ((Integer)charQueue.remove(0)).intValue() ;
		}
		return pendingKey ;
	}


}
