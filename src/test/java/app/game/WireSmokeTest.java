package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import org.junit.jupiter.api.Test;

class WireSmokeTest {
	@Test
	void splitStackSendsSlotAndQuantity() throws Exception {
		try (Wire wire = Wire.open()) {
			Item item = new Item();
			item.slot = 7;
			item.quantity = 5;
			wire.onApp(() -> {
				ItemQuantityDialog dialog = new ItemQuantityDialog(GameScreen2.getInstance(), item);
				dialog.handleEvent(new ClickRegion(1003, 0, 0, 1, 1, null, dialog), 0, 0);
				dialog.handleEvent(new ClickRegion(1004, 0, 0, 1, 1, null, dialog), 0, 0);
			});
			Packet p = wire.expect(118);
			assertEquals(7, p.readInt());
			assertEquals(4, p.readShort());
		}
	}
}
