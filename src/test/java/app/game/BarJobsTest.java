/*
 * Drives two bottom-bar entries and checks the packets the client writes and the screens the
 * replies open. Each test calls open() first. It connects, takes the world, sets plain item types,
 * forces a 480x320 screen and names the player "Me". The @AfterEach puts back the screen size that
 * was saved when the instance was built. Steps on the app thread go through wire.onApp, and the
 * test thread then waits on expect or await for their effect.
 */
package app.game;

import static app.game.Wire.bar;
import static app.game.Wire.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The bottom bar's entries and the screens the server's answers open. */
class BarJobsTest {
	private GameScreen2 world;
	/**
	 * These are read when the instance is built, before open() changes them, so restore() can put
	 * back the sizes that other tests run with.
	 */
	private final int width = Game.getInstance().screenWidth;
	private final int height = Game.getInstance().screenHeight;

	@AfterEach
	void restore() {
		Game.getInstance().screenWidth = width;
		Game.getInstance().screenHeight = height;
	}

	private Wire open() throws Exception {
		Wire wire = Wire.open();
		world = Wire.world();
		Wire.plainTypes(0);
		Game.getInstance().screenWidth = 480;
		Game.getInstance().screenHeight = 320;
		Unit.current().name = "Me";
		return wire;
	}

	@Test
	void chatEntryOpensTheChannelsAndALineComesBackIntoTheLog() throws Exception {
		try (Wire wire = open()) {
			// The cached channel list is cleared so that an earlier test's list is not reused; the
			// entry is then expected to send request 56.
			ChatScene.channelNames = null;
			wire.onApp(() -> bar(1063));
			assertEquals(56, wire.expect(20).readByte());
			Packet channels = Wire.answer(56);
			channels.writeByte(2);
			channels.writeString("World");
			channels.writeString("Party");
			wire.reply(channels);
			MenuScreen4 chat = Wire.shown(MenuScreen4.class);
			wire.onApp(() -> {
				ClickRegion field = (ClickRegion) chat.statusLabel.createItems().firstElement();
				chat.statusLabel.handleEvent(field, 0, 0);
				chat.statusLabel.setText("hi");
				tap(chat, 5002);
			});
			Packet line = wire.expect(86);
			// The channel the client chose is echoed back, so the reply lands in that channel's
			// slot button, which the later check indexes by the same byte.
			byte channel = line.readByte();
			assertEquals("hi", line.readString());
			Packet back = new Packet((byte) 86);
			back.writeByte(channel);
			back.writeString("Me");
			back.writeString("hi");
			wire.reply(back);
			Wire.await(() -> ChatScene.getLatestEntry() != null && "Me: hi".equals(ChatScene.getLatestEntry().text));
			assertEquals("Me: hi", ((NamedEntry) chat.slotButtons[channel].entries.lastElement()).name);
			// With the channel names now known, the same bar entry sends 111 instead of 56.
			wire.onApp(() -> bar(1063));
			assertEquals(111, wire.expect(20).readByte());
		}
	}

	@Test
	void wheelEntryOpensTheWheelAndTheRunStartsOnTheServersResult() throws Exception {
		try (Wire wire = open()) {
			wire.onApp(() -> bar(1067));
			assertEquals(86, wire.expect(20).readByte());
			wire.reply(Wire.answer(86));
			ShopDialog wheel = Wire.shown(ShopDialog.class);
			wire.onApp(() -> {
				wheel.selectItem(0);
				Wire.tap(wheel.optionButtons[1]);
				tap(wheel, 1001);
			});
			// After row 0 and option 1 are picked, the spin request carries 1 as its first byte.
			assertEquals(1, wire.expect(72).readByte());
			Packet result = new Packet((byte) 72);
			result.writeByte(5);
			wire.reply(result);
			// the bets are held while it runs
			Wire.await(() -> wheel.optionButtons[3].focused);
		}
	}
}
